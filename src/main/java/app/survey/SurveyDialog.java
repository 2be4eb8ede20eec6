/*
 * Holds the text and display frequency of a survey prompt dialog, read from a JSON object with the
 * keys freq, text_header, text_body, button_yes and button_no. toJson writes the same keys, so
 * fromJson can rebuild a dialog from its output.
 */
package app.survey;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDialog {
    public int freq;
    public String textHeader;
    public String textBody;
    public String buttonYes;
    public String buttonNo;

    /**
     * Every key is required; a missing key or a value of the wrong type makes the JSONObject
     * getter throw JSONException out of the constructor.
     */
    public SurveyDialog(JSONObject obj) throws JSONException {
        this.freq = obj.getInt("freq");
        this.textHeader = obj.getString("text_header");
        this.textBody = obj.getString("text_body");
        this.buttonYes = obj.getString("button_yes");
        this.buttonNo = obj.getString("button_no");
    }

    public static String toJson(SurveyDialog dialog) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("freq", dialog.freq);
            obj.put("text_header", dialog.textHeader);
            obj.put("text_body", dialog.textBody);
            obj.put("button_yes", dialog.buttonYes);
            obj.put("button_no", dialog.buttonNo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return obj.toString();
    }

    /**
     * Wraps parse failures, including malformed JSON text, in an unchecked RuntimeException
     * instead of returning null.
     */
    public static SurveyDialog fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new SurveyDialog(obj);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
