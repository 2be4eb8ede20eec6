/*
 * Callback through which the catalog behind a tap is reported.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiCatalog;

public interface CatalogClickListener
{
    void onCatalogClicked(VKApiCatalog catalog);
}
