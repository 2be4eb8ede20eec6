package app.util;

import com.vk.sdk.api.VKRequest;

/**
 * Listener of a file upload request; the tasks override the steps they wait for.
 */
public abstract class UploadListener extends VKRequest.VKRequestListener {
}
