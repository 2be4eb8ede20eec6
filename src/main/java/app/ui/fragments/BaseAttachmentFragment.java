package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.DraftAttachment;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKAttachments;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.util.AppLog;
import app.util.ExtraKeys;
import app.util.MediaFiles;

/**
 * Base of the screens that write something with attachments (a post, a topic, a comment) or pick a picture (avatar,
 * chat background): the text field, the picked photos, files, links and VK items, and the community it goes out from.
 */
public abstract class BaseAttachmentFragment extends AttachmentCommentFragment
        implements ItemUpdateListener, ListDialogFragment.Callback {

    /**
     * Request codes pick the branch in onActivityResult. REQUEST_VK_ITEM is never compared there;
     * its result is taken by the extras branch.
     */
    private static final int REQUEST_GALLERY = 3001;
    private static final int REQUEST_CAMERA = 3002;
    private static final int REQUEST_FILE = 3003;
    private static final int REQUEST_VK_ITEM = 3004;

    /**
     * Entries come back as their string id in onItemSelected, so their order doesn't matter.
     */
    private static final int[] attachMenu = new int[]{ R.string.photo_source_gallery, R.string.photo_source_camera,
            R.string.more_attachments_file };

    protected View rootView;
    protected EditText editText;
    protected View attachmentsContainer;
    protected ViewGroup attachmentsLayout;
    /**
     * The ids sent with the text. A row in attachmentsLayout mirrors each entry only when that
     * layout exists.
     */
    protected final ArrayList<DraftAttachment> attachments = new ArrayList<>();

    // the community the text goes out from (its id), 0 for the user
    protected int mode;
    // a picked picture is cut to a square first (avatars)
    protected boolean useCrop;

    // the send button of the screens that write
    protected void onSendRequested() {
    }

    // a sticker picked to go out instead of the text
    protected void onStickerIdSelected(String stickerId) {
    }

    // whether the user may write as the community getTargetOwnerId() names
    protected boolean canPostAsCommunity() {
        // Kept false by default, so the sender switch can never leave 0.
        return false;
    }

    // the owner written to: a community when negative
    protected int getTargetOwnerId() {
        // Default 0; overrides return a negative id for a community.
        return 0;
    }

    protected void openScreen(Intent intent) {
        // A detached fragment has no activity, and startActivity would throw, so the intent is
        // dropped.
        if (intent != null && getActivity() != null) {
            startActivity(intent);
        }
    }

    /** Finds the text field and the attachment row in rootView and wires the send key and the sender switch. */
    protected void setupKeyboard() {
        // rootView must be set and must hold R.id.text; the attachment views may be missing.
        editText = (EditText) rootView.findViewById(R.id.text);
        attachmentsContainer = rootView.findViewById(R.id.attachments);
        attachmentsLayout = (ViewGroup) rootView.findViewById(R.id.attachments_layout);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSendRequested();
                    // Consumes only the send action; other actions get the default handling.
                    return true;
                }
                return false;
            }
        });

        final View sender = rootView.findViewById(R.id.sender);
        if (sender != null) {
            sender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 0 and the positive community id: a target owner of -42 gives
                    // mode 42. It stays 0 when posting as the community isn't allowed.
                    mode = mode == 0 && canPostAsCommunity() ? -getTargetOwnerId() : 0;
                    v.setSelected(mode != 0);
                }
            });
        }
    }

    /** Back pressed: the keyboard goes away; true when that was all the back press had to do. */
    public boolean hideKeyboardIfShown() {
        // Clearing focus means the next back press returns false and goes on as usual.
        if (editText != null && editText.hasFocus()) {
            hideKeyboard(editText);
            editText.clearFocus();
            return true;
        }
        return false;
    }

    protected void showPhotoChooser() {
        DialogFragment d = PhotoSourceDialog.newBasicInstance();
        d.setCancelable(true);
        showDialog(d, "photo_source");
    }

    // screens that take one picture go straight to the gallery
    protected void showPhotoChooserFallback() {
        // 0 is the gallery choice in onItemUpdated.
        onItemUpdated(0);
    }

    protected void showMoreChooser() {
        pickFile();
    }

    protected void showAttachMenu(int dialogId) {
        DialogFragment d = ListDialogFragment.newInstance(dialogId, R.string.label_select, attachMenu);
        d.setCancelable(true);
        showDialog(d, "attach_menu");
    }

    // the photo source picked in PhotoSourceDialog: 0 gallery, 1 camera
    @Override
    public void onItemUpdated(int which) {
        // Any value other than 0 or 1 does nothing.
        if (which == 0) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, null), REQUEST_GALLERY);
        } else if (which == 1) {
            // No output Uri is given, so the result carries only a small bitmap in the "data"
            // extra.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    public void onItemSelected(int rootId, int id, Parcelable data) {
        if (id == R.string.photo_source_gallery) {
            onItemUpdated(0);
        } else if (id == R.string.photo_source_camera) {
            onItemUpdated(1);
        } else if (id == R.string.more_attachments_file || id == R.string.more_attachments_document) {
            pickFile();
        } else if (id == R.string.more_attachments_video) {
            // the user's videos; a picked one comes back as the result attachment
            startActivityForResult(IntentFactory.openVideosAndAlbums(VkSession.getInstance().getCurrentUser().id), REQUEST_VK_ITEM);
        }
    }

    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == 3) {
            // the user drops what is written
            finishActivity();
        } else {
            super.onConfirm(dialogId, data);
        }
    }

    private void pickFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, null), REQUEST_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancel, goes to super whatever the request was.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            handlePickedUri(data.getData());
        } else if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null) {
            // the camera hands back its picture as a bitmap
            File file = new File(MediaFiles.getCachePath(TheApp.getAppContext(), "camera_" + System.currentTimeMillis() + ".jpg"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                handlePickedUri(Uri.fromFile(file));
            } catch (Exception e) {
                // On failure the error is logged and nothing is attached.
                AppLog.errorWithThrowable(32, e);
            }
        } else if (requestCode == REQUEST_FILE && data != null && data.getData() != null) {
            addDocumentAttachment(data.getData());
        } else if (data != null && (data.hasExtra(ExtraKeys.resultAttachmentKey) || data.hasExtra("extra.EXTRA_POLL"))) {
            // an item picked on another screen (a video), or a poll made in the poll editor
            VKAttachments.VKApiAttachment item = data.getParcelableExtra(
                    data.hasExtra(ExtraKeys.resultAttachmentKey) ? ExtraKeys.resultAttachmentKey : "extra.EXTRA_POLL");
            if (item != null) {
                addVkAttachment(item);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A picked picture: copied into the cache (cut to a square with useCrop), then shown with its preview. */
    protected void handlePickedUri(Uri uri) {
        File file = new File(MediaFiles.getCachePath(TheApp.getAppContext(), "picked_" + System.currentTimeMillis() + ".jpg"));
        // When the copy fails, nothing is attached or shown.
        if (!MediaFiles.copyUriToFile(uri, file)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/4 width and height (1/16 of the pixels): 4000×3000 gives a 1000×750
        // preview.
        options.inSampleSize = 4;
        Bitmap preview = BitmapFactory.decodeFile(file.getPath(), options);
        // Crops only when the copy decoded as an image.
        if (useCrop && preview != null) {
            Bitmap full = BitmapFactory.decodeFile(file.getPath());
            int side = Math.min(full.getWidth(), full.getHeight());
            // Takes the centre square: 4000×3000 gives side 3000, x offset 500, y offset 0.
            Bitmap square = Bitmap.createBitmap(full, (full.getWidth() - side) / 2, (full.getHeight() - side) / 2, side, side);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Overwrites the cached copy with the square.
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                AppLog.errorWithThrowable(32, e);
            }
            side = Math.min(preview.getWidth(), preview.getHeight());
            // The preview gets the same centre square, so it matches the file: 1000×750 gives side
            // 750, x offset 125.
            preview = Bitmap.createBitmap(preview, (preview.getWidth() - side) / 2, (preview.getHeight() - side) / 2, side, side);
        }
        onFileUploaded(Uri.fromFile(file).toString());
        showPreview(file.getPath(), preview);
    }

    // the picked file is stored at url
    protected void onFileUploaded(String url) {
    }

    // a picked picture becomes a photo to upload with the text
    public void showPreview(String filePath, Bitmap previewBitmap) {
        // The "@upload_photo#" prefix marks a local photo to upload; findAttachmentByPrefix finds
        // entries by such prefixes.
        addAttachment("@upload_photo#" + filePath, filePath, previewBitmap);
    }

    protected void addDocumentAttachment(Uri file) {
        // A file: Uri becomes a plain path; any other Uri is kept whole as a string.
        String path = "file".equals(file.getScheme()) ? file.getPath() : file.toString();
        addAttachment("@upload_doc#" + path, file.getLastPathSegment(), null);
    }

    protected void addLinkAttachment(String link) {
        addAttachment(link, link, null);
    }

    /** Adds an item VK already has; false when it is of a kind a post cannot carry here. */
    protected boolean addVkAttachment(VKAttachments.VKApiAttachment item) {
        String type = item.getType();
        // Links are taken before the type check, by their url.
        if (item instanceof VKApiLink) {
            addLinkAttachment(((VKApiLink) item).url);
            return true;
        }
        // Any other type adds nothing and returns false.
        if (!"photo".equals(type) && !"video".equals(type) && !"doc".equals(type) && !"audio".equals(type)
                && !"poll".equals(type) && !"market".equals(type)) {
            return false;
        }
        String id = item.toAttachmentString().toString();
        addAttachment(id, id, null);
        return true;
    }

    private void addAttachment(final String id, String label, Bitmap preview) {
        final DraftAttachment attachment = new DraftAttachment(id, label);
        // The entry is kept even without a layout, so its id is still sent.
        attachments.add(attachment);
        if (attachmentsLayout == null) {
            return;
        }
        final View view = getLayoutInflater().inflate(R.layout.item_attach, attachmentsLayout, false);
        view.setTag(label);
        ((TextView) view.findViewById(R.id.text1)).setText(label);
        if (preview != null) {
            ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(preview);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row removes both the entry and its row.
                attachments.remove(attachment);
                attachmentsLayout.removeView(view);
            }
        });
        attachmentsLayout.addView(view);
        if (attachmentsContainer != null) {
            attachmentsContainer.setVisibility(View.VISIBLE);
        }
    }

    protected DraftAttachment findAttachmentByPrefix(String prefix) {
        for (DraftAttachment attachment : attachments) {
            // Returns the first match in the order added, or null when there is none.
            if (attachment.id.startsWith(prefix)) {
                return attachment;
            }
        }
        return null;
    }

    protected List<String> getAttachmentIds() {
        // A new list, so changes made by the caller don't reach attachments.
        ArrayList<String> ids = new ArrayList<>();
        for (DraftAttachment attachment : attachments) {
            ids.add(attachment.id);
        }
        return ids;
    }

    protected void clearAttachments() {
        attachments.clear();
        if (attachmentsLayout != null) {
            attachmentsLayout.removeAllViews();
        }
    }
}
