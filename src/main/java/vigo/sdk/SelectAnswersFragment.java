/*
 * Shows one check box per variant for a single- or multi-choice survey question and turns the
 * ticks into a ChoiceAnswer. newInstance packs the variants, mode, theme and scenario key into the
 * arguments. onViewCreated rebuilds the boxes and wires a listener so that excluding variants and
 * the other variants cannot stay ticked together. Tick states are saved and restored in reversed
 * order, and getPlaybackDelegate reverses its lists too, so the last box on screen is reported as
 * answer 1.
 */
package vigo.sdk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import scenario.PerceptionId;

import app.survey.VigoConfig;
import com.welvevik.vkfree.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelectAnswersFragment extends VigoFragment {

    /**
     * Boxes in display order; the box at position i also gets view id i.
     */
    private final ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    private boolean single;
    /**
     * Holds the positions of the excluding variants, not of ticked boxes; the check listener walks
     * this list.
     */
    private List<Integer> checkedIndexes;
    private String scenario;

    static SelectAnswersFragment newInstance(Variant[] items, boolean single, boolean darkTheme, PerceptionId rule) {
        Bundle args = new Bundle();
        SelectAnswersFragment fragment = new SelectAnswersFragment();
        args.putParcelableArray("items", items);
        args.putBoolean("single", single);
        args.putBoolean("isDark", darkTheme);
        args.putString("scenario", rule.getKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_answers, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // States are saved in reverse order of the check boxes
        boolean[] checked = new boolean[this.checkBoxes.size()];
        // Example with three boxes where only the first is ticked: the saved array is [false,
        // false, true].
        for (int i = 0; i < this.checkBoxes.size(); i++)
            checked[i] = this.checkBoxes.get(this.checkBoxes.size() - i - 1).isChecked();
        outState.putBooleanArray("checkedStates", checked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args == null)
            throw new InvalidParameterException("No arguments provided to SelectAnswersFragment");
        Variant[] lists;
        try {
            Parcelable[] raw = args.getParcelableArray("items");
            // Arrays.copyOf throws if any element is not a Variant. The catch turns that into the
            // same "no items" error as a missing array.
            lists = raw == null ? null : Arrays.copyOf(raw, raw.length, Variant[].class);
        } catch (Exception ignored) {
            lists = null;
        }
        if (lists == null)
            throw new InvalidParameterException("No items to select provided to SelectAnswersFragment");
        ArrayList<Variant> items = new ArrayList<>(Arrays.asList(lists.clone()));
        this.single = args.getBoolean("single", false);
        boolean darkTheme = args.getBoolean("isDark", false);
        this.scenario = args.getString("scenario", "");
        LinearLayout answersContainer = view.findViewById(R.id.checkItems);
        int idToUse = (darkTheme ? R.layout.check_item_dark : R.layout.check_item);
        // When SdkState.eventListener equals LocaleType.ARABIC, the container and each box are
        // laid out right to left with start gravity.
        if (SdkState.eventListener == LocaleType.ARABIC) {
            answersContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            answersContainer.setGravity(Gravity.START);
        }

        int currentOrientation = this.getResources().getConfiguration().orientation;

        // Clearing both the list and the container stops a recreated view from also holding the
        // boxes of the previous one.
        this.checkBoxes.clear();
        answersContainer.removeAllViews();
        this.checkedIndexes = new ArrayList<>(1);

        int i = 0;
        for (Variant item : items) {
            CheckBox checkBox = (CheckBox)this.requireActivity().getLayoutInflater().inflate(idToUse, answersContainer, false);
            if (SdkState.eventListener == LocaleType.ARABIC) {
                checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
                params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                checkBox.setLayoutParams(params);
            }
            checkBox.setText(item.text);
            if (item.excluding)
                this.checkedIndexes.add(i);
            // Excluding variants, and every variant in single mode, get the excluding button
            // drawable.
            if (this.single || item.excluding)
                checkBox.setButtonDrawable(darkTheme ? R.drawable.checkbox_selector_excluding_dark : R.drawable.checkbox_selector_excluding);
            checkBox.setId(i);
            i++;
            if(VigoConfig.isDebugEnabled()) {
                Typeface myTypeface = Typeface.createFromAsset(this.requireActivity().getAssets(), "fonts/custom1.otf");
                checkBox.setTypeface(myTypeface);
            }
            this.checkBoxes.add(checkBox);
            answersContainer.addView(checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Unticking needs no handling, because only a newly ticked box can clash with
                    // the others.
                    if (b) {
                        // An excluding answer (or any answer in single mode) clears every other selection
                        for (Integer index : checkedIndexes) {
                            CheckBox checkBox1 = checkBoxes.get(index);
                            // Example with variants A, B and an excluding None at position 2.
                            // Ticking A takes the else branch and unticks None. Ticking None
                            // matches here, unticks every box and ticks None again.
                            if (checkBox1.equals(compoundButton) || single) {
                                for (int i = 0; i < checkBoxes.size(); i++)
                                    checkBoxes.get(i).setChecked(false);
                                compoundButton.setChecked(true);
                            }
                            else {
                                checkBox1.setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }



    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("checkedStates")) {
            boolean[] checkedStates = savedInstanceState.getBooleanArray("checkedStates");
            // A saved array whose length differs from the current number of boxes throws instead
            // of being applied.
            if (checkedStates == null || checkedStates.length != this.checkBoxes.size())
                throw new InvalidParameterException("Invalid saved state");
            for (int i = 0; i < checkedStates.length; i++) {
                // Index n - i - 1 undoes the reversal done in onSaveInstanceState, so [false,
                // false, true] ticks the first box again.
                this.checkBoxes.get(checkedStates.length - i - 1).setChecked(checkedStates[i]);
            }
        }
    }

    @Override
    FeedbackPayload getPlaybackDelegate() {
        List<Boolean> checks = new ArrayList<>(this.checkBoxes.size());
        List<String> texts = new ArrayList<>(this.checkBoxes.size());
        for (CheckBox checkBox : this.checkBoxes) {
            boolean checked = checkBox.isChecked();
            checks.add(checked);
            // Unticked boxes get an empty text so both lists keep one entry per box, which
            // ChoiceAnswer reads in parallel by index.
            if (checked)
                texts.add(String.valueOf(checkBox.getText()));
            else
                texts.add("");
        }

        // Reversing makes ChoiceAnswer number the boxes from the bottom: three boxes with only the
        // first ticked yield answers=3.
        Collections.reverse(checks);
        Collections.reverse(texts);

        return new ChoiceAnswer(checks, texts, ChoiceAnswer.AnswerMode.DEFAULT, scenario);
    }
}
