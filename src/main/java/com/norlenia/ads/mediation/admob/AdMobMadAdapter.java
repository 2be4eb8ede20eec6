package com.norlenia.ads.mediation.admob;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.e;

/**
 * A mad mediation adapter that can be used with the Google AdMob SDK.
 * 
 */
public final class AdMobMadAdapter extends AdMobAdapter {

  private final AdView adView;

  /**
   * Empty constructor; leaves the AdView unset.
   */
  @Deprecated
  public AdMobMadAdapter() {
    // adView stays null with this constructor, while both showBanners overloads dereference it, so
    // loading needs one of the other constructors.
    adView = null;
  }

  /**
   * Constructor for the AdMobMadAdapter.
   * 
   * @param adView The AdView that will act as a container for the banners.
   * @param appId The app ID.
   * @param channel The adserver channel that the ads should come from.
   */
  public AdMobMadAdapter(AdView adView, String appId, String channel) {
    // Delegates with test mode off.
    this(adView, appId, channel, false);
  }

  /**
   * Constructor for the AdMobMadAdapter.
   * 
   * @param adView The AdView that will act as a container for the banners.
   * @param appId The app ID.
   * @param channel The adserver channel that the ads should come from.
   * @param isTest Whether to enable the testmode.
   * @see AdMobMadAdapter#AdMobMadAdapter(AdView, String, String)
   */
  public AdMobMadAdapter(AdView adView, String appId, String channel, boolean isTest) {
    // The context and ad size are read from adView before the super call completes, so adView must
    // not be null; a null one throws NullPointerException here.
    super(adView.getContext(), adView.getAdSize(), appId, channel, isTest);
    this.adView = adView;
  }

  /**
   * @see AdMobMadAdapter#AdMobMadAdapter(AdView, String, String, boolean)
   * 
   * @param countryCode The country code.
   */
  @Deprecated
  public AdMobMadAdapter(AdView adView, String appId, String channel, boolean isTest, String countryCode) {
    // Same rule as above: adView must be non-null.
    super(adView.getContext(), adView.getAdSize(), appId, channel, isTest, countryCode);
    this.adView = adView;
  }

  /**
   * Creates a request and loads the ad it receives from the adserver.
   */
  @Override
  public void showBanners() {
    showBanners(new e());
  }

  /**
   * Creates a request using your custom request generator and loads the ad it receives from the adserver.
   * 
   * @param adRequestBuilder The request builder that creates the request you want to load.
   */
  public void showBanners(e adRequestBuilder) {
    com.google.android.gms.ads.a.b.b_2 extras = new com.google.android.gms.ads.a.b.b_2();
    extras.a(mLabel, this);

    adView.a(adRequestBuilder.a(extras).a());
  }
}
