/*
 * Shows one photo, read from the "extra.PHOTO" intent extra, in a PhotoDetailsFragment under the
 * photo title. Text arriving through onTextInput is passed to MessageText.sendReport with type 2.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiPhoto;

import app.util.MessageText;

import app.ui.fragments.PhotoDetailsFragment;

public class PhotoDetailsActivity extends CommentsBaseActivity {

    private VKApiPhoto photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photo = getIntent().getParcelableExtra("extra.PHOTO");
        addTitleView(true, TheApp.getAppContext().getString(R.string.title_photo));

        // The fragment is created only on first launch; after recreation it is found by its tag
        // and assigned to contentFragment again.
        if (savedInstanceState == null) {
            contentFragment = PhotoDetailsFragment.newInstance(photo);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, contentFragment, "PhotoDetailsFragment");
            ft.commit();
        } else {
            contentFragment = (PhotoDetailsFragment) getSupportFragmentManager().findFragmentByTag("PhotoDetailsFragment");
        }
    }

    @Override
    protected void onTextInput(String text) {
        MessageText.sendReport(this, 2, text);
    }
}
