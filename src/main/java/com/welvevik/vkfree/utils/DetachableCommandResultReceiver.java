/*
 * Stands between the command service and a screen: the service reports each command through
 * onReceiveResult on the given handler, and the receiver keeps the tags of queued commands until a
 * final result arrives. A listener can come and go with the screen, and results that arrive while
 * none is attached are dropped. destroy cancels whatever is still pending.
 */
package com.welvevik.vkfree.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.HashSet;
import java.util.Set;

import app.vk.task.ApiTask;
import app.vk.task.CommandServiceBase;

/**
 * Receives the answers of CommandService for a screen; the screen attaches while it lives and
 * destroys the receiver when it goes, which cancels the commands still running for it.
 */
public class DetachableCommandResultReceiver extends ResultReceiver {

    public interface CommandResultListener {
        void onCommandQueued(String tag);

        void onCommandSuccess(String tag, Object result);

        void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task);

        void onCommandRecoverableError(String tag, ExceptionWithErrorCode e, ApiTask<?> task);
    }

    private final Context context;
    private final Class<? extends CommandServiceBase> serviceClass;
    /**
     * Tags reported as queued and not yet finished; as a set, a tag queued twice is held once.
     */
    private final Set<String> pendingTags = new HashSet<>();
    private CommandResultListener listener;

    public DetachableCommandResultReceiver(Context context, Class<? extends CommandServiceBase> serviceClass, Handler handler) {
        super(handler);
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void attach(CommandResultListener listener) {
        this.listener = listener;
    }

    public void detach() {
        listener = null;
    }

    public void destroy() {
        detach();
        for (String tag : pendingTags) {
            CommandServiceBase.cancelCommand(context, serviceClass, tag);
        }
        pendingTags.clear();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        String tag = resultData.getString(CommandServiceBase.EXTRA_TAG);
        if (resultCode == CommandServiceBase.RESULT_QUEUED) {
            pendingTags.add(tag);
            if (listener != null) {
                listener.onCommandQueued(tag);
            }
            return;
        }

        // Any code other than queued ends the command, so its tag leaves the pending set even when
        // no listener is attached.
        pendingTags.remove(tag);
        CommandServiceBase.Outcome outcome = CommandServiceBase.takeOutcome(tag);
        if (listener == null || outcome == null) {
            return;
        }

        if (resultCode == CommandServiceBase.RESULT_SUCCESS) {
            listener.onCommandSuccess(tag, outcome.result);
        } else if (resultCode == CommandServiceBase.RESULT_RECOVERABLE_ERROR) {
            listener.onCommandRecoverableError(tag, outcome.error, outcome.task);
        } else {
            // Every other result code counts as a plain error.
            listener.onCommandError(tag, outcome.error, outcome.task);
        }
    }
}
