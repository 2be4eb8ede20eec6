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
    public void X2() {
        super.X2();
        if (g4() == null) {
            return;
        }

        int width = T1().getDimensionPixelSize(R.dimen.dialog_width);
        g4().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(r1());
        // Get the layout inflater
        LayoutInflater inflater = r1().getLayoutInflater();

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
                try {
                    d4();
                } catch (Exception ignored) {
                }
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(body);

        return builder.create();
    }

    private void openCookApp() {
        try {
            d4();
        } catch (Exception ignored) {
        }

        Analytics.logEvent("feature_widget", "widget_click_horoscope");

        openPackage("info.food.cook");
    }

    public void openPackage(String packageName) {
        if (MediaUtils.isPackageInstalled(packageName)) {
            Intent intent = TheApp.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
            } else {
                IntentFactory.openPlayStoreInBrowser(r1(), packageName);
            }
        } else {
            IntentFactory.openPlayStoreInBrowser(r1(), packageName);
        }
    }

}
