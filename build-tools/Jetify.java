// Jetifier driver: rewrites support-library references of old libraries to androidx.
// Usage: java -cp 'target/tools/jetifier/*' build-tools/Jetify.java OUT_DIR LIB...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The first argument is the output directory and each later argument is one library file to
 * rewrite.
 */
public class Jetify {
    public static void main(String[] args) {
        File out = new File(args[0]);
        out.mkdirs();
        Set<FileMapping> mappings = new LinkedHashSet<>();
        // Inputs are kept in argument order, and each output takes its input's file name inside
        // the output directory, so two inputs with the same name map to the same output path.
        for (int i = 1; i < args.length; i++) {
            File in = new File(args[i]);
            mappings.add(new FileMapping(in, new File(out, in.getName())));
        }
        // The processor uses the default configuration loaded from the jetifier library's
        // resources.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(mappings, true, false);
    }
}
