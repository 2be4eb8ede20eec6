/*
 * Composes a wall post of text and attachments and publishes it either to a target owner's wall or
 * to the user's own wall. On first creation, onActivityCreated fills the editor from the factory
 * arguments and wires the scheduling timer and the location prompt; onCreateView wires the
 * attachment and send buttons. Sending goes through onSendRequested, which may first show an
 * invisible-mode warning; sendPost then shows a non-cancelable progress dialog, and
 * buildPublishRequest issues the request whose tag is kept in pendingPublishTag. The command
 * callbacks match that tag to finish the host activity with the new post id, or to report errors
 * and dismiss the progress dialog.
 */
package app.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.ui.EditPollActivity;
import com.welvevik.vkfree.ui.NewPostActivity;
import com.welvevik.vkfree.utils.DraftAttachment;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiCommunityFull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.IntentFactory;
import api.VkSession;
import app.dialog.DateTimePickerDialog;
import app.dialog.MessageDialog;
import app.dialog.TextInputDialog;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
import app.vk.task.ApiTask;

/**
 * Subclasses can narrow the behaviour by overriding allowAttachments, allowPollAttachment and
 * canManagePosts, and by calling setCancelWarningTitle and setMaxAttachments.
 */
public class NewPostFragment extends BaseAttachmentFragment {

    /**
     * Request code that comes back to onRequestPermissionsResult for the location permission.
     */
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 301;
    /**
     * Dialog id of the location question; onConfirm turns a confirmation of this id into the
     * permission request.
     */
    private static final int DIALOG_QUESTION_ACCESS = 30001;

    /**
     * Item sets for the extra-attachments chooser. showMoreChooser uses the full set when posts
     * can be managed and no poll is attached, the no-poll set once a poll is attached or polls are
     * disallowed, and the minimal set when the user cannot manage posts.
     */
    protected static final int[] attachmentMenuFull = new int[]{ R.string.more_attachments_file, R.string.more_attachments_document, R.string.more_attachments_poll, R.string.more_attachments_link, R.string.more_attachments_video };
    protected static final int[] attachmentMenuNoPoll = new int[]{ R.string.more_attachments_file, R.string.more_attachments_document, R.string.more_attachments_link, R.string.more_attachments_video };
    protected static final int[] attachmentMenuMinimal = new int[]{ R.string.more_attachments_file, R.string.more_attachments_document, R.string.more_attachments_video };

    /**
     * Zero means the post goes to the user's own wall; any other value selects createWallPost in
     * buildPublishRequest.
     */
    private int targetOwnerId;

    /**
     * Null when not posting to a community; canManagePosts is then true and canPostAsCommunity is
     * false.
     */
    protected VKApiCommunityFull community;

    /**
     * String resource used as the message of the discard confirmation in hideKeyboardIfShown.
     */
    private int cancelWarningTitle = R.string.label_cancel_warning;

    /**
     * The photo and more buttons refuse to open a chooser once the attachment count equals this
     * value.
     */
    private int maxAttachments = 10;

    /**
     * Scheduled publish time in milliseconds, with 0 meaning publish now. It is divided by 1000
     * when the request is built, so 3600000 is sent as 3600.
     */
    protected long publishTimestamp = 0L;
    private TextView publishTimerView;
    private View timerButton;

    /**
     * Tag of the in-flight publish request; callbacks compare against it, and cancelPendingPost
     * cancels it.
     */
    private String pendingPublishTag;

    private LocationManager locationManager;
    /**
     * Last known GPS fix. It stays at -1.0 until fetchLastLocation finds a location, and it is
     * sent only when the host activity asks to attach the location.
     */
    private double latitude = -1.0;
    private double longitude = -1.0;

    /**
     * A zero owner id is left out of the bundle, so onActivityCreated reads the default 0 and
     * posts to the user's own wall. The other values are stored even when null and are applied
     * only on first creation.
     */
    public static NewPostFragment newInstance(int targetOwnerId, String text, ArrayList<Uri> items, VKApiCommunityFull community, String link, Uri file) {
        NewPostFragment fragment = new NewPostFragment();
        Bundle args = new Bundle();
        if (targetOwnerId != 0) {
            args.putInt("arg.target_owner_id", targetOwnerId);
        }
        args.putString("arg.text", text);
        AppLog.recordCrash("NewPostFragment newInstance()");
        args.putParcelableArrayList("arg.photos", items);
        args.putParcelable("arg.community", community);
        args.putString("arg.link", link);
        args.putParcelable("arg.file", file);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zero hides the timer label. Any other value shows the date and the time, each formatted
     * separately by DateUtils with the context's settings. This relies on onCreateView having set
     * rootView and publishTimerView.
     */
    public void setPublishTimestamp(Long timestamp) {
        publishTimestamp = timestamp;
        if (publishTimestamp == 0) {
            publishTimerView.setVisibility(View.GONE);
        } else {
            Context context = rootView.getContext();
            String date = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE);
            String time = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME);
            publishTimerView.setText(context.getString(R.string.label_publish_date, date, time));
            publishTimerView.setVisibility(View.VISIBLE);
        }
    }

    protected void setCancelWarningTitle(int cancelWarningTitle) {
        this.cancelWarningTitle = cancelWarningTitle;
    }

    protected void setMaxAttachments(int maxAttachments) {
        this.maxAttachments = maxAttachments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_post, container, false);

        setupKeyboard();

        // When attachments are disallowed, the attachment list and the photo, more and timer
        // buttons are all hidden.
        if (allowAttachments()) {
            rootView.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the count reaches the limit, a toast is shown and the chooser does not
                    // open.
                    if (attachments.size() == maxAttachments) {
                        Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.error_max_attachments), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    showPhotoChooser();
                }
            });

            rootView.findViewById(R.id.btn_doc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attachments.size() == maxAttachments) {
                        Toast.makeText(getActivity(), TheApp.getAppContext().getString(R.string.error_max_attachments), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    showMoreChooser();
                }
            });

            timerButton = rootView.findViewById(R.id.btn_timer);

        } else {
            attachmentsContainer.setVisibility(View.GONE);

            rootView.findViewById(R.id.btn_photo).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_doc).setVisibility(View.GONE);

            rootView.findViewById(R.id.btn_timer).setVisibility(View.GONE);
        }

        // The send button is wired whether or not attachments are allowed.
        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendRequested();
            }
        });

        publishTimerView = (TextView) rootView.findViewById(R.id.publish_timer);

        return rootView;
    }

    /**
     * True when there is no community, or when the user administers it. It gates the scheduling
     * timer and the poll and link items of the chooser.
     */
    protected boolean canManagePosts() {
        return community == null || community.is_admin;
    }

    @Override
    protected boolean canPostAsCommunity() {
        return community != null;
    }

    protected boolean allowAttachments() {
        return true;
    }

    protected boolean allowPollAttachment() {
        return true;
    }

    @Override
    protected void onStickerIdSelected(String stickerId) {
    }

    @Override
    protected int getTargetOwnerId() {
        return targetOwnerId;
    }

    /**
     * Does nothing when the text is empty and there are no attachments. In invisible mode the
     * warning appears only if the preference asks for it and this is not an EditableFragment; the
     * early return keeps sendPost from running twice.
     */
    @Override
    protected void onSendRequested() {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text) || attachments.size() > 0) {
            // in invisible mode the user may be warned before sending
            if (GeneralPrefs.isInvisible()) {
                if (GeneralPrefs.isShowInvisibleWarning() && (!(this instanceof EditableFragment))) {
                    showInvisibleModeWarning(null);
                } else {
                    sendPost();
                }
                return;
            }

            sendPost();
        }
    }

    /**
     * Sends without checking for an empty draft, so callers must have done that. The progress
     * dialog cannot be cancelled and stays until a command callback dismisses it.
     */
    private void sendPost() {
        String text = editText.getText().toString();

        hideKeyboard(editText);

        DialogFragment progress = MessageDialog.newInstance(1001,
                attachments.size() > 0 ? 2 : 1, null, TheApp.getAppContext().getString(R.string.label_sending));
        progress.setCancelable(false);
        showDialog(progress, "progress_dialog");

        // The new tag replaces any earlier one, so only the latest publish request is matched in
        // the callbacks.
        pendingPublishTag = buildPublishRequest(text, getAttachmentIds());
    }

    /**
     * An empty grant array counts as denial. Only a toast is shown, and the coordinates stay at
     * -1.0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                } else {
                    Toast.makeText(getActivity(), R.string.error_permissions, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Reads only the cached GPS fix and asks for no updates, so a null fix leaves the previous
     * coordinates. A SecurityException is printed and swallowed.
     */
    private void fetchLastLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showMoreChooser() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment d;
        // A poll item is offered only when findAttachmentByPrefix finds no attachment starting
        // with poll and subclasses allow polls.
        if (canManagePosts()) {
            d = ListDialogFragment.newInstance(R.id.dialog_more_attachments, R.string.label_select,
                    findAttachmentByPrefix("poll") != null || !allowPollAttachment() ? attachmentMenuNoPoll : attachmentMenuFull);
        } else {
            d = ListDialogFragment.newInstance(R.id.dialog_more_attachments, R.string.label_select, attachmentMenuMinimal);
        }
        d.show(ft, "more_chooser");
    }

    /**
     * Prefills the dialog with the source of the first attachment starting with http, so an
     * existing link can be edited. Dialog id 1 is the id that onConfirm routes to
     * removeLinkAttachment.
     */
    protected void showAddLinkDialog() {
        String link = null;
        for (DraftAttachment attachment : attachments) {
            if (attachment.source.startsWith("http")) {
                link = attachment.source;
                break;
            }
        }
        DialogFragment d = TextInputDialog.create(1,
                TheApp.getAppContext().getString(R.string.title_add_link),
                null, TheApp.getAppContext().getString(R.string.hint_add_link),
                link, true);
        d.setCancelable(true);
        showDialog(d, "edit_dialog");
    }

    @Override
    public void onItemSelected(int rootId, int id, Parcelable data) {
        if (rootId == R.id.dialog_more_attachments) {
            switch (id) {
                case R.string.more_attachments_link: {
                    showAddLinkDialog();
                    return;
                }

                case R.string.more_attachments_poll: {
                    // Any exception from starting the poll editor is printed, and the selection
                    // still counts as handled.
                    try {
                        Intent intent = new Intent(getActivity(), EditPollActivity.class);
                        intent.putExtra("EXTRA_OWNER_ID", targetOwnerId);
                        startActivityForResult(intent, 328);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }

        super.onItemSelected(rootId, id, data);
    }

    @Override
    public void onCancel2(int rootId, Object userData) {
        super.onCancel2(rootId, userData);
    }

    /**
     * For id 1 the confirmed data is cast to String and replaces the current link attachment.
     */
    @Override
    public void onConfirm(int rootId, Object userData) {
        if (rootId == DIALOG_QUESTION_ACCESS) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_REQUEST_CODE);
        } else if (rootId == 1) {
            removeLinkAttachment((String) userData);
        } else {
            super.onConfirm(rootId, userData);
        }
    }

    /**
     * The local latitude and longitude shadow the fields and stay at -1.0 unless the activity asks
     * to attach the location. The activity is cast to NewPostActivity; with no activity, all three
     * flags stay false.
     */
    protected String buildPublishRequest(String text, List<String> ids) {
        boolean asGroup = false;
        boolean signed = false;
        boolean attachLocation = false;

        double latitude = -1.0;
        double longitude = -1.0;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            signed = ((NewPostActivity) activity).isSigned();
            asGroup = ((NewPostActivity) activity).isPostAsGroup();
            attachLocation = ((NewPostActivity) activity).isAttachLocation();
        }

        if (attachLocation) {
            latitude = this.latitude;
            longitude = this.longitude;
        }

        String requestId;
        // A nonzero target posts to that wall with the as-group flag, the inherited mode and the
        // community's can_upload_doc flag. Otherwise the own-wall call uses the signed flag
        // instead.
        if (targetOwnerId != 0) {
            requestId = VkSession.createWallPost(targetOwnerId, text, ids, asGroup,
                    mode, publishTimestamp / 1000, community != null && community.can_upload_doc,
                    latitude, longitude, commandReceiver);
        } else {
            requestId = VkSession.createOwnWallPost(text, ids, signed, publishTimestamp / 1000,
                    latitude, longitude, commandReceiver);
        }
        return requestId;
    }

    /**
     * Owner and community are read on every creation. Text, photos, link and file are applied only
     * when there is no saved state, so a restored draft is not filled a second time.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            targetOwnerId = getArguments().getInt("arg.target_owner_id", 0);
            community = getArguments().getParcelable("arg.community");

            if (savedInstanceState == null) {
                String text = getArguments().getString("arg.text");
                String link = getArguments().getString("arg.link");
                Uri file = getArguments().getParcelable("arg.file");

                ArrayList<Uri> items = getArguments().getParcelableArrayList("arg.photos");

                if (!TextUtils.isEmpty(text)) {
                    editText.setText(text);
                    editText.setSelection(editText.length());
                }

                if (items != null) {
                    for (Uri item : items) {
                        handlePickedUri(item);
                    }
                }

                if (link != null) {
                    addLinkAttachment(link);
                }

                if (file != null) {
                    addDocumentAttachment(file);
                }
            }
        }

        // Without a schedule, the picker starts one hour after server time: for server time 1000,
        // it starts at 1000 + 3600000 = 3601000. With a schedule, it starts at the chosen time.
        if (canManagePosts()) {
            timerButton.setVisibility(View.VISIBLE);
            timerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = GeneralPrefs.getCurrentServerTime();
                    long timestamp = publishTimestamp == 0 ? currentTime + TimeUnit.HOURS.toMillis(1) : publishTimestamp;
                    DialogFragment dialog = DateTimePickerDialog.newInstance(4, timestamp, currentTime);
                    dialog.setCancelable(true);
                    showDialog(dialog, "timer_dialog");

                }
            });
        } else {
            timerButton.setVisibility(View.GONE);
        }

        // A missing key gives 0, which hides the timer label.
        if (savedInstanceState != null) {
            setPublishTimestamp(savedInstanceState.getLong("extra.timer", 0L));
        }

        hideKeyboard(editText);
        toggleKeyboard();

        // Without permission, the user is asked on every creation whether to attach the location;
        // with permission, the last fix is read at once.
        Activity activity = getActivity();
        if (activity != null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
                DialogFragment messageDialog = MessageDialog.newInstanceFull(
                        DIALOG_QUESTION_ACCESS,
                        0,
                        TheApp.getAppContext().getString(R.string.label_info),
                        TheApp.getAppContext().getString(R.string.label_attach_location),
                        TheApp.getAppContext().getString(R.string.label_yes),
                        false,
                        null,
                        0,
                        TheApp.getAppContext().getString(R.string.label_no)
                );
                messageDialog.setCancelable(true);
                showDialog(messageDialog, "dialog_attach_loc");
            } else {
                fetchLastLocation();
            }
        }
    }

    /**
     * Returns true when the back action is consumed: either the base class hid the keyboard, or a
     * non-empty draft opened the discard confirmation. An empty draft returns false.
     */
    @Override
    public boolean hideKeyboardIfShown() {
        if (super.hideKeyboardIfShown()) {
            return true;
        }

        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text) || attachments.size() > 0) {
            DialogFragment md = MessageDialog.newInstanceFull(3, 0,
                    TheApp.getAppContext().getString(R.string.label_warning),
                    TheApp.getAppContext().getString(cancelWarningTitle),
                    TheApp.getAppContext().getString(R.string.label_yes), true, null, 0,
                    TheApp.getAppContext().getString(R.string.label_no));
            md.setCancelable(true);
            showDialog(md, "cancel_dialog");
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The timer is saved only when set; on restore, onActivityCreated treats the missing key
        // as 0.
        if (publishTimestamp != 0) {
            outState.putLong("extra.timer", publishTimestamp);
        }
    }

    /**
     * A failure of the publish request with subcode 100 whose message mentions publish_date opens
     * a dedicated error screen instead of the base handling. The progress dialog is dismissed in
     * both branches.
     */
    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        if (tag.equals(pendingPublishTag)
                && e.getErrorSubcode() == 100
                && e.getErrorMessage() != null
                && e.getErrorMessage().contains("publish_date")) {
            Context context = getActivity();
            if (context != null) {
                context.startActivity(IntentFactory.openErrorMessage(context.getString(R.string.title_error),
                        context.getString(R.string.label_vk_error_100_publish_date)));
            }
        } else {
            super.onCommandError(tag, e, task);
        }

        dismissProgressDialog();
    }

    @Override
    public void onCommandRecoverableError(String requestId, ExceptionWithErrorCode e, ApiTask<?> task) {
        super.onCommandRecoverableError(requestId, e, task);
        dismissProgressDialog();
    }

    /**
     * Cancels the in-flight publish command, if any, and clears the tag, so later callbacks for it
     * no longer match.
     */
    public void cancelPendingPost() {
        if (pendingPublishTag != null) {
            CommandService.cancel(pendingPublishTag);
        }

        pendingPublishTag = null;
    }

    /**
     * Removes the first attachment view whose tag starts with http, together with the draft
     * attachment matching that tag, then adds the new link. With no existing link, it only adds.
     */
    public void removeLinkAttachment(String link) {
        int count = attachmentsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = attachmentsLayout.getChildAt(i);
            String tag = (String) child.getTag();
            if (tag.startsWith("http")) {
                attachments.remove(findAttachmentByPrefix(tag));
                attachmentsLayout.removeViewAt(i);
                break;
            }
        }

        addLinkAttachment(link);
    }

    /**
     * Results with other tags are ignored. The result is the new post's id, handed back under the
     * extra id with RESULT_OK before the activity finishes.
     */
    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (TextUtils.equals(pendingPublishTag, tag)) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("id", (Integer) result);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

                dismissProgressDialog();
            }
        }
    }

    /**
     * Public entry point that skips the empty-draft and invisible-mode checks of onSendRequested.
     */
    public void publish() {
        sendPost();
    }
}
