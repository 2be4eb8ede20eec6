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
                poster.session.bufferedPercentage = poster.player.getBufferedPercentage();
                poster.session.duration = poster.player.getDuration();
                poster.session.position = poster.player.getCurrentPosition();
                Set<Map.Entry<Integer, Integer>> trackValue = PlayerEventsHandler.selectTrackInfo(poster.player.getBitrate(), poster.player.getHeight()).entrySet();
                Map.Entry<Integer, Integer> info = trackValue.iterator().next();
                poster.session.height = info.getKey();
                poster.session.bitrate = info.getValue();
                delegate.onProgress(poster.session.bufferedPercentage, poster.session.duration, poster.session.position);
                AppLog.verbose("VigoSession", "on " + (delegate.paused ? "paused" : "active") + " delegate " + (poster.session.sessionId) + " event heartbeat");
                poster.session.checkFormat(SdkState.bitrateSelector.getContentType(poster.session.contentId), poster.session.bitrate, poster.session.height, poster.session.duration, poster.session.position);

            }
        } catch (Exception ignored) {
        }
    }
}
