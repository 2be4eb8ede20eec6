package com.welvevik.vkfree.utils;

/** An attachment of a post being written: its VK attachment id ("photo1_2", "poll1_3", a link) and where it came from (a link, a file). */
public class DraftAttachment {

    public final String id;
    public final String source;

    public DraftAttachment(String id, String source) {
        this.id = id;
        this.source = source;
    }
}
