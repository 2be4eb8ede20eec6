/*
 * Puts an AdMob AdView and an AdMobMadAdapter built on it inside a floating layout and drives the
 * floating button from the ad's state. Either constructor path creates the view, sets the label,
 * and then creates the adapter. That adapter is registered with this layout as wrapper listener,
 * with an internal listener and the "floating" format. showButton only shows the button once the
 * first animation has started or the ad has loaded. Expand and resize hide it, their close events
 * show it, and a failed load hides it. Most public methods forward to the adapter, and AdMob
 * events reach adMobListener when it is set.
 */
package com.norlenia.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norlenia.ads.AdRequest;
import com.norlenia.ads.AdResponseStatus;
import com.norlenia.ads.AdStaticView;
import com.norlenia.ads.Dimension;
import com.norlenia.view.Options;
import com.norlenia.view.WrapperListener;
import com.norlenia.view.floating.FloatingLayout;

public final class AdMobFloatingLayout extends FloatingLayout implements WrapperListener {

	/**
	 * Created by createAdapter on the current adView and replaced by reinitializeBanner.
	 */
	private AdMobMadAdapter adapter;

	private AdView adView;

	/**
	 * Last request mode given to setupAd, 2 until then; reinitializeBanner reruns setup with it.
	 */
	private int currentMode = 2;

	/**
	 * Assigned before createAdapter runs, because the adapter receives it as its label.
	 */
	private String label;

	private boolean animationStarted = false;

	/**
	 * Set by onAdLoaded; showButton checks it along with animationStarted.
	 */
	boolean adLoaded = false;

	public AdMobFloatingLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

		initFromAttributes(attrs);

	}

	public AdMobFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initFromAttributes(attrs);

	}

	/**
	 * @param adUnitId - AdMob ad unit ID
	 */
	public AdMobFloatingLayout(Context context, AdSize size, String adUnitId, String name, Dimension dimen,
			String spaceId) {
		this(context, size, adUnitId, name, dimen, spaceId, false);
	}

	/**
	 * @param adUnitId - AdMob ad unit ID
	 */
	public AdMobFloatingLayout(Context context, AdSize size, String adUnitId, String name, Dimension dimen, String spaceId,
			boolean testmode) {
		// The view comes first because the adapter is built from it.
		super(context);

		createAdView(size, adUnitId);
		label = name;
		createAdapter(spaceId, testmode, null);

	}

	private void initFromAttributes(AttributeSet attrs) {
		AdMobAttributes attributes = new AdMobAttributes(attrs);
		createAdView(attributes.getAdmobSize(), attributes.getAdmobUnit());
		Options options = new Options(attrs);
		label = attributes.getAdmobLabel();
		createAdapter(options.getP(), options.isTestmode(), options.getUrl());
	}

	private void createAdView(AdSize size, String adUnit) {
		// Requires an Activity context; any other context makes the cast throw ClassCastException.
		adView = new AdView((Activity) getContext());
		adView.setAdUnitId(adUnit);
		adView.setAdSize(size);
		adView.setAdListener(adListener);
	}

	/**
	 * Hooks this layout up as wrapper listener and internal listener and marks the format as
	 * floating; adView and label must be set first.
	 */
	private void createAdapter(String spaceId, boolean testmode, String appId) {
		adapter = new AdMobMadAdapter(adView, label, spaceId, testmode, appId);
		adapter.addWrapperListener(this);
		adapter.setInternalListener(madEventListener);
		adapter.setFormat2("floating");
	}

	public void dismiss() {
		super.dismiss();
		adapter.dismiss();
	}

	@Override
	protected AdView getAdView() {
		return adView;
	}

	@Override
	protected Dimension getDimesion() {
		return adapter.getDimension();
	}

	public final Long getDuration() {
		return adapter.getDuration();
	}

	public String getSpaceId() {
		return adapter.getSpaceId();
	}

	public boolean isTestmode() {
		return adapter.isTestmode();
	}

	/**
	 * Guarded so onAnimateFirstTime runs once, with the adapter's duration.
	 */
	@Override
	public void onMadAnimationStart() {
		if (!animationStarted) {
			animationStarted = true;
			onAnimateFirstTime(adapter.getDuration());
		}
	}

	@Override
	public void onShowableChanged(boolean showable) {
		// do nothing
	}

	public void pause() {
		adapter.pause();
	}

	/**
	 * Recreates the ad view and the adapter with the given parameters.
	 */
	@Deprecated
	public void reinitializeBanner(int requestMode, int orientation, String adUnit, Dimension dimension, String placeId, boolean testmode,
			String url, AdRequest req, ListView list) {
		AdSize size = new AdSize(requestMode, orientation);
		animationStarted = false;
		adLoaded = false;
		hideButton();
		if (adView != null) {
			dismiss();
			adView.c();
		}
		createAdView(size, adUnit);
		createAdapter(placeId, testmode, url);
		adapter.setRequest(req);
		setupAd(list, currentMode, false);
	}

	public void resume() {
		adapter.resume();
	}

	public final void setDuration(Long duration) {
		adapter.setDuration(duration);
	}

	public final void setListener(AdStaticView.AdListener listener) {
		adapter.setListener(listener);
	}

	public void setRequest(AdRequest request) {
		adapter.setRequest(request);
	}

	public void setSpaceId(String spaceId) {
		adapter.setSpaceId(spaceId);
	}

	public void setTestmode(boolean testmode) {
		adapter.setTestmode(testmode);
	}

    @Override
    public void setupAd(ListView list, int requestMode, boolean enableLogging) {
        super.setupAd(list, requestMode, enableLogging);
        // Stored so reinitializeBanner can repeat setup in this mode.
        currentMode = requestMode;
        adapter.setAnimationType2(mController.getBannerAnimationType());
        // invisible
        hideButton();		
	}

    public void showBanners() {
    		showBanners (new com.google.android.gms.ads.AdRequest.Builder());
    }

	public void showBanners(com.google.android.gms.ads.AdRequest.Builder r) {
		adapter.showBanners(r);
	}
	
	/**
	 * Outside listener for AdMob events; null turns forwarding off.
	 */
	com.google.android.gms.ads.AdListener adMobListener = null;


	/**
	 * Hides the button while the ad is expanded or resized and shows it again when either closes,
	 * through the showButton gate.
	 */
	private final AdStaticView.AdListener madEventListener = new AdStaticView.AdListener() {

		@Override
		public void onAdClosed() {
			// do nothing
		}

		@Override
		public void onAdOpened() {
			// do nothing
		}

		@Override
		public void onClick() {
			// do nothing
		}

		@Override
		public void onExpand() {
			hideButton();
		}

		@Override
		public void onExpandClose() {
			showButton();
		}

		@Override
		public void onGetResponse(AdResponseStatus status) {
			// do nothing
		}

		@Override
		public void onReady() {
			// do nothing
		}

		@Override
		public void onResize() {
			hideButton();
		}

		@Override
		public void onResizeClose() {
			showButton();
		}

	};
	
	@Override
	protected void showButton() {
		if (animationStarted || adLoaded) {
			// shown only after the first animation started or the ad has loaded
			super.showButton();
		}
	}

	/**
	 * adLoaded is set before showButton so the gate passes on load; a load failure hides the
	 * button.
	 */
	private final com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {

		@Override
		public void onAdClosed() {
			if (adMobListener != null) {
				adMobListener.onAdClosed();
			}
		}

		@Override
		public void onAdFailedToLoad(int error) {
			hideButton();
			if (adMobListener != null) {
				adMobListener.onAdFailedToLoad(error);
			}
		}

		@Override
		public void onAdLeftApplication() {
			if (adMobListener != null) {
				adMobListener.onAdLeftApplication();
			}
		}

		@Override
		public void onAdLoaded() {
			adLoaded = true;
			showButton();
			if (adMobListener != null) {
				adMobListener.onAdLoaded();
			}
		}

		@Override
		public void onAdOpened() {
			if (adMobListener != null) {
				adMobListener.onAdOpened();
			}
		}

	};

}
