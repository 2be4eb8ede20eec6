/*
 * Shows one chat message with its author in a list that reuses the chat adapter, and answers taps
 * on that message. newInstance packs the message and author into arguments, and onCreate reads
 * them back. onCreateView inflates the layout and hides the chat input controls, then
 * onActivityCreated builds the adapter with the theme's bubble colors and gives it a one-item
 * list. onAttach reads the header bar gap and status bar height from the host, which offset the
 * loading and empty views; the gap is saved across recreation. ActionListener turns taps into
 * activities, dialogs or a video request, and the result comes back through onCommandSuccess by
 * matching its tag.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ListRecyclerBinding
import app.feed.ChatAdapter
import app.dialog.MessageDialog
import app.util.AttachmentUtils2
import app.util.DimensionUtils
import app.util.AppLog
import app.vk.task.ApiTask
import api.IntentFactory
import api.VkSession
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.commands.AddVoteCommand
import com.welvevik.vkfree.ui.RefreshFabActivity
import com.welvevik.vkfree.ui.ScrollableFragment
import com.welvevik.vkfree.ui.adapter.AuthorHolder
import com.welvevik.vkfree.ui.view.HeaderBarHost
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.model.VKApiComment
import com.vk.sdk.api.model.VKApiDocument
import com.vk.sdk.api.model.VKApiMarket
import com.vk.sdk.api.model.VKApiMessage
import com.vk.sdk.api.model.VKApiPhotoAlbum
import com.vk.sdk.api.model.VKApiPoll
import com.vk.sdk.api.model.VKApiPost
import com.vk.sdk.api.model.VKApiPreview
import com.vk.sdk.api.model.VKAttachments
import com.vk.sdk.api.model.VKMessagesArray
import java.lang.ref.WeakReference

class MessageFragment : BaseFragment(), ScrollableFragment {

	/**
	 * Set in onCreateView; the binding getter throws if it is read before then.
	 */
	private var _binding: ListRecyclerBinding? = null
	private val binding: ListRecyclerBinding
		get() = _binding!!
	private lateinit var rootView: View
	/**
	 * Created only in onActivityCreated, so onResume, onPause and onDestroy depend on that
	 * callback having run first.
	 */
	private lateinit var itemsAdapter: ChatAdapter

	/**
	 * Both come from the arguments written by newInstance; onCreate throws through !! if either
	 * parcel or the arguments bundle is missing.
	 */
	private lateinit var message: VKApiMessage
	private lateinit var author: AuthorHolder

	/**
	 * Held weakly so the fragment does not keep the activity reachable; it is set only when the
	 * activity implements MessageHost.
	 */
	private var hostRef: WeakReference<MessageHost?>? = null
	/**
	 * Taken from the host in onAttach, then replaced by the saved value in onActivityCreated when
	 * state is restored.
	 */
	private var headerBarGap = 0
	private var statusBarHeight = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val args = arguments
		message = args?.getParcelable(ARG_MESSAGE)!!
		author = args.getParcelable(ARG_AUTHOR)!!
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		AppLog.verboseTagged(32)
		_binding = ListRecyclerBinding.inflate(inflater, container, false)
		rootView = binding.root
		(rootView.findViewById<View?>(R.id.buttons) as? View)?.setVisibility(View.GONE)
		(rootView.findViewById<View?>(R.id.separator) as? View)?.setVisibility(View.GONE)
		(rootView.findViewById<View?>(R.id.record_view) as? View)?.setVisibility(View.GONE)

		(rootView.findViewById<View?>(R.id.empty_text))?.let { emptyTextView ->
			emptyTextView.layoutParams?.let { params ->
				params.height = DimensionUtils.getScreenHeight() - headerBarGap
			}
		}
		return rootView
	}

	override fun onDestroy() {
		itemsAdapter.destroy()
		super.onDestroy()
	}

	override fun canScrollUp(): Boolean = false

	override fun onHidden() {}

	override fun onShown() {}

	override fun onCommandError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
		super.onCommandError(requestId, error, failedCommand)
	}

	override fun onCommandSuccess(requestId: String, responseData: Any) {
		// Only the result of the video request started by ActionListener.onVideoClick is handled
		// here; every result still goes on to the base class.
		if (requestId == actionListener.videoRequestTag) handleVideoResult(responseData)
		super.onCommandSuccess(requestId, responseData)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Saved so that the translations in onActivityCreated use the same gap after recreation.
		outState.putInt("headerBarGap", headerBarGap)
	}

	override fun scrollToTop() {
	}

	override fun onResume() {
		super.onResume()
		itemsAdapter.onRefresh()
	}

	override fun onPause() {
		super.onPause()
		itemsAdapter.onClear()
	}

	@SuppressLint("ResourceType")
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		if (savedInstanceState != null) {
			// The restored gap overrides the one read in onAttach.
			headerBarGap = savedInstanceState.getInt("headerBarGap")
		}

		if (headerBarGap > 0) {
			// Moves the view down by half of the gap below the status bar; integer division
			// truncates, so a gap of 201 with a status bar of 50 gives 75.
			binding.loading.translationY = ((headerBarGap - statusBarHeight) / 2).toFloat()
			binding.emptyText.translationY = ((headerBarGap - statusBarHeight) / 2).toFloat()
		}

		val typedArray = requireContext().theme.obtainStyledAttributes(intArrayOf(
		R.attr.colorPrimary,
		R.attr.colorPrimaryDark,
		R.attr.colorAccent,
		R.attr.colorAccentDark,
		R.attr.themeChatLeftBgColor,
		R.attr.themeChatRightBgColor
		))
		// Only indices 4 and 5, the left and right chat bubble colors, are read; 0 is the fallback
		// if the theme lacks them.
		val leftColor = typedArray.getColor(4, 0)
		val rightColor = typedArray.getColor(5, 0)

		itemsAdapter = ChatAdapter(activity,actionListener, 0, leftColor, rightColor)

		binding.list.layoutManager = LinearLayoutManager(activity)
		binding.list.adapter = itemsAdapter


		// Добавляем сообщение в адаптер
		val messageList = VKMessagesArray()
		messageList.add(message)
		val arr = SparseArray<AuthorHolder>()
		arr.append(author.userId, author)
		itemsAdapter.setMessages(messageList, arr, true, null)
		// newInstance never puts "arg.authors", so this passes null unless a caller adds that key
		// itself.
		itemsAdapter.setAuthors(arguments?.getParcelableArrayList("arg.authors"))
	}

	override fun setTopMargin(topMargin: Int) {
		// With margin layout params the whole root is shifted. Otherwise only the loading and
		// empty views move, and the cast assumes they sit in a RelativeLayout. Reassigning
		// layoutParams asks for a new layout.
		if (rootView.layoutParams is ViewGroup.MarginLayoutParams) {
			val params = rootView.layoutParams as ViewGroup.MarginLayoutParams
			params.topMargin = topMargin
			rootView.layoutParams = params
		} else {
			if (binding.loading != null) {
				(binding.loading.layoutParams as RelativeLayout.LayoutParams).topMargin = topMargin
				binding.loading.layoutParams = binding.loading.layoutParams
			}

			if (binding.emptyText != null) {
				(binding.emptyText.layoutParams as RelativeLayout.LayoutParams).topMargin = topMargin
				binding.emptyText.layoutParams = binding.emptyText.layoutParams
			}
		}
	}

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		if (activity is MessageHost) {
			hostRef = WeakReference(activity)
		}

		if (activity is HeaderBarHost) {
			headerBarGap = (activity as HeaderBarHost).getHeaderBarGap()
			statusBarHeight = (activity as HeaderBarHost).getStatusBarHeight()
		}
	}

	override fun setLoadingVisible(visible: Boolean) {
		if (binding.list != null) {
			// The list becomes INVISIBLE rather than GONE, so it keeps its size while loading; the
			// swipe indicator and the host's refresh FAB are stopped in either case.
			binding.list.visibility = if (visible) View.INVISIBLE else View.VISIBLE
		}

		if (binding.loading != null) {
			binding.loading.visibility = if (visible) View.VISIBLE else View.GONE
		}

		if (binding.swipeRefreshLayout != null) {
			binding.swipeRefreshLayout.isRefreshing = false
		}

		val parentHost = activity
		if (parentHost != null) {
			if (parentHost is RefreshFabActivity) {
				(parentHost as RefreshFabActivity).stopRefreshing()
			}

		}
	}

	/**
	 * There is one listener per fragment; onCommandSuccess compares against its videoRequestTag.
	 */
	private val actionListener = ActionListener(this)

	/** Answers what a user taps in a message; the chat (ChatFragment) answers its messages through it too. */
	open class ActionListener(private val fragment: BaseFragment) : ChatAdapter.ChatListener {

		// Each video tap replaces this tag, so only the latest request's result is matched.
		var videoRequestTag: String? = null

		override fun onMessageClick(message: VKApiMessage, position: Int) {}

		override fun onMessageLongClick(message: VKApiMessage, position: Int) {}

		override fun onAttachmentClick(message: VKApiMessage, photo: VKAttachments.VKDrawableAttachment) {
			AttachmentUtils2.openMessagePhoto(fragment, message, photo)
		}

		override fun onPostPhotoClick(post: VKApiPost, photo: VKAttachments.VKDrawableAttachment) {}

		override fun onPostClick(post: VKApiPost) {}

		override fun onPostLongPress(post: VKApiPost): Boolean = false

		override fun onPostMenuClick(post: VKApiPost): Boolean = false

		override fun onPostTextClick(position: Int, post: VKApiPost) {}

		override fun onPostFooterClick(position: Int, post: VKApiPost) {}

		override fun onPostLike(position: Int, post: VKApiPost) {}

		override fun onPostProfilesClick(post: VKApiPost, profiles: HashMap<Int, AuthorHolder>, isLikers: Boolean) {
			fragment.startActivity(IntentFactory.openPost(post, profiles, isLikers))
		}

		override fun onPostShare(position: Int, post: VKApiPost) {}

		override fun onPostRepost(position: Int, post: VKApiPost) {}

		override fun onPostSave(post: VKApiPost): Boolean = false

		override fun onPostReport(post: VKApiPost): Boolean = false

		override fun onPostHide(post: VKApiPost): Boolean = false

		override fun onPostOpen(postId: String) {
			fragment.startActivity(IntentFactory.openPostDetails(postId, true))
		}

		override fun onPostOpenInBrowser(position: Int, post: VKApiPost) {}

		override fun onPostCommentsClick(post: VKApiPost) {}

		override fun onCommentClick(post: VKApiPost, profiles: HashMap<Int, AuthorHolder>, parentComment: VKApiComment) {}

		override fun onVideoClick(videoId: String, postId: String?) {
			val ids = ArrayList<String>(1)
			ids.add(videoId)
			// The loading state is shown before the request is sent; the tag returned by the
			// session is kept for matching the response.
			fragment.showLoading()
			videoRequestTag = VkSession.fetchVideosByIdForWall(ids, postId, fragment.commandReceiver)
		}

		override fun onDocumentClick(doc: VKApiDocument) {
			// GIF documents open directly in an activity, and every other document opens in a
			// dialog tagged "tag.doc".
			if (doc.isGif()) {
				fragment.startActivity(IntentFactory.openDocument(doc))
			} else {
				val dlgDoc = AttachmentUtils2.createDocumentDialog(doc)
				fragment.showDialog(dlgDoc, "tag.doc")
			}
		}

		override fun onPreviewClick(photoPosition: Int, preview: VKApiPreview) {}

		override fun onAlbumClick(album: VKApiPhotoAlbum) {}

		override fun onAuthorClick(userId: Int, authorName: String, authorImageUrl: String?) {
			val intent = IntentFactory.openProfileWithName(userId, authorName, authorImageUrl)
			// A null intent means nothing is started.
			intent?.let { fragment.startActivity(it) }
		}

		override fun onLinkClick(title: String, url: String, showContent: Boolean) {
			val intent = IntentFactory.openLink(fragment.activity, title, url,
			showContent, fragment.getTertiaryColor())
			intent?.let { fragment.startActivity(it) }
		}

		override fun onEmptyClick() {}

		override fun onMapClick(title: String, lat: String, lon: String) {
			fragment.startActivity(IntentFactory.openMap(title, lat, lon))
		}

		override fun onPollClick(poll: VKApiPoll, author: AuthorHolder?) {
			fragment.startActivity(IntentFactory.openPoll(poll, author))
		}

		override fun onVoteClick(voteHolder: AddVoteCommand.VoteHolder, isChecked: Boolean, ids: ArrayList<Long>) {}

		override fun onLoadMore(position: Int) {
		}

		override fun onMarketClick(market: VKApiMarket) {
			fragment.startActivity(IntentFactory.openMarketDetails(market))
		}

		override fun onMusicWarningRequested(query: String) {
			// Builds a cancelable warning dialog that carries the search query and offers the
			// search label as its option, shown under the tag "music_warning".
			val dialog = MessageDialog.newInstanceWithOptions(
			1002, 0,
			TheApp.getAppContext().getString(R.string.label_warning),
			TheApp.getAppContext().getString(R.string.label_riaa_warning),
			TheApp.getAppContext().getString(R.string.label_search),
			true, query, 0)
			dialog.setCancelable(true)
			fragment.showDialog(dialog, "music_warning")
		}
	}

	interface MessageHost

	companion object
	{
		private const val ARG_MESSAGE = "arg.message"
		private const val ARG_AUTHOR = "arg.author"

		// Use this factory so that the required message and author arguments are present before
		// onCreate reads them.
		fun newInstance(message: VKApiMessage, author: AuthorHolder): MessageFragment {
			val fragment = MessageFragment()
			val args = Bundle()
			args.putParcelable(ARG_MESSAGE, message)
			args.putParcelable(ARG_AUTHOR, author)
			fragment.setArguments(args)
			return fragment
		}
	}
}
