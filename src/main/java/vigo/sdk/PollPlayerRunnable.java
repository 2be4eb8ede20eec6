/*
 * Samples playback figures from a poll callback and pushes them into the poster's session and its
 * playback reporter. It does nothing while the SDK is paused or while the reporter is absent or
 * paused. Any exception is swallowed, so a failing poll only drops that one sample.
 */
package vigo.sdk;

import app.util.AppLog;
import java.util.Map;
import java.util.Set;

class PollPlayerRunnable implements Runnable {
    final HandlerPoster poster;

    PollPlayerRunnable(HandlerPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        try {
            if (SdkState.paused) return;
            final PlaybackReporter delegate = poster.session.delegate;
            if (delegate != null && !delegate.paused) {
                poster.session.bufferedPercentage = poster.callback.getBufferedPercentage();
                poster.session.duration = poster.callback.getDuration();
                poster.session.position = poster.callback.getCurrentPosition();
                // The first entry of the selected track map supplies the height as its key and the
                // bitrate as its value. An empty map makes next() throw, and the catch below drops
                // the sample.
                Set<Map.Entry<Integer, Integer>> trackValue = PlayerEventsHandler.selectTrackInfo(poster.callback.getBitrate(), poster.callback.getBitrateMap()).entrySet();
                Map.Entry<Integer, Integer> info = trackValue.iterator().next();
                poster.session.height = info.getKey();
                poster.session.bitrate = info.getValue();
                delegate.onBufferingUpdate(poster.session.bufferedPercentage, poster.session.duration, poster.session.position);
                AppLog.verbose("VigoSession", "on " + (delegate.paused ? "paused" : "active") + " delegate " + (poster.session.sessionId) + " event heartbeat");
                poster.session.checkFormat(SdkState.bitrateSelector.getContentType(poster.session.contentId), poster.session.bitrate, poster.session.height, poster.session.duration, poster.session.position);

            }
        } catch (Exception ignored) {
        }
    }
}
