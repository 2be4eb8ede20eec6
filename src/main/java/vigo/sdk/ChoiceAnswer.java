/*
 * Encodes a multiple-choice survey answer as a URL query fragment. toQuery writes either a
 * dismissal code or the chosen answer numbers with their escaped texts, and the scenario always
 * follows. Check flags and texts are read in parallel by index, and index i is sent as answer
 * number i + 1.
 */
package vigo.sdk;

import java.util.List;

class ChoiceAnswer extends FeedbackPayload {
    private final List<Boolean> checks;
    private final List<String> texts;
    private final AnswerMode mode;

    ChoiceAnswer(List<Boolean> checks, List<String> texts, AnswerMode mode, String scenario) {
        this.checks = checks;
        this.texts = texts;
        this.mode = mode;
        this.scenario = scenario;
    }

    @Override
    Integer getRating() {
        return null;
    }

    @Override
    String toQuery() {
        StringBuilder builder = new StringBuilder();
        StringBuilder ansTextsSB = new StringBuilder();
        switch (this.mode) {
            // A dismissal sends only its code, for example "&answers=-1&scenario=s", with no
            // answer_text field.
            case CROSS_PRESSED:
                builder.append("-1");
                break;
            case BACK_PRESSED:
                builder.append("-2");
                break;
            default:
                // Example: checks [true, false, true] with texts ["a,b", "", "c"] build
                // "1%2C3&answer_text=a\,b%2Cc" before the prefix and scenario are added.
                for (int i=0;i<checks.size();i++) {
                    if (checks.get(i)) {
                        if (builder.length() != 0) {
                            builder.append("%2C");
                        }
                        if (ansTextsSB.length() != 0) {
                            ansTextsSB.append("%2C");
                        }
                        builder.append(i + 1);
                        final String ansText = texts.get(i);
                        // Backslashes are doubled first, so the ones added before commas are not
                        // doubled again. % is encoded before &, = and +, so the %xx codes those
                        // produce are not encoded a second time.
                        ansTextsSB.append(ansText.replace("\\", "\\\\").replace(",", "\\,")
                                .replace("%", "%25").replace("&", "%26").replace("=", "%3D").replace("+", "%2B"));
                    }
                }
                builder.append("&answer_text=");
                builder.append(ansTextsSB);
        }
        builder.insert(0, "&answers=");
        builder.append("&scenario=");
        builder.append(scenario);
        return builder.toString();
    }


    public enum AnswerMode {
        DEFAULT,
        CROSS_PRESSED,
        BACK_PRESSED
    }
}
