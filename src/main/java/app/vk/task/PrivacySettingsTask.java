/*
 * Loads the account's privacy settings and drops the first section named "stories" before
 * returning them. It returns null when the response has another type.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.model.VKApiPrivacy;
import com.vk.sdk.api.model.VKApiPrivacySection;

import app.util.MessageText;

public class PrivacySettingsTask extends ChainedTask<VKApiPrivacy> {

    @Override
    public VKApiPrivacy call() throws ExceptionWithErrorCode {
        Object obj = MessageText.executeRequest(VKApi.account().getPrivacySettings());
        VKApiPrivacy result = null;
        if (obj != null) {
            if (obj instanceof VKApiPrivacy) {
                result = (VKApiPrivacy) obj;
                int sectionIdx = 0;
                for (VKApiPrivacySection section : result.sections) {
                    if (TextUtils.equals(section.name, "stories")) {
                        // Removing by the tracked index and breaking at once ends the for-each
                        // before its iterator runs again, so a changed list is never iterated
                        // further.
                        result.sections.remove(sectionIdx);
                        break;
                    }

                    sectionIdx++;
                }
            }
        }

        return result;
    }
}
