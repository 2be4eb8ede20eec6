package app.util;

import android.text.TextUtils;

import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;

public class AttachmentUtils {

    /** The picture of an attachment in the size that fills the screen's width. */
    public static String getImageUrl(VKAttachments.VKDrawableAttachment att) {
        String url = att.getBestPhotoUrl(DimensionUtils.getScreenWidth());
        return url != null ? url : att.getOriginalDrawable();
    }

    /** A still shown before a playable attachment starts: half the screen's width is enough. */
    public static String getPreviewUrl(VKAttachments.VKDrawableAttachment att) {
        String url = att.getBestPhotoUrl(DimensionUtils.getScreenWidth() / 2);
        return url != null ? url : att.getOriginalDrawable();
    }

    /** The file the app plays itself: the best up to 720p, else 1080p; null when VK gives only a player page. */
    public static String getVideoFileUrl(VKApiVideo video) {
        for (String url : new String[]{video.mp4_720, video.mp4_480, video.mp4_360, video.mp4_240, video.mp4_1080}) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }
}
