/*
 * Feedback payload that writes a location flag, the inherited scenario field and a type as query
 * parameters, with no rating.
 */
package vigo.sdk;

public class ScenarioQuery extends FeedbackPayload {

    private final boolean location;
    private final String type;

    public ScenarioQuery(boolean location, String scenarioId, String type) {
        this.location = location;
        this.scenario = scenarioId;
        this.type = type;
    }

    @Override
    String toQuery() {
        // Example: true, "s1", "t" gives &location=true&scenario=s1&type=t.
        return "&location=" + location + "&scenario=" + scenario + "&type=" + type;
    }

    @Override
    Integer getRating() {
        return null;
    }
}
