/*
 * Uploads media from a Uri as a personal or community story and returns the saved-story reply.
 * call first turns the Uri into a local File, copying content Uris into a fresh output file, and
 * may compress it. It then starts the SDK upload with a listener and blocks on key until the
 * listener sets response or error. Those two volatile fields are the state shared with the
 * callbacks, and they are reset before each upload.
 */
package app.vk.task

import android.net.Uri
import app.prefs.GeneralPrefs
import media.UriUtils
import app.util.MediaFiles
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKError
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import com.vk.sdk.api.model.VKApiSaveStoriesResponse
import java.io.File
import org.json.JSONException
import app.ui.fragments.StoriesCameraFragment
import app.util.UploadListener

class UploadStoryTask(
    private val uri: Uri,
    private val groupStory: Boolean,
    private val caption: String?
) : ChainedTask<VKApiSaveStoriesResponse?>() {

    /**
     * Written by listener callbacks and read by the waiting thread. volatile makes each write
     * visible to the wait loop.
     */
    @Transient
    @Volatile
    private var response: VKResponse? = null

    @Transient
    @Volatile
    private var error: VKError? = null
    /**
     * Monitor used to park call until a callback notifies it.
     */
    private val key = Object()

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKApiSaveStoriesResponse? {
        val filePath = UriUtils.getPath(TheApp.getAppContext(), uri)
        var file: File? = null

        // может быть как путь к файлу, так и content uri
        if (filePath != null && !filePath.startsWith("content")) {
            file = File(filePath)
        }

        if (file == null) {
            file = StoriesCameraFragment.createOutputFile(1)
            // A failed copy clears file so that the check below throws.
            if (!MediaFiles.copyUriToFile(uri, file)) {
                file = null
            }
        }

        if (file == null) {
            throw ExceptionWithErrorCode()
        }

        // Compression applies only to personal stories, and only when the image optimisation
        // preference is on. Community stories upload the file unchanged.
        val uploadFile = if (!groupStory && GeneralPrefs.isOptimizeImage()) {
            MediaFiles.compressImage(file)
        } else file

        val request = VKApi.uploadStoryRequest(uploadFile, groupStory, caption)
        // Two attempts in total, and the empty attemptFailed ignores a failed attempt.
        request.attempts = 2
        response = null
        error = null
        request.executeWithListener(object : UploadListener() {
            override fun attemptFailed(request: VKRequest, attemptNumber: Int, totalAttempts: Int) {}
            override fun onComplete(response: VKResponse) {
                // A completed call without a "response" key becomes an error, so the waiter still
                // wakes and call throws.
                if (response.json.has("response")) {
                    this@UploadStoryTask.response = response
                } else {
                    this@UploadStoryTask.error = VKError(response.json)
                }
                synchronized(key) { key.notify() }
            }

            override fun onError(error: VKError) {
                this@UploadStoryTask.error = error
                synchronized(key) { key.notify() }
            }
        })

        synchronized(key) {
            try {
                // The fields are tested under the lock before each wait. This covers a callback
                // that finished before waiting began, and it also covers spurious wakeups.
                while (response == null && error == null) {
                    key.wait()
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        if (response == null) {
            throw ExceptionWithErrorCode(error!!)
        }

        var saveStoriesResponse: VKApiSaveStoriesResponse? = null
        try {
            // If "response" is not a JSON object, the exception is printed and null is returned.
            val jsonObject = response!!.json.getJSONObject("response")
            saveStoriesResponse = VKApiSaveStoriesResponse(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return saveStoriesResponse
    }
}
