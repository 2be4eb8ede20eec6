/*
 * Shows one photo or image document full screen and offers download and sharing from the options
 * menu. onCreateView inflates the subclass's layout, and onActivityCreated reads the attachment
 * from the arguments and starts loading its display URL into the image view. The loader callbacks
 * then hide the inline loading view. The original link kept by resolveImageUrl is the one
 * downloaded through DownloadManager, or fetched into a file on a background task and handed to a
 * share chooser.
 */
package app.ui.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.PhotoGalleryActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKAttachments;

import api.IntentFactory;
import app.image.ImageLoadCallback;
import app.image.ImageLoader;
import app.network.request.FileDownloadRequest;
import app.util.AttachmentUtils;
import app.util.AppLog;
import app.vk.task.ApiTask;

import java.io.File;

public abstract class PhotoViewerFragment extends BaseFragment {

    /**
     * Set from the "arg.photo" argument in readArguments and null until onActivityCreated runs.
     */
    protected VKAttachments.VKDrawableAttachment attachment;

    /**
     * Original link of the attachment, filled in by resolveImageUrl. Download and share use it
     * rather than the display URL.
     */
    protected String imageUrl;

    protected ImageView photoView;

    private View rootView;
    private View loadingView;

    /**
     * True between onResume and onPause. It also starts true, before the first resume.
     */
    boolean resumed = true;

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before resolveImageUrl, which dereferences the attachment read here.
        readArguments(getArguments());

        setHasOptionsMenu(true);

        // This local variable shadows the imageUrl field; the field itself is set inside
        // resolveImageUrl.
        String imageUrl = resolveImageUrl(attachment);
        loadImage(imageUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        loadingView = rootView.findViewById(R.id.loading);
        photoView = rootView.findViewById(R.id.touch_image);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // A tap toggles the gallery controls only when the host is PhotoGalleryActivity;
                // elsewhere it does nothing.
                if (activity != null && activity instanceof PhotoGalleryActivity) {
                    ((PhotoGalleryActivity) activity).toggleControls();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected void readArguments(Bundle args) {
        attachment = (VKAttachments.VKDrawableAttachment) args.getParcelable("arg.photo");
    }

    protected void loadImage(String url) {
        setLoadingVisible(true);

        ImageLoadCallback cb = new ImageLoadCallback() {
            @Override
            public void onLoaded(Object data, Drawable drawable) {
                onImageLoaded();
            }

            @Override
            public void onFailed(Object data, Exception e) {
                onImageLoadFailed();
            }
        };

        ImageLoader imageLoader = getImageLoader();
        // Both outcomes end by hiding the loading view. Subclasses can override onImageLoaded or
        // onImageLoadFailed to do more.
        imageLoader.displayImage(url, photoView, 0, cb, ImageView.ScaleType.FIT_CENTER);
    }

    protected void onImageLoadFailed() {
        setLoadingVisible(false);
    }

    protected void onImageLoaded() {
        setLoadingVisible(false);
    }

    // Remembers the original link for download and share; documents are shown by that link too
    protected String resolveImageUrl(VKAttachments.VKDrawableAttachment photo) {
        // Stored for every attachment type, so download and share work whichever URL is displayed.
        imageUrl = photo.getOriginalDrawable();
        if (photo instanceof VKApiDocument) {
            return photo.getOriginalDrawable();
        }
        return AttachmentUtils.getImageUrl(photo);
    }

    protected void showToast(int resId) {
        Activity act = getActivity();
        if (act != null) {
            Toast.makeText(act, getString(resId), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setLoadingVisible(boolean visible) {
        View loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                downloadImage(imageUrl);
                return true;

            case R.id.action_share:
                // Sharing downloads the file, so it runs as an AsyncTask off the main thread.
                new ShareImageTask().execute(imageUrl);
                return true;

            case R.id.action_share_with_friend: {
                // An IllegalStateException from building or starting the intent is swallowed, and
                // the item still counts as handled.
                try {
                    Intent intent = IntentFactory.openMessagesSelectionWithAttachments(attachment);
                    startActivity(intent);
                } catch (IllegalStateException ignored) {
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onCommandError(String cmd, ExceptionWithErrorCode ex, ApiTask<?> task) {
        // The base error handling does not close the progress dialog, so it is dismissed here
        // first.
        dismissProgressDialog();

        super.onCommandError(cmd, ex, task);
    }

    private void downloadImage(String link) {
        DownloadManager dm =
                (DownloadManager) TheApp.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        // Every download uses the same title and file name in the app's external Downloads folder,
        // with a notification that stays visible after completion.
        request.setTitle("photo.jpg");
        request.setDescription("");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(TheApp.getAppContext(), Environment.DIRECTORY_DOWNLOADS, "photo.jpg");
        dm.enqueue(request);
    }

    private class ShareImageTask extends AsyncTask<String, Void, Uri> {

        @Override
        protected Uri doInBackground(String... params) {
            Uri uri = null;
            try {
                // The file name carries the current time in milliseconds, so repeated shares do
                // not reuse one file. Any failure is logged and leaves the URI null.
                uri = PhotoViewerFragment.getShareUri(params[0], "share" + System.currentTimeMillis() + ".jpg");
            } catch (Throwable ex) {
                AppLog.errorWithThrowable(32, ex);
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // Closes the dialog opened in onPreExecute before the chooser starts or the error
            // toast shows.
            dismissProgressDialog();

            boolean res = false;
            if (uri != null) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND, uri);
                    sendIntent.setType("image/jpeg");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The receiving app reads the file through the content URI, so it needs the
                    // read grant.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent openInChooser = Intent.createChooser(sendIntent, getText(R.string.action_share));
                    startActivityForResult(openInChooser, 307);
                    res = true;
                } catch (Throwable ex) {
                    AppLog.errorWithThrowable(32, ex);
                }
            }

            if (!res) {
                showToast(R.string.error_image_share);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }
    }

    /**
     * Blocks while it downloads the link into the app's external Pictures folder, then returns a
     * FileProvider URI. This needs a provider declared with the package name plus ".provider" as
     * its authority. Call it off the main thread, as ShareImageTask does.
     */
    public static Uri getShareUri(String link, String filename) throws ExceptionWithErrorCode {
        File outputfile = new File(TheApp.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
        outputfile = new FileDownloadRequest(link, "image/jpeg", outputfile, true).call();
        return FileProvider.getUriForFile(TheApp.getAppContext(), TheApp.getAppContext().getPackageName() + ".provider", outputfile);
    }
}
