/*
 * Loads a page of messages with the user and community profiles they refer to, then fills in any
 * profiles the reply lacks. call() builds the parameters with buildParams and sends them through
 * createRequest. On a VKApiMessagesWithProfiles reply it scans each message: collectPeerIds walks
 * forwarded messages and replies recursively, and chat action members are checked against the
 * loaded lists. Missing ids are fetched with users.get and groups.getById and appended to the same
 * reply object. The first page is then saved through MessagesManager.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.storage.manager.MessagesManager;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiCommunityArray;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiMessagesWithProfiles;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.TreeSet;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

public class MessagesWithProfilesTask extends ChainedTask<VKApiMessagesWithProfiles> {

    private int peerId;
    /**
     * Forces read marking even when the read-messages preference is off.
     */
    private boolean markRead;

    /**
     * Zero requests the newest page, and only that page is cached.
     */
    private int startMessageId = 0;
    private int count = 40;
    /**
     * Set only by the no-argument constructor. It replaces peer_id with filters=8 in the request
     * and is passed inverted to saveDialog.
     */
    private boolean useFilters;


    public MessagesWithProfilesTask(int peerId, boolean markRead) {
        this.peerId = peerId;
        this.markRead = markRead;
    }

    /**
     * Leaves peerId at 0 and markRead false, so this form depends on useFilters instead of a peer.
     */
    public MessagesWithProfilesTask() {
        super();
        useFilters = true;
    }

    /**
     * Adds the sender of a message, and recursively of each forwarded message, to set when its
     * profile is not yet in the reply. Negative ids are communities, matched by absolute value
     * against groups. Ids keep their sign in the set.
     */
    private void collectPeerIds(VKApiMessage it, VKApiMessagesWithProfiles profile, TreeSet<Integer> set) {
        // peer_id 42 is used directly, while peer_id 0 or 2000000005 falls back to from_id.
        int from_id = it.peer_id != 0 && it.peer_id <= 2_000_000_000 ? it.peer_id : it.from_id;
        if (from_id < 0) {
            boolean hasGroups = false;
            // check if info about groups has been already loaded
            for (VKApiCommunityFull group : profile.groups) {
                if (group.id == -from_id) {
                    hasGroups = true;
                    break;
                }
            }
            if (!hasGroups) {
                set.add(from_id);
            }
        } else {
            boolean hasProfile = false;
            // check if info about users has been already loaded
            for (VKApiUserFull user : profile.profiles) {
                if (user.id == from_id) {
                    hasProfile = true;
                    break;
                }
            }
            if (!hasProfile) {
                set.add(from_id);
            }
        }

        if (it.fwd_messages != null && it.fwd_messages.size() > 0) {
            for (VKApiMessage message : it.fwd_messages) {
                collectPeerIds(message, profile, set);
            }
        }
    }

    @Override
    public VKApiMessagesWithProfiles call() throws ExceptionWithErrorCode {
        // Read state comes from either the preference or the constructor flag. It drives no_read
        // in the request and the local in_read update below.
        boolean markAsRead = GeneralPrefs.isReadMessages() || markRead;

        VKRequest request = createRequest(buildParams(markAsRead));
        Object response = MessageText.executeRequest(request);

        VKApiMessagesWithProfiles ret = null;
        if (response != null && response instanceof VKApiMessagesWithProfiles) {
            ret = (VKApiMessagesWithProfiles) response;

            // With marking on, the conversation's in_read is set to the id of the first message in
            // the list. This runs only when messages came back.
            if (markAsRead && ret.conversation != null && ret.messages.size() > 0) {
                ret.conversation.setIn_read(ret.messages.get(0).id);
            }

            // TreeSets collapse duplicate ids and make the joined id lists sorted.
            TreeSet<Integer> groupIdSet = new TreeSet<>();
            TreeSet<Integer> userIdSet = new TreeSet<>();
            // collect ids of senders of forwarded messages and of action members
            // whose info has not been loaded yet
            for (VKApiMessage it : ret.messages) {
                // groupIdSet receives user and community ids alike from collectPeerIds; they are
                // separated by sign further down.
                if (it.fwd_messages != null && it.fwd_messages.size() > 0) {
                    collectPeerIds(it, ret, groupIdSet);
                }
                // Если у сообщения указан, объект ответа, добавим его к пересланым
                if (it.reply_message_obj != null) {
                    // Если у самого сообщения нет пересылаемых сообщений, то создаём новый список
                    if (it.fwd_messages == null) {
                        it.fwd_messages = new VKList<>();
                    }
                    // Добавляем это сообщение к пересылаемым
                    it.fwd_messages.add(it.reply_message_obj);
                    // The reply is now also part of fwd_messages, so later readers of forwarded
                    // messages see it. Its sender is collected like any forwarded one.
                    collectPeerIds(it.reply_message_obj, ret, groupIdSet);
                }
                // Messages without an action, or whose action has member 0, need no lookup.
                if (it.action == null || it.action.member_id == 0) {
                    continue;
                }
                boolean hasProfile = false;
                // Positive member ids are users checked against profiles. Negative ids are
                // communities checked against groups by absolute value. A null list counts as not
                // loaded.
                if (it.action.member_id > 0) {
                    if (ret.profiles != null) {
                        // check if info about user has been already loaded
                        for (VKApiUserFull user : ret.profiles) {
                            if (user.id == it.action.member_id) {
                                hasProfile = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (ret.groups != null) {
                        // check if info about group has been already loaded
                        for (VKApiCommunityFull group : ret.groups) {
                            if (group.id == -it.action.member_id) {
                                hasProfile = true;
                                break;
                            }
                        }
                    }
                }
                if (!hasProfile) {
                    if (it.action.member_id < 0) {
                        groupIdSet.add(it.action.member_id);
                    } else {
                        userIdSet.add(it.action.member_id);
                    }
                }
            }

            // Ids from both sets are split by sign. For example, {-7, 15} and {15} become absolute
            // {7} and positive {15}.
            if (groupIdSet.size() > 0 || userIdSet.size() > 0) {
                TreeSet<Integer> absolute = new TreeSet<>();
                TreeSet<Integer> positive = new TreeSet<>();

                for (Integer id : groupIdSet) {
                    if (id < 0) {
                        absolute.add(-id);
                    } else {
                        positive.add(id);
                    }
                }
                for (Integer id : userIdSet) {
                    if (id < 0) {
                        absolute.add(-id);
                    } else {
                        positive.add(id);
                    }
                }

                // sync request to get information about new members
                if (positive.size() > 0) {
                    // Both lookups block until they return. Any exception, a failed cast included,
                    // is swallowed, so the messages are still returned without the extra profiles.
                    VKParameters params = VKParameters.from(
                            "user_ids", TextUtils.join(",", positive),
                            "fields", VKApiUser.FIELDS_DEFAULT);
                    VKRequest usersRequest = VKApi.users().get(params);
                    try {
                        response = MessageText.executeRequest(usersRequest);
                        if (response != null) {
                            // New profiles are appended to the reply's own list, which then goes
                            // to the cache and to the caller.
                            ret.profiles.addAll((VKUsersArray) response);
                        }
                    } catch (Exception ex) {
                        // ignore 'random' exceptions
                    }
                }

                // Community ids go out as positive numbers in group_ids.
                if (absolute.size() > 0) {
                    VKParameters params = VKParameters.from(
                            "group_ids", TextUtils.join(",", absolute),
                            "extended", 1);
                    VKRequest groups = VKApi.groups().getById(params);
                    try {
                        response = MessageText.executeRequest(groups);
                        if (response != null) {
                            ret.groups.addAll((VKApiCommunityArray) response);
                        }
                    } catch (Exception ex) {
                        // ignore 'random' exceptions
                    }
                }
            }

            // save only first page to cache
            if (startMessageId == 0) {
                // Only the first page is cached. !useFilters is true for a single-peer history and
                // false for the filtered list.
                MessagesManager.saveDialog(ret.messages, ret.profiles, ret.groups, !useFilters);
            }
        }

        return ret;
    }

    /**
     * With filters on, the request sends filters=8 and no peer_id; otherwise it names the peer.
     * no_read is the inverse of markAsRead, e.g. true sends no_read=0.
     */
    protected VKParameters buildParams(boolean markAsRead) {
        VKParameters params = VKParameters.from(
                "start_message_id", startMessageId,
                "count", count);
        if (useFilters) {
            params.put("filters", 8);
        } else {
            params.put("peer_id", peerId);
        }
        params.put("no_read", markAsRead ? 0 : 1);

        return params;
    }

    /**
     * Protected hook so a subclass can send the same parameters with a different request.
     */
    protected VKRequest createRequest(VKParameters params) {
        return VKApi.execute().getMessagesWithProfiles(params);
    }

    /**
     * Must run before call(). A non-zero start id also skips caching.
     */
    public void setPaging(int startMessageId, int count) {
        this.startMessageId = startMessageId;
        this.count = count;
    }
}
