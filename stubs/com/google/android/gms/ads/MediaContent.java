/* Stand-in for a native ad's media of Google Mobile Ads: see AdLoader. */
package com.google.android.gms.ads;

public interface MediaContent {
}
