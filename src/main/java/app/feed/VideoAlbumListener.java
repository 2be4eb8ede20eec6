/*
 * Called with the bound video album when its row or image is tapped.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiVideoAlbum;

public interface VideoAlbumListener {
    void onVideoAlbumClick(VKApiVideoAlbum album);
}
