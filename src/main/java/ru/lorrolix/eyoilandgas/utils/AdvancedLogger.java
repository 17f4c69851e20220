/*
 * Keeps timestamped log lines in a file in the app's private files directory. log formats each
 * line on the caller's thread, then posts the write to one background HandlerThread. Writes
 * therefore run in posting order without blocking callers. initialize deletes an oversized file;
 * getLogToSend copies the file into a cache directory for sending. The file methods synchronize on
 * the class, so a copy never overlaps a write.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.lorrolix.eyoilandgas.EYApplication;

/**
 * Keeps the application log in a file, written on its own thread. The error report attaches a copy
 * of it (getLogToSend). Levels: -1 error, -2 info, -3 debug/verbose, -4 warning.
 */
public class AdvancedLogger {

    private static final String LOG_FILE_NAME = "app_log.txt";

    /**
     * When the file grows past this size it is started afresh.
     */
    private static final long MAX_LOG_SIZE = 512 * 1024;

    /**
     * Made once, on first use; no code here quits its thread, so one looper serves every log call.
     */
    private static Handler loggingHandler;

    public static synchronized Handler getLoggingHandler() {
        // The class lock keeps two first callers from starting two threads.
        if (loggingHandler == null) {
            HandlerThread thread = new HandlerThread("AdvancedLogger");
            thread.start();
            loggingHandler = new Handler(thread.getLooper());
        }
        return loggingHandler;
    }

    private static File getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static synchronized void initialize(Context context) {
        File logFile = getLogFile(context);
        // Size is checked only here, so the file can grow past 512 KiB (524288 bytes) until the
        // next initialize.
        if (logFile.length() > MAX_LOG_SIZE) {
            logFile.delete();
        }
    }

    public static void log(final int level, final String message) {
        final String line = String.format(Locale.US, "%s %s %s%n",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()), levelName(level), message);
        getLoggingHandler().post(new Runnable() {
            @Override
            public void run() {
                write(line);
            }
        });
    }

    private static synchronized void write(String line) {
        // Opened in append mode and closed again for every line.
        try (Writer writer = new FileWriter(getLogFile(EYApplication.getInstance()), true)) {
            writer.write(line);
        } catch (IOException e) {
            // On failure the line is lost and only a logcat warning remains.
            android.util.Log.w(Log.DEFAULT_TAG, "Cannot write the log file", e);
        }
    }

    private static String levelName(int level) {
        switch (level) {
            case -1:
                return "E";
            case -2:
                return "I";
            case -4:
                return "W";
            // Covers -3 and any other unlisted level.
            default:
                return "D";
        }
    }

    /**
     * Copies the log into the external cache (readable by the mail app) under the given name.
     * Returns null when nothing has been logged yet.
     */
    public static synchronized File getLogToSend(Context context, String fileName) throws IOException {
        File logFile = getLogFile(context);
        if (!logFile.exists()) {
            return null;
        }
        // Falls back to the internal cache when getExternalCacheDir returns null, e.g. when no
        // external storage is available.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // An existing file of that name is overwritten, since FileOutputStream truncates it.
        File copy = new File(dir, fileName);
        try (InputStream in = new FileInputStream(logFile); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are written, because the last read may fill the
                // buffer only partly.
                out.write(buffer, 0, read);
            }
        }
        return copy;
    }
}
