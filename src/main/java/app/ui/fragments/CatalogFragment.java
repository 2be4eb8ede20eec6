/*
 * Lists app catalog entries fetched in pages of 40, using the sort key and genre chosen in the
 * host activity, which must be an AppsActivity. The first request starts at offset 0 and the
 * follow-up request starts at the adapter's current item count. Replies to either request are
 * unwrapped to their item list before the base class handles them. loadItems drops two genre ids,
 * the first page replaces the adapter's catalogs while later pages append, and tapping an entry
 * opens its store page in a browser.
 */
package app.ui.fragments;

import android.os.Bundle;

import app.feed.CatalogAdapter;
import app.feed.CatalogClickListener;
import app.feed.ImageLoadingAdapter;
import app.vk.task.ApiTask;

import api.IntentFactory;
import api.VkSession;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.AppsActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiCatalog;
import com.vk.sdk.api.model.VKApiGetCatalogResponse;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKCatalogArray;

import java.util.ArrayList;

public class CatalogFragment extends BaseListFragment<VKCatalogArray> implements CatalogClickListener {

    public static CatalogFragment newInstance() {

        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onItemsLoaded(Object obj) {
        final ArrayList list = (ArrayList) obj;
        ((CatalogAdapter) adapter).addCatalogs(list);
    }

    @Override
    public void onCatalogClicked(VKApiCatalog item) {
        IntentFactory.openPlayStoreInBrowser(getActivity(), item.getPlatform_id());
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new CatalogAdapter(getActivity(), this);
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(R.string.label_analyzer_no_data);
    }

    @Override
    public void onFabClick() {
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return false;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected void onFirstPageLoaded(Object obj) {
        final ArrayList<VKApiCatalog> list = (ArrayList<VKApiCatalog>) obj;
        ((CatalogAdapter) adapter).setCatalogs(list);
    }

    @Override
    public String makeRequestTag(boolean refresh) {

        AppsActivity activity = (AppsActivity) getActivity();
        // Returns null when detached, since the selected sort key and genre cannot be read.
        if (activity == null)
            return null;

        return VkSession.fetchAppsCatalog(activity.getSelectedSortKey(),
                activity.getSelectedGenreId(),
                0,
                40,
                commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        AppsActivity activity = (AppsActivity) getActivity();
        if (activity == null)
            return null;

        return VkSession.fetchAppsCatalog(activity.getSelectedSortKey(),
                activity.getSelectedGenreId(),
                adapter.getItemCount(),
                40,
                commandReceiver);
    }

    @Override
    protected ArrayList<VKApiVideo> loadItemsInBackground() {
        // No background loading is done here.
        return null;
    }

    @Override
    protected ArrayList<?> loadItems(VKCatalogArray items) {
        // A null array yields null rather than an empty list.
        if (items == null)
            return null;

        ArrayList<Object> catalogs = new ArrayList<>();
        for (VKApiCatalog cat : items) {
            // Entries with genre id 5 or 25 are left out of every page.
            if (cat.getGenre_id() != 5 && cat.getGenre_id() != 25)
                catalogs.add(cat);
        }
        return catalogs;
    }

    @Override
    public void onCommandError(String requestId, ExceptionWithErrorCode exception, ApiTask<?> task) {

        super.onCommandError(requestId, exception, task);
        // The progress dialog is dismissed after the base class has handled the error.
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String requestId, Object data) {
        // Only replies to the two catalog requests are unwrapped; any other data reaches the base
        // class unchanged.
        if (StringUtils.isSameText(pendingRequestTag, requestId) || StringUtils.isSameText(secondRequestTag, requestId)) {
            if (data instanceof VKApiGetCatalogResponse) {
                VKApiGetCatalogResponse dataResponse = (VKApiGetCatalogResponse) data;
                data = dataResponse.getItems();
            }
        }
        super.onCommandSuccess(requestId, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
