/*
 * Static entry points that start, cancel and restart API tasks through CommandServiceBase, using
 * the application context and this service class so callers need no Context of their own. execute
 * returns a token string; cancel and resend each take one.
 */
package com.welvevik.vkfree.commands;

import android.content.Context;
import android.os.ResultReceiver;

import com.welvevik.vkfree.TheApp;

import app.vk.task.ApiTask;
import app.vk.task.CommandServiceBase;

public class CommandService extends CommandServiceBase {

    public static String execute(ApiTask<?> command, ResultReceiver receiver) {
        Context context = TheApp.getAppContext();

        // The same receiver fills both receiver arguments of startCommand.
        return CommandServiceBase.startCommand(context, CommandService.class, command, receiver, receiver);
    }

    public static void cancel(String token) {
        Context context = TheApp.getAppContext();

        CommandServiceBase.cancelCommand(context, CommandService.class, token);
    }

    public static void resend(String token,
            ApiTask<?> command, ResultReceiver receiver) {
        Context context = TheApp.getAppContext();

        // Unlike execute, this passes the caller's existing token to startCommandWithId, together
        // with the task and the receiver.
        CommandServiceBase.startCommandWithId(context, CommandService.class, token,
                command, receiver, receiver);
    }
}
