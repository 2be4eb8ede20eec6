/*
 * Runnable that, when run, posts a new PollPlayerRunnable built from itself to the stored Handler,
 * so the poll carries the session and callback.
 */
package vigo.sdk;

import android.os.Handler;

import playback.PollCallback;

class HandlerPoster implements Runnable {
    final VigoSession session;
    final Handler handler;
    final PollCallback callback;

    HandlerPoster(VigoSession session, Handler handler, PollCallback callback) {
        this.session = session;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        handler.post(new PollPlayerRunnable(this));
    }
}
