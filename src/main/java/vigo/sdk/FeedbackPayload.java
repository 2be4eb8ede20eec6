package vigo.sdk;

/**
 * An answer given in the feedback form, sent to the Vigo server as query parameters.
 */
abstract class FeedbackPayload {

    String scenario;

    abstract Integer getRating();

    abstract String toQuery();
}
