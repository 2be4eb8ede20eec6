package app.util;

import android.app.Activity;
import android.content.Context;

public class ConsentManager {
    private final fb.c_2 consentInformation;
    private static ConsentManager instance;

    private ConsentManager(Context context) {
        consentInformation = fb.f_2.a(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean isConsentFormAvailable() {
        return consentInformation.c();
    }

    public void requestConsent(Activity activity, ConsentListener listener) {
        fb.a_2 debugSettings = new fb.a_2.a_3(activity)
                .a();

        fb.d_2 params = new fb.d_2.a_2()
                .b(debugSettings)
                .a();

        consentInformation.b(
                activity,
                params,
                () -> {
                    fb.f_2.b(activity, (fb.e_2 formError) -> {
                        listener.onResult(formError);
                    });
                },
                (fb.e_2 requestError) -> {
                    listener.onResult(requestError);
                }
        );
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.a() == fb.c_2.c_3.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, fb.b_2.a_2 listener) {
        fb.f_2.c(activity, listener);
    }

    public interface ConsentListener {
        void onResult(fb.e_2 error);
    }
}
