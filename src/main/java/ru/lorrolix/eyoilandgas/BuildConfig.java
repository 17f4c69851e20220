package ru.lorrolix.eyoilandgas;

/**
 * Build flags (what a Gradle build would generate): where utils.Log writes.
 */
public final class BuildConfig {
    public static final boolean LOG_TO_LOGCAT = true;
    public static final boolean LOG_TO_FILE = true;
}
