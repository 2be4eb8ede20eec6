package vigo.sdk;

import java.util.Collections;

/**
 * Posts the URI of a holder to the event bus as a record without extra attributes.
 */
public class EventForwarder {

    events.EventBus sink = new events.EventBus();

    void forward(UriHolder uriHolder) {
        sink.post(new events.EventRecord(uriHolder.uri.toString(), Collections.EMPTY_MAP));
    }

}
