/*
 * Shows a star-rating screen with optional captions at both ends and turns the chosen stars into a
 * RateAnswer. newInstance puts the captions and scenario into the fragment arguments, and
 * onViewCreated reads them back and finds the rating bar. The bar's value is saved in
 * onSaveInstanceState and put back in onViewStateRestored, which runs after onViewCreated has set
 * ratingBar. getPlaybackDelegate reads the bar when the answer is collected.
 */
package vigo.sdk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import app.survey.VigoConfig;
import com.welvevik.vkfree.R;

public class RatingFragment extends VigoFragment {
    private AppCompatRatingBar ratingBar;

    private String lowRateText;
    private String highRateText;
    private String scenario;

    public static RatingFragment newInstance(String lowRate, String highRate,
                                           String scenario) {
        Bundle args = new Bundle();
        // Null captions are left out of the arguments, and onViewCreated then falls back to an
        // empty string.
        if (lowRate != null) args.putString("low_rate_text", lowRate);
        if (highRate != null) args.putString("high_rate_text", highRate);
        RatingFragment fragment = new RatingFragment();
        args.putString("scenario", scenario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("rating", this.ratingBar.getRating());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        this.ratingBar = view.findViewById(R.id.rating_bar);
        this.lowRateText = args.getString("low_rate_text", "");
        this.highRateText = args.getString("high_rate_text", "");
        this.scenario = args.getString("scenario", "");
        View awfulTextView = view.findViewById(R.id.text_awful);
        View awesomeTextView = view.findViewById(R.id.text_awesome);
        // In debug mode both captions use a font loaded from the app assets.
        if(VigoConfig.isDebugEnabled()) {
            Typeface myTypeface = Typeface.createFromAsset(this.requireActivity().getAssets(), "fonts/custom1.otf");
            if(awfulTextView instanceof TextView)
                ((TextView)awfulTextView).setTypeface(myTypeface);
            if(awesomeTextView instanceof TextView)
                ((TextView)awesomeTextView).setTypeface(myTypeface);
        }
        // The instanceof checks mean a caption view that is not a TextView is simply left
        // unchanged instead of failing the cast.
        if (awfulTextView instanceof TextView)
            ((TextView)awfulTextView).setText(lowRateText);
        if (awesomeTextView instanceof TextView)
            ((TextView)awesomeTextView).setText(highRateText);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("rating"))
            this.ratingBar.setRating(savedInstanceState.getFloat("rating"));
    }

    @Override
    FeedbackPayload getPlaybackDelegate() {
        // Math.round turns a fractional bar value into whole stars: 3.5 becomes 4 and 2.4 becomes
        // 2.
        return new RateAnswer(Math.round(ratingBar.getRating()), scenario);
    }
}
