/*
 * Deletes a link from a group through groups.deleteLink. On any non-null result it returns the
 * link id it was given; null means the request yielded nothing.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import app.util.MessageText;

public class DeleteGroupLinkTask extends ChainedTask<String> {

    private String linkId;
    private int groupId;

    public DeleteGroupLinkTask(int groupId, String linkId) {
        super();
        this.linkId = linkId;
        this.groupId = groupId;
    }

    @Override
    public String call() throws ExceptionWithErrorCode {
        VKParameters p = VKParameters.from("link_id", linkId,
                "group_id", groupId);

        Object r = MessageText.executeRequest(VKApi.groups().deleteLink(p));
        // Success is judged only by a non-null result; its content is not inspected.
        return r != null ? linkId : null;
    }

}
