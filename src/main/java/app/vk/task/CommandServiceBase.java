/*
 * Shares static state across every service instance: a pool of four threads, a tag counter, and
 * pending commands and finished outcomes, both keyed by tag. startCommand registers the task,
 * tells the queue receiver, and starts the subclass service with the tag. onStartCommand finds the
 * command and submits runCommand to the pool. runCommand calls the task, stores its Outcome and
 * sends the result code unless the command was cancelled meanwhile; the receiver then passes the
 * tag from the data to takeOutcome.
 */
package app.vk.task;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each command off the UI thread and answers through the ResultReceiver of the caller:
 * the result code says what happened, the data holds the tag, and the outcome is taken with {@link #takeOutcome}.
 */
public abstract class CommandServiceBase extends Service {
    public static final int RESULT_QUEUED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_RECOVERABLE_ERROR = 3;
    public static final String EXTRA_TAG = "extra.TAG";

    /**
     * Holds the task with its result or its error; error is null on success.
     */
    public static class Outcome {
        public ApiTask<?> task;
        public Object result;
        public ExceptionWithErrorCode error;
    }

    private static class Command {
        final ApiTask<?> task;
        final ResultReceiver receiver;
        /**
         * Volatile because onStartCommand writes it and cancelCommand may read it on another
         * thread; it is null until submitted.
         */
        volatile Future<?> future;

        Command(ApiTask<?> task, ResultReceiver receiver) {
            this.task = task;
            this.receiver = receiver;
        }
    }

    /**
     * At most four commands run at once; the rest wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final Map<String, Command> commands = new ConcurrentHashMap<>();
    private static final Map<String, Outcome> outcomes = new ConcurrentHashMap<>();

    public static String startCommand(Context context, Class<? extends CommandServiceBase> serviceClass, ApiTask<?> task,
                                      ResultReceiver queueReceiver, ResultReceiver resultReceiver) {
        // A description X gives tags X#1, X#2 and so on, unique within the process.
        String tag = task.getDescription() + "#" + sequence.incrementAndGet();
        startCommandWithId(context, serviceClass, tag, task, queueReceiver, resultReceiver);
        return tag;
    }

    public static void startCommandWithId(Context context, Class<? extends CommandServiceBase> serviceClass, String tag,
                                          ApiTask<?> task, ResultReceiver queueReceiver, ResultReceiver resultReceiver) {
        // The command is stored before the service starts so onStartCommand can find it; a reused
        // tag replaces the earlier command.
        commands.put(tag, new Command(task, resultReceiver));
        if (queueReceiver != null) {
            queueReceiver.send(RESULT_QUEUED, tagData(tag));
        }

        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_TAG, tag));
    }

    public static void cancelCommand(Context context, Class<? extends CommandServiceBase> serviceClass, String tag) {
        // Removing the command is what stops delivery: onStartCommand won't find it, and
        // runCommand drops the outcome when its own removal returns null.
        Command command = tag != null ? commands.remove(tag) : null;
        if (command != null) {
            command.task.cancel();
            if (command.future != null) {
                // true interrupts the pool thread if the task is already running.
                command.future.cancel(true);
            }
        }
    }

    /**
     * Hands the outcome of a finished command to its receiver, once.
     */
    public static Outcome takeOutcome(String tag) {
        return tag != null ? outcomes.remove(tag) : null;
    }

    private static Bundle tagData(String tag) {
        Bundle data = new Bundle();
        data.putString(EXTRA_TAG, tag);
        return data;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String tag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
        final Command command = tag != null ? commands.get(tag) : null;
        // A null intent, or a tag that is gone because it was cancelled before start, just stops
        // this start id.
        if (command == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        command.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                runCommand(tag, command);
                // stopSelf with the start id only stops the service once no later start is
                // pending, so parallel commands keep it alive.
                stopSelf(startId);
            }
        });

        return START_NOT_STICKY;
    }

    private static void runCommand(String tag, Command command) {
        Outcome outcome = new Outcome();
        outcome.task = command.task;
        try {
            outcome.result = command.task.call();
        } catch (ExceptionWithErrorCode e) {
            outcome.error = e;
        } catch (Exception e) {
            outcome.error = new ExceptionWithErrorCode(e);
        }

        // A command that is cancelled, already removed, or has no receiver stores no outcome and
        // sends nothing.
        if (commands.remove(tag) == null || command.task.isCancelled() || command.receiver == null) {
            return;
        }

        // No error gives RESULT_SUCCESS. An error gives RESULT_RECOVERABLE_ERROR when
        // isRecoverable says so, else RESULT_ERROR.
        int code = outcome.error == null ? RESULT_SUCCESS
                : outcome.error.isRecoverable() ? RESULT_RECOVERABLE_ERROR : RESULT_ERROR;
        // The outcome is stored before sending, so a receiver calling takeOutcome at once finds
        // it.
        outcomes.put(tag, outcome);
        command.receiver.send(code, tagData(tag));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
