/*
 * Shows one market item's details screen: a header with photos, title, price, date, views, likes
 * and a row of liked-user avatars, placed above the comment list handled by PostCommentsFragment.
 * The item arrives as a parcelable argument. onActivityCreated reads it and starts a load, and
 * onCommentsLoaded unpacks the result into the item, the owner user or group, the author map, the
 * load state, the liked users and the comments, then reveals the comment bar and rebuilds the
 * menu. Each request goes through VkSession with commandReceiver and returns an id, which
 * onCommandSuccess and onCommandError compare against the stored ids to pick the follow-up.
 * MarketViewHolder sits in the header view's tag, binds the item and sends clicks back through a
 * weakly held PostActionsListener, while PhotoPagerAdapter feeds the photo pager.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.adapter.AuthorHolder
import com.welvevik.vkfree.ui.view.BaseImageView
import com.welvevik.vkfree.ui.view.ColoredButton
import com.welvevik.vkfree.ui.view.EmojiconTextView
import com.welvevik.vkfree.ui.view.FontTextView
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.viewpagerindicator.CirclePageIndicator
import com.vk.sdk.api.model.VKApiComment
import com.vk.sdk.api.model.VKApiCommunityFull
import com.vk.sdk.api.model.VKApiMarket
import com.vk.sdk.api.model.VKApiMarketCommentsWithLikes
import com.vk.sdk.api.model.VKApiPost
import com.vk.sdk.api.model.VKApiUserFull
import com.vk.sdk.api.model.VKAttachments
import com.vk.sdk.api.model.VKPhotoArray
import com.vk.sdk.api.model.VKUsersArray
import com.vk.sdk.util.VKUtil
import app.util.ClipboardUtils
import app.util.DimensionUtils
import app.util.AppLog
import app.util.MediaUtils
import app.util.MessageText
import androidx.appcompat.content.res.AppCompatResources
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import app.vk.task.ApiTask
import md.PageViewAdapter
import api.IntentFactory
import api.VkSession
import app.image.ImageLoader
import app.feed.LoadState
import app.feed.PostActionsListener
import app.feed.PostViewHolder
import app.dialog.MessageDialog

/**
 * Overrides the base class hooks so that comments, likes and requests target a market item. market
 * is lateinit, so it must be set in onActivityCreated before any hook that reads it runs.
 */
class MarketDetailsFragment : PostCommentsFragment() {
    private lateinit var market: VKApiMarket
    /**
     * Non-null while a like or unlike of the item itself is pending. isPostPinned refuses a second
     * request until onCommandSuccess or onCommandError clears it.
     */
    private var likeRequestId: String? = null
    /**
     * Matched in onCommandSuccess to broadcast the deletion and close the screen.
     */
    private var deleteRequestId: String? = null
    /**
     * Both bookmark ids are used only to dismiss the progress dialog when their request ends,
     * whether it succeeds or fails.
     */
    private var addToBookmarksRequestId: String? = null
    private var removeFromBookmarksRequestId: String? = null

    /**
     * Filled from the load response. ownerGroup drives the contact options, the avatar menu and
     * the post author, and ownerUser becomes the dialog target when there is no group.
     */
    private var ownerGroup: VKApiCommunityFull? = null
    private var ownerUser: VKApiUserFull? = null
    /**
     * Keyed by AuthorHolder.userId. It is non-empty once a load has succeeded, which is what
     * hasCache reports.
     */
    private var authors: Map<Int, AuthorHolder> = emptyMap()
    /**
     * Starts empty, so bindHeaderView draws no avatars before the first load.
     */
    private var likedUsers: VKUsersArray = VKUsersArray()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the argument is missing; newInstance is what stores it under this key.
        market = arguments?.getParcelable<VKApiMarket>("arg.MARKET")!!
        // The result of this load arrives in onCommentsLoaded.
        loadComments(false)
        setHasOptionsMenu(true)
        // Stays hidden until onCommentsLoaded knows whether commenting is allowed.
        // onCreateOptionsMenu reads this visibility to choose which items to show.
        commentBar.visibility = View.GONE
        setLoadingVisible(true)
    }

    /**
     * Negative owner ids are treated as communities, so only community-owned items allow posting
     * as the community.
     */
    override fun canPostAsCommunity(): Boolean = market.owner_id < 0

    override fun createHeaderView(parent: ViewGroup): View {
        headerView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_market_details, parent, false)
        // The holder is kept in the view tag so bindHeaderView can find it again.
        // getSecondaryColor() fills the holder's position parameter, which only feeds the
        // icon-state helpers.
        headerView.tag = MarketViewHolder(headerView, this, getSecondaryColor())
        return headerView
    }

    override fun bindHeaderView(headerView: View) {
        // A header whose tag is not a MarketViewHolder is left as it is.
        val marketViewHolder = headerView.tag as? MarketViewHolder
        if (marketViewHolder != null) {
            marketViewHolder.bind(market)

            marketViewHolder.getLikedLayout().visibility = View.VISIBLE
            val layout = marketViewHolder.getLikedLayout()
            // Cleared on every bind so that rebinding does not stack duplicate avatars.
            layout.removeAllViews()

            val likedUsers = likedUsers
            if (likedUsers.size > 0) {
                // measuredWidth is 0 before the first layout pass. In that case the loop adds one
                // avatar and stops.
                val containerWidth = layout.measuredWidth
                val width = DimensionUtils.dpToPx(32)
                // add avatars while the next one still fits into the row
                var usedWidth = 0
                for (holder in likedUsers) {
                    val iv = layoutInflater.inflate(R.layout.item_liked, layout, false) as ImageView
                    layout.addView(iv)

                    // Loads photo_50 into the avatar, with the empty-person drawable as a
                    // placeholder.
                    imageLoader.display(holder.photo_50, iv, R.drawable.person_image_empty_small_svg)

                    // The avatar is added before the check, so at least one always shows. Example:
                    // with 64 px avatars in a 300 px row, the running totals are 64, 128, 192 and
                    // 256, and the fourth check (256+64=320>300) stops the loop after four
                    // avatars.
                    usedWidth += width
                    if (usedWidth + width > containerWidth) {
                        break
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After the item has been edited, the whole load runs again with true, and the result is
        // not passed to the base class.
        if (requestCode == REQUEST_EDIT_MARKET && resultCode == Activity.RESULT_OK) {
            loadComments(true)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.post_details, menu)

        val attach = menu.findItem(R.id.id_attach)
        // The icon is replaced only when the inflated menu contains that item.
        attach?.icon = AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_post_attach_svg)

        // The comment bar is visible only after a load that allows commenting. Until then, attach
        // and delete stay hidden.
        if (commentBar.visibility == View.VISIBLE) {
            menu.findItem(R.id.id_attach).isVisible = true
            menu.findItem(R.id.more_delete).isVisible = adapter.isAdmin()
        } else {
            menu.findItem(R.id.id_attach).isVisible = false
            menu.findItem(R.id.more_delete).isVisible = false
        }
        menu.findItem(R.id.more_edit).isVisible = false
        // Report shows only to non-admins and delete only to admins, while edit is always hidden
        // here.
        menu.findItem(R.id.more_report).isVisible = !adapter.isAdmin()

        val addBookmark = menu.findItem(R.id.more_bookmark_add)
        // Exactly one of the two bookmark items shows, chosen by is_favorite. addBookmark and
        // removeBookmark flip that flag before their request returns.
        addBookmark.isVisible = !market.is_favorite

        val removeBookmark = menu.findItem(R.id.more_bookmark_remove)
        removeBookmark.isVisible = market.is_favorite

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun hasCache(): Boolean {
        return authors.isNotEmpty()
    }

    override fun hasAvatarMenu(): Boolean {
        // Needs admin_level above 1 on top of is_admin. With no group, the null test ends the
        // check before the !! is reached.
        return ownerGroup != null && ownerGroup?.is_admin == true && ownerGroup?.admin_level!! > 1
    }

    /**
     * Reached from the repost menu's group item. It opens the actions screen for this item,
     * ignores the post argument and always returns true.
     */
    override fun isPostLiked(post: VKApiPost?): Boolean {
        showPostActions(market)
        return true
    }

    /**
     * Reached from the repost menu's wall item. It shows the extras for this item.
     */
    override fun isPostFavorite(post: VKApiPost?): Boolean {
        showPostExtras(market)
        return true
    }

    /**
     * Reached from the repost menu's message item. It opens a message picker with the item
     * attached.
     */
    override fun isPostHidden(post: VKApiPost?): Boolean {
        openScreen(IntentFactory.openMessagesSelectionWithAttachments(market))

        return true
    }

    /**
     * With a group owner, a contact_id of 0 or more opens a direct dialog, and anything else opens
     * the community dialog. Without a group, ownerUser is passed as it is, which is null before
     * the first load.
     */
    fun contactSeller() {
        val group = ownerGroup
        if (group != null) {
            val info = group.market
            // Missing market info yields -1, which routes to the community dialog.
            val contactId = info?.contact_id ?: -1
            if (contactId < 0) {
                openScreen(IntentFactory.openCommunityDialogWithAttachments(group, VKAttachments(market)))
            } else {
                openScreen(IntentFactory.openDialog(contactId, null, null, false, null, null, VKAttachments(market), null, null, null))
            }
        } else {
            openScreen(IntentFactory.openUserDialogWithAttachments(ownerUser, VKAttachments(market)))
        }
    }

    override fun buildLoadRequestTag(): String {
        // The first page fetches up to 30 comments at offset 0, bundled with the item, its owners
        // and its liked users. Later pages come from buildCommentsRequestTag in steps of 100.
        return VkSession.fetchMarketCommentsWithLikes(market, market.owner_id, 0, 30, commandReceiver)
    }

    override fun buildCommentsRequestTag(offset: Int): String {
        return VkSession.fetchMarketCommentsPage(market, market.owner_id, offset, 100, commandReceiver)
    }

    override fun onCommentsLoaded(data: Any?) {
        // Any other payload type is ignored, which leaves the loading indicator showing.
        val wrapper = data as? VKApiMarketCommentsWithLikes
        if (wrapper != null) {
            val mrkt = wrapper.item
            if (mrkt != null) {
                // The server's copy replaces the item from the arguments, so later requests and
                // the header use it.
                this.market = mrkt

                // Rebuilt from scratch on every load rather than merged into the previous map.
                val authors = HashMap<Int, AuthorHolder>()
                val user = wrapper.owner_user
                if (user != null) {
                    ownerUser = user
                    // If the user and the group produced the same key, the group entry, written
                    // later, would win.
                    val holder = AuthorHolder(wrapper.owner_user)
                    authors[holder.userId] = holder
                }
                val group = wrapper.owner_group
                val isAdmin: Boolean
                val isAdminWithLevel: Boolean
                if (group != null) {
                    val holder = AuthorHolder(wrapper.owner_group)
                    isAdmin = group.is_admin
                    // Example: is_admin true with admin_level 1 gives isAdmin true but
                    // isAdminWithLevel false. The first LoadState flag is then set only if the
                    // current user owns the item.
                    isAdminWithLevel = isAdmin && group.admin_level > 1
                    authors[holder.userId] = holder
                    ownerGroup = group
                } else {
                    isAdmin = false
                    isAdminWithLevel = false
                }
                this.authors = authors

                val isOwner = VkSession.getInstance().isCurrentUser(wrapper.item.owner_id)
                adapter.setLoadState(LoadState(isOwner || isAdminWithLevel, isAdmin, isAdmin))
                adapter?.notifyDataSetChanged()

                // Posted to the bar's message queue, so the visibility change and the menu rebuild
                // run after the current pass. The menu code reads this visibility.
                commentBar.post {
                    commentBar.visibility = if (canComment()) View.VISIBLE else View.GONE
                    activity?.let { androidx.core.app.ActivityCompat.invalidateOptionsMenu(it) }
                }
            } else {
                // If the response has no item, a toast is shown and the activity finishes before
                // liked users or comments are shown. When detached, the method falls through and
                // still shows them with the old item.
                val activity = activity
                if (activity != null) {
                    Toast.makeText(activity, TheApp.getAppContext().getString(R.string.label_item_not_found), Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return
                }
            }

            val users = wrapper.liked_users
            // Only stored here; the avatars appear the next time bindHeaderView runs.
            setLikedUsers(users)
            val comments = wrapper.comments
            showComments(comments, true)
            setLoadingVisible(false)
        }
    }

    /**
     * True when the group names a market contact (contact_id of 0 or more), or when the group
     * accepts messages and availability is 0. A user-owned item always returns false.
     */
    private fun isContactAvailable(): Boolean {
        val group = ownerGroup
        if (group != null) {
            val marketInfo = group.market
            if (marketInfo != null && marketInfo.contact_id >= 0) {
                return true
            }
            if (group.can_message) {
                if (market.availability == 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Allowed when the item permits comments or when the current user owns it.
     */
    private fun canComment(): Boolean {
        val can = market.can_comment
        if (!can) {
            val current = VkSession.getInstance()
            return current.isCurrentUser(market.owner_id)
        }
        return true
    }

    override fun getPostAuthor(): AuthorHolder {
        // Built from ownerGroup even for user-owned items, where ownerGroup can be null.
        return AuthorHolder(ownerGroup)
    }

    override fun getPostRef(): String {
        return market.getStringId()
    }

    override fun sendPostWithAttachments(message: String, attachments: List<String>): String {
        return VkSession.createMarketComment(market.id, market.owner_id, message, attachments, selectedId, mode, null, commandReceiver)
    }

    override fun sendTextOnly(id: String): String {
        // Sends no text or attachments and passes id in their place, reusing the same comment
        // call.
        return VkSession.createMarketComment(market.id, market.owner_id, null, null, selectedId, mode, id, commandReceiver)
    }

    override fun getTargetOwnerId(): Int {
        return market.owner_id
    }

    override fun showLikes(commentId: Int) {
        // Likes on a single comment use the market_comment type with the item's owner id.
        openScreen(IntentFactory.openLikes("market_comment", market.owner_id, commentId))
    }

    override fun onRefresh() {
        // Called when the liked-avatars row is clicked. It opens the list of users who liked the
        // item.
        openScreen(IntentFactory.openLikes("market", market.owner_id, market.id))
    }

    override fun onPostComment(post: VKApiPost?) {
    }

    override fun onPostShare(post: VKApiPost?) {
    }

    override fun editComment(commentId: Int) {
        val comment = adapter.findComment(commentId)
        // The result comes back under REQUEST_EDIT_COMMENT, which onActivityResult leaves to the
        // base class.
        startActivityForResult(IntentFactory.openCommentEditor(comment, market), REQUEST_EDIT_COMMENT)
    }

    override fun deleteComment(commentId: Int) {
        adapterRefreshTag = VkSession.deleteVideoComment(market.owner_id, commentId, commandReceiver)
    }

    override fun likeComment(commentId: Int) {
        // Comment likes use the inherited likeRequestTag rather than likeRequestId. Their
        // responses therefore miss this class's branches and reach the base handlers.
        likeRequestTag = VkSession.addLike("market_comment", market.owner_id, commentId, null, commandReceiver)
    }

    override fun unlikeComment(commentId: Int) {
        likeRequestTag = VkSession.deleteLike("market_comment", market.owner_id, commentId, commandReceiver)
    }

    override fun copyLink() {
        // Copies the item's attachment string, labelled with its title.
        ClipboardUtils.copyToClipboard(market.toAttachmentString().toString(), market.title)
    }

    override fun showUrl(id: String) {
        // expects "<owner>_<item>"; both parts must be numbers
        val args = id.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // toInt throws NumberFormatException on a non-numeric part, and indexing throws when there
        // is no underscore. showLoading therefore runs only for a well-formed id.
        args[0].toInt()
        args[1].toInt()

        showLoading()
    }

    override fun onThreadExpand(parent: VKApiComment?, author: AuthorHolder?) {
        val intent = IntentFactory.openMarketDetails(market)
        // Opens another details screen for the same item, carrying the parent comment under
        // arg.EXTRA_PARENT_COMMENT.
        intent.putExtra("arg.EXTRA_PARENT_COMMENT", parent)
        openScreen(intent)
    }

    /**
     * Toggles the like on the item: it sends addLike or deleteLike based on user_likes and returns
     * true. While an earlier request is pending it returns false, so the view holder leaves the
     * counter alone.
     */
    override fun isPostPinned(post: VKApiPost?): Boolean {
        if (likeRequestId != null) {
            return false
        }

        // The view holder flips user_likes only after this returns, so the request matches the
        // state the user tapped.
        if (!market.likes.user_likes) {
            likeRequestId = VkSession.addLike("market", market.owner_id, market.id, null, commandReceiver)
        } else {
            likeRequestId = VkSession.deleteLike("market", market.owner_id, market.id, commandReceiver)
        }
        return true
    }

    override fun onConfirm(requestCode: Int, `object`: Any?) {
        // Confirming the permissions warning stops here, and every other code goes to the base
        // class.
        if (requestCode == REQUEST_PERMISSION_MISSING) {
            return
        }
        super.onConfirm(requestCode, `object`)
    }

    override fun onCommandError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
        setLoadingVisible(false)

        // A failed item like undoes the view holder's early flip: toggleLikeState inverts
        // user_likes and moves count by one.
        if (requestId == likeRequestId) {
            likeRequestId = null
            toggleLikeState()
            return
        }
        if (requestId == loadRequestTag) {
            // Subcode 13 on the initial load shows a warning dialog and returns before the base
            // error handling.
            if (error.getErrorSubcode() == 13) {
                val dialog = MessageDialog.newInstanceFull(REQUEST_PERMISSION_MISSING, 0, TheApp.getAppContext().getString(R.string.label_warning),
                        TheApp.getAppContext().getString(R.string.label_market_permissions),
                        TheApp.getAppContext().getString(R.string.label_yes), true, null, 0,
                        TheApp.getAppContext().getString(R.string.label_no))
                dialog.setCancelable(true)
                showDialog(dialog, "market_warning")
                return
            }
        } else if (requestId == addToBookmarksRequestId || requestId == removeFromBookmarksRequestId) {
            // Bookmark failures close the progress dialog and then still reach the base handler.
            dismissProgressDialog()
        }
        super.onCommandError(requestId, error, failedCommand)
    }

    override fun onCommandSuccess(requestId: String, data: Any?) {
        if (requestId == likeRequestId) {
            likeRequestId = null
            // The success payload is taken as the new like count. A null payload skips every other
            // branch and nothing further happens.
            if (data != null) {
                setLikesCount(data as Int)
                return
            }
        } else if (requestId == deleteRequestId) {
            // Other screens learn of the deletion through a local broadcast carrying the item and
            // owner ids, sent before this screen closes.
            val intent = Intent("com.welvevik.vkfree.MARKET_DELETED")
            intent.putExtra("com.welvevik.vkfree.EXTRA_MARKET_ID", market.id)
            intent.putExtra("com.welvevik.vkfree.EXTRA_OWNER_ID", market.owner_id)
            LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent)
            activity?.finish()
        } else if (requestId == addToBookmarksRequestId || requestId == removeFromBookmarksRequestId) {
            dismissProgressDialog()
        } else {
            super.onCommandSuccess(requestId, data)
        }
    }

    override fun addBookmark() {
        showLoading()
        // Flipped right away, before the request completes. onCreateOptionsMenu reads the new
        // value the next time the menu is built.
        market.is_favorite = !market.is_favorite
        addToBookmarksRequestId = VkSession.addFaveProduct(market.owner_id, market.id, commandReceiver)
    }

    override fun removeBookmark() {
        showLoading()
        market.is_favorite = !market.is_favorite
        removeFromBookmarksRequestId = VkSession.removeFaveProduct(market.owner_id, market.id, commandReceiver)
    }

    fun setLikedUsers(userLikes: VKUsersArray) {
        this.likedUsers = userLikes
    }

    /**
     * Does nothing when likes is null. Example: user_likes false with count 5 becomes true with 6,
     * and the reverse goes back to 5.
     */
    @Synchronized fun toggleLikeState() {
        if (market.likes != null) {
            val likes = market.likes
            val userLikes = likes.user_likes
            likes.user_likes = !userLikes

            if (likes.user_likes) {
                likes.count++
            } else {
                likes.count--
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the locally adjusted count with the server's figure after a successful like
     * request.
     */
    @Synchronized fun setLikesCount(count: Int) {
        if (market.likes != null) {
            market.likes.count = count
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A nested, non-inner class that shows one page per photo and holds no reference to the
     * fragment.
     */
    class PhotoPagerAdapter : PageViewAdapter() {
        private var photos: VKPhotoArray? = null

        override fun createPageView(position: Int, reused: View?, container: ViewGroup): View {
            // Reuses a recycled BaseImageView when one is given; otherwise creates one sized to
            // fill the container.
            val view: BaseImageView = if (reused != null && reused is BaseImageView) {
                reused
            } else {
                val biv = BaseImageView(container.context)
                biv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                biv
            }

            val photos = photos
            if (photos != null) {
                // getOrNull leaves the page blank for an index past the end.
                val photo = photos.getOrNull(position)
                if (photo != null) {
                    // Screens 480 px wide or narrower request type 'q' and others 'x'. The lookup
                    // returns that size or the nearest smaller one.
                    val imageType = if (DimensionUtils.getScreenWidth() <= 480) 'q' else 'x'
                    val image = photo.drawables.getImageUrlByTypeEqualOrLowerThan(imageType)
                    ImageLoader.get(container.context).display(image, view, R.drawable.bg_default_image)
                }
            }

            return view
        }

        fun setPhotos(photos: VKPhotoArray?) {
            this.photos = photos
            // Notifies the pager so that it reads getCount again.
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return if (photos != null) photos!!.size else 0
        }
    }

    /**
     * An inner class so it can read the fragment's market and call contactSeller and
     * isContactAvailable. The listener is held weakly and may be gone when a click arrives.
     */
    inner class MarketViewHolder(itemView: View, callback: PostActionsListener, position: Int)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private val photoAdapter = PhotoPagerAdapter()
        private lateinit var contactButton: ColoredButton
        private lateinit var descriptionView: EmojiconTextView
        private lateinit var likesView: FontTextView
        private lateinit var likedLayout: LinearLayout
        private lateinit var repostsView: FontTextView
        private lateinit var titleView: EmojiconTextView
        private lateinit var priceView: EmojiconTextView
        private lateinit var dateView: FontTextView
        private lateinit var viewsView: FontTextView
        private lateinit var repostMenu: PopupMenu

        /**
         * Used only by the like and repost icon-state helpers.
         */
        private var position: Int

        private var callback: WeakReference<PostActionsListener>

        init {
            // Every lookup uses !!, so the layout must contain each id or construction throws.
            val photoPager = itemView.findViewById<ViewPager>(R.id.market_photo_pager)!!
            photoPager.adapter = photoAdapter
            itemView.findViewById<CirclePageIndicator>(R.id.market_photo_pager_indicator)!!.setViewPager(photoPager)

            this.position = position
            this.callback = WeakReference<PostActionsListener>(callback)
            contactButton = itemView.findViewById(R.id.market_contact_seller)!!
            descriptionView = itemView.findViewById(R.id.market_description)!!
            likesView = itemView.findViewById(R.id.likes)!!
            likedLayout = itemView.findViewById(R.id.liked)!!
            repostsView = itemView.findViewById(R.id.reposts)!!
            titleView = itemView.findViewById(R.id.market_title)!!
            priceView = itemView.findViewById(R.id.market_price)!!
            dateView = itemView.findViewById(R.id.market_date)!!
            viewsView = itemView.findViewById(R.id.market_views)!!

            // The popup is anchored to the reposts counter, and its clicks go to onMenuItemClick.
            repostMenu = PopupMenu(itemView.context, repostsView)
            repostMenu.menuInflater.inflate(R.menu.repost_popup, repostMenu.menu)
            repostMenu.setOnMenuItemClickListener(this)

            contactButton.setOnClickListener(this)
            descriptionView.setOnClickListener(this)
            likesView.setOnClickListener(this)
            likedLayout.setOnClickListener(this)
            repostsView.setOnClickListener(this)
        }

        fun getLikedLayout(): LinearLayout {
            return likedLayout
        }

        fun bind(market: VKApiMarket) {
            // A null photo array gives the pager zero pages.
            photoAdapter.setPhotos(market.photos)

            descriptionView.movementMethod = LinkMovementMethod.getInstance()
            descriptionView.text = VKUtil.unwrapMentions(market.description)

            titleView.text = market.title
            priceView.text = market.price.text

            // Scaled by 1000 before formatting; for example, a date of 60 becomes 60000.
            val timestamp = 1000 * market.date
            dateView.text = MediaUtils.getRelativeTimeString(timestamp, TheApp.getAdjustedTimeFor(timestamp), 1000).toString()
            viewsView.text = TheApp.getAppContext().resources.getQuantityString(R.plurals.plural_market_views, market.views_count, market.views_count)

            likesView.text = market.likes.count.toString()
            PostViewHolder.setLikeIconState(market.likes.user_likes, likesView, position)
            // Reposts show no count, and the icon is always set to the not-reposted state.
            repostsView.text = ""
            PostViewHolder.setRepostIconState(false, repostsView, position)

            val available = this@MarketDetailsFragment.market.availability == 0
            contactButton.isEnabled = available
            likesView.isEnabled = available
            repostsView.isEnabled = available
            // This later assignment replaces the availability result, so isContactAvailable alone
            // decides the contact button.
            contactButton.isEnabled = isContactAvailable()
        }

        override fun onClick(v: View) {
            // The contact button is matched by reference and the reposts view by id. Both act
            // without the listener.
            if (v == contactButton) {
                contactSeller()
                return
            }

            if (v.id == R.id.reposts) {
                repostMenu.show()
                return
            }

            val listener = callback.get()
            if (listener != null) {
                when (v.id) {
                    R.id.liked -> listener.onRefresh()
                    R.id.likes -> {
                        // Count and icon change only when isPostPinned accepted the request. For
                        // example, an unliked count of 7 shows 8 with the liked icon.
                        if (listener.isPostPinned(null)) {
                            if (!market.likes.user_likes) {
                                market.likes.user_likes = true
                                market.likes.count++
                            } else {
                                market.likes.user_likes = false
                                market.likes.count--
                            }
                            likesView.text = market.likes.count.toString()
                            PostViewHolder.setLikeIconState(market.likes.user_likes, likesView, position)
                        }
                    }
                    R.id.market_description -> {
                        // A link string in the tag is used once: the tag is cleared before acting,
                        // and an empty or missing tag does nothing.
                        val link = v.tag as? String
                        if (link != null) {
                            if (!link.isEmpty()) {
                                v.tag = null

                                val commentId = MessageText.findEntryValue(market.description, link)
                                // A non-zero entry value found in the description opens that
                                // comment; otherwise the link is treated as a URL.
                                if (commentId != 0) {
                                    listener.onCommentOpen(commentId, null, null)
                                } else {
                                    var urlLink = link
                                    if (!urlLink.startsWith("http") && !urlLink.startsWith("#")) {
                                        urlLink = "http://$urlLink"
                                    }
                                    if (urlLink.startsWith("http") || urlLink.startsWith("#")) {
                                        listener.onPhotoOpen(urlLink, urlLink, false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onMenuItemClick(item: MenuItem): Boolean {
            val listener = callback.get()

            if (listener != null) {
                when (item.itemId) {
                    // Copies without a clipboard label, unlike copyLink. The three repost items
                    // call listener hooks that this fragment overrides to open the actions screen,
                    // the message picker and the extras screen.
                    R.id.more_copy_link -> ClipboardUtils.copyToClipboard(market.toAttachmentString().toString(), null)
                    R.id.repost_group -> listener.isPostLiked(null)
                    R.id.repost_message -> listener.isPostHidden(null)
                    R.id.repost_wall -> listener.isPostFavorite(null)
                }
            }

            // Always reports the click as handled, even when the listener is gone.
            return true
        }
    }

    companion object {
        /**
         * onActivityResult handles 100 itself, 1001 goes to the base class, and 1011 marks the
         * permissions dialog in onConfirm.
         */
        private const val REQUEST_EDIT_MARKET = 100
        private const val REQUEST_EDIT_COMMENT = 1001

        private const val REQUEST_PERMISSION_MISSING = 1011

        @JvmStatic
        fun newInstance(market: VKApiMarket): MarketDetailsFragment {
            val fragment = MarketDetailsFragment()
            AppLog.recordCrash("VideoDetailsFragment newInstance()")

            val args = Bundle()
            // Stored under arg.MARKET, the key onActivityCreated reads.
            args.putParcelable("arg.MARKET", market)
            fragment.arguments = args
            return fragment
        }
    }
}
