/*
 * Called with the bound note when its row is tapped.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiNote;

public interface NoteListener {
    void onNoteClick(VKApiNote note);
}
