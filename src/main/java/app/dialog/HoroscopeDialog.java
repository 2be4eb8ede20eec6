/*
 * Promotional dialog for another app. A tap on the image or on the install button goes through
 * openCookApp, which closes the dialog, logs an analytics event and then launches the app or opens
 * its store page. The close button only dismisses. The fragment carries no data, so Factory
 * attaches an empty Bundle.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

import app.util.Analytics;
import app.util.MediaUtils;
import api.IntentFactory;

public class HoroscopeDialog extends androidx.fragment.app.DialogFragment {

    public static HoroscopeDialog newInstance() {
        return new Factory().create();
    }

    /**
     * Builds the fragment with empty arguments; newInstance delegates here.
     */
    public static class Factory {
        public HoroscopeDialog create() {
            HoroscopeDialog fragment = new HoroscopeDialog();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
    }

    public HoroscopeDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skip sizing when no dialog exists, since getWindow needs one.
        if (getDialog() == null) {
            return;
        }

        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View body = inflater.inflate(R.layout.dialog_custom_horoscope, null);

        View installView = body.findViewById(R.id.btn_install);
        View closeView = body.findViewById(R.id.image_close);

        View image = body.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCookApp();
            }
        });

        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCookApp();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from dismiss is swallowed so the tap never crashes the host.
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(body);

        return builder.create();
    }

    /**
     * Dismissing first, with failures ignored, means the event is still logged and the app still
     * opened even if closing the dialog throws.
     */
    private void openCookApp() {
        try {
            dismiss();
        } catch (Exception ignored) {
        }

        Analytics.logEvent("feature_widget", "widget_click_horoscope");

        openPackage("info.food.cook");
    }

    /**
     * Launches the package when it is installed and has a launch intent. getLaunchIntentForPackage
     * returns null for a package with no launcher activity, and that case falls back to the store
     * page in the browser, the same as a missing package.
     */
    public void openPackage(String packageName) {
        if (MediaUtils.isPackageInstalled(packageName)) {
            Intent intent = TheApp.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
            } else {
                IntentFactory.openPlayStoreInBrowser(getActivity(), packageName);
            }
        } else {
            IntentFactory.openPlayStoreInBrowser(getActivity(), packageName);
        }
    }

}
