#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources,
# from the project root, after maven-dependency-plugin copied the AARs and tools into target/):
#  1. jetifier over the support-library-era libraries;
#  2. each AAR unzipped, its classes into target/classes (test AARs: target/test-classes),
#     its res/ rewritten where aapt v1 cannot read aapt2-era forms;
#  3. one aapt run: R.java for the app and every library package, and target/android/resources.ap_;
#  4. kotlin-android-extensions relocated with jarjar for the plain kotlin compiler.
# Each step is skipped when its outputs are newer than its inputs.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=ru.lorrolix.eyoilandgas

mkdir -p "$T/classes" "$T/test-classes" "$T/android"
# drop the app's and the stand-ins' old class files, so that none of a deleted source is still found
rm -rf "$T/classes/ru/lorrolix" "$T/test-classes/ru/lorrolix"
(cd stubs && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||; s|\.java$||; s|\.kt$||' | while read -r c; do
  rm -f "$T/classes/$c.class" "$T/classes/$c"\$*.class
done

# 1. jetifier
SUPPORT=("$T"/deps/support/*)
JET="$T/deps/jetified"
if [ ! -e "$JET/.done" ] || [ -n "$(find "$T/deps/support" -newer "$JET/.done" -type f)" ]; then
  echo "jetifying ${SUPPORT[*]}"
  rm -rf "$JET"
  java -cp "$T/tools/jetifier/*" build-tools/Jetify.java "$JET" "${SUPPORT[@]}"
  touch "$JET/.done"
fi

# 2. AARs
unzip_classes() { # aar-dir classes-dir
  if [ -f "$1/classes.jar" ]; then unzip -qo "$1/classes.jar" -d "$2"; fi
  if [ -d "$1/libs" ]; then for j in "$1"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2"; done; fi
  return 0
}
rewrite_res() { # res-dir: forms of aapt2 that aapt v1 cannot read
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id\s+name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
    s/<id\s+name=("[^"]*")\s*>\s*<\/id>/<item type="id" name=$1\/>/g;
    s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")/$1$2/g;
    s/\s*<attr name="android:lStar"\/>//g;'
  find "$1" -name '*.xml' ! -path '*/values*/*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}
RES_ARGS=()
PACKAGES=()
for aar in "$T"/deps/main/*.aar "$JET"/*.aar "$T"/deps/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  case "$aar" in "$T"/deps/test/*) classes="$T/test-classes";; *) classes="$T/classes";; esac
  if [ ! -e "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ] || [ ! -d "$classes/META-INF" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    unzip_classes "$dir" "$classes"
    rewrite_res "$dir/res"
    touch "$dir/.done"
  fi
  case "$aar" in "$T"/deps/test/*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PACKAGES+=("$pkg")
  fi
done
# jetified plain jars (glide)
for jar in "$JET"/*.jar; do
  [ -e "$jar" ] || continue
  if [ ! -e "$jar.done" ] || [ "$jar" -nt "$jar.done" ] || [ ! -d "$T/classes/META-INF" ]; then
    unzip -qo "$jar" -d "$T/classes" && touch "$jar.done"
  fi
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 3. aapt
R_DIR="$T/generated-sources/r"
AP="$T/android/resources.ap_"
APP_RES=()
[ -d src/main/res ] && APP_RES=(-S src/main/res)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd:)
if [ ! -e "$AP" ] || [ ! -d "$R_DIR" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aar" -newer "$AP" 2>/dev/null | head -1)" ]; then
  rm -rf "$R_DIR" && mkdir -p "$R_DIR"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA" -J "$R_DIR" -F "$AP.tmp"
  mv "$AP.tmp" "$AP"
  # android:lStar (API 31) was dropped from core's styleable: its readers fall back to the app-namespace lStar
  find "$R_DIR" -name R.java -print0 | xargs -0 perl -pi -e \
    's/^(\s*public static final int ColorStateListItem_lStar\s*=\s*(\d+);)/$1\n        public static final int ColorStateListItem_android_lStar = $2;/'
fi

# 4. kotlin-android-extensions for the plain (not embeddable) compiler
KAE="$T/tools/kotlin-android-extensions-relocated.jar"
if [ ! -e "$KAE" ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$T/tools/jarjar-rules.txt"
  java -cp "$T/tools/jarjar/*" org.pantsbuild.jarjar.Main process "$T/tools/jarjar-rules.txt" \
    "$(ls "$T"/tools/kae/kotlin-android-extensions-*.jar)" "$KAE"
fi
