package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import java.util.ArrayList;
import java.util.Arrays;

import com.welvevik.vkfree.utils.StringUtils;

import api.IntentFactory;
import api.VkSession;
import app.dialog.ListDialog2;

/** What the screens do with a post's or a message's attachments: open them, like the post, report it. */
public class AttachmentUtils2 {

    /** Opens a picture among the other pictures of the post in the gallery, a video in its page. */
    public static void openAttachment(Fragment fragment, VKApiPost post, VKAttachments.VKDrawableAttachment attachment) {
        openAmong(fragment, post.attachments, attachment);
    }

    public static void openMessagePhoto(Fragment fragment, VKApiMessage message, VKAttachments.VKDrawableAttachment photo) {
        openAmong(fragment, message.attachments, photo);
    }

    private static void openAmong(Fragment fragment, VKAttachments attachments, VKAttachments.VKDrawableAttachment attachment) {
        if (attachment instanceof VKApiVideo) {
            fragment.startActivity(IntentFactory.openVideoDetails((VKApiVideo) attachment));
            return;
        }
        VKList<VKApiPhoto> photos = new VKList<>();
        if (attachments != null) {
            for (VKAttachments.VKApiAttachment a : attachments) {
                if (a instanceof VKApiPhoto) {
                    photos.add((VKApiPhoto) a);
                }
            }
        }
        int position = Math.max(0, photos.indexOf(attachment));
        fragment.startActivity(IntentFactory.openPhotoGallery(photos, null, null, position));
    }

    /** Likes the post, or takes the like back when the user has liked it. */
    public static String toggleLike(VKApiPost post, ResultReceiver receiver) {
        if (post.user_likes) {
            return VkSession.deleteLike("post", post.getSourceId(), post.getPostId(), receiver);
        }
        return VkSession.addLike("post", post.getSourceId(), post.getPostId(), null, receiver);
    }

    public static String publishPost(VKApiPost post, ResultReceiver receiver) {
        return toggleLike(post, receiver);
    }

    public static String makeDeleteRequestTag(VKApiPost post, ResultReceiver receiver) {
        return toggleLike(post, receiver);
    }

    /* Confirm dialog 1101 leads to the two below; no screen of the app shows that dialog, so what it carries is not known:
       each gives its request tag from the confirmed value and starts nothing. */
    public static String makeActionTag(Object id, Fragment fragment) {
        return StringUtils.describeObject(fragment) + '_' + id;
    }

    public static String startPhotoUpload(Object data, Fragment fragment) {
        return StringUtils.describeObject(fragment) + '_' + data;
    }

    /** The reasons to report the post (an ad has its own): the host gets "<owner>_<post>_<reason>" or "<ad>_<reason>". */
    public static DialogFragment createReportDialog(VKApiPost post, int dialogId) {
        String extra = post.isAd() ? post.adInfo.getAdData() : post.getSourceId() + "_" + post.getPostId();
        String[] reasons = TheApp.getAppContext().getResources().getStringArray(
                post.isAd() ? R.array.ad_report_types : R.array.post_report_types);
        DialogFragment d = ListDialog2.createWithoutImages(dialogId, TheApp.getAppContext().getString(R.string.label_report),
                extra, new ArrayList<>(Arrays.asList(reasons)), true);
        d.setCancelable(true);
        return d;
    }

    /** Asks whether to download the document. */
    public static DialogFragment createDocumentDialog(VKApiDocument document) {
        DocumentDialog d = new DocumentDialog();
        Bundle args = new Bundle();
        args.putParcelable("arg.doc", document);
        d.setArguments(args);
        return d;
    }

    public static class DocumentDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final VKApiDocument document = getArguments().getParcelable("arg.doc");
            return new AlertDialog.Builder(getActivity())
                    .setTitle(document.title)
                    .setMessage(MediaUtils.formatFileSize(document.size))
                    .setPositiveButton(R.string.label_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DocumentOpener.open(TheApp.getAppContext(), document);
                        }
                    })
                    .setNegativeButton(R.string.label_no, null)
                    .create();
        }
    }
}
