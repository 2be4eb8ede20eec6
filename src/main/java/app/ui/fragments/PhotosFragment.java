/*
 * Shows a grid of photos from one of three sources: an album, the saved-photos feed, or a
 * conversation peer's photo materials, chosen by the "arg.type" argument that the static factories
 * set. onActivityCreated builds the adapter and sends the first page request through VkSession.
 * onCommandSuccess recognises the response by the stored request tag and, depending on mOffset,
 * replaces or extends both mPhotos and the adapter. onReachedEnd pages on, either by offset or by
 * the nextFrom cursor. Album lists also get an options menu for editing, link copying and
 * deletion, and can add images through the system picker; a local receiver registered between
 * onAttach and onDetach reacts to deleted photos and cover changes.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.PickVisualMediaRequest;

import api.IntentFactory;
import api.VkSession;

import app.dialog.MessageDialog;
import app.feed.PhotoAdapter;
import app.util.DimensionUtils;
import app.util.ExtraKeys;
import app.util.AppLog;
import app.util.ScrollListener;
import app.vk.task.ApiTask;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.PhotoAlbumActivity;
import com.welvevik.vkfree.ui.RefreshFabActivity;
import com.welvevik.vkfree.ui.ScrollableFragment;
import com.welvevik.vkfree.ui.ThemeUtils;
import com.welvevik.vkfree.ui.view.GridLayoutManagerWithHeader;
import com.welvevik.vkfree.ui.view.HeaderBarHost;
import com.welvevik.vkfree.ui.view.SpacingDecoration;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiAttachments;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;

import media.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the adapter's click and end-of-list callbacks and the host's scroll, refresh and FAB
 * hooks; all list state lives in fields that onRefresh and onActivityResult reset.
 */
public class PhotosFragment extends BaseFragment implements PhotoAdapter.PhotoAdapterListener, ScrollableFragment {

	/**
	 * List sources stored under "arg.type"; loadPhotos treats TYPE_PHOTOS as its default branch,
	 * so any other value also loads from mAlbum.
	 */
	private static final int TYPE_PHOTOS = 0;
	private static final int TYPE_FEED_PHOTOS = 1;
	private static final int TYPE_PEER_INSTANCE = 2;

	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the grid only for
	 * REQUEST_PHOTO_GALLERY and only asks the host to rebuild its album key for
	 * REQUEST_EDIT_ALBUM.
	 */
	private static final int REQUEST_PHOTO_GALLERY = 1;
	private static final int REQUEST_EDIT_ALBUM = 2;

	/**
	 * Page size for every request type, and also the step onReachedEnd adds to mOffset.
	 */
	private static final int PHOTOS_PER_PAGE = 50;

	private PhotoAdapter mPhotoAdapter;

	/**
	 * Offset of the page being requested; zero means the response replaces the list and the
	 * full-screen loading view shows, while any larger value appends and shows the smaller
	 * loading-more view.
	 */
	private int mOffset = 0;
	/**
	 * All photos received so far across pages, passed whole to the gallery intents; rebuilt on
	 * each first-page response.
	 */
	private VKPhotoArray mPhotos;
	private View mLoadingView;
	private View mLoadingMoreView;
	private RecyclerView mPhotoList;
	/**
	 * Tag of the latest photo request; responses and errors with any other tag are not treated as
	 * photo pages.
	 */
	private String mPhotosRequestTag;
	private VKApiPhotoAlbum mAlbum;
	private VKApiPhoto mPhoto;
	private boolean mCanEdit;
	/**
	 * Height reported by a HeaderBarHost activity, saved across recreation, given to the adapter
	 * and used to offset the loading view.
	 */
	private int mHeaderGap;

	private int mListType;
	/**
	 * Count from the last photo-array response; used as the paging limit only when there is no
	 * album.
	 */
	private int totalCount;
	private int peerId;
	/**
	 * Paging cursor returned with attachment responses for the peer list; null or empty means no
	 * cursor is held.
	 */
	private String nextFrom;
	/**
	 * Running vertical scroll distance copied from the scroll listener and read by canScrollUp.
	 */
	private int scrollOffset;
	private boolean pickMode;

	private String albumRequestTag;
	protected View rootView;

	/**
	 * Builds a fragment for a conversation's photo materials; it has no album, so paging relies on
	 * nextFrom and taps open the peer gallery.
	 */
	public static PhotosFragment newPeerInstance(int peerId){
		PhotosFragment f = new PhotosFragment();
		Bundle args = new Bundle();
		args.putInt("arg.type", PhotosFragment.TYPE_PEER_INSTANCE);
		args.putInt("arg.peer_id", peerId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Registered as a field initializer so registration happens before the fragment is created, as
	 * the Activity Result API requires; results arrive in onPhotosPicked.
	 */
	protected androidx.activity.result.ActivityResultLauncher<PickVisualMediaRequest> pickPhotosLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia(),this::onPhotosPicked);

	/**
	 * Turns each picked Uri into a file path and opens the album photo editor with them; an empty
	 * list, as after cancelling the picker, does nothing, and a successful return reloads the grid
	 * in onActivityResult.
	 */
	private void onPhotosPicked(List uris) {
		if(!uris.isEmpty()){
			ArrayList<String> filesToUpload = new ArrayList<String>();
			for (Uri uri : (List<Uri>)uris){
				filesToUpload.add(UriUtils.getPath(TheApp.getAppContext(), uri));
			}
			Intent intent = IntentFactory.openEditAlbumPhotos(mAlbum, filesToUpload);
			startActivityForResult(intent, REQUEST_PHOTO_GALLERY);
		}
	}

	/**
	 * Builds a fragment for the saved-photos feed, paged by offset against totalCount.
	 */
	public static PhotosFragment newUploadInstance() {
    PhotosFragment f = new PhotosFragment();
    Bundle args = new Bundle();
    args.putInt("arg.type", PhotosFragment.TYPE_FEED_PHOTOS);
    f.setArguments(args);
    return f;
  }

	/**
	 * Builds an album fragment; addPhotos makes onActivityCreated open the picker at once, but
	 * only on first creation.
	 */
	public static PhotosFragment newAlbumInstance(VKApiPhotoAlbum album, VKApiPhoto photo, boolean canEdit, boolean addPhotos) {
		PhotosFragment f = new PhotosFragment();

		Bundle args = new Bundle();
		AppLog.recordCrash("PhotosFragment newInstance()");
		args.putParcelable("arg.album", album);
		args.putParcelable("arg.photo", photo);
		args.putBoolean("arg.can_edit", canEdit);
		args.putBoolean("arg.add_photos", addPhotos);
		args.putInt("arg.type", PhotosFragment.TYPE_PHOTOS);
		f.setArguments(args);

		return f;
	}

	/**
	 * Same as an album instance but read-only, with "arg.pick_photo" set so a tapped photo is
	 * returned to the caller instead of opened.
	 */
	public static PhotosFragment newPickInstance(VKApiPhotoAlbum album, VKApiPhoto photo) {
		PhotosFragment f = new PhotosFragment();

		Bundle args = new Bundle();
		AppLog.recordCrash("PhotosFragment newInstance()");
		args.putParcelable("arg.album", album);
		args.putParcelable("arg.photo", photo);
		args.putBoolean("arg.can_edit", false);
		args.putBoolean("arg.add_photos", false);
		args.putInt("arg.type", PhotosFragment.TYPE_PHOTOS);
		args.putBoolean("arg.pick_photo", true);
		f.setArguments(args);

		return f;
	}

	/**
	 * Shows the matching loading indicator, then starts the request for the current source and
	 * keeps its tag so the command callbacks can recognise the answer; the peer request pages by
	 * nextFrom rather than mOffset.
	 */
	private void loadPhotos() {
		if (mOffset == 0) {
			setLoadingVisible(true);
		} else {
			setLoadingMoreVisible(true);
		}

		switch (mListType) {
			case TYPE_FEED_PHOTOS:
				mPhotosRequestTag = VkSession.fetchSavedPhotos(mOffset, PHOTOS_PER_PAGE, commandReceiver);
				break;
			case TYPE_PEER_INSTANCE:
				mPhotosRequestTag = VkSession.fetchPhotoMaterials(peerId, PHOTOS_PER_PAGE, nextFrom, commandReceiver);
				break;
			default:
				mPhotosRequestTag = VkSession.fetchAlbumPhotos(commandReceiver, mAlbum.id, mAlbum.owner_id, mOffset, PHOTOS_PER_PAGE);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here, before onCreateView, because the list padding depends on the type.
		mListType = getArguments().getInt("arg.type");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.album, menu);

		// Hides the editing items for negative album ids, for albums the user cannot edit, and in
		// pick mode, where copying the link is hidden too.
		if (mAlbum.getId() < 0 || !mCanEdit || pickMode) {
			menu.findItem(R.id.edit_album).setVisible(false);
			menu.findItem(R.id.edit_photos).setVisible(false);
			menu.findItem(R.id.delete_album).setVisible(false);
			if (pickMode) {
				menu.findItem(R.id.menu_copy_link).setVisible(false);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.verboseTagged(32);

		rootView = inflater.inflate(R.layout.fragment_list_pull_refresh, container, false);

		mLoadingView = rootView.findViewById(R.id.loading);
		mLoadingMoreView = rootView.findViewById(R.id.loading_more);

		mPhotoList = (RecyclerView) rootView.findViewById(android.R.id.list);
		// The 6dp padding applies on all sides; the feed and peer lists add the top inset plus
		// 48dp on top, so with a 24dp inset the first row starts 78dp down, and clipToPadding
		// false lets rows scroll through that space.
		int padding = DimensionUtils.dpToPx(6);
		int topPdding = padding;
		if (mListType == TYPE_FEED_PHOTOS || mListType == TYPE_PEER_INSTANCE) {
			topPdding += DimensionUtils.getTopInset(getActivity()) + DimensionUtils.dpToPx(48);
		}
		mPhotoList.setBackgroundResource(ThemeUtils.resolveResourceId(getActivity(),R.attr.themeBackground));
		mPhotoList.setPadding(padding, topPdding, padding, padding);
		mPhotoList.setClipToPadding(false);
		mPhotoList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			// Sum of all dy values seen; scrolling down 300 px and back up 300 px returns it to 0,
			// which canScrollUp reads as being at the top.
			private int totalScrolled;
			@Override
			public void onScrollStateChanged(RecyclerView view, int scrollState) {
				mPhotoAdapter.onItemSelected(scrollState);
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				totalScrolled = totalScrolled + dy;
				scrollOffset = totalScrolled;
				FragmentActivity activity = getActivity();
				if (activity instanceof ScrollListener) {
					((ScrollListener)activity).onScrolled2(totalScrolled, dy);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (mPhotoAdapter != null) {
			mPhotoAdapter.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Accepts "albumId" or "albumId_groupId", the format the delete dialog builds: "12_42" gives
	 * album 12 and group 42, and a non-numeric part makes parseInt throw. It then sends the album
	 * deletion, whose success closes the activity in onCommandSuccess.
	 */
	public void parseAndLoad(String argument            // [album_id]_[-owner_id]
	) {
		String[] parts = argument.split("_");
		int albumId = 0, groupId = 0;
		if (parts.length > 0) {
			albumId = Integer.parseInt(parts[0]);
			if (parts.length == 2) {
				groupId = Integer.parseInt(parts[1]);
			}
		}
		showLoading();
		albumRequestTag = VkSession.getInstance().deleteAlbum( albumId, groupId, commandReceiver);
	}

	@Override
	public void onDetach() {
		androidx.localbroadcastmanager.content.LocalBroadcastManager bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheApp.getAppContext());
		// Pairs with the registration in onAttach so the receiver stops getting broadcasts once
		// detached.
		bm.unregisterReceiver(mChangeReceiver);
		super.onDetach();
	}

	@Override
	protected void setLoadingVisible(boolean isVisible) {
		final FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof RefreshFabActivity && !isVisible) {
			((RefreshFabActivity) activity).stopRefreshing();
		}

		if (mLoadingView != null) {
			if (isVisible && mPhotoAdapter.getItemCount() <= 1) {
				mLoadingView.setVisibility(View.VISIBLE);
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	protected void setLoadingMoreVisible(boolean isVisible) {
		if (mLoadingMoreView != null) {
			mLoadingMoreView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		if(mPhotoAdapter == null){
			return;
		}
		mOffset = 0;
		nextFrom = null;
		loadPhotos();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.edit_photos: {
				Intent intent = IntentFactory.openEditAlbumPhotos(mAlbum, null);
				startActivityForResult(intent, REQUEST_PHOTO_GALLERY);
				return true;
			}

			case R.id.edit_album: {
				// The editor gets the group id as a positive number, so owner -42 gives 42, and 0
				// for a user-owned album.
				Intent intent = IntentFactory.openEditAlbum(mAlbum, mAlbum.owner_id < 0 ? -mAlbum.owner_id : 0);
				startActivityForResult(intent, REQUEST_EDIT_ALBUM);
				return true;
			}

			case R.id.menu_copy_link: {
				String link;
				if (mAlbum.getId() < 0) {                                             // special albums
					switch (mAlbum.getId()) {
						case -6:
							link = "http://vk.ru/album" + mAlbum.owner_id + "_0";
							break;
						case -7:
							link = "http://vk.ru/album" + mAlbum.owner_id + "_00";
							break;
						case -15:
							link = "http://vk.ru/album" + mAlbum.owner_id + "_000";
							break;
						case -1001:     // photos where the user was tagged
							link = "http://vk.ru/tag" + mAlbum.owner_id;
							break;
						default:
							link = "http://vk.ru/albums" + mAlbum.owner_id;
							break;
					}
				} else {
					link = "http://vk.ru/album" + mAlbum.owner_id + "_" + mAlbum.getId();
				}
				String labelLabel = String.format(getString(R.string.label_link_copy_label), link);
				ClipboardManager clipboard = (ClipboardManager) TheApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(labelLabel, link);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity(), String.format(getString(R.string.label_link_copy_toast), link), Toast.LENGTH_LONG).show();
				return true;
			}

			case R.id.delete_album: {
				// The dialog carries "id_groupId", or just "id" for a user-owned album (owner -42
				// and id 12 give "12_42"), which is the format parseAndLoad reads.
				final androidx.fragment.app.DialogFragment dialog = MessageDialog.newInstanceFull(1007, 0,
						TheApp.getAppContext().getString(R.string.label_warning),
						TheApp.getAppContext().getString(R.string.label_delete_album_warning),
						TheApp.getAppContext().getString(R.string.label_yes),
						true,
						String.valueOf(mAlbum.id) + (mAlbum.owner_id < 0 ? "_" + (-mAlbum.owner_id) : ""),
						0,
						TheApp.getAppContext().getString(R.string.label_no));
				dialog.setCancelable(true);

				showDialog(dialog, "delete_dialog");
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public void setAlbum(VKApiPhotoAlbum album) {
		this.mAlbum = album;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPhotoAdapter != null)
			mPhotoAdapter.onRefresh();
	}

	@Override
	public void onPhotoClicked(VKApiPhoto photo, int position, ImageView thumbnail) {
		// In pick mode the tapped photo goes back as the activity result under
		// ExtraKeys.resultAttachmentKey and the activity finishes.
		if (pickMode) {
			Intent resultData = new Intent();
			resultData.putExtra(ExtraKeys.resultAttachmentKey, photo);
			setResultAndFinish(Activity.RESULT_OK, resultData);
		} else {
			if (mAlbum == null) {
				// Without an album, peer lists open a gallery carrying the loaded list and
				// nextFrom so it can keep paging, while feed photos are resolved by their string
				// id alone.
				if (mListType == TYPE_PEER_INSTANCE) {
					Intent intent = IntentFactory.openPhotoGalleryFromPeer(mPhotos, photo, peerId, nextFrom, position, mCanEdit);
					startActivity(intent);
				} else {
					Intent intent = IntentFactory.openResolvePhoto(photo.getStringId());
					startActivity(intent);
				}
			} else {
				Intent intent = IntentFactory.buildPhotoGalleryIntent(mPhotos, mAlbum, photo, position, mCanEdit);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPhotoAdapter != null)
			mPhotoAdapter.onClear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onActivityCreated ahead of the argument album.
		outState.putParcelable("album", mAlbum);
		outState.putInt("mHeaderBarGap", mHeaderGap);
	}

	@Override
	public void onReachedEnd() {
		// Stops when no cursor is held and the next offset reaches the limit: with an album size
		// of 120, offsets 50 and 100 are requested, then 100+50=150 is not below 120 and paging
		// ends. With a cursor it always continues, and mOffset still grows so the response gets
		// appended.
		if (TextUtils.isEmpty(nextFrom) && mOffset + PHOTOS_PER_PAGE >= (mAlbum != null ? mAlbum.size : totalCount)) {
			return;
		}
		mOffset = mOffset + PHOTOS_PER_PAGE;
		loadPhotos();
	}

	@Override
	public boolean canScrollUp() {
		return scrollOffset > 0;
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onCommandError(String requestId, ExceptionWithErrorCode errorCode, ApiTask<?> responseTask) {
		AppLog.verboseTagged(32);
		super.onCommandError(requestId, errorCode, responseTask);

		// A failed photo request only hides both indicators; any other failure closes the progress
		// dialog.
		if (TextUtils.equals(mPhotosRequestTag, requestId)) {
			setLoadingVisible(false);
			setLoadingMoreVisible(false);
		} else {
			dismissProgressDialog();
		}
	}

	@Override
	public void onCommandSuccess(String id, Object result) {
		AppLog.debug(32, "onRequestFinished: ", id);
		if (TextUtils.equals(mPhotosRequestTag, id)) {
			VKList photos;
			// Peer responses arrive as attachments carrying the next cursor; the other sources
			// arrive as a photo array with a total count.
			if (result instanceof VKApiAttachments) {
				VKApiAttachments attachments = (VKApiAttachments)result;
				photos = attachments.getAsPhotoArray();
				nextFrom = attachments.next_from;
			} else {
				photos = (VKPhotoArray) result;
				totalCount = photos.getCount();
			}
			// A non-zero offset marks a follow-up page, which is appended to both the kept list
			// and the adapter; otherwise both are replaced, which also covers refreshes.
			if (mOffset > 0) {
				mPhotos.addAll(photos);
				mPhotoAdapter.addPhotos(photos);

				setLoadingMoreVisible(false);
			} else {
				mPhotos = new VKPhotoArray();
				mPhotos.addAll(photos);
				mPhotoAdapter.setItems(photos);

				setLoadingVisible(false);
			}
		} else if (TextUtils.equals(albumRequestTag, id)) {
			// A finished album deletion closes the activity with result type 1 and the album; the
			// null check skips this when the fragment is no longer attached.
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				Intent intent = new Intent();
				intent.putExtra("extra.result_type", 1);
				intent.putExtra("extra.album", mAlbum);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		} else {
			super.onCommandSuccess(id, result);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Saved state wins over the arguments, so an album set through setAlbum survives
			// recreation.
			mAlbum = (VKApiPhotoAlbum) savedInstanceState.getParcelable("album");
			mHeaderGap = savedInstanceState.getInt("mHeaderBarGap");
		} else {
			mAlbum = (VKApiPhotoAlbum) getArguments().getParcelable("arg.album");
		}
		peerId = getArguments().getInt("arg.peer_id");

		final FragmentActivity activity = getActivity();

		if (mLoadingView != null) {
			mLoadingView.setTranslationY(mHeaderGap / 2);
		}

		Resources res = TheApp.getAppContext().getResources();
		int columnsCount = res.getInteger(R.integer.photo_list_preview_columns);
		// The adapter and layout manager must exist before loadPhotos, since setLoadingVisible and
		// the responses use the adapter.
		mPhotoAdapter = new PhotoAdapter(activity, mHeaderGap, columnsCount);
		mPhotoAdapter.setListener(this);

		GridLayoutManagerWithHeader layoutManager = new GridLayoutManagerWithHeader(activity, columnsCount);
		mPhotoList.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.photos_list_spacing)));
		mPhotoList.setLayoutManager(layoutManager);
		mPhotoList.setAdapter(mPhotoAdapter);

		mPhoto = getArguments().getParcelable("arg.photo");
		mCanEdit = getArguments().getBoolean("arg.can_edit", false);

		if (mListType == TYPE_PHOTOS) {
			// Only album lists get the options menu, which reads mAlbum.
			setHasOptionsMenu(true);
		} else {
			if (mLoadingView != null) {
				// Moves the indicator by half of the extra top padding these lists get, replacing
				// the header-gap offset set above.
				mLoadingView.setTranslationY((DimensionUtils.getTopInset(getActivity()) + DimensionUtils.dpToPx(48)) / 2);
			}
		}

		loadPhotos();

		// Checking for saved state keeps the picker from reopening after recreation.
		if (getArguments().getBoolean("arg.add_photos", false) && savedInstanceState == null) {
			onFabClick();
		}

		pickMode = getArguments().getBoolean("arg.pick_photo", false);
	}

	@Override
	public void setTopMargin(int index) {
	}

	@Override
	public void onFabClick() {
		// Limits the system picker to images; several can be chosen.
		pickPhotosLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After photos are added or edited, the host rebuilds its album key and the grid reloads
		// from offset 0, with the adapter cleared first.
		if (requestCode == REQUEST_PHOTO_GALLERY && resultCode == Activity.RESULT_OK) {
			final FragmentActivity context = getActivity();
			if(context!=null && context instanceof PhotoAlbumActivity){
				((PhotoAlbumActivity)context).buildAlbumKey();
			}
			mOffset = 0;
			mPhotoAdapter.clear();
			loadPhotos();
		} else if (requestCode == REQUEST_EDIT_ALBUM && resultCode == Activity.RESULT_OK) {
			final FragmentActivity context = getActivity();
			if(context!=null && context instanceof PhotoAlbumActivity){
				((PhotoAlbumActivity)context).buildAlbumKey();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onAttach runs before onActivityCreated, where the gap goes to the adapter; a saved value
		// replaces it there.
		if (activity instanceof HeaderBarHost) {
			mHeaderGap = ((HeaderBarHost) activity).getHeaderHeight();
		}

		androidx.localbroadcastmanager.content.LocalBroadcastManager bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheApp.getAppContext());
		// One receiver serves both actions and is unregistered once in onDetach.
		bm.registerReceiver(mChangeReceiver, new IntentFilter("com.welvevik.vkfree.PHOTO_DELETED"));
		bm.registerReceiver(mChangeReceiver, new IntentFilter("com.welvevik.vkfree.ALBUM_COVER_CHANGED"));
	}

	private BroadcastReceiver mChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "com.welvevik.vkfree.PHOTO_DELETED": {
					VKApiPhoto photo = intent.getParcelableExtra("com.welvevik.vkfree.EXTRA_PHOTO");
					if (photo != null) {
						// A deleted photo is handled only if it belongs to the shown album, and
						// the host's count drops only when the adapter actually held and removed
						// it.
						if (mAlbum != null && mAlbum.id == photo.album_id) {
							if (mPhotoAdapter.removePhoto(photo)) {
								final FragmentActivity activity = getActivity();
								if (activity != null && activity instanceof PhotoAlbumActivity) {
									((PhotoAlbumActivity) activity).decrementPhotoCount();
								}
							}
						}
					}
					break;
				}
				case "com.welvevik.vkfree.ALBUM_COVER_CHANGED": {
					// A new cover goes straight to a PhotoAlbumActivity host; the grid itself is
					// left unchanged.
					VKApiPhoto cover = intent.getParcelableExtra("com.welvevik.vkfree.EXTRA_PHOTO");
					if (cover != null) {
						final FragmentActivity activity = getActivity();
						if (activity != null && activity instanceof PhotoAlbumActivity) {
							((PhotoAlbumActivity) activity).setCoverPhoto(cover);
						}
					}
					break;
				}
			}
		}
	};
}
