/*
 * Builds a settings page of analyzer rows and turns each tap into a screen launch. onCreateView
 * inflates the layout and makes this fragment the click listener of all seven rows. onClick maps
 * the tapped row's view id to an intent from IntentFactory and starts it. The inherited send,
 * sticker and dialog callbacks are left empty.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.IntentFactory;
import app.util.AppLog;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.SettingsActivity;

public class AnalyzerSettingsFragment extends BaseListFragment3 implements View.OnClickListener {

    private View rootView;

    private View loadingView;

    /**
     * Creates the fragment with an empty arguments bundle, so later getArguments() calls find a
     * bundle instead of null.
     */
    public static AnalyzerSettingsFragment newInstance() {
        AnalyzerSettingsFragment f = new AnalyzerSettingsFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_settings_analyzer, container, false);

        loadingView = rootView.findViewById(R.id.loading);

        // All seven rows share this fragment as their listener. A row added to the layout also
        // needs a case in onClick, or its taps do nothing.
        rootView.findViewById(R.id.item_analyzer_stats).setOnClickListener(this);
        rootView.findViewById(R.id.item_analyzer_clear_likes).setOnClickListener(this);
        rootView.findViewById(R.id.item_analyzer_clear_wall).setOnClickListener(this);

        rootView.findViewById(R.id.item_analyzer_remove_incoming).setOnClickListener(this);
        rootView.findViewById(R.id.item_analyzer_remove_dead_friends).setOnClickListener(this);
        rootView.findViewById(R.id.item_analyzer_remove_dead_subscribers).setOnClickListener(this);

        rootView.findViewById(R.id.item_analyzer_leave_communities).setOnClickListener(this);

        return rootView;
    }

    /**
     * The id the shared base code uses to find this page's list. Here it is the layout's scroll
     * view.
     */
    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    protected void onSendRequested() {

    }

    @Override
    protected void onStickerIdSelected(String action) {

    }

    @Override
    public void onClick(View view) {
        // The host must be a SettingsActivity, because the cast throws on any other host. A
        // fragment with no activity ignores the tap.
        SettingsActivity act = (SettingsActivity) getActivity();
        if (act == null) {
            return;
        }

        int id = view.getId();
        switch (id) {
            // The stats row opens its own screen. Every other row opens the analyzing screen with
            // its own code from 0 to 5; for example, the clear-wall row passes 1.
            case R.id.item_analyzer_stats:
                Intent intent = IntentFactory.openAnalyzingStats();
                startActivity(intent);
                break;
            case R.id.item_analyzer_clear_likes: {
                Intent intent2 = IntentFactory.openAnalyzing(0);
                startActivity(intent2);
                break;
            }
            case R.id.item_analyzer_clear_wall: {
                Intent intent2 = IntentFactory.openAnalyzing(1);
                startActivity(intent2);
                break;
            }
            case R.id.item_analyzer_remove_incoming: {
                Intent intent2 = IntentFactory.openAnalyzing(2);
                startActivity(intent2);
                break;
            }
            case R.id.item_analyzer_remove_dead_friends: {
                Intent intent2 = IntentFactory.openAnalyzing(3);
                startActivity(intent2);
                break;
            }
            case R.id.item_analyzer_remove_dead_subscribers: {
                Intent intent2 = IntentFactory.openAnalyzing(4);
                startActivity(intent2);
                break;
            }
            case R.id.item_analyzer_leave_communities: {
                Intent intent2 = IntentFactory.openAnalyzing(5);
                startActivity(intent2);
                break;
            }
            // Every registered row has a case, so this branch only catches ids that no row here
            // carries.
            default:
                break;
        }
    }

    /**
     * Both dialog callbacks are empty and do not call super, so no inherited confirm or cancel
     * handling runs for dialogs answered on this page.
     */
    @Override
    public void onCancel2(int commandId, Object result) {

    }

    @Override
    public void onConfirm(int commandId, Object result) {

    }
}
