package com.vk.sdk.api.model

/**
 * A model with an id.
 */
interface Identifiable {
    val id: Int
}
