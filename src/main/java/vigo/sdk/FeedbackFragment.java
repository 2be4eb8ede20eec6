/*
 * Shows a free-text comment screen and returns its text as the fragment's feedback payload.
 * onCreateView inflates the layout and reweights the text input's inner views, and onViewCreated
 * captures the edit text. The text is saved under "feedback" and written back after view state
 * restoration, so it survives recreation. Saving and building the payload both read the captured
 * field, so the view callbacks must have run first.
 */
package vigo.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvevik.vkfree.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class FeedbackFragment extends VigoFragment {
    private TextInputEditText feedbackEditText;

    /**
     * Replaces the view's layout params with LinearLayout params that keep its width and height
     * and add a weight: 20 for a FrameLayout, 1 for a LinearLayout. Other view types and null are
     * left unchanged.
     */
    private void applyLayoutWeight(View v) {
        if (v != null) {
            float weight = 0;
            if (v instanceof FrameLayout) {
                weight = 20;
            } else if (v instanceof LinearLayout) {
                weight = 1;
            }
            if (weight != 0) v.setLayoutParams(new LinearLayout.LayoutParams(v.getLayoutParams().width, v.getLayoutParams().height, weight));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_comment, container, false);

        TextInputLayout textInputLayout = view.findViewById(R.id.comment_textinputlayout);

        // Only the first two children of the TextInputLayout are reweighted.
        applyLayoutWeight(textInputLayout.getChildAt(0));
        applyLayoutWeight(textInputLayout.getChildAt(1));

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        state.putString("feedback", feedbackEditText.getEditableText().toString());
        super.onSaveInstanceState(state);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        feedbackEditText = view.findViewById(R.id.user_feedback_textedit);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after super so the saved comment replaces whatever the framework restored into the
        // field.
        if (savedInstanceState != null && savedInstanceState.containsKey("feedback"))
            feedbackEditText.setText(savedInstanceState.getString("feedback"));
    }

    @Override
    FeedbackPayload getPlaybackDelegate() {
        return new CommentFeedbackResponse(feedbackEditText.getEditableText().toString());
    }
}
