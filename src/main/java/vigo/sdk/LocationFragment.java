/*
 * Fragment that shows the body text of one location scenario. newInstance packs the scenario key,
 * the theme flag and the service id into the arguments, and onCreate reads them back.
 * onViewCreated then looks up the cached service config, picks the scenario's entry and fills the
 * text view, tinting the text in dark theme. Its playback delegate gives an empty query and no
 * rating.
 */
package vigo.sdk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.survey.SurveyDialog;
import app.survey.VigoConfig;
import com.welvevik.vkfree.R;
import app.util.AppLog;
import scenario.LocationId;

public class LocationFragment extends VigoFragment {
    private boolean darkTheme;
    private LocationId scenario;
    private SurveyDialog selectedLocation;
    private String serviceId;

    public LocationFragment() {
    }

    /**
     * Arguments must be set before the fragment is created, since onCreate reads them. scenarioId
     * must be non-null because getKey is called on it.
     */
    public static LocationFragment newInstance(LocationId scenarioId, boolean isDark, String serviceId) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDark", isDark);
        args.putString("scenarioId", scenarioId.getKey());
        args.putString("svcid", serviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.darkTheme = this.getArguments().getBoolean("isDark");
            // The scenario travels as its string key and is rebuilt here with fromKey.
            this.scenario = LocationId.fromKey(this.getArguments().getString("scenarioId"));
            this.serviceId = this.getArguments().getString("svcid");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView bodyView = (TextView) view.findViewById(R.id.location_body);
        // Fully qualified because the imported app.survey.VigoConfig is a different class with the
        // same simple name. A service id missing from the cache leaves selectedLocation null, and
        // the text is never set.
        vigo.sdk.VigoConfig svcConf = vigo.sdk.VigoConfig.configCache.get(this.serviceId);
        if (svcConf != null) {
            this.selectedLocation = svcConf.locationConfigs.get(this.scenario);
        }

        if (bodyView != null) {
            if (this.darkTheme) {
                bodyView.setTextColor(this.getResources().getColor(R.color.location_body_text_color_dark));
            }

            // This debug check uses the imported app.survey VigoConfig, not the service config
            // above.
            if (VigoConfig.isDebugEnabled()) {
                bodyView.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/custom1.otf"));
            }

            AppLog.log("LocationFragment", "Setup Location TextBody");
            if (this.selectedLocation != null) {
                bodyView.setText(this.selectedLocation.textBody);
            }
        }

    }

    /**
     * The payload adds nothing to the query string and reports a null rating.
     */
    @Override
    FeedbackPayload getPlaybackDelegate() {
        return new FeedbackPayload() {
            @Override
            String toQuery() {
                return "";
            }

            @Override
            Integer getRating() {
                return null;
            }
        };
    }
}
