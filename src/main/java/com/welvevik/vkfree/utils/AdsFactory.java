package com.welvevik.vkfree.utils;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.BaseActivity;

import java.util.Collections;

import ads.AdEventLogger;
import ads.AdLoadManager;
import app.ads.admob.AdmobNativeLoader;

/**
 * Builds the feed ads of the news and wall screens from the remote config.
 */
public class AdsFactory {

    public static AdLoadManager createNewsAds(BaseActivity activity) {
        return create(activity, "news", StringUtils.getIntConfig("ads_news_start_from", 2),
                StringUtils.getIntConfig("ads_news_period", 8), StringUtils.getIntConfig("ads_news_count", 7));
    }

    public static AdLoadManager createWallAds(BaseActivity activity, boolean community) {
        return create(activity, community ? "cwall" : "wall", StringUtils.getIntConfig("ads_wall_start_from", 4),
                StringUtils.getIntConfig("ads_wall_period", 8), StringUtils.getIntConfig("ads_wall_count", 7));
    }

    private static AdLoadManager create(BaseActivity activity, String placement, int start, int step, int count) {
        return new AdLoadManager(Collections.singletonList(new AdmobNativeLoader(activity, StringUtils.getNativeAdId())),
                new AdEventLogger(activity, placement), start, step, count);
    }

    public static boolean isAdsEnabled() {
        return !StringUtils.isDisabled() && StringUtils.isInlineAdsShown();
    }

    /** Whether this installation is in the share (0-100) of users that the config key rolls a feature out to. */
    public static boolean isPercentRollout(String key) {
        String id = TheApp.getInstallationId();
        int bucket = id != null ? Math.abs(id.hashCode() % 100) : 0;
        return bucket < StringUtils.getIntConfig(key, 0);
    }
}
