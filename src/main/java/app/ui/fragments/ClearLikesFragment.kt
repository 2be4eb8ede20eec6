/*
 * Shows how many likes the user has in each of seven content categories and lets them remove one
 * category's likes in repeated batches. onCreateView builds one row per category and stores its
 * count view and remove button at the same index as its entry in labels and types, so these four
 * arrays must stay aligned. Stats are requested through VkSession when the activity is created, on
 * refresh and whenever the fragment is shown. A remove button opens a confirmation, and confirming
 * starts a clear request. onCommandSuccess tells replies apart by request id and keeps asking for
 * batches until the count stops changing.
 */
package app.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import api.VkSession
import app.binding.FragmentClearBinding
import app.dialog.MessageDialog
import app.util.AppLog
import app.vk.task.ApiTask
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.RefreshFabActivity
import com.welvevik.vkfree.ui.ScrollableFragment
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.model.VKApiClearLikesResponse
import com.vk.sdk.api.model.VKApiLikesStatsResponse

class ClearLikesFragment : BaseFragment(), ScrollableFragment {
    /**
     * Most recent stats response, stored by showStats.
     */
    private var likesStats: VKApiLikesStatsResponse? = null
    /**
     * Id of the pending stats request. onCommandSuccess and onCommandError compare each reply's id
     * against this field and clearRequestId to route it.
     */
    private var likesRequestId: String? = null
    /**
     * Each new clearLikes call overwrites this field, so only the newest batch's reply is
     * recognised as a clear result.
     */
    private var clearRequestId: String? = null
    private var _binding: FragmentClearBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which nulls _binding; outside that
     * window, canScrollUp would throw.
     */
    private val binding: FragmentClearBinding get() = _binding!!
    private lateinit var rootView: View

    /**
     * Count from the previous clear batch. Another batch is requested only while the count differs
     * from it, so the loop ends once a batch leaves the count unchanged.
     */
    private var lastCount = 0

    /**
     * Label resources, index-aligned with types: row 0 pairs the wall label with "posts", and row
     * 6 pairs articles with "articles".
     */
    private val labels = intArrayOf(
        R.string.label_analyzer_wall,
        R.string.label_analyzer_photo,
        R.string.label_analyzer_video,
        R.string.label_analyzer_market,
        R.string.label_analyzer_links,
        R.string.label_pages,
        R.string.label_articles
    )
    /**
     * Category keys. They go to clearLikes through the button tag, and indexOf matches a reply's
     * type back to its row.
     */
    private val types = arrayListOf(
        "posts",
        "photos",
        "videos",
        "market",
        "links",
        "pages",
        "articles"
    )

    /**
     * Filled in onCreateView and null before it, which is why every access uses ?.
     */
    private val countViews = arrayOfNulls<TextView>(labels.size)
    private val removeButtons = arrayOfNulls<View>(labels.size)

    /**
     * One listener serves every remove button; the tapped button's tag says which category to
     * clear.
     */
    private val removeBtnClickListener = View.OnClickListener { v -> showConfirmation(v) }

    /**
     * The setLoadingVisible override acts only on false, so this call leaves the activity as it
     * is; the returned id is what lets onCommandSuccess recognise the stats reply.
     */
    private fun loadLikesStats() {
        setLoadingVisible(true)

        likesRequestId = VkSession.fetchLikesStats(commandReceiver)
    }

    /**
     * Main Thread
     */
    private fun postLikesStats(data: Any) {
        // The cast holds because onCommandSuccess posts this only after an is-check.
        showStats(data as VKApiLikesStatsResponse)
    }

    /**
     * Main Thread
     */
    private fun showStats(likes: VKApiLikesStatsResponse) {
        likesStats = likes

        // Rows are filled by fixed index in labels order, and a button shows only for a positive
        // count. Example: posts 12 shows "12" with the button; photos 0 shows "0" and hides row
        // 1's button.
        countViews[0]?.text = likes.posts.toString()
        removeButtons[0]?.visibility = if (likes.posts > 0) View.VISIBLE else View.GONE
        countViews[1]?.text = likes.photos.toString()
        removeButtons[1]?.visibility = if (likes.photos > 0) View.VISIBLE else View.GONE
        countViews[2]?.text = likes.videos.toString()
        removeButtons[2]?.visibility = if (likes.videos > 0) View.VISIBLE else View.GONE
        countViews[3]?.text = likes.market.toString()
        removeButtons[3]?.visibility = if (likes.market > 0) View.VISIBLE else View.GONE
        countViews[4]?.text = likes.links.toString()
        removeButtons[4]?.visibility = if (likes.links > 0) View.VISIBLE else View.GONE
        countViews[5]?.text = likes.pages.toString()
        removeButtons[5]?.visibility = if (likes.pages > 0) View.VISIBLE else View.GONE
        countViews[6]?.text = likes.articles.toString()
        removeButtons[6]?.visibility = if (likes.articles > 0) View.VISIBLE else View.GONE
    }

    private fun postCount(count: Int, countView: TextView?, removeButton: View?) {
        // Queues the update on the view's handler so it runs on the main thread; a null view skips
        // it.
        countView?.post { setCountAndVisibility(countView, count, removeButton) }
    }

    /**
     * Hides the button only at exactly 0, whereas showStats hides it for any count not above 0.
     */
    private fun setCountAndVisibility(countView: TextView, count: Int, removeButton: View?) {
        countView.text = count.toString()
        removeButton?.visibility = if (count == 0) View.GONE else View.VISIBLE
    }

    /**
     * Main Thread
     */
    private fun showConfirmation(v: View) {
        // The tapped button's tag, a category key, goes into the dialog; onConfirm later casts its
        // data to String and passes it to clearLikes.
        val dialog = MessageDialog.newInstanceWithOptions(
            confirmRequestCode, 0,
            TheApp.getAppContext().getString(R.string.label_warning),
            TheApp.getAppContext().getString(R.string.message_likes_remove_confirmation),
            TheApp.getAppContext().getString(R.string.label_yes),
            true,
            v.tag as String, 0
        )
        dialog.isCancelable = true
        showDialog(dialog, confirmDialogTag)
    }

    override fun onHidden() {
    }

    override fun onShown() {
        // Stats are reloaded every time the fragment becomes visible.
        loadLikesStats()
    }

    override fun canScrollUp(): Boolean {
        // Direction -1 checks upward, so true means the content is not at its top.
        return binding.scrollView.canScrollVertically(-1)
    }

    override fun onCancel2(requestCode: Int, data: Any?) {
        // Cancelling the remove confirmation does nothing; other request codes go to the base
        // class.
        if (requestCode == confirmRequestCode) {
        } else {
            super.onCancel2(requestCode, data)
        }
    }

    override fun onRefresh() {
        loadLikesStats()
    }

    override fun onCommandError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
        // Any failed stats or clear request ends the progress dialog and the refresh indicator.
        // Both branches are empty, so nothing is retried.
        AppLog.verboseTagged(32)

        super.onCommandError(requestId, error, failedCommand)

        dismissProgressDialog()
        setLoadingVisible(false)

        when {
            TextUtils.equals(likesRequestId, requestId) -> {
            }
            TextUtils.equals(clearRequestId, requestId) -> {
            }
        }
    }

    override fun onCommandSuccess(requestId: String, data: Any?) {
        AppLog.debug(32, "onRequestFinished: ", requestId)

        if (TextUtils.equals(likesRequestId, requestId)) {
            if (data is VKApiLikesStatsResponse) {
                // Posting to rootView runs the UI update on the main thread. The progress dialog
                // and indicator below are cleared even when data has another type.
                rootView.post { postLikesStats(data) }
            }

            dismissProgressDialog()
            setLoadingVisible(false)
            return
        } else if (TextUtils.equals(clearRequestId, requestId)) {
            if (data is VKApiClearLikesResponse){

                // Maps the reply's category back to its row, e.g. "videos" gives 2.
                val typeId = types.indexOf(data.type);

                // len wins when positive, otherwise count is used: len 0 with count 35 gives 35.
                val count = when {
                    data.len > 0 -> data.len
                    else -> data.count
                }

                postCount(count, countViews[typeId], removeButtons[typeId])

                // Request the next batch while the count keeps changing or err is 20
                if (count > 0 && lastCount != count || data.err == 20) {
                    // && binds tighter than ||, so err 20 alone triggers another batch even at
                    // count 0. Example: lastCount 0 and a reply of 35 requests the next batch and
                    // stores 35; a later reply of 35 again, with err not 20, stops.
                    lastCount = count
                    showLoading()
                    // The next batch starts at the reply's offset advanced by err.
                    clearRequestId = VkSession.clearLikes(data.type, data.offset + data.err, commandReceiver);
                } else {
                    // The loop has ended, so progress UI is cleared.
                    dismissProgressDialog()
                    setLoadingVisible(false)
                }
            }

            return
        }

        // Replies to ids this fragment did not issue are left to the base class.
        super.onCommandSuccess(requestId, data);
    }

    override fun onConfirm(requestCode: Int, data: Any?) {
        if (requestCode == confirmRequestCode) {
            showLoading()
            // Data is the category key from the button tag, and clearing starts at offset 0.
            clearRequestId = VkSession.clearLikes((data as String), 0, commandReceiver)
        } else {
            // Request code 5632 also shows the loading dialog before the base class handles it.
            if (requestCode == 5632) {
                showLoading()
            }

            super.onConfirm(requestCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLog.verboseTagged(32)

        // Inflated unattached. rootView is kept for posting UI updates and for setTopMargin.
        _binding = FragmentClearBinding.inflate(inflater, container, false)

        rootView = binding.root

        val viewContainer = rootView.findViewById<LinearLayout>(R.id.linear_layout)!!

        val size = labels.size;
        // container is passed only for layout params with attach false; each row is added to
        // linear_layout explicitly.
        for (i in 0 until size) {
            val view = inflater.inflate(R.layout.item_clear_info, container, false)
            val nameView = view.findViewById<TextView>(R.id.name)!!
            val countView = view.findViewById<TextView>(R.id.count)!!
            val removeButton = view.findViewById<View>(R.id.btn_remove)!!
            removeButton.tag = types[i]
            removeButton.setOnClickListener(removeBtnClickListener)

            nameView.text = TheApp.getAppContext().getString(labels[i])

            countViews[i] = countView
            removeButtons[i] = removeButton

            viewContainer.addView(view)
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding access throws until the next onCreateView.
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The progress dialog shown here is dismissed when the stats reply or an error arrives.
        showLoading()

        loadLikesStats()
    }

    override fun setTopMargin(topMargin: Int) {
        // Casts to MarginLayoutParams, so it throws if the parent supplies another type.
        // Reassigning the params makes the view lay out again.
        val layoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        rootView.layoutParams = layoutParams
    }

    protected override fun setLoadingVisible(visible: Boolean) {
        val activity = this.activity

        // Stops the activity's refresh indicator only for false and only when the host is a
        // RefreshFabActivity.
        if (activity != null && activity is RefreshFabActivity && !visible) {
            activity.stopRefreshing()
        }
    }

    companion object {
        private const val confirmRequestCode = 1
        private const val confirmDialogTag = "TAG_CONFIRMATION_DIALOG"

        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): ClearLikesFragment {
            val fragment = ClearLikesFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
