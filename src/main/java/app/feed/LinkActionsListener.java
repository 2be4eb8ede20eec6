/*
 * Callbacks for opening or deleting a given link.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiLink;

public interface LinkActionsListener {

    void onLinkOpen(VKApiLink link);

    void onLinkDelete(VKApiLink link);
}
