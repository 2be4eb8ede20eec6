/*
 * Callbacks for a video row: one for taps on its image, one for other taps.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiVideo;

public interface VideoActionListener {
    void onVideoImageClick(VKApiVideo video);

    void onVideoClick(VKApiVideo video);
}
