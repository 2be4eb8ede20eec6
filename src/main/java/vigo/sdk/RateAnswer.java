/*
 * Carries a star rating and encodes it as a query fragment. For example, rating 4 with scenario s
 * gives "&rate=4&scenario=s", while an empty scenario gives just "&rate=4".
 */
package vigo.sdk;

class RateAnswer extends FeedbackPayload {
    private final int rating;

    RateAnswer(int rating, String scenario) {
        this.rating = rating;
        this.scenario = scenario;
    }

    @Override
    Integer getRating() {
        return rating;
    }

    @Override
    String toQuery() {
        StringBuilder builder = new StringBuilder();
        builder.append("&rate=").append(rating).append(!scenario.isEmpty() ? "&scenario=" + scenario : "");
        return builder.toString();
    }
}
