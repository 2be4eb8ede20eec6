package vigo.sdk;

import android.content.Context;

import app.util.AppLog;

/** Pauses the API measurement session while the app is minimized and takes it up again (also from the background worker). */
enum SdkWarmup {
    INSTANCE;

    void closeSession() {
        VigoSession session = VigoSession.activeSession;
        if (session != null) {
            AppLog.debug("SdkWarmup", "closing the API session of " + session.contentId);
            session.stopApiChanges(false);
        }
    }

    void resumeSession(Context context) {
        VigoSession session = VigoSession.activeSession;
        if (session == null || context == null) return;
        if (SdkState.service == null) {
            VigoSession.initialize(context, SdkState.placeholderUserId, session.contentId, false, false);
        }
        AppLog.debug("SdkWarmup", "resuming the API session of " + session.contentId);
        session.startApiChanges();
    }
}
