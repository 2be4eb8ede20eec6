/*
 * Survey question model that is read from and written to JSON. The constructor reads the id, text,
 * type and send-button text, then either the answer variants or the rating-scale labels, depending
 * on the type. toJson writes the same keys back, leaving out the fields that are null.
 * fromJsonArray and toJsonArray convert whole lists and turn a JSONException into a
 * RuntimeException.
 */
package vigo.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestion {
    public String questionId;
    String text;
    QuestionType questionType;
    String sendButtonText;
    List<Variant> variants;
    String lowRateText;
    String highRateText;

    /**
     * Throws JSONException when id, text, type or button_text_send is missing. Variants are filled
     * only for SELECT and SELECT_SINGLE, and the rate labels only for RATE; all others stay null.
     */
    public SurveyQuestion(JSONObject jsonQuestion) throws JSONException {
        questionId = jsonQuestion.getString("id");
        text = jsonQuestion.getString("text");
        questionType = QuestionType.fromValue(jsonQuestion.getString("type"));
        sendButtonText = jsonQuestion.getString("button_text_send");

        if ((questionType == QuestionType.SELECT) || (questionType == QuestionType.SELECT_SINGLE)) {
            JSONArray jsonVariants = new JSONArray(jsonQuestion.getString("variants"));
            variants = new ArrayList<>(jsonVariants.length());
            JSONObject jsonVariant;
            String variantText;
            for (int variantIndex = 0; variantIndex < jsonVariants.length(); variantIndex++) {
                jsonVariant = jsonVariants.getJSONObject(variantIndex);
                variantText = jsonVariant.getString("text");
                // Variants with empty text are dropped, so the list can be shorter than the JSON
                // array.
                if (!variantText.isEmpty()) {
                    // Single-select variants are all marked excluding. Multi-select variants take
                    // the excluding flag from the JSON, and a missing flag throws.
                    if (questionType == QuestionType.SELECT_SINGLE) {
                        variants.add(new Variant(variantText, true));
                    } else {
                        variants.add(new Variant(variantText, jsonVariant.getBoolean("excluding")));
                    }
                }
            }
        } else {
            variants = null;
        }

        if (questionType == QuestionType.RATE) {
            // For RATE, missing labels become empty strings rather than null, so toJson writes
            // them back as empty labels.
            lowRateText = "";
            highRateText = "";

            if (jsonQuestion.has("low_rate_text")) {
                lowRateText = jsonQuestion.getString("low_rate_text");
            }

            if (jsonQuestion.has("high_rate_text")) {
                highRateText = jsonQuestion.getString("high_rate_text");
            }
        } else {
            lowRateText = null;
            highRateText = null;
        }
    }

    /**
     * A null list gives "[]".
     */
    public static String toJsonArray(List<SurveyQuestion> questions) {
        if (questions == null) {
            return "[]";
        }

        List<JSONObject> jsonQuestions = new ArrayList<>(2);
        for (SurveyQuestion question : questions) {
            jsonQuestions.add(question.toJson());
        }

        return new JSONArray(jsonQuestions).toString();
    }

    /**
     * One malformed entry fails the whole list with a RuntimeException that wraps the
     * JSONException, so no partial list is returned.
     */
    public static List<SurveyQuestion> fromJsonArray(String jsonQuestions) {
        List<SurveyQuestion> questions = new ArrayList<>(2);

        try {
            JSONArray jsonQuestionsArray = new JSONArray(jsonQuestions);
            for (int i = 0; i < jsonQuestionsArray.length(); i++) {
                questions.add(new SurveyQuestion(jsonQuestionsArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return questions;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", questionId);
            json.put("text", text);
            json.put("type", questionType.toValue());
            json.put("button_text_send", sendButtonText);

            // Null fields are left out, so a question of another type is written without variants
            // or rate texts.
            if (variants != null)
                json.put("variants", Variant.toJson(variants));

            if (lowRateText != null)
                json.put("low_rate_text", lowRateText);

            if (highRateText != null)
                json.put("high_rate_text", highRateText);

            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
