/*
 * Receives the bound document when its row is tapped or long-pressed.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiDocument;

public interface DocumentListener {
    void onDocumentClick(VKApiDocument document);

    void onDocumentLongClick(VKApiDocument document);
}
