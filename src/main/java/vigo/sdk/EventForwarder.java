package vigo.sdk;

import java.util.Collections;

/**
 * Posts the URI of a holder to the event bus as a record without extra attributes.
 */
public class EventForwarder {

    notify.sender.EventBus sink = new notify.sender.EventBus();

    void enqueue(UriHolder uriHolder) {
        // Every record shares the same immutable empty attribute map.
        sink.send(new notify.sender.EventRecord(uriHolder.uri.toString(), Collections.EMPTY_MAP));
    }

}
