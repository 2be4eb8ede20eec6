/*
 * Shows a camera fragment that reports a picked or recorded photo or video through
 * MediaPickListener, then uploads it as a story. A photo URI in the intent skips picking and
 * uploads right away. The upload's tag is kept so the progress dialog closes when that upload
 * ends. The screen closes on success and stays open after an error.
 */
package com.welvevik.vkfree.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import api.VkSession;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.StoriesCameraFragment;
import app.vk.task.ApiTask;

/** Records a story with the camera or picks one from the gallery, and posts it. */
public class StoryRecorderActivity extends BaseActivity implements StoriesCameraFragment.MediaPickListener {

    private StoriesCameraFragment fragment;
    private String uploadTag;

    @Override
    protected BaseFragment getResultHandler() {
        // Results of dialogs go to the camera fragment.
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.app_name));
        fragment = showFragment(savedInstanceState, StoriesCameraFragment.Companion.newInstance(), "StoriesCameraFragment");
        Uri photo = getIntent().getParcelableExtra("ARG_PHOTO_URI");
        // Only on a fresh start: after recreation the extra is still in the intent, and checking
        // the saved state keeps the photo from being uploaded twice.
        if (savedInstanceState == null && photo != null) {
            onImageSelected(photo);
        }
    }

    @Override
    public void onImageSelected(Uri uri) {
        post(uri, false);
    }

    @Override
    public void onVideoSelected(Uri uri) {
        post(uri, true);
    }

    private void post(Uri uri, boolean isVideo) {
        showProgressDialog();
        // A new post replaces the tag, so only the latest upload's outcome closes the dialog.
        uploadTag = VkSession.uploadStory(uri, isVideo, null, commandReceiver);
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        super.onCommandSuccess(tag, result);
        if (TextUtils.equals(tag, uploadTag)) {
            hideProgressDialog();
            finish();
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        super.onCommandError(tag, e, task);
        if (TextUtils.equals(tag, uploadTag)) {
            // The dialog is hidden but the screen stays open, so the camera fragment is still
            // shown.
            hideProgressDialog();
        }
    }
}
