/*
 * Loads video objects for a list of ids through the API and, for videos returned without direct
 * MP4 links, tries to fill those links by scraping vk.ru pages. For each such video it first reads
 * the player page. It then uses the saved web cookie to query al_video.php, either directly or
 * with a list id found on the wall post or chat page, and finally checks whose session the cookie
 * holds. The status field of the returned array reports when the cookie is missing, logged out or
 * from another account. setInMyVideos, setWallId and setPeerId only take effect if called before
 * call().
 */
package app.vk.task;

import android.text.TextUtils;

import api.VkSession;

import app.network.request.ByteArrayRequest;
import app.network.request.CookieRequest;
import app.network.request.VideoInfoRequest;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
import app.util.MessageText;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKVideoArray;

import java.util.ArrayList;

public class VideoFetchTask extends ChainedTask<VKVideoArray> {

    private ArrayList<String> videoIds;
    private boolean inMyVideos;
    private String wallId;

    /**
     * Zero means no chat page is consulted.
     */
    private int peerId = 0;

    public VideoFetchTask(ArrayList<String> videoIds) {
        this.videoIds = videoIds;
    }

    private boolean extractSources(byte[] arr, VKApiVideo video) {
        boolean result = false;
        String dataStr = new String(arr);
        AppLog.debug(128, "dataStr " + dataStr);
        String link = "<source src=\"";
        int ind = dataStr.indexOf(link);
        while (ind > 0) {
            String source = dataStr.substring(ind + link.length(), dataStr.indexOf("mp4", ind) + 3);
            if (source.contains("1080.mp4")) {
                video.mp4_1080 = source;
            } else if (source.contains("720.mp4")) {
                video.mp4_720 = source;
            } else if (source.contains("480.mp4")) {
                video.mp4_480 = source;
            } else if (source.contains("360.mp4")) {
                video.mp4_360 = source;
            } else if (source.contains("240.mp4")) {
                video.mp4_240 = source;
                result = true;
            }
            ind = dataStr.indexOf(link, ind + 1);
        }
        return result;
    }

    @Override
    public VKVideoArray call() throws ExceptionWithErrorCode {

        // The ids are sent as one comma-separated videos parameter.
        VKParameters parameters = VKParameters.from("videos", TextUtils.join(",", videoIds));
        Object response = MessageText.executeRequest(VKApi.video().get(parameters));
        if (response != null) {
        if (response instanceof VKVideoArray) {
            VKVideoArray resArr = (VKVideoArray) response;
            int i = 0;
            for (VKApiVideo vid : resArr) {
                boolean found = false;
                vid.is_in_my_video = inMyVideos;
                try {
                    // Results are paired with videoIds by position; when an id has three
                    // underscore-separated parts, the third becomes the access key, and an index
                    // or parse failure is ignored.
                    String[] ids = videoIds.get(i).split("_");
                    if (ids.length == 3) {
                        vid.access_key = ids[2];
                    }
                } catch (Exception ex) {
                }
                i++;
                // Videos that already carry a 240 link or are live streams are left as returned.
                if (!TextUtils.isEmpty(vid.mp4_240) || vid.live) {
                    continue;
                }
                if (vid.player!=null && (vid.player.startsWith("https://vk.ru/") || vid.player.startsWith("http://vk.ru/"))) {
                    try {
                        AppLog.debug(128, "request " + vid.player);
                        byte[] arr = new ByteArrayRequest(vid.player, "text/html").call();
                        found = extractSources(arr, vid);
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(1024, e);
                    }
                    if (found) {
                        continue;
                    }
                    // Without a saved cookie none of the cookie-based lookups below can run, so
                    // the array is marked with status 2 and the next video is tried.
                    if (TextUtils.isEmpty(GeneralPrefs.getVideoCookie())) {
                        // no saved cookie
                        resArr.status = 2;
                        continue;
                    } else {
                        AppLog.debug(128, "cookie present");
                    }
                    try {
                        if (wallId!=null) {
                            String url = "https://vk.ru/wall" + wallId;
                            try {
                                byte[] arr = new CookieRequest(url, "text/html").call();
                                String dataStr = new String(arr);
                                AppLog.debug(128, "dataStr " + dataStr);
                                // The wall page links the video as video, its id and "?list="
                                // followed by a value; the value up to the next "&" is passed to
                                // al_video.php as the list id.
                                String link = "video" + vid.getStringId() + "?list=";
                                int ind = dataStr.indexOf(link);
                                if (ind > 0) {
                                    String id = dataStr.substring(ind + link.length(), dataStr.indexOf("&", ind));
                                    byte[] arr1 = new VideoInfoRequest("https://vk.ru/al_video.php", "text/html", vid.getStringId(), id).call();
                                    found = extractSources(arr1, vid);
                                }
                            } catch (Exception e) {
                                AppLog.errorWithThrowable(1024, e);
                            }
                        } else {
                            // With no wall post, the info request is sent without a list id.
                            byte[] arr = new VideoInfoRequest("https://vk.ru/al_video.php", "text/html", vid.getStringId(), null).call();
                            found = extractSources(arr, vid);
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(1024, e);
                    }
                    if (found) continue;
                    if (peerId!=0) {
                        String url = "https://m.vk.ru/mail?act=show&peer=" + peerId;
                        try {
                            byte[] arr = new CookieRequest(url, "text/html").call();
                            String dataStr = new String(arr);
                            AppLog.debug(128, "dataStr " + dataStr);
                            String link = "video" + vid.getStringId() + "?list=";
                            int ind = dataStr.indexOf(link);
                            if (ind > 0) {
                                String id = dataStr.substring(ind + link.length(), dataStr.indexOf("&", ind));
                                byte[] arr1 = new VideoInfoRequest("https://vk.ru/al_video.php", "text/html", vid.getStringId(), id).call();
                                found = extractSources(arr1, vid);
                            }
                        } catch (Exception e) {
                            AppLog.errorWithThrowable(1024, e);
                        }
                    }
                    if (found) continue;
                    try {
                        byte[] arr = new CookieRequest("https://m.vk.ru/settings", "text/html").call();
                        String dataStr = new String(arr);
                        AppLog.debug(128, "dataStr " + dataStr);
                        String link = "window.vk={\"id\":";
                        int ind = dataStr.indexOf(link);
                        if (ind > 0) {
                            // The account id is read from the page's window.vk object, from after
                            // the "id" key up to the next comma.
                            String id = dataStr.substring(ind + link.length(), dataStr.indexOf(",", ind));
                            AppLog.debug(128, "cookie id " + id);
                            int idInt = Integer.parseInt(id);
                            VKApiOwner currUser = VkSession.getInstance().getCurrentUser();
                            // These returns end the whole call, so videos after this one are
                            // returned without scraping.
                            if (idInt == 0) {
                                // the cookie has no logged-in user
                                resArr.status = 1;
                                return resArr;
                            } else {
                                // A null current user skips the comparison and leaves the status
                                // unchanged.
                                if (currUser != null && idInt != currUser.id) {
                                    // the cookie belongs to another account
                                    resArr.status = 2;
                                    return resArr;
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(1024, e);
                    }
                }
            }
            // Videos whose sources could not be found are returned with whatever links the API
            // gave.
            return resArr;
        }
        else {
            // Null is returned both when the request yields nothing and when the result is not a
            // video array.
            return null;
        }}
        return null;
    }

    public void setInMyVideos(boolean inMyVideos) {
        this.inMyVideos = inMyVideos;
    }

    public void setWallId(String wallId) {
        this.wallId = wallId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }
}
