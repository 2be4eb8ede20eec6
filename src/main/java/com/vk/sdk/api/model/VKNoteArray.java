package com.vk.sdk.api.model;

/**
 * Notes.
 */
public class VKNoteArray extends VKList<VKApiNote> {
}
