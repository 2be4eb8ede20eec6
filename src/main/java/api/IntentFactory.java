/*
 * Builds the Android intents that move the app between its screens and out to other apps, each
 * static method packing its arguments into extras under string keys that the target activity reads
 * back. Most methods create an explicit intent against the application context from TheApp, while
 * a few (openUrl, showRating, openPlayStoreInBrowser, openMarketApp) start an activity themselves.
 * Link handling flows from openLink into openVkLink, which maps recognised link shapes to profile,
 * post, photo, topic, story or resolver screens and otherwise hands the link to openUrl, whose
 * custom-tab launch falls back to the in-app web screen. openUrl, openVideo and openUrlInBrowser
 * can return null, so callers must check before starting the result. Community ids are negated
 * before they go into the id extras that also carry user ids.
 */
package api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.commands.AddVoteCommand;
import com.welvevik.vkfree.ui.AppsActivity;
import com.welvevik.vkfree.ui.BanInGroupActivity;
import com.welvevik.vkfree.ui.BlackListActivity;
import com.welvevik.vkfree.ui.ChatMaterialsActivity;
import com.welvevik.vkfree.ui.ClearDataActivity;
import com.welvevik.vkfree.ui.CommunitiesSelectionActivity;
import com.welvevik.vkfree.ui.CreateChatActivity;
import com.welvevik.vkfree.ui.CreateEditAlbumActivity;
import com.welvevik.vkfree.ui.DialogActivity;
import com.welvevik.vkfree.ui.DocumentActivity;
import com.welvevik.vkfree.ui.DocumentsActivity;
import com.welvevik.vkfree.ui.EditAlbumPhotosActivity;
import com.welvevik.vkfree.ui.EditChatActivity;
import com.welvevik.vkfree.ui.EditCommunityActivity;
import com.welvevik.vkfree.ui.EditPrivacyActivity;
import com.welvevik.vkfree.ui.EditProfileActivity;
import com.welvevik.vkfree.ui.EditTopicActivity;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.FollowersActivity;
import com.welvevik.vkfree.ui.FriendsActivity;
import com.welvevik.vkfree.ui.HiddenNewsActivity;
import com.welvevik.vkfree.ui.InfoActivity;
import com.welvevik.vkfree.ui.LicensesActivity;
import com.welvevik.vkfree.ui.LikesUserActivity;
import com.welvevik.vkfree.ui.LinksActivity;
import com.welvevik.vkfree.ui.LoginActivity;
import com.welvevik.vkfree.ui.LoginDirectActivity;
import com.welvevik.vkfree.ui.MarketDetailsActivity;
import com.welvevik.vkfree.ui.MarketsActivity;
import com.welvevik.vkfree.ui.MatPreviewActivity;
import com.welvevik.vkfree.ui.MessagesActivity;
import com.welvevik.vkfree.ui.MyPhotosActivity;
import com.welvevik.vkfree.ui.NewChatActivity;
import com.welvevik.vkfree.ui.NewPostActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PagesActivity;
import com.welvevik.vkfree.ui.PhotoAlbumActivity;
import com.welvevik.vkfree.ui.PhotoDetailsActivity;
import com.welvevik.vkfree.ui.PhotoGalleryActivity;
import com.welvevik.vkfree.ui.PollActivity;
import com.welvevik.vkfree.ui.PostDetailsActivity;
import com.welvevik.vkfree.ui.ProfileActivity;
import com.welvevik.vkfree.ui.ResolveActivity;
import com.welvevik.vkfree.ui.SearchActivity;
import com.welvevik.vkfree.ui.SelectCityCountryActivity;
import com.welvevik.vkfree.ui.SelectPartnerActivity;
import com.welvevik.vkfree.ui.SettingsActivity;
import com.welvevik.vkfree.ui.StartActivity;
import com.welvevik.vkfree.ui.StartupActivity;
import com.welvevik.vkfree.ui.StatsActivity;
import com.welvevik.vkfree.ui.StoriesActivity;
import com.welvevik.vkfree.ui.StoryRecorderActivity;
import com.welvevik.vkfree.ui.SubscribersActivity;
import com.welvevik.vkfree.ui.TopicDetailsActivity;
import com.welvevik.vkfree.ui.TopicsActivity;
import com.welvevik.vkfree.ui.VideoDetailsActivity;
import com.welvevik.vkfree.ui.VideosActivity;
import com.welvevik.vkfree.ui.VideosAndAlbumsActivity;
import com.welvevik.vkfree.ui.VotersListActivity;
import com.welvevik.vkfree.ui.WallPostsActivity;
import com.welvevik.vkfree.ui.WebActivity;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;
import com.welvevik.vkfree.ui.youtube.YoutubeActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.video.StoryPlayerActivity;
import com.welvevik.vkfree.video.VideoPlayerActivity;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiModel;
import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKApiPoll;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiPreview;
import com.vk.sdk.api.model.VKApiTopic;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.conversation.VKApiConversation;

import app.prefs.GeneralPrefs;
import app.util.AppLog;
import app.util.AttachmentUtils;
import app.util.MediaUtils;
import org.apache.commons.lang3.StringUtils;
import app.util.MessageText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Holds no state: every member is static and reads the application context from TheApp, so only
 * the methods that launch something themselves or hand a tab to the browser take an Activity or
 * Context from the caller.
 */
public class IntentFactory {
    /**
     * Puts the user to be banned under the OWNER_ID key, next to the group id, so the ban screen
     * gets both ids without a lookup.
     */
    public static Intent openBanInGroup(int groupId, int userId) {
        Intent intent = new Intent(TheApp.getAppContext(), BanInGroupActivity.class);
        intent.putExtra("extra.GROUP_ID", groupId);
        intent.putExtra("extra.OWNER_ID", userId);
        return intent;
    }

    /**
     * Reads the id and links straight off the community object, so group must be non-null or this
     * throws before any intent is returned.
     */
    public static Intent openLinks(VKApiCommunityFull group) {
        Intent intent = new Intent(TheApp.getAppContext(), LinksActivity.class);
        intent.putExtra("extra.GROUP_ID", group.id);
        intent.putExtra("extra.LINKS", group.links);
        return intent;
    }

    /**
     * Puts the album title under extra.TITLE, while openVideos uses extra.ALBUM_TITLE for the same
     * kind of value, so each key must match its own receiving screen.
     */
    public static Intent openMarkets(int ownerId, int albumId, String albumTitle) {
        Intent intent = new Intent(TheApp.getAppContext(), MarketsActivity.class);
        intent.putExtra("extra.OWNER_ID", ownerId);
        intent.putExtra("extra.ALBUM_ID", albumId);
        intent.putExtra("extra.TITLE", albumTitle);
        return intent;
    }

    public static Intent openVideosAndAlbums(int ownerId) {
        Intent intent = new Intent(TheApp.getAppContext(), VideosAndAlbumsActivity.class);
        intent.putExtra("extra.OWNER_ID", ownerId);
        return intent;
    }

    /**
     * Negates the community id so the dialog screen receives it in the same profile_id slot a user
     * dialog uses; all six content arguments to openDialog are null, which opens an empty
     * conversation.
     */
    public static Intent openCommunityDialog(VKApiCommunityFull group) {
        return openDialog(-group.getId(), group.name, getOwnerAvatarUrl(group), false,
                null, null, null, null, null, null);
    }

    /**
     * Same negated id and avatar as openCommunityDialog, but pre-fills the attachments slot so the
     * dialog opens with them ready to send.
     */
    public static Intent openCommunityDialogWithAttachments(VKApiCommunityFull group, VKAttachments attachments) {
        return openDialog(-group.getId(), group.name, getOwnerAvatarUrl(group), false,
                null, null, attachments, null, null, null);
    }

    /**
     * Takes the display name from MessageText.getUserName and the avatar from getOwnerAvatarUrl,
     * so a placeholder photo is skipped when a better one exists.
     */
    public static Intent openUserDialog(VKApiUserFull user) {
        return openDialog(user.getId(), MessageText.getUserName(user), getOwnerAvatarUrl(user), false,
                null, null, null, null, null, null);
    }

    public static Intent openVideos(int ownerId, int albumId, String albumTitle) {
        Intent intent = new Intent(TheApp.getAppContext(), VideosActivity.class);
        intent.putExtra("extra.OWNER_ID", ownerId);
        intent.putExtra("extra.ALBUM_ID", albumId);
        intent.putExtra("extra.ALBUM_TITLE", albumTitle);
        return intent;
    }

    public static Intent openPages(int userId) {
        Intent intent = new Intent(TheApp.getAppContext(), PagesActivity.class);
        intent.putExtra("extra.USER_ID", userId);
        return intent;
    }

    public static Intent openUserDialogWithAttachments(VKApiUserFull user, VKAttachments attachments) {
        return openDialog(user.getId(), MessageText.getUserName(user), getOwnerAvatarUrl(user), false,
                null, null, attachments, null, null, null);
    }

    /**
     * Passes every optional content slot through unchanged to openDialog; any of them may be null
     * and is then stored as a null extra.
     */
    public static Intent openUserDialogFull(VKApiUserFull user, VKList<VKApiMessage> messages, ArrayList<AuthorHolder> authors, VKAttachments attachments,
                                            String message, ArrayList<Uri> photos, Uri file) {
        return openDialog(user.getId(), MessageText.getUserName(user), getOwnerAvatarUrl(user), false,
                messages, authors, attachments, message, photos, file);
    }

    /**
     * Central builder that every dialog helper here except openBotDialog and openDialogType2
     * funnels into. Each argument is stored in its own extra even when null, and isChat collapses
     * to type 1 or 0; types 2 and 3 are only ever set by those two dedicated helpers, which also
     * leave out the profile id.
     */
    public static Intent openDialog(int id, String name, String avatarUrl, boolean isChat, VKList<VKApiMessage> messages, ArrayList<AuthorHolder> authors,
                                    VKAttachments attachments, String message, ArrayList<Uri> photos, Uri file) {
        Intent intent = new Intent(TheApp.getAppContext(), DialogActivity.class);
        intent.putExtra("extra.profile_id", id);
        intent.putExtra("extra.name", name);
        intent.putExtra("extra.avatarUrl", avatarUrl);
        intent.putExtra("extra.type", isChat ? 1 : 0);
        intent.putExtra("extra.FORWARD_MESSAGES", messages);
        intent.putExtra("extra.FORWARD_MESSAGES_AUTHORS", authors);
        intent.putExtra("extra.ATTACHMENTS", attachments);
        intent.putExtra("extra.TEXT", message);
        intent.putExtra("extra.FILE", file);
        intent.putExtra("extra.PHOTOS", photos);
        return intent;
    }

    /**
     * Opens the dialog screen in type 3 with a name from resources and no profile id, so the
     * receiving screen cannot rely on profile_id being present for this type.
     */
    public static Intent openBotDialog() {
        Intent intent = new Intent(TheApp.getAppContext(), DialogActivity.class);
        intent.putExtra("extra.type", 3);
        intent.putExtra("extra.name", TheApp.getAppContext().getString(R.string.label_bot_name));
        return intent;
    }

    /**
     * StartActivity reads its mode from the EXTRA_TYPE key; this and the other openStart helpers
     * differ only in the number placed there, and openStart leaves it out entirely.
     */
    public static Intent openStartType4() {
        Intent intent = new Intent(TheApp.getAppContext(), StartActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 4);
        return intent;
    }

    public static Intent openStartType6() {
        Intent intent = new Intent(TheApp.getAppContext(), StartActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 6);
        return intent;
    }

    public static Intent openCreateChat() {
        return new Intent(TheApp.getAppContext(), CreateChatActivity.class);
    }

    /**
     * Uses the bare EXTRA_TYPE key with no extra. prefix, matching what openBlackListItem uses for
     * the same screen; openBlackList sends no type at all.
     */
    public static Intent openHiddenStoryOwners() {
        Intent intent = new Intent(TheApp.getAppContext(), BlackListActivity.class);
        intent.putExtra("EXTRA_TYPE", 9);
        return intent;
    }

    public static Intent openChatEditor(VKApiConversation chat) {
        Intent intent = new Intent(TheApp.getAppContext(), EditChatActivity.class);
        intent.putExtra("extra.EXTRA_CHAT_INFO", chat);
        return intent;
    }

    public static Intent openCommunitiesSelection() {
        return new Intent(TheApp.getAppContext(), CommunitiesSelectionActivity.class);
    }

    public static Intent openInfo(VKApiUserFull profile, VKApiCommunityFull community) {
        Intent intent = new Intent(TheApp.getAppContext(), InfoActivity.class);
        intent.putExtra("extra.PROFILE", profile);
        intent.putExtra("extra.COMMUNITY", community);
        return intent;
    }

    public static Intent openNewChatBlank() {
        return new Intent(TheApp.getAppContext(), NewChatActivity.class);
    }

    /**
     * Same screen as openNewChatBlank, with a boolean flag set so the picker is told to return one
     * selection.
     */
    public static Intent openNewChatSelectOne() {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.SELECT_ONE", true);
        return intent;
    }

    /**
     * Forward mode: the messages, their authors and attachments travel together, and any may be
     * null.
     */
    public static Intent openNewChatWithMessages(VKList<VKApiMessage> messages, ArrayList<AuthorHolder> authors, VKAttachments attachments) {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.FORWARD_MESSAGES", messages);
        intent.putExtra("extra.FORWARD_MESSAGES_AUTHORS", authors);
        intent.putExtra("extra.ATTACHMENTS", attachments);
        return intent;
    }

    /**
     * Share mode: text, one file and a list of photo uris are stored under the same keys the
     * dialog screen uses for pre-filled content.
     */
    public static Intent openNewChatWithContent(String message, Uri file, ArrayList<Uri> photos) {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.TEXT", message);
        intent.putExtra("extra.FILE", file);
        intent.putExtra("extra.PHOTOS", photos);
        return intent;
    }

    /**
     * Returns an intent that opens the messaging app whose package name is held in resources when
     * it is installed, and the store page for that package otherwise.
     */
    public static Intent openSkype(String userName) {
        Context context = TheApp.getAppContext();

        Intent intent;
        String packageName = context.getString(R.string.skype_package_name);
        if (MediaUtils.isPackageInstalled(packageName)) {
            // The URI template comes from resources with userName substituted in, so the scheme
            // and format are set there rather than here.
            Uri uri = Uri.parse(context.getString(R.string.skype_url, userName));
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // Targets the activity named by the package plus ".Main" directly, which means the
            // intent fails to resolve if that package has no such activity.
            intent.setComponent(new ComponentName(packageName, packageName+".Main"));
            // setFlags replaces any earlier flags; NEW_TASK is needed because the intent may be
            // started from the application context rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = openGoogleMarket(packageName);
        }

        return intent;
    }

    public static Intent openGoogleMarket(String appPackageName) {
        // The store URL template comes from resources and receives the package name as its only
        // argument.
        Uri uri = Uri.parse(TheApp.getAppContext().getString(R.string.google_market_url, appPackageName));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Launches the link in a custom tab right away and returns null on success, so callers only
     * get an intent back when launching failed and the in-app web screen must be started instead.
     */
    public static Intent openUrl(Activity activity, String title, String link, int clr) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        builder.setToolbarColor(clr);
        builder.setShowTitle(true);

        try {
            // launchUrl starts the browser activity itself; any exception it throws, such as no
            // browser able to handle the tab, is caught below.
            customTabsIntent.launchUrl(activity, Uri.parse(link));
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback enables both the overview and the open action on the in-app web screen, the
            // same settings openLink uses for overridden loads.
            return openWeb(title, link, true, true);
        }

        // Null here means the tab was already started; callers must not treat it as a failure.
        return null;
    }

    /**
     * Opens the in-app web screen; the two booleans are passed straight through as extras and are
     * false for the policy and terms pages.
     */
    public static Intent openWeb(String title, String link, boolean hasOverview, boolean hasOpenAction) {
        Intent intent = new Intent(TheApp.getAppContext(), WebActivity.class);
        intent.putExtra("arg.EXTRA_TITLE", title);
        intent.putExtra("arg.EXTRA_URL", link);
        intent.putExtra("arg.EXTRA_HAS_OVERVIEW", hasOverview);
        intent.putExtra("arg.EXTRA_HAS_OPEN_ACTION", hasOpenAction);
        // setFlags overwrites any flags, so the returned intent carries only NO_ANIMATION until
        // the caller adds more.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Chooses the first screen from the stored start-screen preference: 1 opens messages, 2 opens
     * the profile, and any other value, including an unset or unknown one, opens the news screen.
     */
    public static Intent openMainScreen() {
        Intent intent;
        int option = GeneralPrefs.getStartScreenOption();
        switch (option) {
            case 1:
                intent = new Intent(TheApp.getAppContext(), MessagesActivity.class);
                break;
            case 2:
                intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
                break;
            default:
                intent = new Intent(TheApp.getAppContext(), NewsActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Routes a link to an in-app screen by testing for a series of fixed markers in order and
     * parsing the text after the first one that matches; each substring offset equals the length
     * of its marker, so parsing starts right after it. The first match wins, which means a profile
     * link carrying a photo or album query is handled as a photo or album. Any parse error, and
     * any link that matches no route, ends in openUrl.
     */
    public static Intent openVkLink(Activity activity, String title, String link, int clr) {
        try {
            if (link.contains("vk.ru/topic")) {
                // vk.ru/topic-<group>_<topic>, possibly followed by an encoded query
                String subs = link.substring(link.indexOf("vk.ru/topic") + 11);
                subs = StringUtils.substringBefore(subs, "%");
                subs = StringUtils.substringBefore(subs, "?");
                // Splitting on the underscore turns a remainder like -123_456 into -123 and 456;
                // text without an underscore throws on param[1] and is caught below.
                String[] param = subs.split("_");
                int id = Integer.parseInt(param[0]);
                int topicId = Integer.parseInt(param[1]);
                // The group part of the link is negative, so negating it hands the resolver a
                // positive group id: -123 becomes 123 while topic 456 passes unchanged.
                return openResolveTopic(topicId, -id);
            } else if (link.contains("vk.ru/story")) {
                // Everything after the marker, up to any query, is passed on as the story id
                // string for the resolver to look up.
                String subs = link.substring(link.indexOf("vk.ru/story") + 11);
                subs = StringUtils.substringBefore(subs, "?");
                return openStoryById(subs);
            } else if (link.contains("?z=photo")) {
                String subs = link.substring(link.indexOf("?z=photo") + 8);
                subs = StringUtils.substringBefore(subs, "%");
                String[] param = subs.split("_");
                // Builds a bare photo holding only owner and photo id, for example owner 1 and id
                // 2 from the remainder 1_2; the details screen has to load the rest itself.
                VKApiPhoto vkphoto = new VKApiPhoto();
                vkphoto.owner_id = Integer.parseInt(param[0]);
                vkphoto.id = Integer.parseInt(param[1]);
                return openPhoto(vkphoto);
            } else if (link.contains("vk.ru/photo")) {
                String subs = link.substring(link.indexOf("vk.ru/photo") + 11);
                subs = StringUtils.substringBefore(subs, "?");
                String[] param = subs.split("_");
                VKApiPhoto vkphoto = new VKApiPhoto();
                vkphoto.owner_id = Integer.parseInt(param[0]);
                vkphoto.id = Integer.parseInt(param[1]);
                return openPhoto(vkphoto);
            } else if (link.contains("?z=album")) {
                String subs = link.substring(link.indexOf("?z=album") + 8);
                subs = StringUtils.substringBefore(subs, "%");
                return openResolveScreenName(subs);
            } else if (link.contains("vk.ru/album")) {
                String subs = link.substring(link.indexOf("vk.ru/album") + 11);
                subs = StringUtils.substringBefore(subs, "?");
                return openResolveScreenName(subs);
            } else if (link.contains("?w=wall")) {
                String subs = link.substring(link.indexOf("?w=wall") + 7);
                subs = StringUtils.substringBefore(subs, "%");
                // Without an underscore the remainder is no usable post id, so the link is logged
                // and control falls through to openUrl.
                if (subs.contains("_")) {
                    return openPostById(subs);
                } else {
                    AppLog.recordMessage("Cannot parse post details: " + link);
                }
            } else if (link.contains("vk.ru/wall")) {
                // Path form of the post link, cut at both a percent sign and a query before the
                // underscore check.
                String subs = link.substring(link.indexOf("vk.ru/wall") + 10);
                subs = StringUtils.substringBefore(subs, "%");
                subs = StringUtils.substringBefore(subs, "?");
                if (subs.contains("_")) {
                    return openPostById(subs);
                } else {
                    AppLog.recordMessage("Cannot parse post details: " + link);
                }
            } else if (link.contains("vk.ru/club")) {
                String subs = link.substring(link.indexOf("vk.ru/club") + 10);
                subs = StringUtils.substringBefore(subs, "?");
                int id = Integer.parseInt(subs);
                return openProfile(-id);
            } else if (link.contains("vk.ru/public")) {
                String subs = link.substring(link.indexOf("vk.ru/public") + 12);
                subs = StringUtils.substringBefore(subs, "?");
                int id = Integer.parseInt(subs);
                return openProfile(-id);
            } else if (link.contains("vk.ru/id")) {
                String subs = link.substring(link.indexOf("vk.ru/id") + 8);
                subs = StringUtils.substringBefore(subs, "?");
                int profile_id = Integer.parseInt(subs);
                return openProfile(profile_id);
            } else if (link.contains("vk.ru/event")) {
                String subs = link.substring(link.indexOf("vk.ru/event") + 11);
                subs = StringUtils.substringBefore(subs, "?");
                int groupId = Integer.parseInt(subs);
                return openProfile(-groupId);
            } else if (link.contains("vk.ru/page-")) {
                // opened as a plain url below
            } else if (link.contains("vk.ru/doc")) {
                return openBrowserForDoc(title, link);
            } else if (link.contains("vk.ru/") && countOccurrences(link, "/") == 3) {
                String subs = link.substring(link.indexOf("vk.ru/") + 6);
                subs = StringUtils.substringBefore(subs, "?");
                Intent intent = new Intent(TheApp.getAppContext(), ResolveActivity.class);
                intent.putExtra("arg.EXTRA_SCREEN_NAME", subs);
                intent.putExtra("arg.EXTRA_URL", link);
                return intent;
            }
        } catch (Exception e) {
        }

        // Reached when no route returned, when a branch only logged, and when any parse step
        // threw, since the empty catch above swallows NumberFormatException and index errors
        // alike.
        return openUrl(activity, title, link, clr);
    }

    /**
     * Counts non-overlapping matches of searchFor in text, returning 0 when either is null or
     * empty.
     */
    private static int countOccurrences(CharSequence text, CharSequence searchFor) {
        int counter = 0;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(searchFor)) {
            int idx = 0;

            while (true) {
                idx = TextUtils.indexOf(text, searchFor, idx);
                if (idx == -1) {
                    break;
                }

                counter++;
                // Moving past the whole match keeps counts non-overlapping: searching "aa" in
                // "aaa" finds one match, not two.
                idx += searchFor.length();
            }
        }
        return counter;
    }

    /**
     * NO_HISTORY keeps the opened screen off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
     * give it a task of its own.
     */
    public static Intent openViewUri(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Returns null when the link is null or not a valid URL; otherwise returns a VIEW intent,
     * narrowed to a preferred browser package when one is installed.
     */
    public static Intent openUrlInBrowser(String link) {
        if (link != null && URLUtil.isValidUrl(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

            PackageManager pm = TheApp.getAppContext().getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
            if (appList != null && appList.size() > 0) {
                for (ResolveInfo ri : appList) {
                    // targetActivity is set only for activity aliases, so entries without an alias
                    // are skipped even when their package matches.
                    if (ri.activityInfo != null && !TextUtils.isEmpty(ri.activityInfo.packageName)
                            && !TextUtils.isEmpty(ri.activityInfo.targetActivity)) {
                        // Picks the first resolver entry from either of two fixed browser package
                        // names and stops there.
                        if (TextUtils.equals("com.android.browser", ri.activityInfo.packageName) ||
                                TextUtils.equals("com.android.chrome", ri.activityInfo.packageName)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(ri.activityInfo.packageName);
                            break;
                        }
                    }
                }
            }

            // When no preferred browser was found the intent is returned without a package or
            // flags, leaving the choice to the system.
            return intent;
        }

        return null;
    }

    /**
     * The user id here is a string, and the error screen reads it and the message from arg. keys.
     */
    public static Intent openErrorMessage(String userId, String message) {
        Intent intent = new Intent(TheApp.getAppContext(), ErrorActivity.class);
        intent.putExtra("arg.EXTRA_USER_ID", userId);
        intent.putExtra("arg.EXTRA_MESSAGE", message);
        return intent;
    }

    /**
     * Passes the exception object itself as the extra, so it must be serializable or parcelable
     * for putExtra to accept it.
     */
    public static Intent openError(ExceptionWithErrorCode error) {
        Intent intent = new Intent(TheApp.getAppContext(), ErrorActivity.class);
        intent.putExtra("arg.EXTRA_ERROR", error);
        return intent;
    }

    public static Intent openSubscribers(int groupId, boolean isAdmin) {
        Intent intent = new Intent(TheApp.getAppContext(), SubscribersActivity.class);
        intent.putExtra("extra.GROUP_ID", groupId);
        intent.putExtra("extra.IS_ADMIN", isAdmin);
        return intent;
    }

    public static Intent openTopics(int groupId, VKApiCommunityFull group) {
        Intent intent = new Intent(TheApp.getAppContext(), TopicsActivity.class);
        intent.putExtra("extra.GROUP_ID", groupId);
        intent.putExtra("extra.EXTRA_COMMUNITY", group);
        return intent;
    }

    /**
     * Builds the normal gallery intent with editing as given, then adds the peer id and a
     * start_from cursor so the gallery screen can page further photos from that conversation.
     */
    public static Intent openPhotoGalleryFromPeer(VKList<? extends VKAttachments.VKDrawableAttachment> photos, VKApiPhoto current, int peer, String startFrom, int position, boolean canEdit) {
        Intent intent = buildPhotoGalleryIntent(photos, null, current, position, canEdit);
        intent.putExtra("arg.peer_id", peer);
        intent.putExtra("arg.start_from", startFrom);
        return intent;
    }

    /**
     * Album form of the gallery; editing is always off here.
     */
    public static Intent openPhotoGallery(VKList<? extends VKAttachments.VKDrawableAttachment> photos, VKApiPhotoAlbum album, VKApiPhoto current, int position) {
        return buildPhotoGalleryIntent(photos, album, current, position, false);
    }

    /**
     * Puts at most 50 photos into the intent. With 50 or fewer, all go in with the album and
     * position; with more and a position below 50, only the first 50 go in, and the position still
     * indexes the same photo; with more and a position of 50 or above, no list, album or position
     * is sent. For example, 120 photos at position 10 send 50 photos at index 10, while position
     * 70 sends only the current photo.
     */
    public static Intent buildPhotoGalleryIntent(VKList<? extends VKAttachments.VKDrawableAttachment> photos, VKApiPhotoAlbum album, VKApiPhoto current, int position, boolean canEdit) {
        Intent intent = new Intent(TheApp.getAppContext(), PhotoGalleryActivity.class);

        if (photos != null) {
            // A null list skips all three list extras, leaving the gallery with only the current
            // photo below.
            if (photos.size() <= 50) {
                intent.putExtra("extra.ALBUM", album);
                intent.putExtra("extra.POSITION", position);
                intent.putExtra("extra.PHOTOS", photos);
            } else {
                if (position < 50) {
                    intent.putExtra("extra.ALBUM", album);
                    intent.putExtra("extra.POSITION", position);
                    // Copies the first 50 items in iteration order into a new list, so the
                    // caller's list is not changed.
                    VKList<VKAttachments.VKDrawableAttachment> trimmedList = new VKList<>();
                    int counter = 0;
                    for (VKAttachments.VKDrawableAttachment attachment : photos) {
                        trimmedList.add(attachment);
                        counter++;
                        if (counter == 50) {
                            break;
                        }
                    }
                    intent.putExtra("extra.PHOTOS", trimmedList);
                } else {
                    // too big array, pass only the current photo
                }
            }
        }
        // The current photo and edit flag are always stored, so the gallery has one photo to show
        // even when no list was sent.
        intent.putExtra("extra.PHOTO", current);
        intent.putExtra("extra.EXTRA_CAN_EDIT", canEdit);
        return intent;
    }

    /**
     * Composes the store page address from this app's package name with fixed tracking parameters;
     * no intent is created.
     */
    public static final String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" +
                TheApp.getAppContext().getPackageName() +
                "&utm_source=analyzer&utm_medium=inapp_message";
    }

    /**
     * Wraps the varargs into one VKAttachments and opens the author's dialog with the author's
     * display name and avatar, as a non-chat.
     */
    public static Intent openDialogWithAttachments(AuthorHolder holder, VKAttachments.VKApiAttachment... attachments) {
        return openDialog(holder.userId, holder.getDisplayName(), holder.getAvatarUrl(), false, null, null, new VKAttachments(attachments), null, null, null);
    }

    /**
     * The boolean is stored under extra.start for the direct login screen.
     */
    public static Intent openLoginDirect(boolean needSelectCountry) {
        Intent intent = new Intent(TheApp.getAppContext(), LoginDirectActivity.class);
        intent.putExtra("extra.start", needSelectCountry);
        return intent;
    }

    /**
     * Sends the poll with its author so the poll screen can show who posted it.
     */
    public static Intent openPoll(VKApiPoll poll, AuthorHolder author) {
        Intent intent = new Intent(TheApp.getAppContext(), PollActivity.class);
        intent.putExtra("extra.EXTRA_POLL", poll);
        intent.putExtra("extra.EXTRA_AUTHOR", author);
        return intent;
    }

    /**
     * Only the photo object is sent, so a bare photo with just its ids, as built in openVkLink,
     * reaches the details screen the same way.
     */
    public static Intent openPhoto(VKApiPhoto photo) {
        Intent intent = new Intent(TheApp.getAppContext(), PhotoDetailsActivity.class);
        intent.putExtra("extra.PHOTO", photo);
        return intent;
    }

    /**
     * Prefers the 200-pixel photo, then the 100-pixel one, skipping any URL containing "camera";
     * if both are missing or placeholders it returns photo_200 anyway, which may be null or the
     * placeholder. A null 200 with a real 100 returns the 100.
     */
    private static String getOwnerAvatarUrl(VKApiOwner owner) {
        if (owner.photo_200 != null && !owner.photo_200.contains("camera"))
            return owner.photo_200;
        if (owner.photo_100 != null && !owner.photo_100.contains("camera"))
            return owner.photo_100;
        return owner.photo_200;
    }

    /**
     * Bare editor intent that openNewTopicEditor, openPostEditor, openCommentEditor and
     * openMessageEditor add their own extras to.
     */
    public static Intent openNewPost() {
        return new Intent(TheApp.getAppContext(), NewPostActivity.class);
    }

    /**
     * Share-style content keys match those used by the dialog and chat screens.
     */
    public static Intent openNewPostWithContent(String text, Uri file, ArrayList<Uri> photos) {
        Intent intent = new Intent(TheApp.getAppContext(), NewPostActivity.class);
        intent.putExtra("extra.TEXT", text);
        intent.putExtra("extra.FILE", file);
        intent.putExtra("extra.PHOTOS", photos);
        return intent;
    }

    public static Intent openNewPostWithPhotos(ArrayList<Uri> photos, String link) {
        Intent intent = new Intent(TheApp.getAppContext(), NewPostActivity.class);
        intent.putExtra("extra.PHOTOS", photos);
        intent.putExtra("extra.EXTRA_LINK", link);
        return intent;
    }

    /**
     * Delegates with fromWall false, so posts opened this way are never marked as coming from a
     * wall.
     */
    public static Intent openPost(VKApiPost post, HashMap<Integer, AuthorHolder> users, boolean toComments) {
        return openPostByType(post, users, toComments, false);
    }

    /**
     * Chooses how to play a video: an in-app player by id for the platform named youtube, the
     * player URL in an external VIEW intent for external non-live videos, the in-app video player
     * when a file URL exists, and otherwise a browser. Returns null when the video or its player
     * URL is null, and openUrlInBrowser may also return null.
     */
    public static Intent openVideo(VKApiVideo video) {
        String url = video != null ? video.player : null;
        if (url != null) {
            try {
                if (video.platform != null && TextUtils.equals(video.platform.toLowerCase(), "youtube")) {
                    // The id is taken between the last slash and the last question mark, so a
                    // player path ending /embed/abc?x=1 yields abc.
                    int end = video.player.lastIndexOf('/');
                    int begin = video.player.lastIndexOf('?');
                    // When there is no question mark, or it comes before the last slash, substring
                    // throws and the catch below lets the other routes run.
                    String id = video.player.substring(end + 1, begin);
                    return IntentFactory.openYoutube(video, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An external video that is live skips this route and goes on to the file or browser
            // checks.
            if (!TextUtils.isEmpty(video.external) && !video.live) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                return intent;
            } else if (!TextUtils.isEmpty(AttachmentUtils.getVideoFileUrl(video))) {
                Intent intent = new Intent(TheApp.getAppContext(), VideoPlayerActivity.class);
                intent.putExtra("com.welvevik.vkfree.video.EXTRA_VIDEO", video);
                return intent;
            } else {
                // In the reader build, a video with no platform gets its URL rebuilt from the
                // attachment string instead of the player URL.
                if (TheApp.isReaderVariant() && TextUtils.isEmpty(video.platform)) {
                    url = "https://vk.ru/video?z=" + video.toAttachmentString();
                }

                return openUrlInBrowser(url);
            }
        }

        return null;
    }

    public static Intent openYoutube(VKApiVideo video, String id) {
        Intent intent = new Intent(TheApp.getAppContext(), YoutubeActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.youtube.EXTRA_YOUTUBE_ID", id);
        intent.putExtra("com.welvevik.vkfree.video.EXTRA_VIDEO", video);
        return intent;
    }

    public static Intent openMarketDetails(VKApiMarket item) {
        Intent intent = new Intent(TheApp.getAppContext(), MarketDetailsActivity.class);
        intent.putExtra("extra.MARKET", item);
        return intent;
    }

    /**
     * Records a crash-log entry stating whether album is null either way, then passes the album
     * through unchanged, null included.
     */
    public static Intent openPhotoAlbum(VKApiPhotoAlbum album) {
        Intent intent = new Intent(TheApp.getAppContext(), PhotoAlbumActivity.class);
        if (album == null) {
            AppLog.recordCrash("album is null");
        } else {
            AppLog.recordCrash("album is NOT null");
        }
        intent.putExtra("extra.album", album);
        return intent;
    }

    /**
     * Takes a chat id and stores it under the dialog id key.
     */
    public static Intent openMatPreview(int chatId) {
        Intent intent = new Intent(TheApp.getAppContext(), MatPreviewActivity.class);
        intent.putExtra("extra.DIALOG_ID", chatId);
        return intent;
    }

    public static Intent openVideoDetails(VKApiVideo video) {
        Intent intent = new Intent(TheApp.getAppContext(), VideoDetailsActivity.class);
        intent.putExtra("extra.VIDEO", video);
        return intent;
    }

    public static Intent openStart() {
        return new Intent(TheApp.getAppContext(), StartActivity.class);
    }

    public static Intent openStartWithType5() {
        Intent intent = new Intent(TheApp.getAppContext(), StartActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 5);
        return intent;
    }

    public static Intent openStartWithType3() {
        Intent intent = new Intent(TheApp.getAppContext(), StartActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 3);
        return intent;
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, so the startup screen becomes
     * its only screen and Back cannot return to earlier ones.
     */
    public static Intent openStartup() {
        Intent intent = new Intent(TheApp.getAppContext(), StartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * A link starting with # is treated as a hashtag and searched with the # kept; otherwise the
     * flag chooses between the in-app web screen and the link router. link must be non-null.
     */
    public static Intent openLink(Activity activity, String title, String link, boolean shouldOverrideUrlLoading, int tabColor) {
        if (link.startsWith("#")) {
            return openSearch(link);
        } else if (shouldOverrideUrlLoading) {
            return openWeb(title, link, true, true);
        } else {
            return openVkLink(activity, title, link, tabColor);
        }
    }

    /**
     * Opens a fixed policy page in the in-app web screen with overview and open action both turned
     * off; openTerms below does the same for the terms page.
     */
    public static Intent openPrivacyPolicy() {
        return IntentFactory.openWeb(TheApp.getAppContext().getString(R.string.settings_label_privacy), "https://app-policies.example/policy/vk/privacy/index.html", false, false);
    }

    public static Intent openTerms() {
        return IntentFactory.openWeb(TheApp.getAppContext().getString(R.string.settings_label_terms), "https://app-policies.example/policy/vk/terms/index.html", false, false);
    }

    public static Intent openEditPrivacy() {
        return new Intent(TheApp.getAppContext(), EditPrivacyActivity.class);
    }

    public static Intent openEditProfile() {
        return new Intent(TheApp.getAppContext(), EditProfileActivity.class);
    }

    public static Intent openSelectPartner(int sex) {
        Intent intent = new Intent(TheApp.getAppContext(), SelectPartnerActivity.class);
        intent.putExtra("extra.EXTRA_SEX", sex);
        return intent;
    }

    /**
     * Positive ids are users and negative ids communities, as the link routes and community
     * helpers in this class pass them.
     */
    public static Intent openProfile(int profileId) {
        Intent intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
        intent.putExtra("extra.profile_id", profileId);
        return intent;
    }

    /**
     * Opens one of two fixed negative profile ids, depending on whether this is the reader build.
     */
    public static Intent openOwnProfile() {
        Intent intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
        int profileId;
        if (TheApp.isReaderVariant()) {
            profileId = -162244948;
        } else {
            profileId = -72376836;
        }
        intent.putExtra("extra.profile_id", profileId);
        return intent;
    }

    public static Intent openApps() {
        return new Intent(TheApp.getAppContext(), AppsActivity.class);
    }

    /**
     * The settings helpers differ only in the number stored under extra.type, which
     * SettingsActivity reads to choose its mode.
     */
    public static Intent openSettingsType1() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 1);
        return intent;
    }

    public static Intent openSettingsType7() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 7);
        return intent;
    }

    public static Intent openSettingsType6() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 6);
        return intent;
    }

    public static Intent openSettingsType5() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 5);
        return intent;
    }

    public static Intent openSettingsType4() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 4);
        return intent;
    }

    public static Intent openSettingsType3() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 3);
        return intent;
    }

    public static Intent openSettingsType2() {
        Intent intent = new Intent(TheApp.getAppContext(), SettingsActivity.class);
        intent.putExtra("extra.type", 2);
        return intent;
    }

    /**
     * Dialog type 2 carries no profile id, name or avatar, unlike the types built by openDialog.
     */
    public static Intent openDialogType2() {
        Intent intent = new Intent(TheApp.getAppContext(), DialogActivity.class);
        intent.putExtra("extra.type", 2);
        return intent;
    }

    public static Intent openStoryRecorder() {
        return new Intent(TheApp.getAppContext(), StoryRecorderActivity.class);
    }

    /**
     * The photo uri goes under a key without the extra. prefix used elsewhere, so it must match
     * that spelling exactly in the recorder.
     */
    public static Intent openStoryRecorderWithPhoto(Uri photo) {
        Intent intent = new Intent(TheApp.getAppContext(), StoryRecorderActivity.class);
        intent.putExtra("ARG_PHOTO_URI", photo);
        return intent;
    }

    /**
     * Looks for an installed browser that can show the document as HTML and aims that package's
     * launch intent at the matching activity. If the match has no launch intent, or nothing
     * matches, the document opens in the in-app web screen instead.
     */
    public static Intent openBrowserForDoc(String title, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        PackageManager pm = TheApp.getAppContext().getPackageManager();
        Uri parse = Uri.parse(url);
        // The HTML type is set only to narrow the query; the returned intent uses setData, which
        // clears any type.
        browserIntent.setDataAndType(parse, "text/html");
        List<ResolveInfo> list = pm.queryIntentActivities(browserIntent, 0);

        for (ResolveInfo res : list) {
            Intent actIntent;
            String name = res.activityInfo.name;
            // Matches on the activity class name, not the package, and returns on the first hit,
            // so the order of the query results decides which browser wins.
            if (name.contains("BrowserActivity") || name.contains("chrome")) {
                actIntent = pm.getLaunchIntentForPackage(res.activityInfo.packageName);
                ComponentName comp = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);
                if (actIntent != null) {
                    actIntent.setAction(Intent.ACTION_VIEW);
                    actIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    actIntent.setComponent(comp);
                    actIntent.setData(parse);
                } else {
                    // A matching package with no launch intent skips any later matches and goes
                    // straight to the in-app web screen.
                    return IntentFactory.openWeb(title, url, true, true);
                }
                return actIntent;
            }
        }
        return IntentFactory.openWeb(title, url, true, true);
    }

    /**
     * Plain wall mode with post type 3; the admin variant below sends type 2 with admin flag and
     * community.
     */
    public static Intent openWallPosts(int ownerId) {
        Intent intent = new Intent(TheApp.getAppContext(), WallPostsActivity.class);
        intent.putExtra("extra.OWNER_ID", ownerId);
        intent.putExtra("extra.POST_TYPE", 3);
        return intent;
    }

    public static Intent openWallPostsAdmin(int ownerId, boolean isAdmin, VKApiCommunityFull groupFull) {
        Intent intent = new Intent(TheApp.getAppContext(), WallPostsActivity.class);
        intent.putExtra("extra.OWNER_ID", ownerId);
        intent.putExtra("extra.IS_ADMIN", isAdmin);
        intent.putExtra("extra.EXTRA_COMMUNITY", groupFull);
        intent.putExtra("extra.POST_TYPE", 2);
        return intent;
    }

    /**
     * Owner id goes under a key with a doubled EXTRA prefix, unlike the OWNER_ID keys used by
     * other list screens.
     */
    public static Intent openDocuments(int ownerId) {
        Intent intent = new Intent(TheApp.getAppContext(), DocumentsActivity.class);
        intent.putExtra("extra.EXTRA_OWNER_ID", ownerId);
        return intent;
    }

    /**
     * A GIF that has a preview video plays in the video player; every other document, including a
     * GIF without a preview video, opens the document screen. document must be non-null.
     */
    public static Intent openDocument(VKApiDocument document) {
        if (document.isGif()) {
            VKApiPreview preview = document.preview;
            if (preview != null && preview.video != null) {
                Intent intent = new Intent(TheApp.getAppContext(), VideoPlayerActivity.class);
                intent.putExtra("com.welvevik.vkfree.video.EXTRA_DOCUMENT", document);
                return intent;
            }
        }
        Intent intent = new Intent(TheApp.getAppContext(), DocumentActivity.class);
        intent.putExtra(DocumentActivity.EXTRA_DOCUMENT, document);
        return intent;
    }

    public static Intent openStats(int dialogId, AuthorHolder author) {
        Intent intent = new Intent(TheApp.getAppContext(), StatsActivity.class);
        intent.putExtra("extra.DIALOG_ID", dialogId);
        intent.putExtra("extra.AUTHOR", author);
        return intent;
    }

    /**
     * Same as openProfileFull with group id 0.
     */
    public static Intent openProfileWithName(int userId, String userName, String userPhoto) {
        return openProfileFull(userId, userName, userPhoto, 0);
    }

    /**
     * Name and avatar come from the author holder so the profile header can show them before
     * loading.
     */
    public static Intent openProfileFromAuthor(AuthorHolder author) {
        Intent intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
        intent.putExtra("extra.profile_id", author.userId);
        intent.putExtra("extra.name", author.getDisplayName());
        intent.putExtra("extra.avatarUrl", author.getAvatarUrl());
        return intent;
    }

    public static Intent openProfileOfUser(VKApiUser user) {
        return openProfileOfUserInGroup(user, 0);
    }

    /**
     * The admin group id is only added when positive, and the name, as first name plus last name,
     * only when a first name exists; otherwise the profile screen gets just the id.
     */
    public static Intent openProfileOfUserInGroup(VKApiUser user, int groupId) {
        Intent intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
        intent.putExtra("extra.profile_id", user.getId());
        if (groupId > 0) {
            intent.putExtra("extra.admin_group_id", groupId);
        }
        if (user.first_name != null) {
            intent.putExtra("extra.name", user.first_name + " " + user.last_name);
        }
        return intent;
    }

    /**
     * Uses the same name and avatar rules as the dialog helpers.
     */
    public static Intent openProfileOfFullUser(VKApiUserFull user) {
        Intent intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
        intent.putExtra("extra.profile_id", user.getId());
        intent.putExtra("extra.name", MessageText.getUserName(user));
        intent.putExtra("extra.avatarUrl", getOwnerAvatarUrl(user));
        return intent;
    }

    /**
     * Always stores admin_group_id, even 0, whereas openProfileOfUserInGroup leaves the key out
     * for non-positive groups.
     */
    public static Intent openProfileFull(int userId, String userName, String userPhoto, int groupId) {
        Intent intent = new Intent(TheApp.getAppContext(), ProfileActivity.class);
        intent.putExtra("extra.profile_id", userId);
        intent.putExtra("extra.name", userName);
        intent.putExtra("extra.avatarUrl", userPhoto);
        intent.putExtra("extra.admin_group_id", groupId);
        return intent;
    }

    /**
     * Builds a new topic object from the loose fields and opens its details.
     */
    public static Intent openTopic(int topic_id, int owner_id, int admin_group_id, String name, boolean is_archived, boolean is_closed) {
        VKApiTopic vkTopic = new VKApiTopic(topic_id, owner_id, admin_group_id, name, is_archived, is_closed);
        return openTopicDetails(vkTopic);
    }

    public static Intent openTopicWithIds(int topic_id, int owner_id, VKApiTopic vkApiTopic) {
        // Overwrites the ids on the caller's topic object, so the change is visible to the caller
        // after this returns.
        vkApiTopic.id = topic_id;
        vkApiTopic.owner_id = owner_id;
        return openTopicDetails(vkApiTopic);
    }

    public static Intent openTopicDetails(VKApiTopic topic) {
        Intent intent = new Intent(TheApp.getAppContext(), TopicDetailsActivity.class);
        intent.putExtra("extra.TOPIC", topic);
        return intent;
    }

    /**
     * Opens the editor for a new topic with create_topic false; openNewTopicEditor with true is
     * the other way in.
     */
    public static Intent openNewTopic(int ownerId, VKApiCommunityFull community) {
        return openNewTopicEditor(ownerId, community, false);
    }

    public static Intent openEditTopic(VKApiTopic topic) {
        Intent intent = new Intent(TheApp.getAppContext(), EditTopicActivity.class);
        intent.putExtra("extra.EXTRA_TOPIC_INFO", topic);
        return intent;
    }

    public static Intent openFollowers(int userId) {
        Intent intent = new Intent(TheApp.getAppContext(), FollowersActivity.class);
        intent.putExtra("extra.EXTRA_USER_ID", userId);
        return intent;
    }

    public static Intent openStartType2() {
        Intent intent = new Intent(TheApp.getAppContext(), StartActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 2);
        return intent;
    }

    public static Intent openStartType1() {
        Intent intent = new Intent(TheApp.getAppContext(), StartActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_TYPE", 1);
        return intent;
    }

    public static Intent openLoginScreen() {
        return new Intent(TheApp.getAppContext(), LoginActivity.class);
    }

    /**
     * Reuses the new-post editor, adding target owner, community and the create_topic flag.
     */
    public static Intent openNewTopicEditor(int ownerId, VKApiCommunityFull community, boolean createTopic) {
        Intent intent = openNewPost();
        intent.putExtra("extra.targetOwnerId", ownerId);
        intent.putExtra("extra.community", community);
        intent.putExtra("extra.create_topic", createTopic);
        return intent;
    }

    /**
     * Editing an existing post is signalled by the post under extra.editable plus the community.
     */
    public static Intent openPostEditor(VKApiPost post, VKApiCommunityFull community) {
        Intent intent = openNewPost();
        intent.putExtra("extra.editable", post);
        intent.putExtra("extra.community", community);
        return intent;
    }

    /**
     * The same extra.editable key carries a comment here, with the object it belongs to under
     * comment_type, so the editor must tell the two apart by their extras.
     */
    public static Intent openCommentEditor(VKApiComment comment, VKApiModel commentTarget) {
        Intent intent = openNewPost();
        intent.putExtra("extra.editable", comment);
        intent.putExtra("extra.comment_type", commentTarget);
        return intent;
    }

    /**
     * A message under extra.editable with the peer id and a 1/0 chat flag, stored as an int like
     * openDialog's type.
     */
    public static Intent openMessageEditor(VKApiMessage message, int dialogId, boolean isChat) {
        Intent intent = openNewPost();
        intent.putExtra("extra.editable", message);
        intent.putExtra("extra.EXTRA_PEER_ID", dialogId);
        intent.putExtra("extra.IS_CHAT", isChat ? 1 : 0);
        return intent;
    }

    /**
     * Picks the screen from the post type: 3 opens a topic, 1 the first photo, 4 the first
     * attachment as a video, 5 the replied-to post at its comments, and any other type the post
     * details screen with the post, its users and both flags.
     */
    public static Intent openPostByType(VKApiPost post, HashMap<Integer, AuthorHolder> users, boolean toComments, boolean fromWall) {
        if (post.getPostType() == 3) {
            // open topic
            return openTopic(post.post_id, -post.source_id, post.owner_id, post.text, false, false);
        } else if (post.getPostType() == 1) {
            // open single photo
            return IntentFactory.openPhoto(post.photos.get(0));
        } else if (post.getPostType() == 4) {
            // open just single video
            return IntentFactory.openVideoDetails(((VKApiVideo) post.attachments.get(0)));
        } else if (post.getPostType() == 5) {
            // Opens the post from its reply id string and always jumps to comments, ignoring the
            // toComments argument.
            Intent intent = openPostById(post.getStringReplyId());
            intent.putExtra("arg.EXTRA_TO_COMMENTS", true);
            return intent;
        } else {
            // Sends the full post and the users map, so the details screen needs no fetch, unlike
            // openPostById which sends only an id.
            Intent intent = new Intent(TheApp.getAppContext(), PostDetailsActivity.class);
            intent.putExtra("arg.EXTRA_POST", post);
            intent.putExtra("arg.EXTRA_USERS", users);
            intent.putExtra("arg.EXTRA_FROM_WALL", fromWall);
            intent.putExtra("arg.EXTRA_TO_COMMENTS", toComments);
            return intent;
        }
    }

    public static Intent openSearch(String query) {
        Intent intent = new Intent(TheApp.getAppContext(), SearchActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_STRING", query);
        return intent;
    }

    /**
     * selectMode is stored as the owners-only flag, limiting search to owners when true.
     */
    public static Intent openSearchByOwner(int owner_id, boolean selectMode) {
        Intent intent = new Intent(TheApp.getAppContext(), SearchActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_OWNER_ID", owner_id);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_OWNERS_ONLY", selectMode);
        return intent;
    }

    public static Intent openChatMaterials(int peerId) {
        Intent intent = new Intent(TheApp.getAppContext(), ChatMaterialsActivity.class);
        intent.putExtra("extra.EXTRA_PEER_ID", peerId);
        return intent;
    }

    /**
     * Id-only form of the details screen with the wall flag; openPostById leaves the wall flag
     * out.
     */
    public static Intent openPostDetails(String postId, boolean fromWall) {
        Intent intent = new Intent(TheApp.getAppContext(), PostDetailsActivity.class);
        intent.putExtra("arg.EXTRA_POST_ID", postId);
        intent.putExtra("arg.EXTRA_FROM_WALL", fromWall);
        return intent;
    }

    public static Intent openStory(VKStoriesWithAuthor s) {
        Intent intent = new Intent(TheApp.getAppContext(), StoryPlayerActivity.class);
        intent.putExtra("com.welvevik.vkfree.EXTRA_STORY", s);
        return intent;
    }

    /**
     * Stories linked by id go through the resolver, which looks up the story before playing it.
     */
    public static Intent openStoryById(String id) {
        Intent intent = new Intent(TheApp.getAppContext(), ResolveActivity.class);
        intent.putExtra("arg.EXTRA_STORY_ID", id);
        return intent;
    }

    public static Intent openStories(int ownerId) {
        Intent intent = new Intent(TheApp.getAppContext(), StoriesActivity.class);
        intent.putExtra(StoriesActivity.EXTRA_OWNER_ID, ownerId);
        return intent;
    }

    public static Intent openResolveScreenName(String screenName) {
        Intent intent = new Intent(TheApp.getAppContext(), ResolveActivity.class);
        intent.putExtra("arg.EXTRA_SCREEN_NAME", screenName);
        return intent;
    }

    /**
     * The resolver receives group and topic ids as separate extras; openVkLink passes the group id
     * here already made positive.
     */
    public static Intent openResolveTopic(int topicId, int groupId) {
        Intent intent = new Intent(TheApp.getAppContext(), ResolveActivity.class);
        intent.putExtra("arg.EXTRA_GROUP_ID", groupId);
        intent.putExtra("arg.EXTRA_TOPIC_ID", topicId);
        return intent;
    }

    public static Intent openResolvePhoto(String photoId) {
        Intent intent = new Intent(TheApp.getAppContext(), ResolveActivity.class);
        intent.putExtra("arg.EXTRA_PHOTO_ID", photoId);
        return intent;
    }

    /**
     * Same as openFriends with start tab 2; both take the user id as a string.
     */
    public static Intent openFriendsStartTab2(String userId) {
        Intent intent = new Intent(TheApp.getAppContext(), FriendsActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID", userId);
        intent.putExtra("extra.EXTRA_START_TAB", 2);
        return intent;
    }

    public static Intent openFriends(String userId) {
        Intent intent = new Intent(TheApp.getAppContext(), FriendsActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID", userId);
        return intent;
    }

    /**
     * The type string, owner and item id together identify the liked object.
     */
    public static Intent openLikes(String type, int ownerId, int id) {
        Intent intent = new Intent(TheApp.getAppContext(), LikesUserActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.TYPE", type);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_OWNER_ID", ownerId);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_ITEM_ID", id);
        return intent;
    }

    /**
     * The user id is only added for someone other than the signed-in user, so a missing extra
     * means the user's own photos.
     */
    public static Intent openMyPhotos(int userId) {
        Intent intent = new Intent(TheApp.getAppContext(), MyPhotosActivity.class);
        if (!VkSession.getInstance().isCurrentUser(userId)) {
            intent.putExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID", userId);
        }
        return intent;
    }

    /**
     * Reuses the user id key with the negated community id and also sends the community object.
     */
    public static Intent openCommunityPhotos(VKApiCommunityFull community) {
        Intent intent = new Intent(TheApp.getAppContext(), MyPhotosActivity.class);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID", -community.id);
        intent.putExtra("com.welvevik.vkfree.ui.EXTRA_COMMUNITY", community);
        return intent;
    }

    /**
     * Create and edit share one screen: a null album means create, and the group id is only sent
     * when positive.
     */
    public static Intent openEditAlbum(VKApiPhotoAlbum album, int groupId) {
        Intent intent = new Intent(TheApp.getAppContext(), CreateEditAlbumActivity.class);
        if (album != null) {
            intent.putExtra("extra.EXTRA_ALBUM", album);
        }
        if (groupId > 0) {
            intent.putExtra("extra.EXTRA_GROUP_ID", groupId);
        }
        return intent;
    }

    /**
     * Paths are only stored when non-null, so the screen sees a missing key instead of a null
     * list.
     */
    public static Intent openEditAlbumPhotos(VKApiPhotoAlbum album, ArrayList<String> paths) {
        Intent intent = new Intent(TheApp.getAppContext(), EditAlbumPhotosActivity.class);
        intent.putExtra("extra.EXTRA_ALBUM", album);
        if (paths != null) {
            intent.putExtra("extra.EXTRA_PATHS", paths);
        }
        return intent;
    }

    public static Intent openVotersList(AddVoteCommand.VoteHolder vote) {
        Intent intent = new Intent(TheApp.getAppContext(), VotersListActivity.class);
        intent.putExtra("extra.VOTE_HOLDER", vote);
        return intent;
    }

    public static Intent openPostById(String id) {
        Intent intent = new Intent(TheApp.getAppContext(), PostDetailsActivity.class);
        intent.putExtra("arg.EXTRA_POST_ID", id);
        return intent;
    }

    public static Intent openSelectCountry(int countryId) {
        Intent intent = new Intent(TheApp.getAppContext(), SelectCityCountryActivity.class);
        intent.putExtra("extra.EXTRA_TYPE", 1);
        intent.putExtra("extra.COUNTRY_ID", countryId);
        return intent;
    }

    public static Intent openEditCommunity(VKApiCommunityFull group) {
        Intent intent = new Intent(TheApp.getAppContext(), EditCommunityActivity.class);
        intent.putExtra("EXTRA_COMMUNITY", group);
        return intent;
    }

    public static Intent openCountrySelection() {
        Intent intent = new Intent(TheApp.getAppContext(), SelectCityCountryActivity.class);
        return intent;
    }

    /**
     * Selection type 1 with messages to forward; type 2 below sends nothing else.
     */
    public static Intent openMessagesSelectionWithMessages(VKList<VKApiMessage> messages, ArrayList<AuthorHolder> authors) {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.FORWARD_MESSAGES", messages);
        intent.putExtra("extra.FORWARD_MESSAGES_AUTHORS", authors);
        intent.putExtra("extra.TYPE", 1);
        return intent;
    }

    public static Intent openMessagesSelectionType2() {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.TYPE", 2);
        return intent;
    }

    public static Intent openBlackList() {
        Intent intent = new Intent(TheApp.getAppContext(), BlackListActivity.class);
        return intent;
    }

    /**
     * Type 8 with an item and owner id; openBlackList sends no type and openHiddenStoryOwners
     * sends 9.
     */
    public static Intent openBlackListItem(int itemId, int ownerId) {
        Intent intent = new Intent(TheApp.getAppContext(), BlackListActivity.class);
        intent.putExtra("EXTRA_TYPE", 8);
        intent.putExtra("EXTRA_ITEM_ID", itemId);
        intent.putExtra("EXTRA_OWNER_ID", ownerId);
        return intent;
    }

    public static Intent openHiddenNews() {
        return new Intent(TheApp.getAppContext(), HiddenNewsActivity.class);
    }

    public static Intent openMessagesSelectionWithContent(String message, Uri file, ArrayList<Uri> photos) {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.TEXT", message);
        intent.putExtra("extra.FILE", file);
        intent.putExtra("extra.PHOTOS", photos);
        return intent;
    }

    /**
     * Wraps the varargs into one VKAttachments before sending them to the chat picker.
     */
    public static Intent openMessagesSelectionWithAttachments(VKAttachments.VKApiAttachment... attachments) {
        VKAttachments va = new VKAttachments(attachments);
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.ATTACHMENTS", va);
        return intent;
    }

    /**
     * Puts a fixed marker string in the text extra rather than user text, alongside the photos to
     * share.
     */
    public static Intent openMessagesSelectionWithPhotos(ArrayList<Uri> photos) {
        Intent intent = new Intent(TheApp.getAppContext(), NewChatActivity.class);
        intent.putExtra("extra.TEXT", "$$$share$$$");
        intent.putExtra("extra.PHOTOS", photos);
        return intent;
    }

    /**
     * Marks the app as rated for any score, then splits at 4: a score of 3 or less only shows the
     * short bad-rating toast, while 4 or more shows the long good-rating toast and opens the store
     * page through openMarketApp.
     */
    public static void showRating(Context context, int rate) {
        if (rate < 4) {
            GeneralPrefs.setRated(true, false);
            Toast.makeText(context, TheApp.getAppContext().getString(R.string.label_rating_bad), Toast.LENGTH_SHORT).show();
        } else {
            GeneralPrefs.setRated(true, false);

            Toast.makeText(context, TheApp.getAppContext().getString(R.string.label_rating_good), Toast.LENGTH_LONG).show();

            openMarketApp(context);
        }
    }

    /**
     * Despite the name, the intent is pinned to the store app package, so it fails when that app
     * is missing; every failure is logged and swallowed.
     */
    public static void openPlayStoreInBrowser(Context context, String appName) {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName + "&referrer=utm_source%3Dinapp%26utm_medium%3Dbanner%26utm_term%3Dpopup"));
            goToMarket.setPackage("com.android.vending");
            context.startActivity(goToMarket);
        } catch (Throwable e) {
            AppLog.errorWithThrowable(128, e);
        }
    }

    /**
     * Tries the market scheme first; only when no activity handles it does it retry with the web
     * store page, and any other failure is logged and swallowed.
     */
    public static void openMarketApp(Context context) {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TheApp.getAppContext().getPackageName()));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            AppLog.errorWithThrowable(128, e);
            try {
                Intent goToWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + TheApp.getAppContext().getPackageName()));
                goToWeb.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(goToWeb);
            } catch (Throwable e1) {
                AppLog.errorWithThrowable(128, e1);
            }
        } catch (Throwable e) {
            // Any other Throwable from the first attempt is only logged, with no web fallback.
            AppLog.errorWithThrowable(128, e);
        }
    }

    public static Intent openLoginDialog() {
        return new Intent(TheApp.getAppContext(), LoginActivity.class);
    }

    /**
     * The type is stored under extra.TYPE for the clear-data screen to read.
     */
    public static Intent openAnalyzing(int type) {
        Intent i = new Intent(TheApp.getAppContext(), ClearDataActivity.class);
        i.putExtra("extra.TYPE", type);
        return i;
    }

    public static Intent openAnalyzingStats() {
        return new Intent(TheApp.getAppContext(), StatsActivity.class);
    }

    public static Intent openLicenses() {
        return new Intent(TheApp.getAppContext(), LicensesActivity.class);
    }

    /**
     * The address is appended right after the mailto scheme as given.
     */
    public static Intent openMailTo(String mail) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mail));
    }

    /**
     * Builds a geo URI centred on the point, adding the title in parentheses as a label only when
     * it is non-empty; latitude 55.7, longitude 37.6 and title Cafe give
     * geo:0,0?q=55.7,37.6(Cafe).
     */
    public static Intent openMap(String title, String latitude, String longitude) {
        if (TextUtils.isEmpty(title)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude));
        } else {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + title + ")"));
        }
    }
}
