/*
 * Reports a completed VK API operation's timing and size to the current user's Vigo session.
 * onPostComplete, overridden from VKRequestListener, forwards each operation to the static
 * reporter, which can also be called directly.
 */
package app.util;

import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.httpClient.VKJsonOperation;

import vigo.sdk.VigoSession;

public class VigoStatsListener extends VKRequest.VKRequestListener {

    public static void reportVigoOperation(VKJsonOperation operation) {
        VigoSession session = TheApp.getVigoPlayerForUser();
        // Skips reporting when there is no session or the operation recorded no positive duration.
        if (session != null && operation.getVigoOperationTime() > 0) {
            long count = operation.getVigoContentLength();
            // The type code depends on whether the operation has a Vigo entity; the duration is
            // narrowed from long to int.
            session.addApiMeasurement(
                    operation.hasVigoEntity() ? (byte) 4 : (byte) 1,
                    (int) operation.getVigoOperationTime(),
                    0,
                    count,
                    operation.getVigoHost()
            );
        }
    }

    @Override
    public void onPostComplete(VKJsonOperation operation) {
        reportVigoOperation(operation);
    }
}
