package com.vk.sdk.util

import android.os.Parcel

// Nullable booleans are stored as 1 (true), 0 (false) or -1 (null).
fun Parcel.readNullableBoolean(): Boolean? = when (readInt()) {
    0 -> false
    1 -> true
    else -> null
}

/**
 * Null writes -1, so it reads back as null together with any other value besides 0 and 1.
 */
fun Parcel.writeNullableBoolean(b: Boolean?) = writeInt(if (b == true) 1 else if (b == false) 0 else -1)
