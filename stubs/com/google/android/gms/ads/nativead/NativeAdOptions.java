/* Stand-in for Google Mobile Ads' native ad options: see AdLoader. */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private final boolean returnUrlsForImageAssets;

    private NativeAdOptions(boolean returnUrlsForImageAssets) {
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
    }

    /**
     * This Builder has only this one setter; the library's Builder offers many more options.
     */
    public static class Builder {
        private boolean returnUrlsForImageAssets;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(returnUrlsForImageAssets);
        }
    }
}
