/*
 * Requests the account's privacy settings when the view is created. When the matching answer
 * arrives, it fills a plain vertical list with one header per section, each followed by a row for
 * every setting of that section. Each row shows the setting's title and, as its subtitle, a label
 * from a string array chosen by the predefined position parsed from the setting's value.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiPrivacy;
import com.vk.sdk.api.model.VKApiPrivacySection;
import com.vk.sdk.api.model.VKApiPrivacySetting;
import com.vk.sdk.api.model.VKPrivacy;

import api.VkSession;

/** The account's privacy settings (PrivacySettingsTask): each section with who may see or do each thing. */
public class PrivacySettingsFragment extends BaseFragment {

    private LinearLayout list;
    /**
     * Tag of the settings request; answers with any other tag go only to the base handler.
     */
    private String requestId;

    public static PrivacySettingsFragment newInstance() {
        PrivacySettingsFragment f = new PrivacySettingsFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_privacy, container, false);
        list = view.findViewById(R.id.list);
        requestId = VkSession.fetchPrivacySettings(commandReceiver);
        return view;
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        super.onCommandSuccess(tag, result);
        if (!TextUtils.equals(requestId, tag) || !(result instanceof VKApiPrivacy) || getActivity() == null) {
            return;
        }
        VKApiPrivacy privacy = (VKApiPrivacy) result;
        String[] values = getResources().getStringArray(R.array.entries_extended_album_permissions);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Clearing first keeps a repeated answer from stacking a second copy of the list.
        list.removeAllViews();
        for (VKApiPrivacySection section : privacy.sections) {
            TextView header = new TextView(getActivity());
            header.setText(section.title);
            list.addView(header);
            // Settings are matched to a section by name, so a setting whose section name matches
            // no section is never shown.
            for (VKApiPrivacySetting setting : privacy.settings) {
                if (!TextUtils.equals(section.name, setting.section)) {
                    continue;
                }
                // A negative position falls back to the last label of the array; a position of 2
                // shows the third label.
                int pos = new VKPrivacy().parse(setting.fields.optJSONObject("value")).getPredefinedPrivacyPos();
                View row = inflater.inflate(R.layout.list_item_link, list, false);
                ((TextView) row.findViewById(R.id.link_title)).setText(setting.title);
                ((TextView) row.findViewById(R.id.link_subtitle)).setText(values[pos >= 0 ? pos : values.length - 1]);
                list.addView(row);
            }
        }
    }
}
