/*
 * Searches videos with filters from an expandable panel of three spinners and three checkboxes,
 * and lists the results in a VideoListAdapter. makeRequestTag issues the main search, and
 * loadItems turns its result into videos while setting a parallel list of section titles.
 * makeSecondRequestTag issues a follow-up search, which is skipped for an empty query;
 * onCommandSuccess appends its results with their own label. Each spinner position indexes a
 * static array of request values, so those arrays must match the order and length of the
 * string-array resources. Tapping a video's image plays it, or first refetches it by id when it
 * cannot be played.
 */
package app.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKVideoArray;

import java.util.ArrayList;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.feed.VideoActionListener;
import app.feed.VideoListAdapter;
import app.vk.task.ApiTask;

public class VideoSearchFragment extends BaseListFragment2<VKVideoArray> {
    /**
     * Request values indexed by spinner position: sourceValues for the length spinner, dateValues
     * for the date spinner and sortValues for the sort spinner.
     */
    private static final String[] dateValues;
    private static final String[] sortValues;
    private static final String[] sourceValues;
    private AppCompatTextView extendedSearchButton;
    private View extendedSearchLayout;
    private View extendedSearchOption;
    private Spinner lengthSpinner;
    private Spinner dateSpinner;
    private Spinner sortSpinner;
    private AppCompatCheckBox safeSearchBox;
    private AppCompatCheckBox hdBox;
    private AppCompatCheckBox ownBox;
    /**
     * Tag of the latest fetch-by-id request. onCommandSuccess passes its result to
     * handleVideoResult.
     */
    protected String searchRequestId;
    private VideoActionListener videoActionListener;

    static {
        sourceValues = new String[]{"", "long", "short", "vimeo", "youtube"};
        dateValues = new String[]{"", "3600", "86400", "604800", "2592000", "31536000"};
        sortValues = new String[]{"2", "0", "1"};
    }

    /**
     * With an empty adapter the full-screen loading view replaces the empty text. With items
     * already shown, only the footer loadingMoreView appears. For example, visible=true with 0
     * items shows loadingView, and with 12 items shows loadingMoreView.
     */
    private void updateLoadingVisibility(boolean visible) {
        if (visible) {
            if (this.adapter.getItemCount() == 0) {
                if (this.emptyText != null) {
                    this.emptyText.setVisibility(View.GONE);
                }
                if (this.loadingView != null) {
                    this.loadingView.setVisibility(View.VISIBLE);
                }
            } else if (this.loadingMoreView != null) {
                this.loadingMoreView.setVisibility(View.VISIBLE);
            }
        } else {
            // The full-screen view stays up while a second search is still pending.
            if (this.loadingView != null && this.secondRequestTag == null) {
                this.loadingView.setVisibility(View.GONE);
            }
            if (this.loadingMoreView != null) {
                this.loadingMoreView.setVisibility(View.GONE);
            }
        }
    }

    public VideoSearchFragment() {
        this.videoActionListener = new VideoActionListener() {
            @Override
            public void onVideoImageClick(VKApiVideo video) {
                // Videos that cannot be played are fetched again by id, and the reply is handled
                // through searchRequestId.
                if (video.canBePlayed()) {
                    VideoSearchFragment.this.handleVideo(video);
                } else {
                    VideoSearchFragment.this.requestVideoById(video);
                }
            }

            @Override
            public void onVideoClick(VKApiVideo video) {
                Intent i = IntentFactory.openVideoDetails(video);
                VideoSearchFragment.this.startActivity(i);
            }
        };
    }

    private void requestVideoById(VKApiVideo video) {
        ArrayList<String> videoIds = new ArrayList<>(1);
        videoIds.add(video.getStringId());
        showLoading();
        // Overwriting the tag means only the most recent fetch is handed to handleVideoResult.
        this.searchRequestId = VkSession.fetchVideosById(videoIds, false, this.commandReceiver);
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ((VideoListAdapter) this.adapter).appendVideos((ArrayList) items);
    }

    public static VideoSearchFragment newInstance() {
        VideoSearchFragment fragment = new VideoSearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        this.extendedSearchButton = (AppCompatTextView) root.findViewById(R.id.btn_extended_search);
        this.extendedSearchLayout = root.findViewById(R.id.layout_extended_search);
        this.extendedSearchOption = root.findViewById(R.id.extended_search_option);
        this.extendedSearchOption.setVisibility(View.VISIBLE);
        this.extendedSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing the panel swaps the arrow icon and calls applySearchState. Expanding
                // it swaps the arrow back and hides the keyboard.
                if (VideoSearchFragment.this.extendedSearchLayout.getVisibility() == View.VISIBLE) {
                    VideoSearchFragment.this.extendedSearchLayout.setVisibility(View.GONE);
                    VideoSearchFragment.this.extendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_down_svg, 0);
                    VideoSearchFragment.this.applySearchState();
                    return;
                }
                VideoSearchFragment.this.extendedSearchLayout.setVisibility(View.VISIBLE);
                VideoSearchFragment.this.extendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_up_svg, 0);
                VideoSearchFragment.this.hideKeyboard(VideoSearchFragment.this.extendedSearchLayout);
            }
        });
        this.lengthSpinner = (Spinner) root.findViewById(R.id.spinner_length);
        this.dateSpinner = (Spinner) root.findViewById(R.id.spinner_date);
        this.sortSpinner = (Spinner) root.findViewById(R.id.spinner_sort);
        this.safeSearchBox = (AppCompatCheckBox) root.findViewById(R.id.checkbox_safe_search);
        Drawable d = new IconDrawable(getActivity());
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set first.
        // Each checkbox gets its own IconDrawable instance.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        this.safeSearchBox.setCompoundDrawables(null, null, d, null);
        // Checked by default, which sends 0 in the inverted safe-search argument of both searches.
        this.safeSearchBox.setChecked(true);
        this.hdBox = (AppCompatCheckBox) root.findViewById(R.id.checkbox_hd);
        d = new IconDrawable(getActivity());
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        this.hdBox.setCompoundDrawables(null, null, d, null);
        this.ownBox = (AppCompatCheckBox) root.findViewById(R.id.checkbox_own);
        d = new IconDrawable(getActivity());
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        this.ownBox.setCompoundDrawables(null, null, d, null);
        return root;
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ((VideoListAdapter) this.adapter).setVideos((ArrayList) items);
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new VideoListAdapter(getActivity(), this.videoActionListener, false, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_video;
    }

    @Override
    public String makeRequestTag(boolean fromStart) {
        // Spinner positions pick request values. For example, sort position 0 gives "2", and
        // length and date position 0 give "". The safe-search box is inverted: checked sends 0.
        // The last two numbers are 0 and 20, where makeSecondRequestTag passes the adapter's top
        // inset and 20.
        return VkSession.findVideos(getSearchQuery(), sortValues[this.sortSpinner.getSelectedItemPosition()], sourceValues[this.lengthSpinner.getSelectedItemPosition()], dateValues[this.dateSpinner.getSelectedItemPosition()], this.hdBox.isChecked() ? 1 : 0, !this.safeSearchBox.isChecked() ? 1 : 0, this.ownBox.isChecked() ? 1 : 0, 0, 20, this.commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // A null tag means no second search is made for an empty query.
        if (TextUtils.isEmpty(getSearchQuery())) {
            return null;
        }
        // Same filters as makeRequestTag, but the adapter's top inset takes the place of the 0.
        return VkSession.findVideos(getSearchQuery(), sortValues[this.sortSpinner.getSelectedItemPosition()], sourceValues[this.lengthSpinner.getSelectedItemPosition()], dateValues[this.dateSpinner.getSelectedItemPosition()], this.hdBox.isChecked() ? 1 : 0, !this.safeSearchBox.isChecked() ? 1 : 0, this.ownBox.isChecked() ? 1 : 0, ((VideoListAdapter) this.adapter).getTopInset(), 20, this.commandReceiver);
    }

    @Override
    protected void clearItems() {
        super.clearItems();
        ((VideoListAdapter) this.adapter).clear();
    }

    @Override
    protected boolean shouldDelayBackground() {
        return false;
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> api) {
        super.onCommandError(tag, e, api);
    }

    public void collapseExtendedSearch() {
        hideKeyboard(this.extendedSearchLayout);
        // The keyboard is always hidden, but the panel collapses only when
        // isEmptyStateSuppressed() returns true.
        if (isEmptyStateSuppressed()) {
            this.extendedSearchLayout.setVisibility(View.GONE);
            this.extendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_down_svg, 0);
        }
    }

    @Override
    protected ArrayList<VKApiVideo> loadItemsInBackground() {
        // Returns null, so nothing is loaded in the background.
        return null;
    }

    @Override
    public void onCommandSuccess(String tag, Object data) {
        if (TextUtils.equals(tag, this.secondRequestTag) || TextUtils.equals(tag, this.pendingRequestTag)) {
            // Clearing the tag before setLoadingVisible(false) lets updateLoadingVisibility hide
            // the full-screen view.
            this.secondRequestTag = null;
            VKVideoArray newItems = (VKVideoArray) data;
            int appendOldCount = 0;
            int appendTotalCount = 0;
            ArrayList<VKApiVideo> appendItems = new ArrayList();
            if (newItems != null) {
                // appendOldCount is the size of the returned page and appendTotalCount is the
                // count the result reports, which can be larger.
                appendOldCount = newItems.size();
                appendTotalCount = newItems.getCount();
                appendItems.addAll(newItems);
            }
            if (appendItems.size() > 0) {
                List<String> items = getItems();
                String label = TheApp.getAppContext().getString(R.string.label_global_search);
                for (VKApiVideo video : appendItems) {
                    // One label is added per appended video, so the titles list stays the same
                    // length as the adapter's items.
                    items.add(label);
                }
                VideoListAdapter videoListAdapter = (VideoListAdapter) this.adapter;
                videoListAdapter.appendVideos(appendItems);
                // For example, a top inset of 5 and 20 returned videos gives onSelected(25), and a
                // reported total of 340 gives onDismissed(340).
                videoListAdapter.onSelected(videoListAdapter.getTopInset() + appendOldCount);
                videoListAdapter.onDismissed(appendTotalCount);
            }
            updateEmptyView();
            setLoadingVisible(false);
            this.isLoading = false;
        } else if (StringUtils.isSameText(this.searchRequestId, tag)) {
            handleVideoResult(data);
        }
    }

    @Override
    protected ArrayList<VKApiVideo> loadItems(VKVideoArray res) {
        // A null result gives null and leaves the titles untouched.
        if (res == null) {
            return null;
        }
        ArrayList<VKApiVideo> items = new ArrayList();
        ArrayList<String> titles = new ArrayList();
        String title = TheApp.getAppContext().getString(R.string.label_videos);
        // Every video gets the same section title, and setItems then replaces the whole titles
        // list.
        for (VKApiVideo v : res) {
            items.add(v);
            titles.add(title);
        }
        setItems(titles);
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinners get their entries here, after the views exist. Each resource array must
        // line up with its static value array: 5 length entries, 6 date entries and 3 sort
        // entries.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.video_length, R.layout.spinner_simple_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.lengthSpinner.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.video_date, R.layout.spinner_simple_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.dateSpinner.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.video_sort, R.layout.spinner_simple_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sortSpinner.setAdapter(adapter);
    }

    @Override
    protected void setLoadingVisible(boolean visible) {
        // Does nothing before the view is created. Otherwise the update is posted so it runs on
        // the loading view's queue.
        if (this.loadingView == null) {
            return;
        }
        this.loadingView.post(() -> {
            updateLoadingVisibility(visible);
        });
    }
}
