/*
 * Receives a user's check change and returns the resulting selection count.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiUserFull;

public interface UserCheckListener
{
    int onUserChecked(VKApiUserFull user, boolean checked);
}
