/*
 * Converts VK API data into display strings, icon resources and request results for lists, dialogs
 * and profiles. Previews for messages, posts and comments fall back from text to one labelled
 * attachment kind, then to location, then to forwarded messages. Chat service messages are
 * rendered through male or female resource strings, with authors looked up in either a SparseArray
 * or a HashMap. Link and mention extraction share the regex patterns and feed ListEntry lists. The
 * display tier decides both which photo field is requested and which one is read, so those two
 * methods must stay in step.
 */
package app.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.httpClient.VKJsonOperation;
import com.vk.sdk.api.httpClient.VKModelOperation;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiAudioMessage;
import com.vk.sdk.api.model.VKApiComment;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiGeo;
import com.vk.sdk.api.model.VKApiGift;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMarket;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPoll;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiSticker;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import api.VkSession;
import app.prefs.GeneralPrefs;
import app.ui.fragments.ListEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageText {

	/**
	 * Matches an optional http or https scheme, a host of Latin or Cyrillic letters, digits, dots
	 * and hyphens, a dot with a 2 to 4 letter suffix from a fixed set, then path characters; the
	 * lookbehinds keep a trailing dot or exclamation mark out of the match.
	 */
	public static final Pattern linkPattern = Pattern
			.compile("((?:(?:http|https)://)?[a-zA-Z\u0430-\u044f\u0410-\u042f0-9\\.-]+\\.[a-zA-Z\u0440\u0444\u0420\u0424]{2,4}[0-9a-zA-Z~/?\\.=#!%&_-]*(?<!\\.)(?<!!))");

	/**
	 * Matches markup such as "[id2|Name]": the tag, one or more id characters, a pipe, then any
	 * text up to the first closing bracket.
	 */
	public static final Pattern mentionUserPattern = Pattern.compile("\\[(id)(\\d|\\w|-|_|:)+\\|((?!\\]).)*\\]");
	public static final Pattern mentionClubPattern = Pattern.compile("\\[(club)(\\d|\\w|-|_|:)+\\|((?!\\]).)*\\]");

	/**
	 * Each label is an HTML-entity symbol followed by a localized string, built once when the
	 * class loads, so the application context must already exist at that point.
	 */
	private static String stickerLabel = Html.fromHtml("&#128512; ") + TheApp.getAppContext().getString(R.string.label_dialog_sticker);
	private static String photoLabel = Html.fromHtml("&#128247; ") + TheApp.getAppContext().getString(R.string.label_dialog_photo);
	private static String documentLabel = Html.fromHtml("&#128193; ") + TheApp.getAppContext().getString(R.string.label_dialog_document);
	private static String audioLabel = Html.fromHtml("&#127925; ") + TheApp.getAppContext().getString(R.string.label_dialog_audio);
	private static String giftLabel = Html.fromHtml("&#127873; ") + TheApp.getAppContext().getString(R.string.label_dialog_gift);
	private static String videoLabel = Html.fromHtml("&#127916; ") + TheApp.getAppContext().getString(R.string.label_dialog_video);
	private static String postLabel = Html.fromHtml("&#128196; ") + TheApp.getAppContext().getString(R.string.label_dialog_post);
	private static String locationLabel = Html.fromHtml("&#127968; ") + TheApp.getAppContext().getString(R.string.label_dialog_location);
	private static String messageLabel = Html.fromHtml("&#9993; ") + TheApp.getAppContext().getString(R.string.label_dialog_message);
	private static String marketLabel = Html.fromHtml("&#128230; ") + TheApp.getAppContext().getString(R.string.label_dialog_market);
	private static String storyLabel = Html.fromHtml("&#128250; ") + TheApp.getAppContext().getString(R.string.label_dialog_story);
	private static String linkLabel = Html.fromHtml("&#128206; ") + TheApp.getAppContext().getString(R.string.label_dialog_link);
	private static String audioMessageLabel = Html.fromHtml("&#128266; ") + TheApp.getAppContext().getString(R.string.label_dialog_audio_message);
	private static String pollLabel = Html.fromHtml("&#128196; ") + TheApp.getAppContext().getString(R.string.more_attachments_poll);

	/**
	 * The layout of source depends on itemId and the number of underscore-separated parts; numeric
	 * parts that fail to parse or an index past the report-type array throw before any report is
	 * sent.
	 */
	public static void sendReport(final Context context, final int itemId, final String source) {
		final String[] ownerAndPost = source.split("_");
		// Here the first part is the user id and the second is an index into user_report_types.
		if(itemId == 6) {
			VkSession.reportUser(itemId, Integer.parseInt(ownerAndPost[0]),
					context.getResources().getStringArray(R.array.user_report_types)[Integer.parseInt(ownerAndPost[1])],
					null);
			Toast.makeText(context, TheApp.getAppContext().getString(R.string.label_thank_you_report), Toast.LENGTH_SHORT).show();
		} else {
			// Two parts means the first part is sent as a string and the second indexes
			// ad_report_types.
			if(ownerAndPost.length == 2) { //ad
				VkSession.reportAd(ownerAndPost[0], context.getResources().getStringArray(R.array.ad_report_types)[Integer.parseInt(ownerAndPost[1])],
						null);
				Toast.makeText(context, TheApp.getAppContext().getString(R.string.label_thank_you_report), Toast.LENGTH_SHORT).show();
			} else {
				// Three parts are parsed as three integers; the thank-you toast is shown right
				// after the call, without waiting for the null callback.
				VkSession.reportContent(itemId, Integer.parseInt(ownerAndPost[0]), Integer.parseInt(ownerAndPost[1]), Integer.parseInt(ownerAndPost[2]), null);
				Toast.makeText(context, TheApp.getAppContext().getString(R.string.label_thank_you_report), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Appends plain links with type 3, then user mentions with type 5 and a positive id, then club
	 * mentions with type 5 and a negated id; it returns the same list it was given.
	 */
	public static ArrayList<ListEntry> collectLinks(ArrayList<ListEntry> collector, String text) {
		ArrayList<String> links = findLinks(text, 10);

		for (String link : links) {
			collector.add(new ListEntry(link, 3));
		}

		links = findUserMentions(text, 10);
		for (String link : links) {
			String[] mention = parseMention(link, false);
			if(mention == null)
				continue;
			int id;
			try {
				id = Integer.parseInt(mention[0]);
			} catch (Exception e) {
				continue;
			}

			// A mention whose id part is not an integer was skipped above, so only numeric ids
			// reach this point.
			collector.add(new ListEntry(mention[1], 5, id));
		}

		links = findClubMentions(text, 10);
		for (String link : links) {
			String[] mention = parseMention(link, true);
			if(mention == null)
				continue;
			int id;
			try {
				id = Integer.parseInt(mention[0]);
			} catch (Exception e) {
				continue;
			}

			// Club ids are negated so they can share the user id field, e.g. "[club7|News]" gives
			// title "News" with extra -7.
			collector.add(new ListEntry(mention[1], 5, -id));
		}

		return collector;
	}

	/**
	 * Concatenates without separating prefix and value, e.g. ("k", 5, 2) gives "k5_2".
	 */
	public static String buildKey(String prefix, int value, int langmap) {
		return prefix + value+"_"+langmap;
	}

	/**
	 * Runs the request under the active user's id and recognises three error shapes before
	 * returning a result. The generic result is an unchecked cast, so a caller asking for the
	 * wrong type fails at its own assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T executeRequest(VKRequest request) throws ExceptionWithErrorCode {
		// Must happen before the operation is built so the request uses the account selected in
		// preferences.
		VKSdk.setCurrentUserId(GeneralPrefs.getActiveUserId());
		VKJsonOperation operation = (VKJsonOperation) request.getOperation(false);
		operation.start(null);

		VKError error = operation.getError();
		JSONObject jsonResponse = operation.getResponseJson();
		if (error != null) {
			AppLog.error(64, "error: ", error.errorCode, error.errorMessage, error.errorReason);
			// Only this transport code is turned into an ExceptionWithErrorCode with code 1; any
			// other transport error is thrown with the VKError further down.
			if (error.errorCode == -105) {
				throw new ExceptionWithErrorCode().setErrorCode(1);
			}
		} else if (jsonResponse.has("error")) {
			try {
				error = new VKError(jsonResponse.getJSONObject("error"));
			} catch (JSONException e) {
				AppLog.errorWithThrowable(1024, e);
			}
		} else if(jsonResponse.has("execute_errors")) {
			//pick the first error in array
			try {
				// Execute errors count as failure only when "response" is absent or the literal
				// "null"; a partial response with errors is returned as success.
				Object response = jsonResponse.get("response");
				if(response == null || TextUtils.equals(response.toString(), "null"))
					error = new VKError(jsonResponse.getJSONArray("execute_errors").getJSONObject(0));
			} catch (Exception e) {
				e.printStackTrace();
				if (VKSdk.DEBUG) {
					e.printStackTrace();
				}
			}

		}

		// Errors from any of the three branches end up here.
		if (error != null) {
			throw new ExceptionWithErrorCode(error);
		}

		// Stats are reported only for operations that did not fail.
		VigoStatsListener.reportVigoOperation(operation);

		// Model operations return their parsed object, while other operations return the raw JSON
		// object.
		if (operation instanceof VKModelOperation) {
			return (T) ((VKModelOperation)operation).parsedModel;
		} else {
			return (T) operation.getResponseJson();
		}
	}

	/**
	 * Accepts "D.M" or "D.M.YYYY"; e.g. "5.11.1990" gives bDay 5 and bMonth 11, with the month
	 * one-based. A null bdate leaves both fields untouched.
	 */
	public static void parseBirthday(VKApiUserFull full) {
		if (full.bdate != null) {
			// Reset first so any other format or a parse failure leaves -1; "12.x" leaves bDay 12
			// and bMonth -1 because the day is set before the month fails.
			full.bDay = -1;
			full.bMonth = -1;

			try {
				String[] vals = full.bdate.split("\\.");
				if (vals.length == 3) {
					full.bDay = Integer.parseInt(vals[0]);
					full.bMonth = Integer.parseInt(vals[1]);
				} else if (vals.length == 2) {
					full.bDay = Integer.parseInt(vals[0]);
					full.bMonth = Integer.parseInt(vals[1]);
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Re-extracts every entry from the text and returns the extra of the first one whose title
	 * matches, e.g. title "Ann" in "[id2|Ann]" gives 2; it returns 0 when nothing matches.
	 */
	public static int findEntryValue(String text, String title) {
		ArrayList<ListEntry> links = collectLinks(new ArrayList<>(), text);
		for(ListEntry entry : links)
			if(TextUtils.equals(entry.title, title))
				return entry.extra;
		return 0;
	}

	/**
	 * Comments and posts pass no location or forwarded messages, so only text or the first
	 * attachment can produce their preview.
	 */
	public static String getCommentText(VKApiComment comment) {
		return getAttachmentsText(comment.text_unwrap, comment.attachments, null, null);
	}

	public static String getPostText(VKApiPost post) {
		return getAttachmentsText(post.text_unwrap, post.attachments, null, null);
	}

	public static String getMessageText(VKApiMessage message) {
		return getAttachmentsText(message.text_unwrap, message.attachments, message.geo, message.fwd_messages);
	}

	/**
	 * users is passed as the untyped storage that getChatActionText accepts, so it must be keyed
	 * by Integer user id.
	 */
	public static String getMessageDisplayText(VKApiMessage m, boolean showMyMsgFlag, HashMap<Integer, AuthorHolder> users) {
		String text = MessageText.getMessageText(m);
		// Service messages have no text or attachments, so the action rendering is used only when
		// the normal preview is empty.
		if (TextUtils.isEmpty(text)) {
			if(m.action != null) {
				text = getChatActionText(m, users);
			}
		}
		// Wraps the text in the "from you" format for outgoing messages, including an empty or
		// action text.
		if (m.out && showMyMsgFlag) {
			text = TheApp.getAppContext().getResources().getString(R.string.label_msg_from_you, text);
		}
		return text;
	}

	/**
	 * Non-empty text always wins; otherwise only the first attachment decides the label, and later
	 * attachments are ignored.
	 */
	public static String getAttachmentsText(String text, VKAttachments attachments, VKApiGeo geo, VKList<VKApiMessage> fwdMsgList) {
		if (!TextUtils.isEmpty(text)) {
			return text;
		}

		// When attachments exist but the first one has an unlisted type, location and forwarded
		// messages are not checked and the result is "".
		if (attachments != null && attachments.size() > 0) {
			VKAttachments.VKApiAttachment attachment = attachments.get(0);
			if (attachment instanceof VKApiSticker) {
				return stickerLabel;
			} else if (attachment instanceof VKApiPhoto) {
				return photoLabel;
			} else if (attachment instanceof VKApiDocument) {
				return documentLabel;
			} else if (attachment instanceof VKApiAudio) {
				return audioLabel;
			} else if (attachment instanceof VKApiGift) {
				return giftLabel;
			} else if (attachment instanceof VKApiVideo) {
				return videoLabel;
			} else if (attachment instanceof VKApiPost) {
				return postLabel;
			} else if (attachment instanceof VKApiMarket) {
				return marketLabel;
			} else if(attachment instanceof VKApiAudioMessage) {
				return audioMessageLabel;
			} else if(attachment instanceof VKApiLink) {
				// A link to a story path gets its own label instead of the generic link label.
				if(((VKApiLink) attachment).url.contains("vk.ru/story")) {
					return storyLabel;
				}
				return linkLabel;
			} else if(attachment instanceof VKApiPoll) {
				return pollLabel;
			}
		} else if (geo != null) {
			// Location is checked only when there are no attachments, and forwarded messages only
			// when there is no location either.
			return locationLabel;
		} else if (fwdMsgList != null && fwdMsgList.size() > 0) {
			return messageLabel;
		}

		// unsupported attachment type
		return "";
	}

	/**
	 * Joins first and last name with one space; a null user gives the fixed text "Error".
	 */
	public static String getUserName(VKApiUser data) {
		if (data == null) {
			return "Error";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(data.first_name).append(" ").append(data.last_name);
		return sb.toString();
	}

	/**
	 * While online, specific app ids select a platform icon, then the mobile flag selects the
	 * mobile icon, else the desktop icon stays. While offline, the platform code picks the icon
	 * and unlisted codes keep the desktop icon.
	 */
	public static int getOnlineIcon(AuthorHolder uh) {
		int id = R.drawable.ic_pc_online;

		if (uh.online) {
			if (!TextUtils.isEmpty(uh.onlineApp)) {
				if (TextUtils.equals(uh.onlineApp, "2274003") // android
						|| TextUtils.equals(uh.onlineApp, "4445970") || TextUtils.equals(uh.onlineApp, "4542624")
                        || TextUtils.equals(uh.onlineApp, "2685278") || TextUtils.equals(uh.onlineApp, "3469984")) {
					id = R.drawable.ic_dialog_online_android;
				} else if (TextUtils.equals(uh.onlineApp, "3140623") || TextUtils.equals(uh.onlineApp, "3682744")) {
					id = R.drawable.ic_dialog_online_iphone;
				} else if (TextUtils.equals(uh.onlineApp, "3502561")) {
					id = R.drawable.ic_dialog_online_win;
				} else if (uh.onlineMobile) {
					id = R.drawable.ic_dialog_online_mobile;
				}
			} else {
				if (uh.onlineMobile) {
					id = R.drawable.ic_dialog_online_mobile;
				}
			}
		} else {
			// Platform codes 1 to 6 are mapped as listed; any other value falls through to the
			// default set above.
			switch (uh.platform) {
			case 1:
				id = R.drawable.ic_dialog_online_mobile;
				break;

			case 2:
			case 3:
				id = R.drawable.ic_dialog_online_iphone;
				break;

			case 4:
				id = R.drawable.ic_dialog_online_android;
				break;

			case 5:
			case 6:
				id = R.drawable.ic_dialog_online_win;
				break;
			}
		}

		return id;
	}

	/**
	 * Same decision as getOnlineIcon, reading the field names of the full user model; both must
	 * change together.
	 */
	public static int getFullUserOnlineIcon(VKApiUserFull uh) {
		int id = R.drawable.ic_pc_online;

		if (uh.online) {
			if (!TextUtils.isEmpty(uh.online_app)) {
				if (TextUtils.equals(uh.online_app, "2274003") // android
						|| TextUtils.equals(uh.online_app, "4445970") || TextUtils.equals(uh.online_app, "4542624")
						|| TextUtils.equals(uh.online_app, "2685278") || TextUtils.equals(uh.online_app, "3469984")) {
					id = R.drawable.ic_dialog_online_android;
				} else if (TextUtils.equals(uh.online_app, "3140623") || TextUtils.equals(uh.online_app, "3682744")) {
					id = R.drawable.ic_dialog_online_iphone;
				} else if (TextUtils.equals(uh.online_app, "3502561")) {
					id = R.drawable.ic_dialog_online_win;
				} else if (uh.online_mobile) {
					id = R.drawable.ic_dialog_online_mobile;
				}
			} else {
				if (uh.online_mobile) {
					id = R.drawable.ic_dialog_online_mobile;
				}
			}
		} else {
			switch (uh.platform) {
			case 1:
				id = R.drawable.ic_dialog_online_mobile;
				break;

			case 2:
			case 3:
				id = R.drawable.ic_dialog_online_iphone;
				break;

			case 4:
				id = R.drawable.ic_dialog_online_android;
				break;

			case 5:
			case 6:
				id = R.drawable.ic_dialog_online_win;
				break;
			}
		}

		return id;
	}

	/**
	 * Chat peers are offset by 2000000000, e.g. chat 5 becomes 2000000005; non-chat ids pass
	 * through unchanged.
	 */
	public static int toChatPeerId(int peerId, boolean chat) {
		if(chat)
			return peerId + 2000000000;
		return peerId;
	}

	/**
	 * Returns null for a null owner and otherwise whichever photo field matches the display tier,
	 * which may itself be null.
	 */
	public static String getOwnerPhotoUrl(VKApiOwner from) {
		if(from == null)
			return null;
		String url = null;
		// Uses the same tier test as getOnlineFields, so the field read here is the one that was
		// requested.
		if (DimensionUtils.getDisplayTier(1) >= 2)
			url = from.photo_100;
		else
			url = from.photo_50;
		return url;
	}

	/**
	 * Three parts give the birth date and age in whole years; two parts give day and month with
	 * age 0; a null bdate or any other part count returns null. Non-numeric parts throw
	 * NumberFormatException, since nothing here catches it.
	 */
	public static Pair<Date, Integer> getBirthdate(VKApiUserFull info) {
		if (info.bdate != null) {
			String[] vals = info.bdate.split("\\.");
			if (vals.length == 3) {
				int year = Integer.parseInt(vals[2]);
				// Converted to zero-based so it can be compared with Calendar.MONTH below.
				int month = Integer.parseInt(vals[1]) - 1;
				int day = Integer.parseInt(vals[0]);

				Calendar calendar = Calendar.getInstance();
				// Only year, month and day are set, so the time of day is kept from the current
				// instant.
				calendar.set(year, month, day);
				Date initDate = new Date(calendar.getTimeInMillis());

				int currentYear = 0;
				calendar.setTimeInMillis(System.currentTimeMillis());
				currentYear = calendar.get(Calendar.YEAR);

				int age = currentYear - year;

				//Now let's see our birthdate is later in our year
				int thisYearMonth = calendar.get(Calendar.MONTH);
				int thisYearDay = calendar.get(Calendar.DAY_OF_MONTH);

				// Subtracts a year if this year's birthday has not come yet; e.g. born 20.6.1990
				// and today 10 March 2024: 2024 - 1990 = 34, June comes after March, so the age is
				// 33.
				if (month > thisYearMonth || thisYearMonth == month && day > thisYearDay) {
					age--;
				}
				return Pair.create(initDate, age);
			} else if (vals.length == 2) {
				int month = Integer.parseInt(vals[1]) - 1;
				int day = Integer.parseInt(vals[0]);

				Calendar calendar = Calendar.getInstance();
				// With no year given, the year is fixed at 1700 and the age returned is 0.
				calendar.set(1700, month, day);
				Date initDate = new Date(calendar.getTimeInMillis());

				return Pair.create(initDate, 0);
			}
		}

		return null;
	}

	/**
	 * Returns -1 when bdate is null, has no year part, or the year does not parse.
	 */
	public static int getBirthYear(VKApiUserFull info) {
		int result = -1;
		if (info.bdate != null) {
			try {
				String[] vals = info.bdate.split("\\.");
				if (vals.length == 3) {
					result = Integer.parseInt(vals[2]);
				}
			} catch(Exception ignore) {
			}
		}
		return result;
	}

	/**
	 * For codes 1 to 7, sex 2 picks the "he" string and any other sex value picks the "she"
	 * string; code 8 has one string; unknown codes and a null user give "".
	 */
	public static String getRelationshipText(VKApiUserFull data) {
		if (data == null) {
			return "";
		}
		int stringID = -1;
		switch (data.relation) {
		case 1: {
			if (data.sex == 2)
				stringID = R.string.relationship_single_he;
			else
				stringID = R.string.relationship_single_she;
			break;
		}

		case 2: {
			if (data.sex == 2)
				stringID = R.string.relationship_relationship_he;
			else
				stringID = R.string.relationship_relationship_she;
			break;
		}

		case 3: {
			if (data.sex == 2)
				stringID = R.string.relationship_engaged_he;
			else
				stringID = R.string.relationship_engaged_she;
			break;
		}

		case 4: {
			if (data.sex == 2)
				stringID = R.string.relationship_married_he;
			else
				stringID = R.string.relationship_married_she;
			break;
		}

		case 5: {
			if (data.sex == 2)
				stringID = R.string.relationship_complicated_he;
			else
				stringID = R.string.relationship_complicated_she;
			break;
		}

		case 6: {
			if (data.sex == 2)
				stringID = R.string.relationship_searching_he;
			else
				stringID = R.string.relationship_searching_she;
			break;
		}

		case 7: {
			if (data.sex == 2)
				stringID = R.string.relationship_in_love_he;
			else
				stringID = R.string.relationship_in_love_she;
			break;
		}

        case 8:
            stringID = R.string.relationship_in_civil_union;
            break;

		}

		if (stringID != -1)
			return TheApp.getAppContext().getString(stringID);

		return "";
	}

	/**
	 * Accepts a SparseArray or a HashMap; with a HashMap the int id is boxed, so keys must be
	 * Integer. Any other storage type gives null.
	 */
	private static AuthorHolder findAuthorHolder(Object userStorage, int id) {
		if (userStorage instanceof SparseArray)
			return (AuthorHolder)((SparseArray)userStorage).get(id);
		if (userStorage instanceof HashMap)
			return (AuthorHolder)((HashMap)userStorage).get(id);
		return null;
	}

    /**
     * Returns "" when the author cannot be found, when an invited or kicked member is missing, or
     * when the action type is not listed. The caller must ensure data.action is non-null.
     */
    public static final String getChatActionText(VKApiMessage data, Object userStorage) {
        // A from_id of 0 means the action's member is taken as the author.
        int authorId = data.from_id == 0 ? data.action.member_id : data.from_id;

        AuthorHolder author = findAuthorHolder(userStorage, authorId);
        if (author != null) {
            if (TextUtils.equals(data.action.type, "chat_create")) {
                return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_create_m : R.string.label_chat_action_create_f,
                        author.getDisplayName(), data.action.text);
            } else if (TextUtils.equals(data.action.type, "chat_title_update")) {
                return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_renamed_m : R.string.label_chat_action_renamed_f,
                        author.getDisplayName(), data.action.text);
            } else if (TextUtils.equals(data.action.type, "chat_invite_user")) {
                AuthorHolder invited = findAuthorHolder(userStorage, data.action.member_id);
                if(invited != null) {
                    // A user inviting themselves is shown as having returned.
                    if(author.userId == invited.userId)
                        return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_returned_m : R.string.label_chat_action_returned_f,
                                author.getDisplayName());
                    return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_invited_m : R.string.label_chat_action_invited_f,
                            author.getDisplayName(), invited.getDisplayName());
                }
            } else if (TextUtils.equals(data.action.type, "chat_kick_user")) {
                AuthorHolder kicked = findAuthorHolder(userStorage, data.action.member_id);
                // Checked before the kicked lookup, so leaving renders even when the member is not
                // in storage.
                if(data.action.member_id == authorId) {
                    return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_left_m : R.string.label_chat_action_left_f,
                            author.getDisplayName());
                }
                if(kicked != null) {
                    return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_kicked_m : R.string.label_chat_action_kicked_f,
                            author.getDisplayName(), kicked.getDisplayName());
                }
            } else if (TextUtils.equals(data.action.type, "chat_photo_update")) {
                return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_changed_cover_m : R.string.label_chat_action_changed_cover_f,
                        author.getDisplayName());
            } else if (TextUtils.equals(data.action.type, "chat_photo_remove")) {
                return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_removed_cover_m : R.string.label_chat_action_removed_cover_f,
                        author.getDisplayName());
            } else if (TextUtils.equals(data.action.type, "chat_pin_message")) {
                // An empty pinned text selects the variant without quoted text; the message is
                // still passed as a format argument.
                if(TextUtils.isEmpty(data.action.message)) {
					return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_pin_m_no_text : R.string.label_chat_action_pin_f_no_text,
							author.getDisplayName(), data.action.message);
				} else
					return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_pin_m : R.string.label_chat_action_pin_f,
							author.getDisplayName(), data.action.message);
            } else if (TextUtils.equals(data.action.type, "chat_unpin_message")) {
				return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_unpin_m : R.string.label_chat_action_unpin_f,
						author.getDisplayName());
			} else if (TextUtils.equals(data.action.type, "chat_invite_user_by_link")) {
                return TheApp.getAppContext().getResources().getString(author.isMale() ? R.string.label_chat_action_link_m : R.string.label_chat_action_link_f,
                        author.getDisplayName());
            }
        }
        return "";
    }

	/**
	 * Returns an empty list without running the regex when the text has no dot, and also when
	 * limit is 0. Exceptions during matching are swallowed, so the result may be partial.
	 */
	public static ArrayList<String> findLinks(String text, int limit) {
		ArrayList<String> result = new ArrayList<String>();
		if (text.indexOf('.') != -1) {
			try {
				Matcher matcher = linkPattern.matcher(text);
				while (matcher.find()) {
					String link = matcher.group();
					if(limit == 0)
						break;
					if (!link.startsWith("http")) {
						link = "http://" + link;
					}
					result.add(link);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * The cheap substring check skips the regex for text that cannot contain a user mention.
	 */
	public static ArrayList<String> findUserMentions(String text, int limit) {
		ArrayList<String> result = new ArrayList<String>();
		if (text.contains("[id")) {
			try {
				Matcher matcher = mentionUserPattern.matcher(text);

				while (matcher.find()) {
					String mention = matcher.group();
					if(limit == 0)
						break;
					result.add(mention);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Same as findUserMentions, with the club tag and pattern.
	 */
	public static ArrayList<String> findClubMentions(String text, int limit) {
		ArrayList<String> result = new ArrayList<String>();
		if (text.contains("[club")) {
			try {
				Matcher matcher = mentionClubPattern.matcher(text);
				while (matcher.find()) {
					String mention = matcher.group();
					if(limit == 0)
						break;
					result.add(mention);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	//parses a mention like [id2|Display Name] into id and title
	private static String[] parseMention(String mention, boolean isClub) {
		String[] result = null;
		try {
			// Strips the outer brackets, so "[id2|Display Name]" becomes "id2|Display Name" before
			// splitting.
			String s = mention.substring(1, mention.length()-1);
			result = s.split("\\|");
			// A mention with an empty title, e.g. "[id2|]", splits into one part, because trailing
			// empty strings are dropped, and is rejected here.
			if(result.length < 2)
				return null; //malformed

			// Splitting only at the first pipe keeps any later pipes inside the title.
			if(result.length > 2) {
				//possible separator problem, so let's override with split by index
				int index = s.indexOf('|');
				result = new String[2];
				result[0] = s.substring(0, index);
				result[1] = s.substring(index+1);
			}

			// Removes the tag prefix, which is four characters for "club" and two for "id",
			// leaving only the id; the caller still checks that it is numeric.
			if(isClub)
				result[0] = result[0].substring(4);
			else
				result[0] = result[0].substring(2);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The photo field requested follows the same display tier test that getOwnerPhotoUrl uses to
	 * read it.
	 */
	public static String getOnlineFields() {
		StringBuilder sb = new StringBuilder();
		if (DimensionUtils.getDisplayTier(1) >= 2) {
			sb.append("online,online_mobile,photo_100,last_seen,sex");
		} else {
			sb.append("online,online_mobile,photo_50,last_seen,sex");
		}
		return sb.toString();
	}

	/**
	 * A fixed list that asks for both small photo sizes and several grammatical forms of the name.
	 */
	public static String getUserFields() {
		return "name,screen_name,photo_50,photo_100,photo_200,sex,verified,can_write_private_message,first_name_gen,last_name_gen,first_name_dat,last_name_dat,friend_status," +
				"is_member,can_upload_story";
	}
}
