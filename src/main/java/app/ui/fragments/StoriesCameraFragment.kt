/*
 * Shows a camera preview for recording stories and hands the resulting media to the hosting
 * activity through MediaPickListener. A tap captures a photo, which PhotoSaveTask writes to a
 * public Pictures album and registers with MediaStore before passing on its file URI. Holding the
 * button records video into a file from createOutputFile, while RecordTimerTask fills the progress
 * ring and ends the take at 15000 ms. The gallery button opens a system picker for images or
 * videos, and LatestImageTask shows the newest gallery image on that button. All view access goes
 * through requireBinding, so the binding must exist, which it does from onCreateView on.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.exifinterface.media.ExifInterface
import app.binding.RecordStoryBinding
import com.getkeepsafe.relinker.ReLinker
import app.util.CursorUtils
import app.util.DimensionUtils
import app.util.AppLog
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.view.RecordProgressDrawable
import com.welvevik.vkfree.ui.view.TouchHoldListener
import com.wonderkiln.camerakit.CameraKitError
import com.wonderkiln.camerakit.CameraKitEvent
import com.wonderkiln.camerakit.CameraKitEventListener
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraKitVideo
import com.wonderkiln.camerakit.CameraView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class StoriesCameraFragment : BaseFragment() {

    /**
     * Written on the UI thread in startVideoRecording and read on the Timer thread in
     * RecordTimerTask, so it is volatile to make each new start time visible there.
     */
    @Volatile
    private var recordStartTime: Long = 0
    /**
     * Non-null once a video take has started; stopRecording uses it as the sign that there is a
     * recording to stop.
     */
    private var mRecordTimer: Timer? = null

    private var binding: RecordStoryBinding? = null
    /**
     * Set in onActivityCreated; RecordTimerTask and stopRecording write its level, so they must
     * not run before that.
     */
    private lateinit var recordButtonDrawable: Drawable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLog.verboseTagged(32)
        binding = RecordStoryBinding.inflate(inflater, container, false)
        return requireBinding().container
    }

    /**
     * Stops the camera before the fragment leaves the foreground; onResume starts it again, which
     * also restarts a preview that onImage stopped.
     */
    override fun onPause() {
        requireBinding().cameraView.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireBinding().cameraView.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().cameraView.setCameraListener(object : CameraView.CameraListener() {

            override fun onCameraError() {
                // post puts the visibility change on the view's UI thread, whichever thread
                // delivers this callback.
                requireBinding().cameraViewErrorMessage.post {
                    requireBinding().cameraViewErrorMessage.visibility = View.VISIBLE
                }
            }

            override fun onCameraOpened() {
                requireBinding().cameraViewErrorMessage.post {
                    requireBinding().cameraViewErrorMessage.visibility = View.GONE
                }
            }
        })

        requireBinding().cameraView.addCameraKitListener(object : CameraKitEventListener {

            override fun onEvent(p0: CameraKitEvent?) {

            }

            override fun onError(p0: CameraKitError?) {

            }

            // Stops the preview while the JPEG is written on a background thread; PhotoSaveTask
            // passes the saved file to the activity when it finishes.
            override fun onImage(photo: CameraKitImage?) {
                requireBinding().cameraView.stop()
                PhotoSaveTask(this@StoriesCameraFragment, photo).execute()
            }

            override fun onVideo(p0: CameraKitVideo?) {
                // Does nothing if no file came back or the activity does not implement
                // MediaPickListener.
                p0?.videoFile?.let { videoFile ->
                    (activity as? MediaPickListener)?.onVideoSelected(Uri.fromFile(videoFile))
                }
            }
        })

        // A short tap takes a photo, a hold starts video, and ending the hold stops it.
        requireBinding().cameraRecordButton.setOnTouchListener(
            TouchHoldListener(
                onTap = {
                    onRecordPressed()
                },
                onHoldStart = {
                    startVideoRecording()
                },
                onHoldComplete = {
                    onRecordReleased()
                }
            )
        )
        requireBinding().cameraSwitchButton.setOnClickListener { onCameraSwitchClicked() }
        requireBinding().galleryButton.setOnClickListener { onGalleryClicked() }

        // Puts the newest gallery image on the gallery button, or hides the button if none is
        // found.
        LatestImageTask(this).execute()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Ring width of 4 dp, converted to pixels for the current screen density.
        val stroke = DimensionUtils.dpToPx(4f).toInt()
        val secondaryColor = app.util.DeviceUtils.getColor(resources, R.color.white66)
        val primaryColor = getPrimaryColor()
        val backgroundColor = app.util.DeviceUtils.getColor(resources, R.color.white)
        // Progress ring fills up over the 15 second recording limit
        recordButtonDrawable =
            RecordProgressDrawable(stroke, 15000, secondaryColor, primaryColor, backgroundColor)
        requireBinding().cameraRecordButton.setImageDrawable(recordButtonDrawable)
    }

    private fun onRecordPressed() {
        // PhotoSaveTask calls dismissProgressDialog once saving ends; the photo itself arrives
        // through the onImage listener, as onPictureCaptured does nothing.
        showLoading()
        requireBinding().cameraView.captureImage { photo -> onPictureCaptured(photo) }
    }

    private fun startVideoRecording() {
        // createOutputFile returns null when external storage is not mounted, and the result goes
        // to captureVideo as is.
        val videoFile = createOutputFile(MEDIA_TYPE_VIDEO)
        requireBinding().cameraView.captureVideo(videoFile)
        // Cancels any timer left from an earlier take so that only one task updates the ring.
        mRecordTimer?.cancel()
        recordStartTime = System.currentTimeMillis()
        // Fires every 50 ms after a 50 ms delay; for example, 7500 ms into a take the drawable
        // level is 7500, half of the 15000 the ring was built with.
        mRecordTimer = Timer(false).also {
            it.schedule(RecordTimerTask(this), 50L, 50L)
        }
    }

    private fun onRecordReleased() {
        stopRecording()
    }

    private fun stopRecording() {
        // Nothing happens unless startVideoRecording created a timer, so a plain tap never calls
        // stopVideo. Setting the level to 0 empties the ring, and postInvalidate is used because
        // this also runs on the Timer thread.
        mRecordTimer?.let {
            it.cancel()
            recordButtonDrawable.level = 0
            requireBinding().cameraRecordButton.postInvalidate()
            requireBinding().cameraView.stopVideo()
        }
    }

    /**
     * Throws if called before onCreateView has set the binding.
     */
    private fun requireBinding(): RecordStoryBinding = binding!!

    /**
     * Runs on the Timer's own background thread, not on the UI thread.
     */
    private class RecordTimerTask(private val fragment: StoriesCameraFragment) : TimerTask() {

        override fun run() {
            val currentTime = System.currentTimeMillis()
            val duration = currentTime - fragment.recordStartTime
            fragment.recordButtonDrawable.level = duration.toInt()
            fragment.requireBinding().cameraRecordButton?.postInvalidate()

            // Ends the take once 15000 ms have passed, matching the ring's limit, even while the
            // button is still held.
            if (duration >= 15000) {
                fragment.stopRecording()
            }
        }
    }

    private fun onPictureCaptured(photo: CameraKitImage?) {}

    private fun onCameraSwitchClicked() {
        requireBinding().cameraView.toggleFacing()
        // Each tap turns the icon a further half turn from wherever it is, for example 0 to -180
        // to -360.
        requireBinding().cameraSwitchButton.run { animate().rotation(rotation - 180).start() }
    }

    /**
     * Implemented by the hosting activity to receive the chosen media; if the activity does not
     * implement it, the results are dropped.
     */
    interface MediaPickListener {

        fun onImageSelected(uri: Uri)

        fun onVideoSelected(uri: Uri)
    }

    private fun onGalleryClicked() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        // The wildcard type together with EXTRA_MIME_TYPES makes the picker offer only images and
        // videos.
        getIntent.type = "*/*"
        getIntent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("image/*", "video/*")
        )
        startActivityForResult(getIntent, REQUEST_PICK_MEDIA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PICK_MEDIA) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let { intentData ->
                    val uri = intentData.data ?: intentData.clipData!!.getItemAt(0).uri
                    // Prefers the MIME type from the content resolver and falls back to the URI
                    // text only when no type is available, so a typeless URI containing "video"
                    // counts as video.
                    val isVideo = activity?.contentResolver?.getType(uri)?.startsWith("video/")
                        ?: uri.toString().contains("video")
                    // An exception thrown by the activity's handler is shown to the user as a
                    // toast instead of propagating.
                    try {
                        if (isVideo) {
                            (activity as? MediaPickListener)?.onVideoSelected(uri)
                        } else {
                            (activity as? MediaPickListener)?.onImageSelected(uri)
                        }
                    } catch (ex: Exception) {
                        if (activity != null) {
                            Toast.makeText(
                                activity,
                                R.string.error_selecting_file,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Looks up the newest photo in MediaStore off the UI thread.
     */
    private class LatestImageTask(fragment: StoriesCameraFragment) :
        AsyncTask<Void?, Void?, String?>() {

        private val PROJECTION = arrayOf(MediaStore.Images.ImageColumns.DATA)

        /**
         * Weak so that the pending task does not keep a destroyed fragment alive; onPostExecute
         * skips all work if the fragment is gone.
         */
        private val fragmentRef: WeakReference<StoriesCameraFragment> = WeakReference(fragment)

        override fun doInBackground(vararg params: Void?): String? {
            var result: String? = null
            var cursor: Cursor? = null
            try {
                // Sorting by datetaken descending with LIMIT 1 in the sort clause yields at most
                // one row, holding the newest image's file path.
                cursor = MediaStore.Images.Media.query(
                    TheApp.getAppContext().contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, "", null, "datetaken DESC LIMIT 1"
                )
                if (cursor != null) {
                    val dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(dataColumnIndex)
                    }
                }
            } catch (e: Exception) {
                // Any query failure leaves result null, which hides the gallery button.
                e.printStackTrace()
            } finally {
                // Closes the cursor on both the success and the failure path.
                CursorUtils.close(cursor)
            }
            return result
        }

        override fun onPostExecute(result: String?) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                if (result != null) {
                    // Loads the newest image into the gallery button as its picture.
                    fragment.getImageLoader().load(
                        result, fragment.requireBinding().galleryButton,
                        0
                    )
                } else {
                    fragment.requireBinding().galleryButton.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Saves the captured JPEG to the album and hands its file URI to the activity; a failure at
     * any step returns null, which skips the hand-off.
     */
    private class PhotoSaveTask(fragment: StoriesCameraFragment, photo: CameraKitImage?) :
        AsyncTask<Void?, Void?, File?>() {

        private val fragmentRef: WeakReference<StoriesCameraFragment> = WeakReference(fragment)

        private val photo: CameraKitImage? = photo

        override fun onPreExecute() {}

        override fun doInBackground(vararg params: Void?): File? {
            if (photo == null) return null

            val data = photo.jpeg
            if (data == null) return null

            // Null when external storage is not mounted.
            val mediaFile = createOutputFile(MEDIA_TYPE_PHOTO)
            if (mediaFile == null) {
                Log.d(TAG, "Error creating media file, check storage permissions")
                return null
            }

            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(mediaFile)
                fos.write(data)
                // EXIF failures are only logged, so a file without the orientation tag is still
                // returned.
                try {
                    val exif = ExifInterface(mediaFile.absolutePath)
                    // Sets the orientation tag to normal, which means no rotation.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL)
                    exif.saveAttributes()
                } catch (ex: IOException) {
                    Log.e(TAG, "Exif error")
                }
                // Also registers the image with MediaStore images so that it shows up among the
                // device's pictures.
                MediaStore.Images.Media.insertImage(
                    TheApp.getAppContext().contentResolver,
                    mediaFile.path, mediaFile.name, "VK Story"
                )
                return mediaFile
            } catch (e: FileNotFoundException) {
                Log.d(TAG, "File not found: ${e.message}")
            } catch (e: IOException) {
                Log.d(TAG, "Error accessing file: ${e.message}")
            } finally {
                if (fos != null) fos.close()
            }
            return null
        }

        override fun onPostExecute(mediaFile: File?) {
            val fragment = fragmentRef.get()
            // Dismissed whether or not the save worked.
            fragment?.dismissProgressDialog()
            if (mediaFile != null) {
                val activity = fragmentRef.get()?.activity
                if (activity is MediaPickListener) {
                    activity.onImageSelected(Uri.fromFile(mediaFile))
                }
            }
        }
    }

    companion object {
        private const val TAG = "CameraManager"

        private const val ALBUM_NAME = "VK Stories"

        /**
         * These values only need to differ from each other so that createOutputFile can pick the
         * file kind.
         */
        private const val MEDIA_TYPE_PHOTO = 1

        private const val MEDIA_TYPE_VIDEO = 3

        /**
         * Matched in onActivityResult to pick out the gallery picker's result.
         */
        private const val REQUEST_PICK_MEDIA = 0

        /**
         * Runs once, when the class is first initialized and before any fragment instance exists.
         */
        init {
            // Native library needed by the camera pipeline
            ReLinker.loadLibrary(TheApp.getAppContext(), "yuvOperator")
        }

        fun newInstance(): StoriesCameraFragment {
            val fragment = StoriesCameraFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Returns null if storage is not mounted or the type is neither photo nor video. Names use
         * the current time in milliseconds, as in photo_<millis>.jpg.
         */
        fun createOutputFile(type: Int): File? {
            return if (isStorageMounted()) {
                val mediaStorageDir = getAlbumDir(getAlbumName()) ?: return null
                when (type) {
                    MEDIA_TYPE_PHOTO -> File(
                        mediaStorageDir, "photo_${System.currentTimeMillis()}.jpg"
                    )
                    MEDIA_TYPE_VIDEO -> File(
                        mediaStorageDir, "video_${System.currentTimeMillis()}.mp4"
                    )
                    else -> null
                }
            } else {
                null
            }
        }

        /**
         * Points to a folder of this name under the public Pictures directory; mkdirs creates it
         * if missing, and its result is not checked.
         */
        fun getAlbumDir(albumName: String): File {
            val storageDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName
            )
            storageDir.mkdirs()
            return storageDir
        }

        fun getAlbumName(): String = ALBUM_NAME

        fun isStorageMounted(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}
