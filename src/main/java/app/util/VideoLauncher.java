/*
 * Starts playback of a VK video through an intent built by IntentFactory, and shows a short toast
 * naming the video's player when the activity cannot be started. Every path returns null.
 */
package app.util;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiVideo;

import api.IntentFactory;

public class VideoLauncher {

    public static BackgroundTask playVideo(FragmentActivity activity, VKApiVideo video) {
        Intent intent = IntentFactory.openVideo(video);
        // Nothing happens when no intent can be built or there is no activity.
        if (intent == null || activity == null) {
            return null;
        }

        try {
            activity.startActivity(intent);
        } catch (Exception x) {
            String player = video != null ? video.player : null;
            if (player != null) {
                Toast.makeText(activity, TheApp.getAppContext().getString(R.string.error_cannot_play_video, player), Toast.LENGTH_SHORT).show();
            }
        }

        return null;
    }
}
