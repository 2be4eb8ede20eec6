/*
 * Fetches a peer's attachment counts through an execute request and copies in the stored stats'
 * message text, offensive counts, start message id and download progress, so a refresh keeps them.
 * It then saves the merged stats and returns them.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiDialogStatsAttachmentResponse;

import app.prefs.GeneralPrefs;
import app.util.MessageText;

/**
 * Counts of the attachments sent in a dialog, kept with the analysis' results of the stored stats.
 */
public class DialogStatsTask extends ChainedTask<VKApiDialogStatsAttachmentResponse> {

    private final int peerId;

    public DialogStatsTask(int peerId) {
        this.peerId = peerId;
    }

    @Override
    public VKApiDialogStatsAttachmentResponse call() throws ExceptionWithErrorCode {
        Object result = MessageText.executeRequest(VKApi.execute().dialogStatsAttachment(VKParameters.from("peer_id", peerId)));
        // Any other answer type returns null and leaves the stored stats alone.
        if (!(result instanceof VKApiDialogStatsAttachmentResponse)) {
            return null;
        }
        VKApiDialogStatsAttachmentResponse stats = (VKApiDialogStatsAttachmentResponse) result;
        VKApiDialogStatsAttachmentResponse saved = GeneralPrefs.getDialogStats(peerId);
        // With nothing stored yet, the fresh counts are saved as they are.
        if (saved != null) {
            stats.setMessagesText(saved.getMessagesText());
            stats.setOffensive(saved.getOffensive());
            stats.setOffensiveOut(saved.getOffensiveOut());
            stats.setStartMessageId(saved.getStartMessageId());
            stats.setDownloadProgress(saved.getDownloadProgress());
        }
        GeneralPrefs.saveDialogStats(peerId, stats, true);
        return stats;
    }
}
