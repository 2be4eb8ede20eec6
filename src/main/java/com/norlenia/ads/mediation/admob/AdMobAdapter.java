/*
 * Wraps an AdStaticView banner so AdMob's custom-event banner flow can serve it. A subclass loads
 * an AdMob request that carries the adapter itself as the custom event extra. When AdMob calls
 * requestBannerAd, the receiving instance works on the adapter found in that extra (sourceAdapter)
 * and copies targeting from the mediation request into it. On first use it runs the view's
 * showBanners in a background task and waits up to five seconds for the view to become showable;
 * later requests deliver at once. The showable flag and dismiss both signal that wait through the
 * adapter's monitor, and deliverAd then hands the view to AdMob or reports failure.
 */
package com.norlenia.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdSize;
import com.norlenia.ads.AdRequest;
import com.norlenia.ads.AdResponseStatus;
import com.norlenia.ads.AdStaticView;
import com.norlenia.ads.Dimension;
import com.norlenia.view.WrapperListener;
import com.norlenia.view.animation.AnimationProperties.AnimType;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public abstract class AdMobAdapter implements CustomEventBanner, WrapperListener {

	/**
	 * The banner view this adapter drives; dismiss sets it to null, and getDuration, getSpaceId,
	 * setRequest and the other accessors without a null check require it to be non-null.
	 */
	AdStaticView adStaticView;
	/**
	 * AdMob's callback for the current request; requestBannerAd stores it on the source adapter
	 * and deliverAd reports success or failure through it.
	 */
	CustomEventBannerListener bannerListener;
	AdStaticView.AdListener listener;
	/**
	 * Package-level listener used by the floating layouts; every event it shares with listener
	 * reaches it first.
	 */
	AdStaticView.AdListener internalListener;
	AdRequest request;
	/**
	 * The adapter taken from the custom event extras; requestBannerAd, deliverAd and destroy read
	 * and write its state rather than this instance's.
	 */
	AdMobAdapter sourceAdapter;
	/**
	 * Stays true until the first request starts the background load; afterwards requests skip
	 * loading and deliver with whatever showable is at that moment.
	 */
	boolean needsPreparation = true;

	private Context context;
	/**
	 * Written by onShowableChanged under this object's monitor, and read by the waiting loader and
	 * by deliverAd.
	 */
	private boolean showable = false;

	/**
	 * Holds the country argument; a subclass uses it as the key under which it registers itself as
	 * a custom event extra.
	 */
	protected final String mLabel;

	@Deprecated
	public AdMobAdapter() {
		super();
		listener = null;
		internalListener = null;
		request = null;
		mLabel = null;
	}

	public AdMobAdapter(Context context, AdSize size, String country,
			String spaceId) {
		this(context, size, country, spaceId, false);
	}

	/**
	 * Context is assigned before createAdView because the new AdStaticView is built from it.
	 */
	public AdMobAdapter(Context context, AdSize size, String country,
			String spaceId, boolean testmode) {
		super();
		listener = null;
		internalListener = null;
		request = null;
		this.context = context;
		mLabel = country;
		createAdView(size, spaceId, testmode);
	}

	/**
	 * The app id ends up as the URL in the view's options.
	 */
	@Deprecated
	public AdMobAdapter(Context context, AdSize size, String country,
			String spaceId, boolean testmode, String appId) {
		this(context, size, country, spaceId, testmode);
		adStaticView.getOptions().setUrl(appId);
	}

	/**
	 * Fills only fields that are still null in the target, so values the app set on its own
	 * request win over the mediation request's; the target must be non-null.
	 */
	private void copyRequestParams(MediationAdRequest from, AdRequest to) {

		//age
		if (to.getAge() == null && from.getAgeInYears() != null) {
			to.setAge(from.getAgeInYears());
		}

		//keywords
		if (to.getKeywords() == null && from.getKeywords() != null) {
			// Copied into a new list, so the target's keywords don't share a collection with the
			// mediation request.
			java.util.List<String> keywords = new ArrayList<String>(from.getKeywords());
			to.setKeywords(keywords);
		}

		//gender
		if (to.getGender() == null && from.getGender() != null) {
			// Any non-null gender other than FEMALE or MALE maps to OTHER.
			if (from.getGender() == com.google.ads.AdRequest.Gender.FEMALE)
				to.setGender(AdRequest.Gender.FEMALE);
			else if (from.getGender() == com.google.ads.AdRequest.Gender.MALE)
				to.setGender(AdRequest.Gender.MALE);
			else
				to.setGender(AdRequest.Gender.OTHER);
		}

		//birthday
		if (to.getBirthDay() == null && from.getBirthday() != null) {
			to.setBirthDay(from.getBirthday());
		}

		//gps
		if (to.getGps() == null && from.getLocation() != null) {
			to.setGps(from.getLocation());
		}
	}

	/**
	 * Builds a fresh AdStaticView sized from the AdMob size, registers this adapter as its wrapper
	 * listener and installs a listener that fans the view's events out.
	 */
	private void createAdView(final AdSize size, String spaceId, boolean testmode) {
		// Zero means no duration was carried over, so the new view keeps its own default.
		Long duration = 0L;
		if (adStaticView != null) {
			// keep the duration of the previous view
			duration = adStaticView.getDuration();
		}

		adStaticView = new AdStaticView(context, new Dimension(size.b(),	size.a()), spaceId, testmode);

		adStaticView.addWrapperListener(this);
		
		adStaticView.setVisibility(View.VISIBLE);
		
		if (duration != 0) {
			adStaticView.setDuration(duration);
		}
		// Each event goes to internalListener first, then listener; onClick skips internalListener
		// and also tells the AdMob banner listener, and onGetResponse reaches only listener.
		adStaticView.setListener(new AdStaticView.AdListener() {

			@Override
			public void onAdClosed() {
				if (internalListener != null) {
					internalListener.onAdClosed();
				}
				if (listener != null) {
					listener.onAdClosed();
				}

			}

			@Override
			public void onAdOpened() {
				if (internalListener != null) {
					internalListener.onAdOpened();
				}
				if (listener != null) {
					listener.onAdOpened();
				}
			}

			@Override
			public void onClick() {
				if (listener != null) {
					listener.onClick();
				}
				if (bannerListener != null) {
					bannerListener.onClick();
				}
			}

			@Override
			public void onExpand() {
				if (internalListener != null) {
					internalListener.onExpand();
				}
				if (listener != null) {
					listener.onExpand();
				}
			}

			@Override
			public void onExpandClose() {
				if (internalListener != null) {
					internalListener.onExpandClose();
				}
				if (listener != null) {
					listener.onExpandClose();
				}
			}

			@Override
			public void onGetResponse(AdResponseStatus status) {
				if (listener != null) {
					listener.onGetResponse(status);
				}
			}

			@Override
			public void onReady() {
				if (internalListener != null) {
					internalListener.onReady();
				}
				if (listener != null) {
					listener.onReady();
				}
			}

			@Override
			public void onResize() {
				if (internalListener != null) {
					internalListener.onResize();
				}
				if (listener != null) {
					listener.onResize();
				}
			}

			@Override
			public void onResizeClose() {
				if (internalListener != null) {
					internalListener.onResizeClose();
				}
				if (listener != null) {
					listener.onResizeClose();
				}

			}
		});
	}

	/**
	 * Runs on the main thread, either from onPostExecute or straight from requestBannerAd; it does
	 * nothing when the source adapter or its view is gone.
	 */
	final void deliverAd() {
		if (sourceAdapter != null && sourceAdapter.adStaticView != null) {
			// Not showable, for example after the five-second wait ran out, so AdMob is told the
			// request failed.
			if (!sourceAdapter.showable) {
				Log.v("NORLENIA:AdMobMadAdapter",
						"NORLENIA can't show Ad right now... return control to AdMob");
				sourceAdapter.bannerListener.onFailedToReceiveAd();
			} else {
				Log.i("NORLENIA:AdMobMadAdapter", "Ad recieved, showing...");
				// An Android view that has a parent can't be added to another ViewGroup, so the
				// view is detached before AdMob receives it.
				ViewParent parent = sourceAdapter.adStaticView.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup) parent)
							.removeView(sourceAdapter.adStaticView);
				}
				sourceAdapter.bannerListener
						.onReceivedAd(sourceAdapter.adStaticView);
			}
		}
	}

	Dimension getDimension() {
		return adStaticView.getOptions().getBannerDimension();
	}
	
	void setInternalListener(AdStaticView.AdListener listener) {
		this.internalListener = listener;
	}
	
	void addWrapperListener(WrapperListener listener) {
		adStaticView.addWrapperListener(listener);
	}
	
	void setAnimationType2(AnimType animType) {
		adStaticView.getOptions().setAnimationType(animType);
	}

	void setFormat2(String format) {
		if (adStaticView != null) {
			adStaticView.getOptions().setFormat(format);
		}
	}
	
	public final void clearListener() {
		this.listener = null;
	}

	/**
	 * Acts on the source adapter's view, since that is the view deliverAd handed to AdMob.
	 */
	@Override
	public void destroy() {
		if (sourceAdapter != null && sourceAdapter.adStaticView != null) {
			sourceAdapter.adStaticView.collapse();
		}
	}

	/**
	 * After the view is cleared, notifyAll wakes a loader waiting on this monitor so its loop sees
	 * the null view and stops early.
	 */
	public void dismiss() {
		if (adStaticView != null) {
			adStaticView.dismiss();
			adStaticView = null;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public final Long getDuration() {
		return adStaticView.getDuration();
	}

	/**
	 * @see AdStaticView#getSpaceId
	 */
	public String getSpaceId() {
		return adStaticView.getSpaceId();
	}

	/**
	 * @see AdStaticView#isTestmode
	 */
	public boolean isTestmode() {
		return adStaticView.isTestmode();
	}
	
	@Override
	public void onMadAnimationStart() {
		// do nothing
	}

	/**
	 * notifyAll wakes the loader's timed wait, so delivery need not run out the full five seconds.
	 */
	@Override
	public void onShowableChanged(boolean showable) {
		synchronized (this) {
			this.showable = showable;
			notifyAll();
		}
	}

	public void pause() {
		if (adStaticView != null) {
			adStaticView.pause();
		}
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String parameter, String group, com.google.ads.AdSize size,
			MediationAdRequest request, Object customEventExtras) {

		Log.i("NORLENIA:AdMobMadAdapter", "Loading NORLENIA Ad...");

		// The extra must be an AdMobAdapter; anything else, null included, fails the request right
		// away.
		if (customEventExtras != null
				&& customEventExtras instanceof AdMobAdapter) {

			sourceAdapter = (AdMobAdapter) customEventExtras;

			// The source adapter was dismissed, so there is no view to deliver.
			if (sourceAdapter.adStaticView == null) {
				listener.onFailedToReceiveAd();
			}

			else {
				// Stored on the source so that deliverAd, run later from any instance, reports
				// through this request's listener.
				sourceAdapter.bannerListener = listener;
				//set default request
				if (sourceAdapter.request == null) {
					sourceAdapter.setRequest(new AdRequest.Builder()
							.getRequest());
				}
				//copy parameters
				copyRequestParams(request, sourceAdapter.request);

				// Loads in the background and blocks on the source adapter's monitor until it is
				// showable, dismissed or five seconds pass; onPostExecute then delivers.
				AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {

						Thread.currentThread().setName("AdMob AsyncTask");

						Log.i("NORLENIA:AdMobMadAdapter",
								"This is first time for NORLENIA at this container, we must prepare...");
						
						// mark it "prepared"
						sourceAdapter.needsPreparation = false;

						if (sourceAdapter != null
								&& sourceAdapter.adStaticView != null) {

							sourceAdapter.adStaticView
									.showBanners(sourceAdapter.request);

							if (sourceAdapter != null
									&& sourceAdapter.adStaticView != null) {
								final AdMobAdapter source = sourceAdapter;
								synchronized (source) {
									// An interruption ends the wait early; delivery still follows
									// and reports whatever showable is by then.
									try {
										Log.i("NORLENIA:AdMobMadAdapter",
												"Rotation launched");
										// Wait and release the lock until
										// showable, dismissed or timeout, then
										// (re)lock it
										long deadline = System.currentTimeMillis() + 5000;
										long remaining = 5000;
										while (!source.showable && source.adStaticView != null
												&& remaining > 0) {
											source.wait(remaining);
											remaining = deadline - System.currentTimeMillis();
										}
										Log.i("NORLENIA:AdMobMadAdapter",
												"Loading complete, see result below");
									} catch (InterruptedException e) {
										// do nothing
									}
								}
							} else {
								Log.w("NORLENIA:AdMobMadAdapter",
										"Mediator was destroyed - stop all actions");
							}

						} else {
							Log.w("NORLENIA:AdMobMadAdapter",
									"Mediator was destroyed - stop all actions");
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// onPostExecute runs on the main thread, where the view can be detached
						// and handed to AdMob.
						deliverAd();
					}

				};

				// Only the first request loads; later ones deliver at once.
				if (sourceAdapter.needsPreparation) {
					// From HONEYCOMB on, a new cached thread pool runs the loader, so its blocking
					// wait doesn't hold up the serial default executor used by AsyncTask.execute.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						loader.executeOnExecutor(Executors.newCachedThreadPool(),
								new Void[0]);
					} else {
						loader.execute(new Void[0]);
					}
				}

				else {
					deliverAd();
				}

			}

		} else {
			listener.onFailedToReceiveAd();
			Log.w("NORLENIA:AdMobMadAdapter",
					"You should use an AdMobAdapter instance as extra for CustomEvent");
		}
	}

	public void resume() {
		if (adStaticView != null) {
			adStaticView.resume();
		}
	}

	/**
	 * @see AdStaticView#setDuration
	 */
	public final void setDuration(Long duration) {
		adStaticView.setDuration(duration);
	}

	public final void setListener(AdStaticView.AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Kept on the adapter for requestBannerAd's parameter copy and also passed into the view's
	 * options.
	 */
	public void setRequest(AdRequest request) {
		this.request = request;
		adStaticView.getOptions().setAdRequest(request);
	}

	/**
	 * @see AdStaticView#setSpaceId
	 */
	public void setSpaceId(String spaceId) {
		adStaticView.setSpaceId(spaceId);
	}

	/**
	 * @see AdStaticView#setTestmode
	 */
	public void setTestmode(boolean testmode) {
		adStaticView.setTestmode(testmode);
	}

	/**
	 * Starts the ad request through the mediation view of the concrete adapter.
	 */
	public abstract void showBanners();
}
