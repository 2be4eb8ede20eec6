/*
 * Shows the help screen and wires its buttons to outside destinations: an Instagram page and a
 * YouTube channel opened with ACTION_VIEW, a topic opened through IntentFactory.openResolveTopic,
 * and the screen from IntentFactory.openOwnProfile. The two ACTION_VIEW launches catch any
 * exception, so when the device has no app to open the link, the tap simply does nothing.
 */
package app.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.ColoredButton;

import api.IntentFactory;
import app.dialog.Callback;
import app.util.AppLog;
public class HelpFragment extends BaseFragment implements Callback {

    private View rootView;
    private ColoredButton instagramButton;

    /**
     * Catches every exception, including ActivityNotFoundException when nothing can handle the
     * link, and ignores it.
     */
    private void openInstagram(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_app/"));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The arguments bundle stays empty, and nothing in this class reads it.
     */
    public static HelpFragment newInstance() {
        final HelpFragment f = new HelpFragment();
        final Bundle args = new Bundle();

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        View v = inflater.inflate(R.layout.fragment_settings_help, container, false);
        rootView = v;
        instagramButton = (ColoredButton) v.findViewById(R.id.btn_instagram);
        instagramButton.setOnClickListener((clicked) -> openInstagram(clicked));
        v.findViewById(R.id.btn_help_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two fixed numbers are passed to IntentFactory unchanged; this launch has no
                // exception handling.
                startActivity(IntentFactory.openResolveTopic(39270457, 162244948));
            }
        });

        v.findViewById(R.id.btn_help_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(IntentFactory.openOwnProfile());
            }
        });

        v.findViewById(R.id.btn_help_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        return v;
    }
}
