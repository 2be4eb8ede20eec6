/*
 * Creates a community via groups.create. It then loads the new community's full profile with
 * CommunityProfileTask, saves that to CommunityCache and returns it. Title is fixed at
 * construction; description, type and subtype are optional and must be set before call(). Any
 * result other than VKApiCommunityFull gives null without the second request.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiCommunity;
import com.vk.sdk.api.model.VKApiCommunityFull;

import app.util.MessageText;

public class CreateGroupTask extends ChainedTask<VKApiCommunityFull> {
    private String title;
    private String description;
    /**
     * Minus one means unset; only values 0 to 2 are sent, converted through
     * VKApiCommunity.getTypeString.
     */
    private int type = -1;
    /**
     * Minus one means unset; only values 1 through 4 are sent.
     */
    private int subtype = -1;

    public CreateGroupTask(String title) {
        super();
        this.title = title;
    }

    @Override
    public VKApiCommunityFull call() throws ExceptionWithErrorCode {
        VKParameters params = new VKParameters();
        params.put("title", title);
        if (!TextUtils.isEmpty(description)) {
            params.put("description", description);
        }
        if (type >= 0 && type <= 2) {
            params.put("type", VKApiCommunity.getTypeString(type));
        }
        if (subtype >= 1 && subtype <= 4) {
            params.put("subtype", subtype);
        }
        // Captcha values go out only as a pair; if either inherited label or details is empty,
        // neither is sent.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(details)) {
            params.put("captcha_sid", label);
            params.put("captcha_key", details);
        }

        VKRequest request = VKApi.groups().create(params);
        Object obj = MessageText.executeRequest(request);
        if (obj instanceof VKApiCommunityFull) {
            VKApiCommunityFull group = (VKApiCommunityFull) obj;
            //call community profile task to get all fields
            VKApiCommunityFull result = new CommunityProfileTask(group.getId()).call();
            // The profile from the follow-up call, not the create response, is what gets cached
            // and returned; that call runs directly on the current thread.
            CommunityCache.saveCommunity(result);

            return result;
        }

        return null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setType(int type) {
        this.type = type;
    }
}
