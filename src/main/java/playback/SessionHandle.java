/*
 * Forwards a player's reports to its session's PlaybackReporter, and each call does nothing while
 * the session has no delegate. reportState keeps the last playing flag (in the session's ended
 * field) and the last playback state on the session. It turns changes in them into resume, pause
 * and buffering start and end calls, so it has to see every state change, in order.
 */
package playback;

import com.google.android.exoplayer2.Player;

import state.PlayerState;
import vigo.sdk.PlaybackReporter;
import vigo.sdk.VigoSession;

/**
 * What a player without ExoPlayer reports to its Vigo session (started with {@code startWithCallback}):
 * the same playback events the SDK's ExoPlayer listener reports.
 */
public class SessionHandle {
    private final VigoSession session;

    public SessionHandle(VigoSession session) {
        this.session = session;
    }

    public void reportStart(long duration, long position) {
        PlaybackReporter delegate = session.delegate;
        if (delegate != null)
            delegate.onPlaybackStart();
    }

    /** {@code playing}: the player plays or wants to as soon as it can (ExoPlayer's playWhenReady). */
    public void reportState(boolean playing, PlayerState state, long duration, long position, int bufferedPercentage) {
        PlaybackReporter delegate = session.delegate;
        if (delegate == null)
            return;
        // These are stored before any event fires, so the session holds the latest figures even
        // when no transition is reported.
        session.duration = duration;
        session.position = position;
        session.bufferedPercentage = bufferedPercentage;
        // Maps the enum's order onto ExoPlayer's constants, which start at STATE_IDLE and rise by
        // one. For example, STATE_READY (ordinal 2) gives STATE_IDLE + 2, which is
        // Player.STATE_READY.
        int playbackState = state.ordinal() + Player.STATE_IDLE;
        // Only a change of the flag is reported: true after false resumes, and false after true
        // pauses. The same flag twice in a row reports nothing.
        if (playing != session.ended) {
            if (playing)
                delegate.onResumePlayback(duration, position, false);
            else
                delegate.onPausePlayback(duration, position);
        }
        session.ended = playing;
        // Buffering start fires once, on entering buffering. Its end fires only on going straight
        // from buffering to ready. Every report of ENDED sends a pause, even a repeated one.
        if (playbackState == Player.STATE_BUFFERING && session.playbackState != Player.STATE_BUFFERING)
            delegate.onBufferingStart(duration, position);
        else if (playbackState == Player.STATE_READY && session.playbackState == Player.STATE_BUFFERING)
            delegate.onBufferingEnd(duration, position);
        else if (playbackState == Player.STATE_ENDED)
            delegate.onPausePlayback(duration, position);
        session.playbackState = playbackState;
    }

    public void reportSeek(long offset, long seekPosition, long duration, long position) {
        PlaybackReporter delegate = session.delegate;
        if (delegate != null)
            delegate.onSeek(seekPosition, duration, position);
    }

    public void reportQuality(String host, byte quality, short height) {
        PlaybackReporter delegate = session.delegate;
        if (delegate != null)
            delegate.reportManualQuality(host, quality, height);
    }

    public void reportError(Exception error) {
        PlaybackReporter delegate = session.delegate;
        if (delegate != null)
            delegate.onError(0, 0);
    }
}
