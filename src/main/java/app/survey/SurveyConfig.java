/*
 * Holds survey timing limits and the good and bad question scenarios. parse builds it from a
 * server-style JSON payload, while toJson and fromJson round-trip it through a flat JSON string.
 * parse converts units to milliseconds and resolves scenario question ids against a questions
 * array. The flat form stores the already-converted values and whole question arrays, so the two
 * JSON shapes are not interchangeable. parse reports malformed input by returning null; toJson and
 * fromJson throw a RuntimeException instead.
 */
package app.survey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vigo.sdk.SurveyQuestion;

public class SurveyConfig {
    public long frequencyMillis;
    public int threshold;
    public long minSessionTimeMillis;
    public Map<String, List<SurveyQuestion>> scenarios;
    public String locationScenario;

    /**
     * Private, so instances come only from parse or fromJson; the scenarios map is stored as
     * given, not copied.
     */
    private SurveyConfig(long frequencyMillis, int threshold, long minSessionTimeMillis, Map<String, List<SurveyQuestion>> scenarios, String locationScenario) {
        this.frequencyMillis = frequencyMillis;
        this.threshold = threshold;
        this.minSessionTimeMillis = minSessionTimeMillis;
        this.scenarios = scenarios;
        this.locationScenario = locationScenario;
    }

    /**
     * Writes only the "good" and "bad" scenarios, and any other key in the map is dropped. Times
     * are written in milliseconds as stored, which is the form fromJson expects.
     */
    public static String toJson(SurveyConfig config) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("freq", config.frequencyMillis);
            obj.put("threshold", config.threshold);
            obj.put("min_session_time", config.minSessionTimeMillis);
            obj.put("location_scenario", config.locationScenario);
            obj.put("good", SurveyQuestion.toJsonArray(config.scenarios.get("good")));
            obj.put("bad", SurveyQuestion.toJsonArray(config.scenarios.get("bad")));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return obj.toString();
    }

    public static SurveyConfig parse(JSONObject obj, String location) {
        try {
            // "freq" comes in days and "min_session_time" in seconds; both are stored as milliseconds
            long freq = obj.getLong("freq") * 24 * 3600 * 1000;
            int threshold = obj.getInt("threshold");
            // Both conversions run in long because getLong returns long. A freq of 7 days becomes
            // 7*24*3600*1000 = 604800000 ms without int overflow, and a min_session_time of 30
            // becomes 30000 ms.
            long minSessionTimeMillis = obj.getLong("min_session_time") * 1000;
            Map<String, List<SurveyQuestion>> scenarios = new HashMap<>();
            JSONArray questionsJson = obj.getJSONArray("questions");
            Map<String, SurveyQuestion> questions = new HashMap<>();
            // Indexes every question by its questionId so the scenario arrays below can refer to
            // questions by id; a repeated id keeps the later question.
            for (int i = 0; i < questionsJson.length(); i++) {
                JSONObject item = questionsJson.getJSONObject(i);
                SurveyQuestion question = new SurveyQuestion(item);
                questions.put(question.questionId, question);
            }
            List<SurveyQuestion> bad = new ArrayList<>(2);
            List<SurveyQuestion> good = new ArrayList<>(2);
            JSONObject scenarioJson = obj.getJSONObject("scenarios");
            JSONArray goodJson = scenarioJson.getJSONArray("good");
            JSONArray badJson = scenarioJson.getJSONArray("bad");

            // Scenario order follows the id order in the payload. An id absent from the questions
            // map adds a null entry, since HashMap.get returns null for an unknown key.
            for (int i = 0; i < goodJson.length(); i++) {
                good.add(questions.get(goodJson.getString(i)));
            }
            for (int i = 0; i < badJson.length(); i++) {
                bad.add(questions.get(badJson.getString(i)));
            }

            scenarios.put("good", good);
            scenarios.put("bad", bad);
            // The location argument, not a JSON field, becomes locationScenario.
            return new SurveyConfig(freq, threshold, minSessionTimeMillis, scenarios, location);
        } catch (JSONException e) {
            // Any missing key or wrong type stops parsing, and the caller gets null rather than an
            // exception.
            return null;
        }
    }

    public static SurveyConfig fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Reads the flat form written by toJson, so freq and min_session_time are taken as
            // milliseconds with no further conversion.
            return new SurveyConfig(
                    obj.getLong("freq"),
                    obj.getInt("threshold"),
                    obj.getLong("min_session_time"),
                    new HashMap<String, List<SurveyQuestion>>(){{
                        put("bad", SurveyQuestion.fromJsonArray(obj.getString("bad")));
                        put("good", SurveyQuestion.fromJsonArray(obj.getString("good")));
                    }}, obj.getString("location_scenario")
            );
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
