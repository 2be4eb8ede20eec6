package app.util;

import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.httpClient.VKJsonOperation;

import vigo.sdk.l0_2;

public class VigoStatsListener extends VKRequest.VKRequestListener {

    public static void reportVigoOperation(VKJsonOperation operation) {
        l0_2 session = TheApp.getVigoPlayerForUser();
        if (session != null && operation.getVigoOperationTime() > 0) {
            long count = operation.getVigoContentLength();
            session.c(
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
