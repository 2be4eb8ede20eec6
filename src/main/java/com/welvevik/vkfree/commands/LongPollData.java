package com.welvevik.vkfree.commands;

import com.welvevik.vkfree.service.Update;

import java.util.ArrayList;

/**
 * One answer of the long poll server: the events since the last one, or failed when the key must be asked again.
 */
public class LongPollData {
    public boolean failed;
    public long lastEventId;
    public ArrayList<Update> updates = new ArrayList<>();
}
