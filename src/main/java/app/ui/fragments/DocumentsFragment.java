/*
 * Lists documents in pages of 20, either for a conversation or for an owner, and offers actions on
 * each document. The mode comes from the argument that was stored: onActivityCreated reads both
 * ids with a default of 0, and a non-zero peerId selects conversation mode everywhere else.
 * Conversation pages arrive as attachments that carry a cursor, which onCommandSuccess saves in
 * nextFrom for the next request. Owner pages are fetched by offset, taken from the adapter's
 * current count. A long press opens an actions dialog whose choice returns through onConfirm and
 * starts a delete or add request, and that request's key is matched again in onCommandSuccess.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiAttachments;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKDocumentArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import api.VkSession;
import app.dialog.ActionsDialog;
import app.feed.DocumentAdapter;
import app.feed.DocumentListener;
import app.feed.ImageLoadingAdapter;
import app.prefs.GeneralPrefs;
import app.vk.task.ApiTask;
import app.util.DocumentOpener;

public class DocumentsFragment extends BaseListFragment<VKDocumentArray> implements DocumentListener {
    /**
     * Cursor from the last conversation page; when it is empty or null, no further conversation
     * page is requested.
     */
    private String nextFrom;
    /**
     * Request keys returned by VkSession for the add and delete actions, compared in
     * onCommandSuccess to tell their results apart from page results.
     */
    private String pendingDownloadKey;
    private String pendingDeleteKey;

    /**
     * Held weakly so the fragment does not keep the attached activity alive; it stays null when
     * the activity does not implement DocumentListener.
     */
    private WeakReference<DocumentListener> listenerRef;
    private int ownerId;
    /**
     * Zero means owner mode; onActivityCreated overwrites it from the arguments.
     */
    private int peerId = 0;

    /**
     * Only the peer id is stored, so ownerId later reads as 0; newOwnerInstance does the reverse.
     */
    public static BaseFragment newPeerInstance(int peerId) {
        final DocumentsFragment fragment = new DocumentsFragment();

        final Bundle args = new Bundle();
        args.putInt("arg.peer_id", peerId);
        fragment.setArguments(args);

        return fragment;
    }

    public static DocumentsFragment newOwnerInstance(int ownerId) {
        final DocumentsFragment fragment = new DocumentsFragment();

        final Bundle args = new Bundle();
        args.putInt("arg.owner_id", ownerId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String makeRequestTag(boolean isFirstPage) {
        // The returned key identifies the first-page request when its result arrives; both calls
        // ask for 20 items, owner mode from offset 0 and conversation mode with no cursor.
        if (peerId != 0) {
            return VkSession.fetchDocMaterials(peerId, 20, null, commandReceiver);
        } else {
            return VkSession.fetchOwnerDocs(ownerId, 0, 20, commandReceiver);
        }
    }

    @Override
    public String makeSecondRequestTag() {
        if (peerId != 0) {
            // Returns null instead of a key when the last conversation page carried no cursor.
            if (!TextUtils.isEmpty(nextFrom)) {
                return VkSession.fetchDocMaterials(peerId, 20, nextFrom, commandReceiver);
            } else {
                return null;
            }
        } else {
            // The offset is the number of documents already shown, e.g. 40 after two full pages,
            // so this call asks for items 40 to 59.
            return VkSession.fetchOwnerDocs(ownerId, adapter.getItemCount(), 20, commandReceiver);
        }
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ((DocumentAdapter) adapter).setDocuments((ArrayList<VKApiDocument>) items);
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ((DocumentAdapter) adapter).addDocuments((ArrayList<VKApiDocument>) items);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected ArrayList<VKApiDocument> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<?> loadItems(VKDocumentArray result) {
        // A null result stays null; otherwise the documents are copied into a fresh list for the
        // adapter.
        if (result == null) {
            return null;
        }
        final ArrayList<VKApiDocument> itemList = new ArrayList<>();
        itemList.addAll(result);

        return itemList;
    }

    @Override
    protected String getEmptyText() {
        String noItemsText = TheApp.getAppContext().getString(R.string.label_no_documents);
        return noItemsText;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new DocumentAdapter(getActivity(), this);
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    public void onDocumentClick(VKApiDocument document) {
        // The click is dropped silently when no listener was attached or the activity has already
        // been collected.
        DocumentListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onDocumentClick(document);
        }
    }

    @Override
    public void onDocumentLongClick(VKApiDocument document) {
        ArrayList actions = new ArrayList<>();
        // Own documents get a delete entry and others an add entry, always at index 0, which
        // onConfirm checks; download is always index 1.
        if (document.owner_id == Integer.valueOf(GeneralPrefs.getActiveUserId())) {
            actions.add(getString(R.string.label_menu_delete));
        } else {
            actions.add(getString(R.string.label_add_to_documents));
        }
        actions.add(getString(R.string.action_download));

        final Bundle args = new Bundle();
        args.putParcelable("arg.doc", document);

        // Action id 1 and the document in args come back to onConfirm, which reads "arg.doc" and
        // the chosen "position".
        final DialogFragment dialog = ActionsDialog.Companion.newInstance(1,
                TheApp.getAppContext().getString(R.string.title_actions), args, new ArrayList<>(actions), false);
        dialog.setCancelable(true);
        showDialog(dialog, "TAG_DOC_ACTIONS");
    }

    @Override
    public void onCommandError(String requestKey, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(requestKey, errorCode, task);

        // Any failed request, page or action, closes the progress dialog after the base class has
        // handled the error.
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String requestKey, Object result) {
        if (TextUtils.equals(requestKey, pendingDownloadKey)) {
            dismissProgressDialog();
        } else if (TextUtils.equals(requestKey, pendingDeleteKey)) {
            dismissProgressDialog();
            // The delete call's result is treated as the id of the removed document.
            if (result != null) {
                ((DocumentAdapter) adapter).removeDocumentById((Integer) result);
            }
        } else {
            // Only page results are converted: an attachments object hands over its cursor and is
            // replaced by its document array before the base class processes it, so owner-mode
            // results pass through unchanged.
            if (StringUtils.isSameText(pendingRequestTag, requestKey) || StringUtils.isSameText(secondRequestTag, requestKey)) {
                if (result instanceof VKApiAttachments) {
                    VKApiAttachments attachments = (VKApiAttachments) result;
                    nextFrom = attachments.next_from;
                    result = attachments.getAsDocArray();
                }
            }

            super.onCommandSuccess(requestKey, result);
        }
    }

    @Override
    public void onConfirm(int action, Object args) {
        switch (action) {
            case 1:
                Bundle argsBundle = (Bundle) args;
                int index = argsBundle.getInt("position");
                VKApiDocument document = argsBundle.getParcelable("arg.doc");
                if (document != null) {
                    switch (index) {
                        case 0:
                            showLoading();
                            // Ownership is checked the same way as when the menu was built, so
                            // index 0 runs the action whose label was shown.
                            if (document.owner_id == Integer.valueOf(GeneralPrefs.getActiveUserId())) {
                                pendingDeleteKey = VkSession.deleteDoc(document.owner_id, document.id, commandReceiver);
                            } else {
                                pendingDownloadKey = VkSession.addDoc(document.owner_id, document.id, document.access_key, commandReceiver);
                            }
                            break;
                        case 1:
                            // Index 1 hands the document to DocumentOpener with the application
                            // context.
                            DocumentOpener.open(TheApp.getAppContext(), document);
                            break;
                    }
                }
                break;

            default:
                super.onConfirm(action, args);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        ownerId = args.getInt("arg.owner_id");
        peerId = args.getInt("arg.peer_id");
        // The padding choice depends only on whether the fragment is in conversation mode.
        applyListPadding(peerId != 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities that do not implement DocumentListener leave listenerRef null, so clicks go
        // nowhere.
        if (activity instanceof DocumentListener) {
            listenerRef = new WeakReference<>((DocumentListener) activity);
        }
    }
}
