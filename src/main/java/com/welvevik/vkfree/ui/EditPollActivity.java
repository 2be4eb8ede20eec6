/*
 * Builds a poll form in code, checks the question and answers when Done is tapped, and asks
 * CommandService to create the poll through CreatePollTask. The tag that execute returns ties the
 * later success or error callback to this request. On success the VKApiPoll goes back to the
 * caller as the result and the screen closes. On error the tag is cleared so Done can be tapped
 * again.
 */
package com.welvevik.vkfree.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vk.sdk.api.model.VKApiPoll;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import java.util.ArrayList;
import java.util.List;

import app.ui.fragments.BaseFragment;
import app.util.DimensionUtils;
import app.vk.task.ApiTask;
import app.vk.task.CreatePollTask;

/**
 * Makes a poll for the composer: the question, its answers (one a line, 1 to 10), anonymous or not, one answer or
 * several. The made poll goes back as extra.EXTRA_POLL.
 */
public class EditPollActivity extends BaseActivity {

    private EditText questionView;
    private EditText answersView;
    private CheckBox anonymousBox;
    private CheckBox multipleBox;
    /**
     * Tag of the poll request in flight, or null when there is none; while it is set, further taps
     * on Done send nothing, and only callbacks carrying this tag are handled here.
     */
    private String requestTag;

    @Override
    protected BaseFragment getResultHandler() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form has no layout resource: the question, the answers and the two boxes are stacked
        // vertically with 16dp padding on every side.
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = DimensionUtils.dpToPx(16);
        form.setPadding(padding, padding, padding, padding);
        questionView = new EditText(this);
        questionView.setHint(R.string.hint_poll_question);
        answersView = new EditText(this);
        answersView.setHint(R.string.hint_poll_answers);
        anonymousBox = new CheckBox(this);
        anonymousBox.setText(R.string.label_anonymous);
        multipleBox = new CheckBox(this);
        multipleBox.setText(R.string.label_poll_multiple);
        form.addView(questionView);
        form.addView(answersView);
        form.addView(anonymousBox);
        form.addView(multipleBox);
        setContentView(form);
        addTitleView(true, getString(R.string.label_poll));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.id_done, 0, R.string.action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.id_done) {
            return super.onOptionsItemSelected(item);
        }
        // Each line of the answers box becomes one trimmed answer and blank lines are dropped, so
        // "Yes\n  \nNo " gives the two answers "Yes" and "No".
        List<String> answers = new ArrayList<>();
        for (String answer : answersView.getText().toString().split("\n")) {
            if (!TextUtils.isEmpty(answer.trim())) {
                answers.add(answer.trim());
            }
        }
        // An empty question, no answers or more than 10 answers only shows the answers hint as a
        // toast, and nothing is sent.
        if (TextUtils.isEmpty(questionView.getText()) || answers.isEmpty() || answers.size() > 10) {
            Toast.makeText(this, R.string.hint_poll_answers, Toast.LENGTH_SHORT).show();
        } else if (requestTag == null) {
            showProgressDialog();
            // The owner id is 0 when the caller gave none; both checkboxes are read at the moment
            // Done is tapped.
            requestTag = CommandService.execute(new CreatePollTask(questionView.getText().toString(), answers,
                    getIntent().getIntExtra("EXTRA_OWNER_ID", 0), anonymousBox.isChecked(), multipleBox.isChecked()), commandReceiver);
        }
        return true;
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        // Other tags and other result types go to the base handler; the tag is not cleared here
        // because the activity finishes.
        if (TextUtils.equals(tag, requestTag) && result instanceof VKApiPoll) {
            hideProgressDialog();
            setResult(RESULT_OK, new Intent().putExtra("extra.EXTRA_POLL", (VKApiPoll) result));
            finish();
        } else {
            super.onCommandSuccess(tag, result);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        if (TextUtils.equals(tag, requestTag)) {
            // Clearing the tag lets the user tap Done again after the base class has reported the
            // error.
            requestTag = null;
            hideProgressDialog();
        }
        super.onCommandError(tag, e, task);
    }
}
