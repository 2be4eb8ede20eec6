/*
 * Turns an AdRequestSettings and the app-wide RequestConfig into a zzm request. Most values are
 * copied straight from the settings. Child-directed treatment and the maximum content rating are
 * merged with the global config, and a caller name is looked up from the current stack trace. The
 * shared instance holds no fields, so one builder serves every call.
 */
package app.valtetor;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.internal.client.zzm;

import adconfig.RequestConfig;
import adutil.MainHandlerHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AdRequestBuilder {
    public static final AdRequestBuilder instance = new AdRequestBuilder();

    protected AdRequestBuilder() {
    }

    public final zzm createAdRequest(Context context, AdRequestSettings adRequestSettings) {
        String contentUrl = adRequestSettings.getContentUrl();
        Set keywordSet = adRequestSettings.getKeywords();
        List keywords;
        // An empty keyword set becomes null rather than an empty list. A non-empty set is copied
        // into a new list, so later changes to the set do not reach the request.
        if (!keywordSet.isEmpty()) {
            keywords = Collections.unmodifiableList(new ArrayList(keywordSet));
        } else {
            keywords = null;
        }
        boolean testDevice = adRequestSettings.isTestDevice(context);
        Bundle extras = adRequestSettings.getNetworkExtrasBundle(AdMobAdapter.class);
        String publisherProvidedId = adRequestSettings.getPublisherProvidedId();
        Context applicationContext = context.getApplicationContext();
        String str = null;
        // Without an application context, the caller name stays null.
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            ThreadGuard.getInstance();
            str = MainHandlerHolder.findCallerName(Thread.currentThread().getStackTrace(), packageName);
        }
        boolean designedForFamilies = adRequestSettings.isDesignedForFamilies();
        RequestConfig requestConfig = AdSettingsProvider.getInstance().getRequestConfig();
        // The larger tag wins. For example, 0 from the settings and 1 from the config give 1.
        int max = Math.max(adRequestSettings.getTagForChildDirectedTreatment(), requestConfig.getTagForChildDirectedTreatment());
        // The first candidate is null. Collections.max keeps the first element on a tie, and a
        // rating missing from RATING_ORDER gets index -1, the same as null. So the config rating
        // is used only when it appears in the list; otherwise the result is null.
        String maxRating = Collections.max(Arrays.asList(new String[]{null, requestConfig.getMaxAdContentRating()}), IndexOrderComparator.INSTANCE);
        List<String> neighboringUrls = adRequestSettings.getNeighboringContentUrls();
        // Category exclusions are copied into an unmodifiable list. The literal and null arguments
        // are the same for every request.
        return new zzm(8, -1L, extras, -1, keywords, testDevice, max, false, publisherProvidedId, null, null, contentUrl, adRequestSettings.getMediationExtras(), adRequestSettings.getCustomTargeting(), Collections.unmodifiableList(new ArrayList(adRequestSettings.getCategoryExclusions())), adRequestSettings.getRequestAgent(), str, designedForFamilies, null, requestConfig.getTagForUnderAgeOfConsent(), maxRating, neighboringUrls, adRequestSettings.getHttpTimeoutMillis(), adRequestSettings.getAdString(), requestConfig.getPrivacyState().getValue(), adRequestSettings.getRequestOption(), adRequestSettings.getRequestValue());
    }
}
