/*
 * Shows a VK document in the inherited web screen by swapping the launch intent for a web intent
 * to the document URL before super.onCreate runs. The menu adds share, add-to-my-documents and
 * download actions. Adding sends an asynchronous VkSession request whose outcome comes back
 * through a DetachableCommandResultReceiver attached to this activity; the returned key is kept so
 * only that request's result closes the progress dialog.
 */
package com.welvevik.vkfree.ui

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import api.IntentFactory
import api.VkSession
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.commands.CommandService
import com.welvevik.vkfree.utils.ApiErrorHandler
import com.welvevik.vkfree.utils.DetachableCommandResultReceiver
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.model.VKApiDocument
import app.ui.fragments.BaseFragment
import app.prefs.GeneralPrefs
import app.vk.task.ApiTask
import app.util.DocumentOpener

class DocumentActivity : WebActivity(), DetachableCommandResultReceiver.CommandResultListener {

    private lateinit var requestResultReceiver: DetachableCommandResultReceiver
    /**
     * Key of the add-to-documents request in flight; results for other command ids leave the
     * dialog alone.
     */
    private var pendingRequestKey: String? = null
    private lateinit var document: VKApiDocument

    override fun getResultHandler(): BaseFragment? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The activity needs EXTRA_DOCUMENT; without it the non-null assertion throws before
        // anything else runs.
        document = intent.getParcelableExtra(EXTRA_DOCUMENT)!!
        // The access key is appended with "&": a url "…?hash=x" with key "k" becomes
        // "…?hash=x&access_key=k".
        setIntent(IntentFactory.openWeb(document.title, document.url + "&access_key=" + document.access_key, true, true))
        super.onCreate(savedInstanceState)

        // The receiver is built on the application context and attached to this activity, so
        // command results arrive in the CommandResultListener methods below.
        requestResultReceiver = DetachableCommandResultReceiver(TheApp.getAppContext(), CommandService::class.java, Handler())
        requestResultReceiver.attach(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Orders 97, 98 and 99 keep share, add and download in that sequence after the parent's
        // items.
        menu.add(0, R.id.action_share_with_friend, 97, R.string.action_share_with_friend)

        // The active user id is narrowed to Int to compare with owner_id; the add item appears
        // only for documents owned by someone else.
        val id = GeneralPrefs.getActiveUserId().toInt()
        if (id != document.owner_id) {
            menu.add(0, R.id.action_add_to_documents, 98, R.string.label_add_to_documents)
        }

        menu.add(0, R.id.action_download, 99, R.string.action_download)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.action_add_to_documents -> {
                showProgressDialog()
                // The progress dialog stays up until a result with this key reaches onCommandError
                // or onCommandSuccess.
                pendingRequestKey = VkSession.addDoc(document.owner_id, document.id, document.access_key, requestResultReceiver)
                return true
            }
            R.id.action_download -> {
                DocumentOpener.openDocument(this, document)
                return true
            }
            R.id.action_share_with_friend -> {
                // An IllegalStateException while building or starting the share intent is
                // swallowed, and the item still counts as handled.
                try {
                    startActivity(IntentFactory.openMessagesSelectionWithAttachments(document))
                } catch (e: IllegalStateException) {
                }

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCommandQueued(commandId: String?) {
        ApiErrorHandler.logWarning(commandId)
    }

    override fun onCommandRecoverableError(commandId: String?, exception: ExceptionWithErrorCode?, task: ApiTask<*>?) {
        ApiErrorHandler.showValidation(this, commandId, exception, task);
    }

    override fun onCommandError(commandId: String?, exception: ExceptionWithErrorCode?, task: ApiTask<*>?) {
        // Errors with code 1 skip the generic handler; a null exception still goes to it.
        if (exception == null || exception.errorCode != 1) {
            ApiErrorHandler.handleApiError(this, commandId, exception, task)
        }

        // Only the result of the pending add request closes the dialog, whether it failed or
        // succeeded.
        if (commandId == pendingRequestKey) {
            hideProgressDialog()
        }
    }

    override fun onCommandSuccess(commandId: String?, result: Any?) {
        if (commandId == pendingRequestKey) {
            hideProgressDialog()
        }
    }

    companion object {
        const val EXTRA_DOCUMENT = "arg.EXTRA_DOCUMENT"
    }
}
