/*
 * Shows the number of wall posts and lets the user delete them in repeated batches after a
 * confirmation. onCreateView builds a single row from the one-element labels and types arrays.
 * fetchWallCount supplies the count when the activity is created, on refresh and whenever the
 * fragment is shown. Confirming resets lastClearCount and calls clearWall. Each clear reply
 * updates the row and requests another batch while the remaining count is positive and still
 * falling.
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
import com.vk.sdk.api.model.VKApiClearWallResponse

class ClearWallFragment : BaseFragment(), ScrollableFragment {
    /**
     * Ids of the pending count and clear requests, used by onCommandSuccess and onCommandError to
     * route replies.
     */
    private var wallRequestId: String? = null
    private var clearRequestId: String? = null
    /**
     * Remaining count after the previous batch. It starts at Int.MAX_VALUE so the first positive
     * reply is always smaller and keeps the loop going.
     */
    private var lastClearCount = Int.MAX_VALUE
    private var _binding: FragmentClearBinding? = null
    private val binding: FragmentClearBinding get() = _binding!!
    private lateinit var rootView: View

    private val labels = intArrayOf(
        R.string.label_analyzer_wall
    )
    private val types = arrayListOf(
        "posts"
    )

    private val countViews = arrayOfNulls<TextView>(labels.size)
    private val removeButtons = arrayOfNulls<View>(labels.size)

    private val removeBtnClickListener = View.OnClickListener { v -> showConfirmation(v) }

    private fun loadWallStats() {
        setLoadingVisible(true)
        // The override acts only on false, so the true call changes nothing; the stored id lets
        // onCommandSuccess spot the count reply.
        wallRequestId = VkSession.fetchWallCount(commandReceiver)
    }

    /**
     * Main Thread
     */
    private fun postWallCount(data: Any) {
        // The cast holds because onCommandSuccess checks data is Int before posting.
        setWallCount(data as Int)
    }

    /**
     * Main Thread
     */
    private fun setWallCount(count: Int) {
        // Index 0 is the only row; its button shows only for a positive count.
        countViews[0]?.text = count.toString()
        removeButtons[0]?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun postCount(count: Int, countView: TextView?, removeButton: View?) {
        countView?.post { setCountAndVisibility(countView, count, removeButton) }
    }

    /**
     * Hides the button only at exactly 0, whereas setWallCount hides it for any count not above 0.
     */
    private fun setCountAndVisibility(countView: TextView, count: Int, removeButton: View?) {
        countView.text = count.toString()
        removeButton?.visibility = if (count == 0) View.GONE else View.VISIBLE
    }

    /**
     * Main Thread
     */
    private fun showConfirmation(v: View) {
        // The button's tag "posts" is handed to the dialog, but onConfirm here calls clearWall
        // without using the data.
        val dialog = MessageDialog.newInstanceWithOptions(
            confirmRequestCode, 0,
            TheApp.getAppContext().getString(R.string.label_warning),
            TheApp.getAppContext().getString(R.string.message_wall_remove_confirmation),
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
        loadWallStats()
    }

    override fun canScrollUp(): Boolean {
        return binding.scrollView.canScrollVertically(-1)
    }

    override fun onCancel2(requestCode: Int, data: Any?) {
        // Cancelling the confirmation does nothing; other codes go to the base class.
        if (requestCode == confirmRequestCode) {
        } else {
            super.onCancel2(requestCode, data)
        }
    }

    override fun onRefresh() {
        loadWallStats()
    }

    override fun onCommandError(
        requestId: String,
        error: ExceptionWithErrorCode,
        failedCommand: ApiTask<*>
    ) {
        AppLog.verboseTagged(32);

        // A failed count or clear request only clears progress UI; both branches are empty, so
        // nothing is retried.
        super.onCommandError(requestId, error, failedCommand);

        dismissProgressDialog();
        setLoadingVisible(false)

        when {
            TextUtils.equals(wallRequestId, requestId) -> {
            }
            TextUtils.equals(clearRequestId, requestId) -> {
            }
        }
    }

    override fun onCommandSuccess(requestId: String, data: Any?) {
        AppLog.debug(32, "onRequestFinished: ", requestId);

        if (TextUtils.equals(wallRequestId, requestId)) {
            if (data is Int) {
                // Runs the count update on the main thread; progress is cleared even if data is
                // not an Int.
                rootView.post { postWallCount(data) }
            }

            dismissProgressDialog()
            setLoadingVisible(false)
            return
        } else if (TextUtils.equals(clearRequestId, requestId)) {
            if (data is VKApiClearWallResponse) {
                // The row shows every reply's count, including the one that ends the loop.
                postCount(data.count, countViews[0], removeButtons[0])

                // Keep clearing while posts remain and each batch removes some
                if (data.count > 0 && data.count < lastClearCount) {
                    // Example: a reply of 120 continues and stores 120; 20 continues; 20 again is
                    // not smaller and stops; 0 also stops.
                    lastClearCount = data.count
                    showLoading()
                    clearRequestId = VkSession.clearWall(commandReceiver)
                } else {
                    dismissProgressDialog()
                    setLoadingVisible(false)
                }
            }

            return
        }

        super.onCommandSuccess(requestId, data)
    }

    override fun onConfirm(requestCode: Int, data: Any?) {
        if (requestCode == confirmRequestCode) {
            // A reset is needed because otherwise an earlier run's final count would end this one.
            // For example, a prior end at 5 followed by a new reply of 5 would stop at once.
            lastClearCount = Int.MAX_VALUE
            showLoading()
            clearRequestId = VkSession.clearWall(commandReceiver)
        } else {
            // Request code 5632 shows the loading dialog before the base class handles it.
            if (requestCode == 5632) {
                showLoading()
            }

            super.onConfirm(requestCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLog.verboseTagged(32)

        _binding = FragmentClearBinding.inflate(inflater, container, false)

        rootView = binding.root

        val viewContainer = rootView.findViewById<LinearLayout>(R.id.linear_layout)!!

        val size = labels.size
        // One row per label. Rows are inflated unattached and added to linear_layout explicitly.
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

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first load shows a progress dialog, which the count reply or an error dismisses.
        showLoading()
        loadWallStats();
    }

    override fun setTopMargin(topMargin: Int) {
        // Throws if the parent's layout params are not MarginLayoutParams; reassigning them makes
        // the view lay out again.
        val layoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        rootView.layoutParams = layoutParams
    }

    protected override fun setLoadingVisible(visible: Boolean) {
        val activity = this.activity

        // Acts only for false and only when the host is a RefreshFabActivity, stopping its refresh
        // indicator.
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
        fun newInstance(): ClearWallFragment {
            val fragment = ClearWallFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
