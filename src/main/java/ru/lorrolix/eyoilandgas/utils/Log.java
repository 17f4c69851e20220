/*
 * Routes app log messages to logcat, to a file through AdvancedLogger, or to both, according to
 * build-time flags. Each level method trims the message, then writes to each enabled target. The
 * tag-less overloads use DEFAULT_TAG, and the Throwable overloads append the stack trace before
 * delegating. A static block schedules AdvancedLogger initialization on its own handler when file
 * logging is on.
 */
package ru.lorrolix.eyoilandgas.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import ru.lorrolix.eyoilandgas.BuildConfig;
import ru.lorrolix.eyoilandgas.EYApplication;

public class Log {

	public static final String DEFAULT_TAG = "EY-OilGas";

    public static final String NETWORK_TAG = "EY-OilGas_network";

    /**
     * LOG_ENABLED is true when at least one output is on.
     */
    public static final boolean LOG_ENABLED = BuildConfig.LOG_TO_LOGCAT || BuildConfig.LOG_TO_FILE;

    public static final boolean LOG_TO_LOGCAT = BuildConfig.LOG_TO_LOGCAT;

    public static final boolean LOG_TO_FILE = BuildConfig.LOG_TO_FILE;

    static {
        if (LOG_TO_FILE) {
            // Initialization is posted to the logger's handler instead of run inline. File writes
            // go through AdvancedLogger.log, which this class can call right after.
            AdvancedLogger.getLoggingHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdvancedLogger.initialize(EYApplication.getInstance());
                }
            });
        }
    }

    /**
     * Network messages skip safeTrim, so they are neither shortened nor null-guarded. The file
     * line also carries NETWORK_TAG in brackets, because the file has no separate tag field.
     */
    public static void networkD(int httpCode, String message) {
        if (LOG_TO_FILE) AdvancedLogger.log(-3, String.format(Locale.US, "[%s] [%d]: %s", NETWORK_TAG, httpCode, message));
        if (LOG_TO_LOGCAT) android.util.Log.d(NETWORK_TAG, String.format("[%d]: %s", httpCode, message));
    }

    private static String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static void networkD(int httpCode, Exception e) {
        if (LOG_TO_FILE) AdvancedLogger.log(-3, String.format(Locale.US, "[%s] [%d]: %s", NETWORK_TAG, httpCode, getStackTrace(e)));
        if (LOG_TO_LOGCAT) android.util.Log.d(NETWORK_TAG, String.format("[%d]: %s", httpCode, getStackTrace(e)));
    }

    /**
     * Text is written as verbose lines of at most 1000 characters between two separator lines; for
     * example, 2500 characters produce chunks of 1000, 1000 and 500. Empty text logs only the
     * separators.
     */
    public static void logLongText(String text) {
        v("=========");
        while (text.length() > 0) {
            if (text.length() > 1000) {
                String str = text.substring(0, 1000);
                text = text.substring(1000, text.length());
                Log.v(str);
            } else {
                Log.v(text);
                text = "";
            }
        }
        v("=========");
    }

    /**
     * Caps every level message at 3000 characters and turns null into an empty string, so
     * formatting and logcat never receive null.
     */
    private static String safeTrim(String text) {
        if (text == null) {
            return "";
        }
        if (text.length() > 3000) {
            return text.substring(0, 3000);
        } else {
            return text;
        }
    }

	public static final void i(String tag, String msg) {

        msg = safeTrim(msg);

        // For the file, the tag is folded into the text as "[tag] msg" with Locale.US formatting,
        // so the output does not depend on the device locale.
        if (LOG_TO_FILE) AdvancedLogger.log(-2, String.format(Locale.US, "[%s] %s", tag, msg));
        if (LOG_TO_LOGCAT) android.util.Log.i(tag, msg);

	}

	public static final void e(String tag, String msg) {

        msg = safeTrim(msg);

        if (LOG_TO_FILE) AdvancedLogger.log(-1, String.format(Locale.US, "[%s] %s", tag, msg));
        if (LOG_TO_LOGCAT) android.util.Log.e(tag, msg);

	}

	public static final void d(String tag, String msg) {

        msg = safeTrim(msg);

        if (LOG_TO_FILE) AdvancedLogger.log(-3, String.format(Locale.US, "[%s] %s", tag, msg));
        if (LOG_TO_LOGCAT) android.util.Log.d(tag, msg);

	}

	public static final void v(String tag, String msg) {

        msg = safeTrim(msg);

        if (LOG_TO_FILE) AdvancedLogger.log(-3, String.format(Locale.US, "[%s] %s", tag, msg));
        if (LOG_TO_LOGCAT) android.util.Log.v(tag, msg);

	}

	public static final void w(String tag, String msg) {

        msg = safeTrim(msg);

        if (LOG_TO_FILE) AdvancedLogger.log(-4, String.format(Locale.US, "[%s] %s", tag, msg));
        if (LOG_TO_LOGCAT) android.util.Log.w(tag, msg);

	}

	public static final void i(String s) {
		i(DEFAULT_TAG, s);
	}

	public static final void e(String s) {
		e(DEFAULT_TAG, s);
	}

	public static final void d(String s) {
		d(DEFAULT_TAG, s);
	}

	public static final void v(String s) {
		v(DEFAULT_TAG, s);
	}

	public static final void w(String s) {
		w(DEFAULT_TAG, s);
	}

    private static String throwableToString(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return  sw.toString();
    }

	/**
	 * The message and the stack trace are joined with a newline before the trim, so a long trace
	 * can be cut off after 3000 characters.
	 */
	public static final void i(String s, Throwable exception) {
		i(DEFAULT_TAG, s + '\n' + throwableToString(exception));
	}

	public static final void e(String s, Throwable exception) {
		e(DEFAULT_TAG, s + '\n' + throwableToString(exception));
	}

    public static final void e(String tag, String s, Throwable exception) {
        e(tag, s + '\n' + throwableToString(exception));
    }

	public static final void d(String s, Throwable exception) {
		d(DEFAULT_TAG, s + '\n' + throwableToString(exception));
	}

    public static final void v(String s, Throwable exception) {
		v(DEFAULT_TAG, s + '\n' + throwableToString(exception));
	}

	public static final void w(String s, Throwable exception) {
		w(DEFAULT_TAG, s + '\n' + throwableToString(exception));
	}
}
