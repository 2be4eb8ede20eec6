/*
 * Runs an in-app feedback survey as a sized window over the app. onCreate reads the launch extras
 * and any saved state, picks a layout and window size from which SdkState scenario id equals
 * "video_m", and loads the question list from VigoConfig.configCache through the session's
 * configId, the perception and the scenario id. Each question is shown by replacing the fragment
 * tagged "currentFragment". onSend reads that fragment's answer, sends it through FeedbackManager,
 * may switch to the "bad" list, and moves on with showNextQuestion. When no question is left,
 * showFinalScreen shows the location-permission step, a closing layout, or finishes. Close and
 * back send a cancel answer for the visible step.
 */
package vigo.sdk;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.survey.SurveyConfig;
import app.survey.SurveyDialog;
import com.welvevik.vkfree.R;
import app.ui.PressScaleListener;
import app.util.AppLog;
import scenario.LocationId;
import scenario.PerceptionId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import vigo.sdk.utils.VigoSessionInfo;

/**
 * Keeps its progress in instance fields. currentQuestionId, scenarioId and isFinished are written
 * to the saved state so a recreated activity resumes at the same step.
 */
public class FeedbackActivity extends FragmentActivity {

    private static final String TAG = "VigoFeedbackActivity";
    private String scenarioId;
    /**
     * Read from the extras in onCreate and only stored here.
     */
    private float blurRadius;
    /**
     * Id of the question on screen, or null before the first one. showNextQuestion uses it as the
     * point to continue from.
     */
    private String currentQuestionId;
    /**
     * Questions in display order for the current scenario id. onSend may replace it with the "bad"
     * list.
     */
    private List<SurveyQuestion> questions;
    /**
     * Per-perception survey settings. Its scenarios map gives question lists by scenario id, and
     * its threshold decides the switch to the "bad" list.
     */
    SurveyConfig scenarioConfig;
    /**
     * Texts for the location step. When present, they override the localized header and button
     * texts in showLocationStep.
     */
    SurveyDialog locationConfig;
    /**
     * When true, the end of the survey leads to the location-permission step instead of the
     * closing layout.
     */
    private boolean requestLocation = false;
    /**
     * Taken from SdkState.eventListener. When non-null, every label is loaded for its toLocale()
     * locale instead of the device locale.
     */
    private LocaleType brandingTexts = null;
    /**
     * Set once no question is left. It switches showFinalScreen from the rating-layout branch to
     * the end-of-survey branch.
     */
    private boolean isFinished = false;
    private boolean isDark = false;
    private VigoSessionInfo sessionInfo;

    /**
     * Written by the gaming-mode touch listeners in onCreate. ACTION_UP on the inner block sets
     * it, and ACTION_DOWN on the outer layout clears it. ACTION_UP on the outer layout closes the
     * survey only while it is false.
     */
    boolean isTouchingFeedback = false;
    /**
     * Entry of VigoConfig.configCache for the session's configId. scenarioConfig and
     * locationConfig are read from it.
     */
    private VigoConfig scenarioSet;
    private PerceptionId perception;
    private LocationId location;
    /**
     * Static, so finish() clears and drops it together with finishCallback.
     */
    static WeakReference<Context> weakContext;
    /**
     * Run by finish() and then set to null, so each callback that is set runs at most once.
     */
    static Runnable finishCallback;


    /**
     * Looks a resource up by name and type in the app's own package. It returns 0 when the
     * resource is missing or the lookup throws, and callers read 0 as "no such layout".
     */
    private int getResourceId(String str, String str2) {
        try {
            return getResources().getIdentifier(str, str2, getPackageName());
        } catch (Exception unused) {
            return 0;
        }
    }



    /**
     * Removes the fragment tagged "currentFragment", if there is one, so a layout can be inflated
     * into the holder in its place. Failures are logged and not passed on.
     */
    private void removeCurrentFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        try {
            Fragment fragment = supportFragmentManager.findFragmentByTag("currentFragment");
            if (fragment != null) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "exception", e);
        }
    }

    /**
     * Moves to the question after currentQuestionId, or to the first question when none is
     * current. It shows that question's text and button label, then swaps in the fragment for its
     * type. A rating of 5, a current id missing from the list, or reaching the end marks the
     * survey finished and calls showFinalScreen instead.
     */
    private void showNextQuestion(int rateValue) {
        String previousQuestionId = this.currentQuestionId;
        // Example with [a, b, c] and current b: a is skipped, b sets found and continues, and c is
        // taken. With current c the loop ends with next still null, so the survey finishes.
        Iterator<SurveyQuestion> it = this.questions.iterator();
        SurveyQuestion next = null;
        boolean found = false;
        // take the question after the current one (the first one if none is current); a top rating ends the survey
        while (it.hasNext()) {
            SurveyQuestion question = it.next();
            // Checked inside the loop, so a rating of 5 stops before any question is taken and the
            // survey always ends. An empty list also leaves found false.
            if (5 == rateValue) {
                break;
            }
            if (!found && this.currentQuestionId != null) {
                if (question.questionId.equals(this.currentQuestionId)) {
                    found = true;
                }
                continue;
            }
            this.currentQuestionId = question.questionId;
            found = true;
            next = question;
            break;
        }
        // A current id that is not in the list leaves found false, so that case also ends the
        // survey here.
        if (!found || ((previousQuestionId != null && previousQuestionId.equals(this.currentQuestionId)) || next == null)) {
            this.isFinished = true;
	        showFinalScreen();
            AppLog.debug(TAG, "No more questions, leaving the feedback now");
            return;
        }
        AppLog.info(TAG, "Next question type %s", next.questionType);
        TextView textView = (TextView) findViewById(R.id.question_holder);
        View sendButton = findViewById(R.id.feedback_send_button);
        // The bundled question font is used only when debug is enabled. The button font is used in
        // test mode, otherwise buttons share the question font, and both may be null, keeping the
        // theme fonts.
        Typeface questionTypeface = app.survey.VigoConfig.isDebugEnabled() ? Typeface.createFromAsset(getAssets(), "fonts/custom1.otf") : null;
	    Typeface buttonTypeface = app.survey.VigoConfig.isTestMode() ? Typeface.createFromAsset(getAssets(), "fonts/custom1_button.otf") : questionTypeface;
        if (questionTypeface != null) {
            textView.setTypeface(questionTypeface);
        }
        if (buttonTypeface != null && (sendButton instanceof Button)) {
            ((Button) sendButton).setTypeface(buttonTypeface);
        }
        textView.setText(next.text);
        if (sendButton instanceof Button) {
            ((Button) sendButton).setText(next.sendButtonText);
        }
        // Every question fragment goes into this same holder, so showing a new one replaces the
        // old.
        int fragmentHolderId = R.id.fragment_holder;
        FrameLayout fragmentHolder = (FrameLayout) findViewById(fragmentHolderId);
        VigoFragment vigoFragment;
        switch (next.questionType) {
            case SELECT:
            case SELECT_SINGLE:
                // Select questions cannot be shown without variants. The exception leaves this
                // method, and inside onCreate it is caught by the try there.
                if (next.variants != null) {
                    if ("video_m".equals(SdkState.gamingScenarioId)) {
                        AppLog.debug(TAG, "Setup question fragment holder");
                        fragmentHolder.setPadding(0, getResources().getDimensionPixelSize(R.dimen.topQuestionFragmentPadding), 0, getResources().getDimensionPixelSize(R.dimen.bottomQuestionFragmentPadding));
                    }

                    QuestionType questionType = next.questionType;
                    // The last flag after the variants asks for single choice only when the type
                    // is SELECT_SINGLE.
                    vigoFragment = SelectAnswersFragment.newInstance(next.variants.toArray(new Variant[0]), questionType == QuestionType.SELECT_SINGLE, isDark,perception);
                    break;
                } else {
                    throw new IllegalArgumentException("Variants are not provided for Select answers feedback question");
                }
            case RATE:
                // In this mode the rating bar is part of the activity layout, not a fragment.
                // showFinalScreen, with isFinished still false, finds this RATE question as
                // current and inflates background_rate_layout with an editable rating bar.
                if ("video_m".equals(SdkState.audioScenarioId)) {
                    showFinalScreen();
                    return;
                }

	            if ("video_m".equals(SdkState.gamingScenarioId)) {
                    AppLog.debug(TAG, "Setup rate fragment holder");
                    fragmentHolder.setPadding(0, getResources().getDimensionPixelSize(R.dimen.topStarFragmentPadding), 0, getResources().getDimensionPixelSize(R.dimen.bottomStarFragmentPadding));
                }

                // Reads perception.getKey(), so a RATE question needs a perceptionId extra.
                vigoFragment = RatingFragment.newInstance(next.highRateText, next.lowRateText, perception.getKey());
                break;
	        default:
                vigoFragment = new FeedbackFragment();
                break;

        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "currentFragment" tag is how onSend, onClosed, onBackPressed and onSaveInstanceState
        // find the visible step.
        transaction.replace(fragmentHolderId, vigoFragment, "currentFragment");
        transaction.commit();
    }


    /**
     * Turns the window into the location-permission prompt. It shows LocationFragment, rebinds the
     * send button to request location permissions, shows the close button, and sets the header and
     * button texts. The permission answer arrives in onRequestPermissionsResult under
     * PermissionRequestCodes.ACCESS_LOCATION.
     */
    private void showLocationStep() {

        AppLog.debug(TAG, "showLocation");
        // In the "video_m" audio layout with an empty scenario id, the stars header keeps no
        // rating bar and the body gets half its layout weight, for example 2 becomes 1.
        if ("video_m".equals(SdkState.audioScenarioId) && scenarioId.isEmpty()) {
            Resources resources = getResources();


            RelativeLayout header = findViewById(R.id.stars_header);
            int rbId = resources.getIdentifier("rating_bar", "id", getPackageName());
            RatingBar ratingBar = findViewById(rbId);
            if (null != header && null != ratingBar) {
                header.removeView(ratingBar);

            }


            int bodyId = resources.getIdentifier("feedback_body", "id", getPackageName());
            LinearLayout fb_body = findViewById(bodyId);
            if (null != fb_body) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fb_body.getLayoutParams();
                params.weight = params.weight/2;
                fb_body.setLayoutParams(params);
            }

        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, LocationFragment.newInstance(location, isDark, sessionInfo.configId), "currentFragment");
        transaction.commit();
        Button sendButton = findViewById(R.id.feedback_send_button);
        // Replaces the onSend listener set in onCreate, so from here the send button only asks for
        // permissions.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API level S both fine and coarse location are requested together. Older
                // levels ask for fine location alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(FeedbackActivity.this,
                            new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                            PermissionRequestCodes.ACCESS_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(FeedbackActivity.this,
                            new String[]{ACCESS_FINE_LOCATION},
                            PermissionRequestCodes.ACCESS_LOCATION);
                }

            }
        });
        TextView questionTextView = findViewById(R.id.question_holder);
        View closeButton = findViewById(R.id.feedback_close_button);
        closeButton.setVisibility(View.VISIBLE);
        if (sendButton.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
            // Gives the send button half a weight unit in its row now that the close button is
            // visible next to it.
            params.weight = 0.5f;
            sendButton.setLayoutParams(params);
        }
        String askPermissionText;
        String sendText;
        String closeText;
        // Localized defaults come first. Any locationConfig then replaces all three texts at once,
        // even the ones it leaves empty.
        if (brandingTexts != null) {
            sendText = LocaleType.getLocalizedString(this, R.string.askPermissionAgree, brandingTexts.toLocale());
            closeText = LocaleType.getLocalizedString(this, R.string.askPermissionClose, brandingTexts.toLocale());
            askPermissionText = LocaleType.getLocalizedString(this, R.string.askPermission, brandingTexts.toLocale());
        } else {
            Resources resources = getResources();
            sendText = resources.getString(R.string.askPermissionAgree);
            closeText = resources.getString(R.string.askPermissionClose);
            askPermissionText = resources.getString(R.string.askPermission);
        }
        if (locationConfig != null) {
            askPermissionText = locationConfig.textHeader;
            sendText = locationConfig.buttonYes;
            closeText = locationConfig.buttonNo;
        }
        questionTextView.setText(askPermissionText);
        sendButton.setText(sendText);
        if (closeButton instanceof Button) {
            ((Button)closeButton).setText(closeText);
        }
    }

    /**
     * Lets the stars header fill its parent with a layout weight of 55. onResume calls it on
     * screens shorter than 700dp.
     */
    void enlargeStarsHeader() {
        RelativeLayout rl = findViewById(R.id.stars_header);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 55.0f);
        rl.setLayoutParams(params);

    }


	/**
	 * Shows the step that follows the current one. While unfinished it only acts for a RATE
	 * question: it swaps the fragment for background_rate_layout and unlocks its rating bar. Once
	 * finished, it shows the location step when requested, otherwise the background_finish_layout
	 * screen with a close button, or it finishes when that layout does not exist.
	 */
	void showFinalScreen(){
		if (isFinished){
			if (requestLocation) {
			    AppLog.debug(TAG, "requestLocation == true");
				showLocationStep();
			}
			else {
				int backgroundId = getResourceId("background_finish_layout", "layout");
				if (backgroundId != 0) {
					FrameLayout frame = findViewById(R.id.fragment_holder);
					// remove the current fragment
					removeCurrentFragment();
					// Inflate the final screen
					getLayoutInflater().inflate(backgroundId, frame);
					// setup close button
					Button button = findViewById(R.id.feedback_send_button);
					// On the closing screen the send button acts as a close button: it finishes
					// without sending anything.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					// setup question text
					TextView questionText = findViewById(R.id.question_holder);
                    if (brandingTexts != null) {
                        button.setText(LocaleType.getLocalizedString(this, R.string.close, brandingTexts.toLocale()));
                        questionText.setText(LocaleType.getLocalizedString(this, R.string.end_rate_phrase, brandingTexts.toLocale()));
                    } else {
                        button.setText(R.string.close);
                        questionText.setText(R.string.end_rate_phrase);

                    }
				} else {
					finish();
				}
			}
		} else {
			// Defaults to SELECT, so only a current question found in the list with type RATE gets
			// the rating layout.
			QuestionType questionType = QuestionType.SELECT;
			for (SurveyQuestion question : this.questions) {
				if (question.questionId.equals(this.currentQuestionId)) {
					questionType = question.questionType;
					break;
				}
			}

			if (questionType == QuestionType.RATE) {
				int backgroundId = getResourceId("background_rate_layout", "layout");
				if (backgroundId != 0) {
					FrameLayout frame = findViewById(R.id.fragment_holder);
					// remove the current fragment
					removeCurrentFragment();
					getLayoutInflater().inflate(backgroundId, frame);
					RatingBar rb = findViewById(R.id.rating_bar);
					if (null != rb) {
						rb.setIsIndicator(false);
					}
				}
			}
		}
	}


	/**
	 * Calls super.finish() first, then clears the shared state: the service's custom fields, the
	 * static context reference, and the callback. Later calls, such as from
	 * onRequestPermissionsResult, find both static fields already null.
	 */
	@Override
    public void finish() {
        super.finish();
        if (null != SdkState.service) {
            AppLog.debug(TAG, "feedbackCustomFields = null");
            SdkState.service.fields = null;
        }
        if (null != weakContext) {
            if (null != weakContext.get()) {
                weakContext.clear();
            }
            weakContext = null;
        }
        // In the gaming layout the window closes with no transition animation.
        if("video_m".equals(SdkState.gamingScenarioId)) {
            overridePendingTransition(0, 0);
        }
        if (null != finishCallback) {
            finishCallback.run();
            finishCallback = null;
        }

    }


    /**
     * Before the normal back handling, sends a cancel answer that matches the visible step. A
     * rating, including the fragment-less "video_m" rating layout, is sent as -2. A selection is
     * sent with the BACK_PRESSED mode. The location step is sent as not granted with kind
     * "unknown".
     */
    @Override
    public void onBackPressed() {
        FeedbackPayload response = null;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("currentFragment");

        if ((fragment instanceof RatingFragment) || (("video_m".equals(SdkState.audioScenarioId)) && fragment == null)) {
	        response = new RateAnswer(-2, perception.getKey());
        } else if (fragment instanceof SelectAnswersFragment) {
            response = new ChoiceAnswer(Collections.EMPTY_LIST, Collections.EMPTY_LIST, ChoiceAnswer.AnswerMode.BACK_PRESSED, perception.getKey());
        } else if (fragment instanceof LocationFragment) {
            // The location key is sent with its first two characters removed.
            // onRequestPermissionsResult sends it the same way.
            response = new ScenarioQuery(false, location.getKey().substring(2), "unknown");

		}
		if (null != response) {
			FeedbackManager.send(sessionInfo.configId, sessionInfo.sessionId, response, sessionInfo.sessionData);
		}
        super.onBackPressed();
    }

    /**
     * Close-button handler. It works like onBackPressed but marks the answer as a cross press,
     * with rating -1 and the CROSS_PRESSED mode, and then calls finish() itself.
     */
    public void onClosed(View view) {
        FeedbackPayload response = null;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("currentFragment");

        if ( (fragment instanceof RatingFragment) || (("video_m".equals(SdkState.audioScenarioId)) && fragment == null)) {
	        response = new RateAnswer(-1, perception.getKey());
        } else if (fragment instanceof SelectAnswersFragment) {
            response = new ChoiceAnswer(Collections.EMPTY_LIST, Collections.EMPTY_LIST, ChoiceAnswer.AnswerMode.CROSS_PRESSED, perception.getKey());
        } else if (fragment instanceof LocationFragment) {
            response = new ScenarioQuery(false, location.getKey().substring(2), "unknown");

		}
		if (null != response) {
			FeedbackManager.send(sessionInfo.configId, sessionInfo.sessionId, response, sessionInfo.sessionData);
		}
        this.finish();

    }

    /**
     * Builds the whole survey window. Everything is inside one try, and an exception is only
     * logged, leaving the activity open in whatever state it had reached.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            TextView questionTextView;
            Typeface fontTypeFace;
            Typeface buttonTypeFace;
            AppLog.debug(TAG, "onCreate");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // All setup depends on the extras. Without them the throw is caught below, and the
            // activity stays with no content view.
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                throw new IllegalArgumentException("No group provided to FeedbackActivity");
            }
            isDark = extras.getBoolean("isDark", false);

	        requestLocation = extras.getBoolean("requestLocation", false);
	        AppLog.debug(TAG, "Read requestLocation: " + requestLocation);
            sessionInfo = extras.getParcelable("sessionInfo");
            if (null == sessionInfo) {
                sessionInfo = new VigoSessionInfo();
            }
            // Screen size in pixels, used as the base for window sizes. For example, 1080x2340 at
            // 85% by 65% gives a 918x1521 window.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            int width = size.x;
            int height = size.y;

            super.onCreate(savedInstanceState);

            final Resources resources = getResources();
            int currentOrientation = resources.getConfiguration().orientation;

            // Three layouts: the "video_m" audio mode uses the dark or light feedback layout, 85%
            // by 85% in landscape; the "video_m" gaming mode uses a fixed-width full-height
            // transparent window that closes on outside taps; every other case gets 85% by 75%.
            if ("video_m".equals(SdkState.audioScenarioId)) {
                getWindow().setLayout((int) (width * 0.85), (int) (height * 0.65));
                if (isDark) {
                    setContentView(R.layout.activity_feedback_dark);
                } else {
                    setContentView(R.layout.activity_feedback);
                }

	            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().setLayout((int) (width * 0.85), (int) (height * 0.85));
                }

            } else if ("video_m".equals(SdkState.gamingScenarioId)) {
                setTheme(R.style.TransparentTheme);
                setContentView(R.layout.activity_feedback);

                LinearLayout block = findViewById(R.id.layout);
                LinearLayout rl = findViewById(R.id.gaming_layout);
                int wd = resources.getDimensionPixelSize(R.dimen.layoutWidth);
                AppLog.debug(TAG, "w: " + width + " h: " + height);
                getWindow().setLayout(wd, height);

                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            if (!isTouchingFeedback) {
                                onClosed(null);
                            }
                        }
                        if (MotionEvent.ACTION_DOWN == event.getAction()) {
                            isTouchingFeedback = false;
                        }


                        return true;
                    }
                });

                block.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            isTouchingFeedback = true;
                        }
                        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
	                        onClosed(null);
                        }
                        return true;
                    }
                });

                View closeButton = findViewById(R.id.feedback_close_button);
                closeButton.setOnTouchListener(new PressScaleListener());
                View sendButton = findViewById(R.id.feedback_send_button);
                sendButton.setOnTouchListener(new PressScaleListener());


            }
            else {
                setContentView(R.layout.activity_feedback);
                getWindow().setLayout((int) (width * 0.85), (int) (height * 0.75));
            }



            // Restored ids take priority over the extras. This way a switch to the "bad" list
            // survives recreation, because questions are looked up again by the restored
            // scenarioId.
            if (null != savedInstanceState && savedInstanceState.containsKey("questionId")) {
                currentQuestionId = savedInstanceState.getString("questionId");
            }

            if (null != savedInstanceState && savedInstanceState.containsKey("scenarioId")) {
                scenarioId = savedInstanceState.getString("scenarioId");
            }

            if (null == scenarioId) {
                scenarioId = extras.getString("scenarioId");
            }

            brandingTexts = SdkState.eventListener;

            if (extras.containsKey("perceptionId")) {
	            perception = PerceptionId.fromKey(extras.getString("perceptionId"));
            }

			if (extras.containsKey("locationId")) {
	            location = LocationId.fromKey(extras.getString("locationId"));
			}

	        // scenarioSet starts null on every new instance, so this lookup runs on each creation.
	        // If the cache has no entry for the configId, both configs stay null.
	        if (null == scenarioSet) {
                scenarioSet = VigoConfig.configCache.get(sessionInfo.configId);
                if (null != scenarioSet) {
	                scenarioConfig = scenarioSet.perceptions.get(perception);
	                AppLog.debug(TAG, "location scenario: " + location );
	                locationConfig = scenarioSet.locationConfigs.get(location);
	                AppLog.debug(TAG, "location config: " + locationConfig );

                }
            }

			View sendButton = findViewById(R.id.feedback_send_button);
            View closeButton = findViewById(R.id.feedback_close_button);

            if (app.survey.VigoConfig.isDebugEnabled()){
	            fontTypeFace = Typeface.createFromAsset(getAssets(), "fonts/custom1.otf");
            } else {
	            fontTypeFace = null;
            }
            if (app.survey.VigoConfig.isTestMode()){
	            buttonTypeFace = Typeface.createFromAsset(getAssets(), "fonts/custom1_button.otf");
            } else {
                buttonTypeFace = fontTypeFace;
            }

            if (null != sendButton) {
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSend(v);
                    }
                });
                if (sendButton instanceof Button) {
                    Button b = (Button) sendButton;
                    if (null != buttonTypeFace) {
	                    b.setTypeface(buttonTypeFace);
                    }
                    // When there is no scenario config, the send label is localized here.
                    // Otherwise it is set per question by showNextQuestion.
                    if (null == scenarioConfig) {
                        if (brandingTexts != null) {
                            b.setText(LocaleType.getLocalizedString(this, R.string.send, brandingTexts.toLocale()));
                        }
                    }


                }
            }

            if (null != closeButton) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClosed(v);
                    }
                });
                if (closeButton instanceof Button) {
                    Button b = (Button) closeButton;
                    if (brandingTexts != null) {
                        b.setText(LocaleType.getLocalizedString(this, R.string.close, brandingTexts.toLocale()));
                    }
                    if (null != buttonTypeFace) {
	                    b.setTypeface(buttonTypeFace);
                    }
                }
            }

            blurRadius = extras.getFloat("blurRadius", 0.0f);


            AppLog.info(TAG, "Started for scenario %s", scenarioId);
            // The survey cannot run before the SDK has a configuration, so it closes at once.
            if (null == SdkState.configuration) {
                finish();
                return;
            }

            if ((null == scenarioId || scenarioSet == null) && !requestLocation && locationConfig != null) {
                AppLog.warn(TAG, "No scenario provided to feedback activity");
                finish();
                return;
            }
            if (scenarioConfig != null) {
                // May be null when the scenario id has no entry. That is handled right below.
                questions = scenarioConfig.scenarios.get(scenarioId);
            } else {
                questions = null;
            }

            questionTextView = findViewById(R.id.question_holder);

            // In the "video_m" audio layout, a rating passed in the extras is shown read-only on
            // the layout's rating bar.
            if ("video_m".equals(SdkState.audioScenarioId) && extras.containsKey("rating")) {
                float rating = extras.getFloat("rating");
                RatingBar rb = findViewById(R.id.rating_bar);
                if (null != rb) {
                    rb.setRating(rating);
                    rb.setIsIndicator(true);

                }
            }

            // With no question list, a location request still goes ahead: the empty list sends
            // showNextQuestion straight to the end, and showFinalScreen then opens the location
            // step.
            if (questions == null) {
                if (!requestLocation) {
	                AppLog.verbose(TAG, "Invalid scenarioId %s given to FeedbackActivity", scenarioId);
	                finish();

	                return;
                }
	            else {
		            questions = new ArrayList<>();
	                isFinished = true;
                }
            }

            // A restored question only needs its text put back, because the FragmentManager
            // recreates the fragment itself.
            if (null != currentQuestionId) {
                for (SurveyQuestion q: questions) {
                    if (q.questionId.equals(currentQuestionId)) {
                        if (null != fontTypeFace) {
                            questionTextView.setTypeface(fontTypeFace);
                        }
                        questionTextView.setText(q.text);
                        break;
                    }
                }

            } else {
                // A questionId extra is treated as already answered. With [a, b] and extra "a",
                // the first question shown is b.
                if (extras.containsKey("questionId")) {
                    currentQuestionId = extras.getString("questionId");
                }
                showNextQuestion(0);

            }
            if (null != savedInstanceState) {
                if ("video_m".equals(SdkState.audioScenarioId) && savedInstanceState.containsKey("ratingBarIsIndicator")) {
                    RatingBar rb = findViewById(R.id.rating_bar);
                    if (null != rb) {
                        rb.setIsIndicator(savedInstanceState.getBoolean("ratingBarIsIndicator"));
                    }
                }
                if (savedInstanceState.containsKey("questionText")) {
                    questionTextView.setText(savedInstanceState.getString("questionText"));
                }

				if (savedInstanceState.containsKey("isFinished")) {
			        isFinished = savedInstanceState.getBoolean("isFinished");
				}

	            // Applies the restored isFinished flag again, bringing back the rating or closing
	            // layout that inflation replaced.
	            showFinalScreen();
            }
        } catch (Exception e) {
            AppLog.debug(TAG, "Exception" + e.toString());
        }
    }

    /**
     * 3 is the request code that ties the permission request in showLocationStep to its result
     * handler.
     */
    static final class PermissionRequestCodes {
		public static final int ACCESS_LOCATION = 3;
    }


    /**
     * Sends one ScenarioQuery per permission in the answer, with its granted flag and its kind
     * (fine, coarse or unknown). It stores whether any permission was granted as the ask-location
     * flag, and then closes the activity for every request code. A cancelled request with no
     * permissions leaves the flag false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean show = false;
        AppLog.debug(TAG, "onRequestPermissionsResult");
	    switch (requestCode) {
		    // Request ACCESS_LOCATION
		    case PermissionRequestCodes.ACCESS_LOCATION: {
                AppLog.debug(TAG, "onRequestPermissionsResult: " + permissions.length);
                
			    for (int i = 0; i < permissions.length; i++) {
				    String permission = permissions[i];
				    boolean granted = false;
				    // grantResults is read at the same index as permissions, so the two arrays are
				    // expected to be the same length.
				    int result = grantResults[i];
				    if (result == PackageManager.PERMISSION_DENIED) {
                        AppLog.debug(TAG, "PackageManager.PERMISSION_DENIED " + permission);
				    } else if (result == PackageManager.PERMISSION_GRANTED) {

                        AppLog.debug(TAG, "PackageManager.PERMISSION_GRANTED " + permission);
					    granted =  true;
					    show = true;

				    }
                    String kind;
                    switch (permission) {
                        case ACCESS_FINE_LOCATION:
                            kind = "fine";
                            break;
                        case ACCESS_COARSE_LOCATION:
                            kind = "coarse";
                            break;
                        default:
                            kind = "unknown";
                            break;
                    }

                    // A failed send is only logged, so the other permissions and the flag are
                    // still handled.
                    try {
                        FeedbackManager.send(sessionInfo.configId, sessionInfo.sessionId, new ScenarioQuery(granted, location.getKey().substring(2), kind), sessionInfo.sessionData);
                    } catch (Exception e) {
                        AppLog.debug(TAG, "onRequestPermissionsResult: " + e.getMessage());
                    }
			    }
                if (show) {
                    AppLog.debug(TAG, "Set TRUE askLocation flag");
                    VigoConfig.setAskLocationFlag(true);
                } else {
                    AppLog.debug(TAG, "Set FALSE askLocation flag");

                    VigoConfig.setAskLocationFlag(false);
                }
		    }
	    }
        AppLog.debug(TAG, "onRequestPermissionsResult finish");
        finish();
    }

    /**
     * Outside the gaming layout, checks the screen height in dp on each resume. For example, 1920
     * pixels at density 3 gives 640dp, which is under 700, so the stars header is enlarged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume Activity");
        if (!"video_m".equals(SdkState.gamingScenarioId)) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpHeight = outMetrics.heightPixels / density;
            if (dpHeight < 700f) {
                enlargeStarsHeader();
            }
        }

    }

    /**
     * Writes the keys that onCreate reads back: questionId, questionText, ratingBarIsIndicator and
     * isFinished. scenarioId is read in onCreate but not written here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
        outState.putString("questionId", currentQuestionId);
        TextView questionTextView = findViewById(R.id.question_holder);
        outState.putString("questionText", questionTextView.getText().toString());
        VigoFragment currentFragment = (VigoFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");
        if (null != currentFragment) {
            getSupportFragmentManager().saveFragmentInstanceState(currentFragment);
        }
        if ("video_m".equals(SdkState.audioScenarioId)) {
            RatingBar rb = findViewById(R.id.rating_bar);
            if (null != rb) {
                outState.putBoolean("ratingBarIsIndicator", rb.isIndicator());
            }
        }
			outState.putBoolean("isFinished", isFinished);
    }

    /**
     * Sends the answer for the current step and moves on. A fragment step gives its payload
     * through getPlaybackDelegate. The fragment-less "video_m" rating layout reads and locks its
     * rating bar instead. Any other case logs a warning and sends nothing. Every path then calls
     * showNextQuestion with the rating, where 5 ends the survey.
     */
    public void onSend(View view) {
        VigoFragment currentFragment = (VigoFragment) getSupportFragmentManager().findFragmentByTag("currentFragment");

        FeedbackPayload response = null;
        int rateValue = 0;
        if (currentFragment != null) {
            response = currentFragment.getPlaybackDelegate();
            // A payload without a rating counts as 0, which is below any positive threshold.
            Integer rating = response.getRating();
            if (null != rating) {
                rateValue = rating.intValue();
            }
            // A rating of 5 keeps the list. Below the threshold the "bad" list takes over, so with
            // threshold 4 a rating of 3 switches while a rating of 4 stays.
            if (rateValue == 5) {
                AppLog.debug(TAG, "Don't Clear");
            } else if (scenarioConfig != null && scenarioConfig.threshold > rateValue) {
                questions = scenarioConfig.scenarios.get("bad");
                scenarioId = "bad";
            }

            // Send failures are ignored so the survey still moves to the next question.
            try {
                FeedbackManager.send(sessionInfo.configId, sessionInfo.sessionId, response, sessionInfo.sessionData);
            } catch (Exception ignored) {

            }
        } else if ("video_m".equals(SdkState.audioScenarioId) ) {
            RatingBar rb = findViewById(R.id.rating_bar);
            rb.setIsIndicator(true);
            // The rating is truncated to an int, so 3.5 stars becomes 3.
            rateValue = (int) rb.getRating();

            if (rateValue == 5) {
                AppLog.debug(TAG, "Don't Clear");
            } else if (scenarioConfig != null && scenarioConfig.threshold > rateValue) {
                questions = scenarioConfig.scenarios.get("bad");
                scenarioId = "bad";
            }

            try {
                response = new RateAnswer(rateValue, perception.getKey());
                FeedbackManager.send(sessionInfo.configId, sessionInfo.sessionId, response, sessionInfo.sessionData);
            } catch (Exception ignored) {

            }

            // Removes the rating background from the holder and clears its margins so the next
            // question's fragment fills it.
            FrameLayout rl = findViewById(R.id.fragment_holder);
            rl.removeView(findViewById(R.id.rating_bg));
            ViewGroup.MarginLayoutParams pr = (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
            pr.setMargins(0,0,0,0);
            rl.setLayoutParams(pr);

        }
        else
            {
                AppLog.warn(TAG, "Failed to find the fragment, skip send response");
            }

        showNextQuestion(rateValue);
    }

}
