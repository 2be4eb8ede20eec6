/*
 * Static wrappers for a DivVideoAttachable view: source, pause state, attaching and detaching a
 * player. The setters have empty bodies, so none of them changes the view.
 */
package div.player;

import divmodel.VideoSource;

import com.yandex.div.core.player.DivPlayer;
import com.yandex.div.core.player.DivVideoAttachable;

public final class DivVideoAttachableHelper {

    public static void setSource(DivVideoAttachable view, VideoSource source) {

    }

    public static void setPaused(DivVideoAttachable view, boolean isPaused) {

    }

    public static void attachPlayer(DivVideoAttachable view, DivPlayer player) {

    }

    public static void detachPlayer(DivVideoAttachable view) {

    }

    /**
     * Returns null even after attachPlayer, because no player is recorded anywhere, so callers
     * must handle null.
     */
    public static DivPlayer getAttachedPlayer(DivVideoAttachable view) {
        return null;
    }
}
