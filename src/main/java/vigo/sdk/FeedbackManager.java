package vigo.sdk;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.survey.SurveyConfig;
import app.ui.HttpResponse;
import app.ui.ThreadDispatcher;
import app.util.AppLog;
import kl.ExecutorConfig;
import kl.ThreadPolicy;
import scenario.PerceptionId;

/** Loads a service's survey config from the Vigo server, picks the survey scenario of a session and sends the answers. */
final class FeedbackManager {
    private static final String TAG = "VigoFeedbackManager";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FeedbackManager() {
    }

    private static ThreadDispatcher.Client client() {
        if (SdkState.analytics == null) {
            SdkState.analytics = new ThreadDispatcher(ThreadPolicy.DEFAULT, new ExecutorConfig());
        }
        return SdkState.analytics.client;
    }

    /** Fetches the survey config of the service when the saved one is missing or older than its ttl (always when forced). */
    static void loadScenarios(final String serviceId, boolean force) {
        if (serviceId == null || (!force && !VigoConfig.isUpdateNecessary(serviceId))) return;
        executor.execute(() -> {
            HttpResponse response = client().get(app.survey.VigoConfig.getApiUrl() + "/uxzoom/1/service/perception?svcid="
                    + Uri.encode(serviceId) + "&lang=" + (SdkState.eventListener != null ? SdkState.eventListener.toTag() : ""),
                    Collections.<String, String>emptyMap());
            if (response.getCode() != 200 || response.getBody() == null) {
                AppLog.debug(TAG, "survey config of " + serviceId + " not loaded: " + response.getCode());
                return;
            }
            try {
                VigoConfigParser.parse(SdkState.appContext, serviceId,
                        new JSONObject(new String(response.getBody(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                AppLog.warn(TAG, "survey config of " + serviceId + " unreadable", e);
            }
        });
    }

    /** The first perception scenario whose survey may be shown for this session now, or null. */
    static PerceptionId findScenario(String serviceId, TimeRange interval) {
        for (PerceptionId perception : PerceptionId.values()) {
            if (findScenarioId(serviceId, true, interval, perception) != null) return perception;
        }
        return null;
    }

    /**
     * The question set for the session: "bad" when it buffered at least the scenario's threshold times, else "good";
     * null when the service has no such scenario or (when checked) its survey may not be shown yet.
     */
    static String findScenarioId(String serviceId, boolean checkAllowed, TimeRange interval, PerceptionId perception) {
        VigoConfig config = VigoConfig.getConfig(serviceId);
        if (config == null || perception == null) return null;
        SurveyConfig survey = config.perceptions.get(perception);
        if (survey == null || (checkAllowed && !config.isAllowed(SdkState.appContext, interval, perception))) return null;
        return interval.getCode() >= survey.threshold ? "bad" : "good";
    }

    /** Sends the rating of a session that ended without a survey (-127) or with one. */
    static void sendRate(String serviceId, String userId, RateAnswer answer) {
        send(serviceId, userId, answer, "");
    }

    /** Sends one survey answer of the user of the service; typeCode is the content type of the session. */
    static void send(String serviceId, String userId, FeedbackPayload answer, String typeCode) {
        final String url = app.survey.VigoConfig.getApiUrl() + "/uxzoom/1/feedback?svcid=" + Uri.encode(serviceId)
                + "&cid=" + Uri.encode(userId) + "&type=" + Uri.encode(typeCode)
                // the answers' values as a query holds them, the escapes the answers made kept
                + Uri.encode(answer.toQuery(), "&=%+");
        executor.execute(() -> {
            int code = client().get(url, Collections.<String, String>emptyMap()).getCode();
            AppLog.debug(TAG, "feedback sent: " + code);
        });
    }
}
