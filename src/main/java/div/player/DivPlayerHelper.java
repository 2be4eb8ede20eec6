/*
 * Static wrappers for DivPlayer operations such as observing, muting, preparing, playing, seeking
 * and releasing; each body is empty, so every call returns without touching the player.
 */
package div.player;

import com.yandex.div.core.player.DivPlayer;

public final class DivPlayerHelper {

    public static void addObserver(DivPlayer player, DivPlayer.Observer observer) {

    }

    public static void setMuted(DivPlayer player, boolean muted) {

    }

    public static void prepare(DivPlayer player) {

    }

    public static void play(DivPlayer player) {

    }

    public static void seekTo(DivPlayer player, long position) {

    }

    public static void release(DivPlayer player) {

    }
}
