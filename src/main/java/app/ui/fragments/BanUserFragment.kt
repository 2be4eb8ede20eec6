/*
 * Shows a form for banning a member from a group and prefills it from any existing ban. onCreate
 * starts a fetch of the current ban and keeps its request id, and the done menu item sends the ban
 * and keeps a second request id. onCommandSuccess compares each incoming request id with these two
 * ids, so it either fills the form or closes with RESULT_OK. When the existing ban has an end
 * date, that date becomes the first entry of the period spinner and is stored in endDate, which
 * banUntil uses to shift positions.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.view.IconDrawable
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.welvevik.vkfree.utils.StringUtils
import com.vk.sdk.api.model.VKBannedArray
import app.binding.BanUserBinding
import app.vk.task.ApiTask
import api.VkSession
import androidx.appcompat.content.res.AppCompatResources
import app.util.AppLog
import java.util.Calendar

class BanUserFragment : BaseFragment() {

    /**
     * Compared with incoming request ids in the callbacks, so load and save responses are told
     * apart.
     */
    private var loadRequestId: String? = null
    private var saveRequestId: String? = null

    /**
     * End of the existing ban in Unix seconds. It is 0 when there is none or it has not loaded
     * yet, and a nonzero value means the period spinner holds one extra leading entry.
     */
    private var endDate = 0

    private val groupId by lazy { arguments!!.getInt(groupIdKey) }
    private val ownerId by lazy { arguments!!.getInt(ownerIdKey) }
    private var _binding: BanUserBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding: BanUserBinding get() = _binding!!

    /**
     * Maps the period spinner to an end timestamp in seconds. With endDate set, position 0 becomes
     * -1 and keeps the existing end date, and position 2 becomes 1, which gives one year ahead.
     * Without endDate, position 0 and any unlisted position return 0.
     */
    private val banUntil: Int
        get() {
            var position = binding.spinnerBanPeriod.selectedItemPosition

            // The current unlock date, when known, occupies the first spinner entry
            if (endDate > 0) {
                position -= 1
            }

            return when (position) {
                1 -> getFutureTimestamp(Calendar.YEAR)
                2 -> getFutureTimestamp(Calendar.MONTH)
                3 -> getFutureTimestamp(Calendar.WEEK_OF_YEAR)
                4 -> getFutureTimestamp(Calendar.DAY_OF_YEAR)
                5 -> getFutureTimestamp(Calendar.HOUR)
                -1 -> endDate
                else -> 0
            }
        }

    /**
     * Adds one unit of the given field to the current time, then converts milliseconds to seconds,
     * truncated to Int.
     */
    private fun getFutureTimestamp(field: Int): Int {
        val futureTime = Calendar.getInstance()
        futureTime.add(field, 1)
        return (futureTime.timeInMillis / 1000L).toInt()
    }

    companion object {

        private const val groupIdKey = "arg.group_id"
        private const val ownerIdKey = "arg.owner_id"

        /**
         * groupId and ownerId are read lazily with arguments!!, so the fragment must be built
         * through this method or with the same keys.
         */
        @JvmStatic
        fun create(groupId: Int, ownerId: Int) = BanUserFragment().apply {
            arguments = Bundle().apply {
                putInt(groupIdKey, groupId)
                putInt(ownerIdKey, ownerId)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val done = StateListDrawable()
        // The disabled state is added before the empty state set, because StateListDrawable uses
        // the first matching state and the empty set matches everything.
        done.addState(intArrayOf(-android.R.attr.state_enabled), AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_30_svg))
        done.addState(intArrayOf(), AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_check_svg))

        // Reuses an existing done item so that repeated menu creation does not add duplicates.
        var menuItem: MenuItem? = menu.findItem(R.id.id_done)

        if (menuItem == null) {
            menuItem = menu.add(0, R.id.id_done, 1, R.string.action_done).apply {
                icon = done
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        menuItem.isVisible = true

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLog.verboseTagged(32)
        _binding = BanUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.id_done -> {
                    // The loading indicator stays on until one of the command callbacks hides it.
                    setLoadingVisible(true)

                    // The reason is sent as the spinner position. The returned id lets
                    // onCommandSuccess recognise the save result.
                    saveRequestId = VkSession.banGroupUser(
                        groupId,
                        ownerId,
                        binding.spinnerBanReason.selectedItemPosition,
                        banUntil,
                        binding.commentInput.text?.toString(),
                        binding.commentVisibleCheckbox.isChecked,
                        commandReceiver
                    )
                    true
                }
                else -> false
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSpinner(binding.spinnerBanReason, R.array.entries_ban_reason)
        setupSpinner(binding.spinnerBanPeriod, R.array.entries_ban_period)

        val checkIconDrawable = IconDrawable(requireContext())
        checkIconDrawable.setBounds(0, 0, checkIconDrawable.intrinsicWidth, checkIconDrawable.intrinsicHeight)
        binding.commentVisibleCheckbox.setCompoundDrawables(null, null, checkIconDrawable, null)
    }

    private fun setupSpinner(spinner: Spinner, arrayResId: Int) {
        val context: Context = requireActivity().baseContext
        val list: List<String> = spinner.resources.getStringArray(arrayResId).toList()
        val listAdapter = ArrayAdapter<String>(context, R.layout.spinner_simple_item, list)
        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = listAdapter
    }

    override fun getListId(): Int {
        return R.id.scroll_view
    }

    override fun onCommandRecoverableError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
        super.onCommandRecoverableError(requestId, error, failedCommand)

        setLoadingVisible(false)
    }

    override fun onCommandError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
        // A load error with subcode 104 skips the base error handling; any other error reaches it.
        // The loading indicator is hidden in both cases.
        if (!StringUtils.isSameText(loadRequestId, requestId) || error.errorSubcode != 104) {
            super.onCommandError(requestId, error, failedCommand)
        }

        setLoadingVisible(false)
    }

    override fun onCommandSuccess(requestId: String, result: Any?) {
        setLoadingVisible(false)

        if (StringUtils.isSameText(loadRequestId, requestId)) {
            // Only the first entry is used. A result that is empty or not a VKBannedArray leaves
            // the form unchanged.
            val existBan = (result as? VKBannedArray)?.getOrNull(0)?.banInfo

            if (existBan != null) {
                // The stored reason is used directly as the spinner index, mirroring how the
                // reason is sent.
                binding.spinnerBanReason.setSelection(existBan.reason)
                binding.commentInput.setText(existBan.comment)

                // Inserting at index 0 shifts every period entry down by one, which banUntil
                // offsets through endDate. The end date is converted from seconds to milliseconds
                // for formatting.
                if (existBan.end_date > 0) {
                    endDate = existBan.end_date.toInt()
                    @Suppress("UNCHECKED_CAST")
                    (binding.spinnerBanPeriod.adapter as ArrayAdapter<CharSequence>).insert(
                        String.format(
                            getString(R.string.unlock_time_format),
                            Calendar.getInstance().apply { timeInMillis = existBan.end_date * 1000L }.time
                        ), 0
                    )
                }

                binding.commentVisibleCheckbox.isChecked = existBan.comment_visible
            }
        } else if (StringUtils.isSameText(saveRequestId, requestId)) {
            // A null save result leaves the fragment open.
            if (result != null) {
                setResultAndFinish(Activity.RESULT_OK, null)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Runs each time the fragment is created, before any view exists, so the load request
        // starts as early as possible.
        setLoadingVisible(true)

        loadRequestId = VkSession.fetchBannedMember(groupId, ownerId, commandReceiver)
    }
}
