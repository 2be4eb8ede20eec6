/*
 * Supplies a video preloader: createPreloader returns DivPlayerPreloader.STUB whatever factory is
 * passed.
 */
package div.player;

import com.yandex.div.core.player.DivPlayerFactory;
import com.yandex.div.core.player.DivPlayerPreloader;

public final class DivPlayerPreloaderProvider {

    public static DivPlayerPreloader createPreloader(DivPlayerFactory factory) {
        return DivPlayerPreloader.STUB;
    }
}
