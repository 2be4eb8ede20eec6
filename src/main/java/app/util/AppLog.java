/*
 * Formats log messages and sends them to Android's logcat, and records breadcrumbs in Firebase
 * Crashlytics. Each logging entry point first asks isLoggable with a level bit and a subtype, and
 * goes no further unless it agrees. Messages pass through splitMessage, which joins the arguments
 * into one string and cuts it into segments of at most MAX_MESSAGES_LENGTH characters, each
 * written as its own log line. The subtype-based methods put the caller's class, method and line
 * before each segment. The tag-based ones go through tagged, which maps the level bit to a logcat
 * priority. Throwables raised inside the guarded blocks are swallowed.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AppLog {

    private static int enabledLevels = 1 | 2 | 0x3efc;

    /**
     * Segment size in characters for splitMessage; a longer message is logged as several
     * consecutive lines rather than one.
     */
    private static final int MAX_MESSAGES_LENGTH = 2048;

    public static void init(Context context) {
    }

    public static void init(Context context, File logDir, boolean toFile, boolean enabled) {
    }

    /**
     * Adds the activity's simple class name as a Crashlytics log entry, so crash reports list
     * which screens were opened before the crash.
     */
    public static void recordActivityName(Class<? extends Activity> clazz) {
        FirebaseCrashlytics.getInstance().log(clazz.getSimpleName());
    }

    public static void skipActivity(Class<? extends Activity> clazz) {
    }

    /**
     * Puts a comma after every element, including the last: {1, 2} gives "[1,2,]", an empty array
     * gives "[]" and a null array gives "null". Elements use their own toString, so nested arrays
     * are not expanded.
     */
    public static <T> String arrayToString(T[] a) {
        StringBuilder buffer = new StringBuilder();

        if (a == null) {
            buffer.append("null");
        } else {
            buffer.append('[');
            for (T t : a) {
                buffer.append(t).append(',');
            }
            buffer.append(']');
        }
        return buffer.toString();
    }

    /**
     * Builds one string from the optional prefix and the arguments, separated by single spaces,
     * then cuts it into MAX_MESSAGES_LENGTH-sized pieces.
     */
    private static String[] splitMessage(String prefix, Object... msgObj) {
        StringBuilder buffer = new StringBuilder();

        if (prefix != null) {
            buffer.append(prefix);
        }

        if (msgObj != null) {
            for (Object obj : msgObj) {
                if (buffer.length() > 0) {
                    buffer.append(' ');
                }
                // Only object arrays are expanded through arrayToString; primitive arrays such as
                // int[] are not Object[] and fall through to toString.
                if (obj instanceof Object[]) {
                    buffer.append(arrayToString((Object[]) obj));
                } else {
                    buffer.append(obj != null ? obj.toString() : "null");
                }
            }
        }

        String fullMsg = buffer.toString();

        // Integer division plus one: a 5000-character message gives 5000 / 2048 = 2, plus 1 = 3
        // segments covering [0,2048), [2048,4096) and [4096,5000). An empty message still yields
        // one empty segment, so one line is logged.
        int segmentCount = (fullMsg.length() / MAX_MESSAGES_LENGTH) + 1;
        String[] segments = new String[segmentCount];
        for (int i = 0; i < segments.length; i++) {
            // Math.min clips the last segment's end to the string length, so substring never runs
            // past it.
            segments[i] = fullMsg.substring(i * MAX_MESSAGES_LENGTH, Math.min((i + 1) * MAX_MESSAGES_LENGTH, fullMsg.length()));
        }

        return segments;
    }

    /**
     * Reads the frame a fixed four levels from the top of the current thread's stack trace, so the
     * reported location depends on the exact call depth; adding or removing a wrapper method
     * shifts which frame is reported.
     */
    private static StackTraceElement callerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String tagFor(int type) {
        return "";
    }

    /**
     * Produces "SimpleClass.method:line message", for example "MainActivity.onCreate:42 loaded"; a
     * null message leaves only the location. The line number is negative when the frame carries
     * none.
     */
    private static String formatLocation(StackTraceElement caller, String msg) {
        StringBuilder text = new StringBuilder();
        text.append(simpleClassName(caller.getClassName()));
        text.append('.');
        text.append(caller.getMethodName());
        text.append(':');
        text.append(caller.getLineNumber());

        if (msg != null) {
            text.append(' ');
            text.append(msg);
        }

        return text.toString();
    }

    public static boolean isLoggable(int type, int subtype) {
        return false;
    }

    public static void recordActivityCrash(Class theActivityClass) {
        FirebaseCrashlytics.getInstance().log(theActivityClass.getSimpleName());
    }

    public static void recordCrash(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Sends the message to Crashlytics and, if that call throws IllegalStateException, writes it
     * to logcat as an error under subtype 0 instead; other exceptions still propagate.
     */
    public static void recordMessage(String message) {
        try {
            recordCrash(message);
        } catch (IllegalStateException x) {
            AppLog.error(0, message);
        }
    }

    /**
     * Keeps the text after the last dot: "app.util.AppLog" becomes "AppLog", and a nested class
     * keeps its "$" suffix. A name with no dot, or whose only dot is at index 0, is returned
     * unchanged.
     */
    private static String simpleClassName(String fullClassName) {
        int pos = fullClassName.lastIndexOf('.');
        if (pos > 0) {
            return fullClassName.substring(pos + 1);
        }
        return fullClassName;
    }

    /**
     * Same as verbose below, but with "trace" placed before the arguments, so only the first
     * segment reads "trace ..." after the location.
     */
    public static void verboseTagged(int subtype, Object... msgObj) {
        if (isLoggable(16, subtype)) {
            try {
                String[] messages = splitMessage("trace", msgObj);
                for (String msg : messages) {
                    Log.v(tagFor(subtype), formatLocation(callerElement(), msg));
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Each segment is written with its own call to formatLocation, so a long message produces
     * several logcat lines that all carry the same caller location.
     */
    public static void verbose(int subtype, Object... msgObj) {
        if (isLoggable(16, subtype)) {
            try {
                String[] messages = splitMessage(null, msgObj);
                for (String msg : messages) {
                    Log.v(tagFor(subtype), formatLocation(callerElement(), msg));
                }
            } catch (Throwable ignore) {
            }
        }
    }

    public static void debug(int subtype, Object... msgObj) {
        if (isLoggable(8, subtype)) {
            try {
                String[] messages = splitMessage(null, msgObj);
                for (String msg : messages) {
                    Log.d(tagFor(subtype), formatLocation(callerElement(), msg));
                }
            } catch (Throwable ignore) {
            }
        }
    }

    public static void warn(int subtype, Object... msgObj) {
        if (isLoggable(2, subtype)) {
            try {
                String[] messages = splitMessage(null, msgObj);
                for (String msg : messages) {
                    Log.w(tagFor(subtype), formatLocation(callerElement(), msg));
                }
            } catch (Throwable ignore) {
            }
        }
    }

    public static void error(int subtype, Object... msgObj) {
        if (isLoggable(1, subtype)) {
            try {
                String[] messages = splitMessage(null, msgObj);
                for (String msg : messages) {
                    Log.e(tagFor(subtype), formatLocation(callerElement(), msg));
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * The Throwable is attached to every segment, so a message split into three segments prints
     * its stack trace three times.
     */
    public static void errorWithThrowable(int subtype, Throwable t, Object... msgObj) {
        if (isLoggable(1, subtype)) {
            try {
                String[] messages = splitMessage(null, msgObj);
                for (String msg : messages) {
                    Log.e(tagFor(subtype), formatLocation(callerElement(), msg), t);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Shared sink for the tag-based methods: the caller supplies the tag, no source location is
     * added, and the level check always passes subtype 0.
     */
    private static void tagged(int type, String tag, String msg, Throwable t) {
        if (isLoggable(type, 0)) {
            try {
                // Maps the level bit to a logcat priority: 1 ERROR, 2 WARN, 4 INFO, 8 DEBUG; any
                // other value, including 16, becomes VERBOSE.
                int priority = type == 1 ? Log.ERROR : type == 2 ? Log.WARN : type == 4 ? Log.INFO : type == 8 ? Log.DEBUG : Log.VERBOSE;
                // msg is wrapped as a single vararg element, so a null msg is logged as the text
                // "null" rather than skipped.
                for (String segment : splitMessage(null, msg)) {
                    // With a Throwable, its full stack trace follows each segment on a new line.
                    Log.println(priority, tag, t == null ? segment : segment + '\n' + Log.getStackTraceString(t));
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * With no arguments the format is logged verbatim, so a literal '%' needs no escaping. With
     * arguments, String.format runs here, before tagged's try block, so a format mismatch throws
     * to the caller.
     */
    public static void verbose(String tag, String format, Object... args) {
        tagged(16, tag, args.length == 0 ? format : String.format(format, args), null);
    }

    public static void trace(String msg) {
        tagged(16, tagFor(0), msg, null);
    }

    public static void debug(String msg) {
        tagged(8, tagFor(0), msg, null);
    }

    public static void debug(String tag, String msg) {
        tagged(8, tag, msg, null);
    }

    /**
     * Always runs String.format, even with no arguments, so a literal '%' must be written "%%"; an
     * invalid format throws here, outside tagged's try block.
     */
    public static void debugFormat(String tag, String format, Object... args) {
        tagged(8, tag, String.format(format, args), null);
    }

    /**
     * log and print repeat debug(String): all three write at level 8 under the subtype-0 tag.
     */
    public static void log(String msg) {
        tagged(8, tagFor(0), msg, null);
    }

    public static void log(String tag, String msg) {
        tagged(8, tag, msg, null);
    }

    public static void print(String msg) {
        tagged(8, tagFor(0), msg, null);
    }

    public static void info(String tag, String format, Object... args) {
        tagged(4, tag, args.length == 0 ? format : String.format(format, args), null);
    }

    public static void warn(String tag, String msg) {
        tagged(2, tag, msg, null);
    }

    /**
     * warning and warnException repeat warn's two overloads at level 2.
     */
    public static void warning(String tag, String msg) {
        tagged(2, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        tagged(2, tag, msg, t);
    }

    public static void warnException(String tag, String msg, Throwable t) {
        tagged(2, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        tagged(1, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        tagged(1, tag, msg, t);
    }

    public static void logError(String msg) {
        tagged(1, tagFor(0), msg, null);
    }

    public static void logError(String msg, Throwable t) {
        tagged(1, tagFor(0), msg, t);
    }
}
