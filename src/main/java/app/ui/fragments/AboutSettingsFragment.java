/*
 * Builds the About settings screen and sends each of its rows to an external screen or a message
 * dialog. onCreateView inflates the layout and routes taps on six rows to onClick, which opens a
 * help, profile, license, privacy or terms intent, or shows the rating or version dialog. onResume
 * hides the rate row once GeneralPrefs reports the app as rated. onConfirm receives dialog results
 * by tag. Tag 2 maps an option index to a legal page, and tag 4 passes the chosen rating option on
 * to IntentFactory.showRating.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.SettingsActivity;
import api.IntentFactory;
import app.dialog.MessageDialog;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
public class AboutSettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as a field so onResume can hide it. It is assigned in onCreateView, which the fragment
     * lifecycle runs before onResume.
     */
    private View rateButton;

    /**
     * The argument bundle is empty, and nothing in this class reads from it.
     */
    public static AboutSettingsFragment newInstance() {
        AboutSettingsFragment fragment = new AboutSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private View loadingView;

    public AboutSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        final View view = inflater.inflate(R.layout.fragment_settings_about, container, false);
        rootView = view;

        loadingView = view.findViewById(R.id.loading);

        view.findViewById(R.id.legal_licenses).setOnClickListener(this);
        view.findViewById(R.id.legal_privacy).setOnClickListener(this);
        view.findViewById(R.id.legal_terms).setOnClickListener(this);
        view.findViewById(R.id.version_info).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        rateButton = view.findViewById(R.id.rate);
        rateButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the row disappears after the user returns from rating.
        // Nothing here makes it visible again.
        if (GeneralPrefs.isRated()) {
            rateButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    public void onCancel2(int dlgTag, Object obj) {

    }

    @Override
    public void onClick(View v) {
        // Only the six ids below react to a tap. Any other view that reaches this listener does
        // nothing.
        switch (v.getId()) {
            case R.id.help: {
                // In the reader variant, help is shown by the host activity. The cast assumes the
                // host is a SettingsActivity. The null check covers a fragment that is no longer
                // attached. Other variants open the user's own profile instead.
                if (TheApp.isReaderVariant()) {
                    SettingsActivity act = ((SettingsActivity) getActivity());
                    if (act != null) {
                        act.showHelp();
                    }
                } else {
                    final Intent intent = IntentFactory.openOwnProfile();
                    startActivity(intent);
                }
                break;
            }
            case R.id.legal_licenses: {
                final Intent intent = IntentFactory.openLicenses();
                startActivity(intent);
                break;
            }
            case R.id.legal_privacy: {
                final Intent intent = IntentFactory.openPrivacyPolicy();
                startActivity(intent);
                break;
            }
            case R.id.legal_terms: {
                final Intent intent =IntentFactory.openTerms();
                startActivity(intent);
                break;
            }
            case R.id.rate: {
                // The leading ints are 4, the same value onConfirm's rating branch switches on.
                // The chosen option index then reaches IntentFactory.showRating.
                DialogFragment dlg = MessageDialog.newInstanceWithOptions(
                        4,
                        4,
                        TheApp.getAppContext().getString(R.string.label_rate),
                        TheApp.getAppContext().getString(R.string.label_rate_hint),
                        TheApp.getAppContext().getString(R.string.button_rate),
                        true,
                        null,
                        0);
                // Not cancelable, so back presses and outside taps do not dismiss it; only its
                // buttons close it.
                dlg.setCancelable(false);
                dlg.show(getFragmentManager(), "tag_dialog_rate");
                break;
            }
            case R.id.version_info: {
                // label_about_text is a format string whose argument is the version name returned
                // by TheApp.getVersionName().
                String text = String.format(TheApp.getAppContext().getString(R.string.label_about_text), TheApp.getVersionName());

                DialogFragment dlg = MessageDialog.newInstanceWithOptions(
                        3,
                        0,
                        TheApp.getAppContext().getString(R.string.label_version_info),
                        text,
                        TheApp.getAppContext().getString(R.string.button_ok),
                        false,
                        null,
                        0);
                dlg.setCancelable(true);
                showDialog(dlg, "tag_dialog_info");
                break;
            }
        }
    }

    @Override
    public void onConfirm(int dlgTag, Object obj) {
        // Tags other than 2 and 4 are ignored.
        switch (dlgTag) {
            case 2: {
                // For tag 2, obj must be an Integer option index. A null would fail on unboxing,
                // and any other type would fail the cast. Indexes 0, 1 and 2 open privacy, terms
                // and licenses, and other indexes do nothing.
                int which = (Integer)obj;
                switch (which) {
                    case 0: {
                        final Intent intent = IntentFactory.openPrivacyPolicy();
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        final Intent intent = IntentFactory.openTerms();
                        startActivity(intent);
                        break;
                    }
                    case 2:{
                        final Intent intent = IntentFactory.openLicenses();
                        startActivity(intent);
                        break;
                    }
                }
                break;
            }
            case 4: {
                int which = (Integer)obj;
                // The selected option index and the host activity are passed through unchanged.
                IntentFactory.showRating(getActivity(), which);
                break;
            }
        }
    }
}
