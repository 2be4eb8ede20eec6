/*
 * Shows how much offensive language a dialog contains and lets the user share a snapshot of that
 * screen. On activity creation it reads the dialog id, shows loading and requests the level
 * definitions. The returned request id is kept so that results and errors for that request are
 * handled here and all others go to the base class. On success it picks a level list, computes the
 * offensive share of text messages from stored dialog stats, and fills the views. The close button
 * opens a share list whose choice runs ShareMatTask, which renders the root view to a JPEG, shares
 * it through an intent and finishes the activity.
 */
package app.ui.fragments

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import api.IntentFactory
import api.VkSession
import app.binding.MatBinding
import app.dialog.ListDialog2
import app.image.ImageLoader
import app.prefs.GeneralPrefs
import app.util.Analytics
import app.util.DimensionUtils
import app.util.AppLog
import app.util.MediaUtils
import app.vk.task.ApiTask
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.network.MatHolder
import com.welvevik.vkfree.network.MatResponseLevels
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse
import java.io.File

class MatLevelDialog : BaseFragment() {
    private lateinit var rootView: View
    private var binding: MatBinding? = null
    /**
     * Throws IllegalStateException whenever binding is null, that is before onCreateView or after
     * onDestroyView.
     */
    private val requireBinding get() = checkNotNull(binding)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLog.verboseTagged(32)
        binding = MatBinding.inflate(inflater, container, false)
        rootView = requireBinding.root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCancel2(requestCode: Int, data: Any?) {
        when (requestCode) {
            // Code 0 is the share list opened by the close button, so cancelling it closes the
            // whole screen.
            0 -> finishActivity()
            14 -> {
                // ignored
            }
            else -> super.onCancel2(requestCode, data)
        }
    }

    override fun onCommandError(requestId: String, error: ExceptionWithErrorCode, failedCommand: ApiTask<*>) {
        AppLog.verboseTagged(32)
        super.onCommandError(requestId, error, failedCommand)
        // Only a failure of the levels request hides the progress dialog.
        if (TextUtils.equals(mLevelsRequestId, requestId)) {
            dismissProgressDialog()
        }
    }

    override fun onCommandSuccess(requestId: String, data: Any?) {
        AppLog.debug(32, "onRequestFinished: ", requestId)
        if (TextUtils.equals(mLevelsRequestId, requestId)) {
            val levels = data as MatResponseLevels
            if (levels.colorScheme == "white") {
                val color = TheApp.getAppContext().resources.getColor(R.color.white)
                requireBinding.textMat.setTextColor(color)
                requireBinding.text2Mat.setTextColor(color)
                requireBinding.textMatP.setTextColor(color)
                requireBinding.text2MatP.setTextColor(color)
                requireBinding.btnClose.supportImageTintList = ColorStateList.valueOf(color)
                requireBinding.rootMat.setBackgroundColor(TheApp.getAppContext().resources.getColor(R.color.mat_black))
            }
            var items: List<MatHolder>? = null
            // The female list is used only when it exists and the current user's sex is 1;
            // otherwise the male list is used, and a null male list skips filling the views.
            if (levels.femaleLevels != null && VkSession.getInstance().getCurrentUser().sex == 1) {
                items = levels.femaleLevels
            } else {
                items = levels.maleLevels
            }
            val dialogStats = GeneralPrefs.getDialogStats(mDialogId)
            if (items != null && dialogStats != null) {
                // Example: 3 offensive out of 200 text messages gives 3f / 200 * 100 = 1.5, logged
                // as 150. With zero text messages the float division gives Infinity or NaN instead
                // of throwing.
                var percents = (dialogStats.offensive.toFloat() / dialogStats.messagesText) * 100
                Analytics.logEventValue("view_mat_level", (percents * 100).toInt())
                var mat: MatHolder? = null
                // The first level whose inclusive range contains the percentage wins; if none
                // matches (always the case for NaN), mat stays null and the name and image URL
                // become null.
                for (item in items) {
                    if (percents >= item.minPercent && percents <= item.maxPercent) {
                        mat = item
                        break
                    }
                }
                requireBinding.textName.text = mat?.name
                requireBinding.textMat.text = dialogStats.offensive.toString()
                // Below 1 percent two decimals are shown (0.4567 becomes "0.46%"); otherwise the
                // value is truncated, so 1.5 becomes "1%".
                requireBinding.textMatP.text = if (percents < 1.0f) String.format("%.2f%%", percents) else String.format("%d%%", percents.toInt())
                val imageLoader = getImageLoader()
                // Higher size levels get the large background image
                val imgUrl = if (DimensionUtils.getSizeLevel(1) >= 2) mat?.imageUrlLarge else mat?.imageUrl
                imageLoader.loadImage(imgUrl, requireBinding.bgImage, 0, ImageView.ScaleType.CENTER_CROP)
            }
            // Runs even when items or stats are null, leaving the fields unfilled.
            dismissProgressDialog()
        } else {
            super.onCommandSuccess(requestId, data)
        }
    }

    override fun onConfirm(requestCode: Int, params: Any?) {
        when (requestCode) {
            0 -> {
                // The selected list index: 0 means post, 1 story, 2 message, as handled in
                // onPostExecute.
                val which = params as Int
                ShareMatTask(which).execute();
            }
            else -> super.onConfirm(requestCode, params)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        // The arguments must come from newInstance26; a missing bundle makes the !! throw.
        mDialogId = args!!.getInt("arg.dialog_id")
        showLoading()
        // Kept so onCommandSuccess and onCommandError can recognize this response.
        mLevelsRequestId = VkSession.fetchMatLevels(commandReceiver)
        requireBinding.btnClose.setOnClickListener {
            val elements = TheApp.getAppContext().resources.getStringArray(R.array.mats_send)
            val items = ArrayList(elements.toList())
            val dialog = ListDialog2.create(0, TheApp.getAppContext().getString(R.string.action_share), null, items, null, false, true)
            dialog.setCancelable(true)
            showDialog(dialog, "TAG_SHARE_DIALOG")
        }
    }

    private var mLevelsRequestId: String? = null
    private var mDialogId: Int = 0

    inner class ShareMatTask(private val mType: Int) : AsyncTask<Void?, Void?, Uri?>() {

        override fun onPreExecute() {
            showLoading()
        }

        override fun doInBackground(vararg params: Void?): Uri? {
            // Bitmap.createBitmap throws on zero width or height, so the root view must already be
            // laid out.
            val bitmap = captureView(requireBinding.rootMat)

            // A fixed name, so each share overwrites the previous image.
            val out = File(TheApp.getAppContext().getExternalFilesDir(null), "share_mat.jpg")
            // A null result from saving ends the task with null, and onPostExecute then neither
            // dismisses the progress dialog nor finishes the activity.
            MediaUtils.saveBitmap(bitmap, out, Bitmap.CompressFormat.JPEG, 90) ?: return null

            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            return FileProvider.getUriForFile(TheApp.getAppContext(), TheApp.getAppContext().packageName + ".provider", out)
        }

        override fun onPostExecute(result: Uri?) {
            if (result != null) {
                try {
                    dismissProgressDialog()
                    val data = ArrayList<Uri>()
                    data.add(result)
                    if (mType == 0) {
                        Analytics.logEvent("share_mat_post")
                        startActivity(IntentFactory.openNewPostWithPhotos(data, IntentFactory.getPlayStoreUrl()))
                    } else if (mType == 1) {
                        Analytics.logEvent("share_mat_story")
                        startActivity(IntentFactory.openStoryRecorderWithPhoto(result))
                    } else if (mType == 2) {
                        Analytics.logEvent("share_mat_message")
                        startActivity(IntentFactory.openMessagesSelectionWithPhotos(data))
                    }
                } catch (t: Throwable) {
                    AppLog.errorWithThrowable(32, t)
                }
                finishActivity()
            }
        }

        private fun captureView(view: View): Bitmap {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Fill the background first so the saved image has no transparent areas
            if (TheApp.isCompatibleDevice() && !TheApp.isSpecialDeviceType()) {
                canvas.drawColor(Color.BLACK)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return bitmap
        }
    }

    companion object {
        /**
         * Stores the dialog id under the key that onActivityCreated reads back.
         */
        fun newInstance26(dialogId: Int): MatLevelDialog {
            val fragment = MatLevelDialog()
            val args = Bundle()
            args.putInt("arg.dialog_id", dialogId)
            fragment.setArguments(args)
            return fragment
        }
    }
}
