/*
 * Wraps the User Messaging Platform consent state behind one shared instance. requestConsent
 * refreshes the consent information and, when the update succeeds, loads and shows the consent
 * form if one is required; both the success and failure paths end in the caller's ConsentListener.
 * The privacy-options methods let a screen check whether the options entry point is needed and
 * open that form.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    private final ConsentInformation consentInformation;
    private static ConsentManager instance;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Lazily creates the instance from the first context passed; later calls return it and ignore
     * their argument.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean isConsentFormAvailable() {
        return consentInformation.isConsentFormAvailable();
    }

    public void requestConsent(Activity activity, ConsentListener listener) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // On success the listener gets the form flow's error, null if it finished without one; on
        // failure it gets the update error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (FormError formError) -> {
                        listener.onResult(formError);
                    });
                },
                (FormError requestError) -> {
                    listener.onResult(requestError);
                }
        );
    }

    public boolean isPrivacyOptionsRequired() {
        // Only REQUIRED yields true; NOT_REQUIRED and UNKNOWN both give false.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /**
     * A null error means the consent flow finished without an error.
     */
    public interface ConsentListener {
        void onResult(FormError error);
    }
}
