package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Result of an SDK operation (login).
 */
public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
