package com.norlenia.ads.mediation.admob;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

/**
 * DoubleClick Ad Wrapper for Mad.net advertisement
 */

public class AdMobDFPAdapter extends com.norlenia.ads.mediation.admob.AdMobAdapter {
	
	private final PublisherAdView publisherView;

	@Deprecated
	public AdMobDFPAdapter() {
		// Leaves the publisher view null; only the instance AdMob creates uses this.
		super();
		publisherView = null;
	}
	
	/**
	 * @param v - publisher view, which is used to deliver ads to.
	 */
	public AdMobDFPAdapter(PublisherAdView v,String country, String spaceId) {
		this(v, country, spaceId, false);
	}

	
	public AdMobDFPAdapter(PublisherAdView v,String country, String spaceId, boolean testmode) {
		super(v.getContext(), v.getAdSize(), country, spaceId, testmode);
		this.publisherView = v;
	}
	
	/**
	 * @param v - publisher view, which is used to deliver ads to.
	 */
	@Deprecated
	public AdMobDFPAdapter(PublisherAdView v,String country, String spaceId, boolean testmode, String appId) {
		super(v.getContext(), v.getAdSize(), country, spaceId, testmode, appId);
		this.publisherView = v;
	}
	
	@Override
	public void showBanners() {
		showBanners (new PublisherAdRequest.Builder());
	}

	/**
	 * Passes this adapter as custom event extra under the label and loads the publisher view.
	 */
	public void showBanners(PublisherAdRequest.Builder action) {
		
		// Passed under mLabel, so the mediation instance receives this adapter as
		// customEventExtras.
		CustomEventExtras extras = new CustomEventExtras();
		extras.addExtra(mLabel, this);
		
		// The extras are added to the caller's builder before build().
		publisherView.loadAd(action.addNetworkExtras(extras)
				.build());
		
		
	}
}
