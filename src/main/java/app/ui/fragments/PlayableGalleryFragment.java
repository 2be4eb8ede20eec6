/*
 * Photo viewer page for a drawable attachment, showing its image with a play button on top.
 * newInstance20 stores the attachment and an auto-start flag in the arguments, and the flag
 * decides whether the original drawable or a preview is loaded. The play button stays hidden while
 * an image loads and appears once loading ends. Tapping it opens the URL of a document attachment.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKAttachments;

import api.IntentFactory;

import app.util.AttachmentUtils;
import app.util.AppLog;
public class PlayableGalleryFragment extends PhotoViewerFragment {

    private View playButton;
    private boolean autoStart;

    public static PlayableGalleryFragment newInstance20(VKAttachments.VKDrawableAttachment attachment, boolean autoStartPlayback) {
        PlayableGalleryFragment f = new PlayableGalleryFragment();

        Bundle args = new Bundle();
        AppLog.recordCrash("FrescoPlayableGalleryFragment newInstance()");
        args.putParcelable("arg.photo", attachment);
        args.putBoolean("arg.auto_start", autoStartPlayback);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.drawable_attachment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playable_photo_gallery;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // The flag is removed after it is read, so a later read of the same bundle gets
        // getBoolean's default of false, and only the first read can start playback automatically.
        this.autoStart = args.getBoolean("arg.auto_start");
        args.remove("arg.auto_start");
    }

    @Override
    protected void loadImage(String url) {
        // Keeps the play button hidden while the image loads; this uses playButton, which is
        // assigned in onViewCreated.
        playButton.setVisibility(View.GONE);

        super.loadImage(url);
    }

    @Override
    protected void onImageLoaded() {
        super.onImageLoaded();
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only document attachments open on tap. The access key is joined with "&", so it
                // forms an extra query parameter only when doc.url already has a query, and a null
                // intent is skipped.
                if (attachment instanceof VKApiDocument) {
                    VKApiDocument doc = (VKApiDocument) attachment;
                    Intent intent = IntentFactory.openUrl(getActivity(), doc.title, doc.url + "&access_key=" + doc.access_key, getTertiaryColor());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected String resolveImageUrl(VKAttachments.VKDrawableAttachment att) {
        // imageUrl is always set to the original drawable. With auto-start that original is loaded
        // directly; otherwise the preview URL is loaded.
        imageUrl = att.getOriginalDrawable();
        if (autoStart) {
            return imageUrl;
        }
        return AttachmentUtils.getPreviewUrl(att);
    }

    @Override
    public void setUserVisibleHint(boolean visble) {
        super.setUserVisibleHint(visble);
        // When the page stops being visible to the user, playback is asked to pause.
        if (!visble) {
            pausePlayback();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playButton = view.findViewById(R.id.play_button);
    }

    private void pausePlayback() {
    }
}
