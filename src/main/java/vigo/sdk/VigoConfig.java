/*
 * Holds one service's survey configuration (perception survey settings, location-permission dialog
 * settings, enabled flag, lifetime and locale) and persists it in SharedPreferences under "conf_"
 * + serviceId. Each construction registers the instance in the static configCache and writes it
 * back, so loadConfig can rebuild it after a restart. The same stored JSON object also carries
 * per-scenario last-show times and per-location counters, which isAllowed and canAskLocation read
 * and update. Static serverTime and feedbackTimestamps are filled by VigoConfigParser and let
 * isAllowed estimate the current server time from the device's elapsed-realtime clock.
 */
package vigo.sdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.survey.SurveyConfig;
import app.survey.SurveyDialog;
import app.util.AppLog;
import scenario.LocationId;
import scenario.PerceptionId;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VigoConfig {
	/**
	 * Wall-clock milliseconds when the config was built; loadConfig restores it from storage,
	 * otherwise it is the current time.
	 */
	final long requested;
	final String serviceId;
	/**
	 * Lifetime in milliseconds, compared against elapsedRealtime differences in isUpdateNecessary;
	 * VigoConfigParser converts it from days.
	 */
	final long ttl;
	final boolean enabled;

	EnumMap<PerceptionId, SurveyConfig> perceptions;
	EnumMap<LocationId,SurveyDialog> locationConfigs;
	LocaleType locale;

	/**
	 * Per-service elapsedRealtime of the last parse. It lives only in memory, so after a process
	 * restart there is no entry and isUpdateNecessary reports that an update is due.
	 */
	static Map<String, Long> lastUpdateTimes = new HashMap<>();
	/**
	 * Per-service elapsedRealtime taken when serverTime was received, used to advance serverTime
	 * by the device time that has passed since.
	 */
	static Map<String, Long> feedbackTimestamps = new HashMap<>();
	/**
	 * Last server timestamp from a parsed response; while it is 0, isAllowed refuses every survey.
	 */
	static long serverTime;
	/**
	 * Per-service instances; the private constructor adds every new config, and getConfig checks
	 * here before falling back to storage.
	 */
	static volatile Map<String, VigoConfig> configCache = new HashMap<>();
	public static int defaultLocationCount = 3;

	/**
	 * Builds a config stamped with the current wall-clock time, which also caches and saves it.
	 */
	VigoConfig(String serviceId, long ttl, boolean enabled, LocaleType locale,
	           EnumMap<PerceptionId, SurveyConfig> perceptions, EnumMap<LocationId, SurveyDialog> locationConfigs) {
		this(System.currentTimeMillis(), serviceId, ttl, enabled, locale, perceptions, locationConfigs);
	}

	/**
	 * Clears all stored preferences when the saved build version is absent or differs from the
	 * SDK's. Only the askLocation flag is kept, and the new version is recorded, so stored configs
	 * from another build are not parsed. If buildVersion was stored with a non-int type, getInt
	 * throws ClassCastException and everything is cleared, askLocation included.
	 */
	static void checkBuildVersion() {
		if (SdkState.configuration != null) {
			SharedPreferences sp = SdkState.configuration.getPreferences();
			try {
				int storedBuildVersion = sp.getInt("buildVersion", -1);
				short buildVersion = app.survey.VigoConfig.getSdkVersion();

				if (storedBuildVersion == -1 || buildVersion != storedBuildVersion) {
					boolean askLocation = sp.getBoolean("askLocation", true);
					AppLog.debug("VigoConfig", "checkBuildVersion: build version is different, dropping config preferences");
					sp.edit().clear().putInt("buildVersion", app.survey.VigoConfig.getSdkVersion()).putBoolean("askLocation", askLocation).apply();
				}
			} catch (ClassCastException e) {
				sp.edit().clear().apply();
			}
		}
	}

	/**
	 * Reports whether the manifest requests ACCESS_FINE_LOCATION. It returns false when there is
	 * no app context, no requested permissions, or the package lookup fails.
	 */
	private boolean isFineLocationInManifest() {
		try {
			String[] requestedPermissions = null;
			if (SdkState.appContext != null) {
				PackageInfo packageInfo = SdkState.appContext.getPackageManager().getPackageInfo(SdkState.appContext.getPackageName(), PackageManager.GET_PERMISSIONS);

				if (packageInfo != null) {
					requestedPermissions = packageInfo.requestedPermissions;
				}

				if (requestedPermissions != null && requestedPermissions.length > 0) {
					return Arrays.asList(requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppLog.debug("VigoConfig", "checkFineLocationManifest exception: " + e);
		}

		return false;
	}

	/**
	 * Returns the cached config or, failing that, one rebuilt from SharedPreferences, which
	 * loadConfig also caches. Returns null when nothing usable is stored.
	 */
	static VigoConfig getConfig(String serviceId) {
		VigoConfig config = configCache.get(serviceId);
		if (config != null)
			return config;

		config = loadConfig(serviceId);
		if (config == null) {
			return null;
		} else {
			AppLog.debug("VigoConfig", "getConfig: not null");
			return config;
		}
	}

	/**
	 * Reads the stored last_perception_ time for the scenario. When it is absent or unreadable, or
	 * storage is unavailable, it falls back to serverTime, so a never-shown scenario looks as if
	 * it was shown at the current server time.
	 */
	private long getLastServerPerceptionTime(PerceptionId key) {
		try {
			if (SdkState.configuration != null) {
				SharedPreferences sp = SdkState.configuration.getPreferences();
				long time = new JSONObject(sp.getString("conf_" + serviceId, "{}")).optLong("last_perception_" + key.getKey(), serverTime);
				return time;
			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "getLastServerPerceptionPollTimeInMillis: ", e);
		}
		return serverTime;
	}


	/**
	 * Returns the stored l_count_ counter for the location, defaulting to that location dialog's
	 * freq when no counter is stored. Any exception, such as a location with no dialog config,
	 * yields 0.
	 */
	private int getLocationCount(LocationId locationId) {
		try {
			if (SdkState.configuration != null) {
				SharedPreferences sp = SdkState.configuration.getPreferences();
				int lastLocationCount = locationConfigs.get(locationId).freq;

				return new JSONObject(sp.getString("conf_" + serviceId, "{}")).optInt("l_count_" + locationId.getKey(), lastLocationCount);

			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "getLocationCount: ", e);
		}
		return 0;
	}

	/**
	 * True when the service needs a fresh config: no parse yet in this process, nothing cached or
	 * stored, or at least ttl ms of elapsedRealtime since the last parse. Example: with ttl
	 * 86,400,000 and the last parse 90,000,000 ms ago, it returns true. Any error also returns
	 * true.
	 */
	static boolean isUpdateNecessary(String serviceId) {
		try {
			checkBuildVersion();
			if (configCache.get(serviceId) == null)
				loadConfig(serviceId);

			VigoConfig config = configCache.get(serviceId);
			Long lastUpdate = lastUpdateTimes.get(serviceId);
			if (lastUpdate == null)
				lastUpdate = 0L;

			return lastUpdate == 0 || config == null || SystemClock.elapsedRealtime() - lastUpdate >= config.ttl;
		} catch (Exception e) {
			AppLog.error("VigoConfig", "isUpdateNecessary: ", e);
		}
		return true;
	}

	/**
	 * Rebuilds a config from the nested "config" entry stored under "conf_" + serviceId, using
	 * defaults for missing fields (ttl 0, enabled false). Scenario and location maps get entries
	 * only for keys present in the JSON. Returns null without storage, without a stored config, or
	 * on any parse error; the constructor call re-saves the same data.
	 */
	@Nullable
	private static VigoConfig loadConfig(String serviceId) {
		try {
			if (SdkState.configuration != null) {
				AppLog.debug("VigoConfig", "Load config");
				SharedPreferences sp = SdkState.configuration.getPreferences();
				JSONObject config = new JSONObject(sp.getString("conf_" + serviceId, "{}"));
				String configString = config.optString("config", "");
				if (!configString.isEmpty()) {
					JSONObject configJson = new JSONObject(configString);

					VigoConfig vigoConfig = new VigoConfig(
							configJson.optLong("requested", System.currentTimeMillis()),
							serviceId,
							configJson.optLong("ttl", 0),
							configJson.optBoolean("enabled", false),
							LocaleType.fromLanguageTag(configJson.optString("lang", "")),
							new EnumMap<PerceptionId, SurveyConfig>(PerceptionId.class) {{
								for (PerceptionId scenarioType : PerceptionId.values()) {
									if (configJson.has(scenarioType.getKey())) {
										String scenarioJson = configJson.optString(scenarioType.getKey(), "");
										put(scenarioType, SurveyConfig.fromJson(scenarioJson));
									}
								}
							}}, new EnumMap<LocationId, SurveyDialog>(LocationId.class) {{
						for (LocationId locationId : LocationId.values()) {
							if (configJson.has(locationId.getKey())) {
								String locationJson = configJson.optString(locationId.getKey(), "");
								put(locationId, SurveyDialog.fromJson(locationJson));
							}
						}
					}});
					configCache.put(serviceId, vigoConfig);
					return vigoConfig;
				}
			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "load: ", e);
		}
		return null;
	}

	/**
	 * Every instance is cached and persisted at once, so constructing one overwrites the stored
	 * config for its service.
	 */
	private VigoConfig(long requested, String serviceId, long ttl, boolean enabled, LocaleType locale,
	                   EnumMap<PerceptionId, SurveyConfig> perceptions, EnumMap<LocationId, SurveyDialog> locationConfigs) {
		this.requested = requested;
		this.serviceId = serviceId;
		this.ttl = ttl;
		this.enabled = enabled;
		this.locale = locale;
		this.perceptions = perceptions;
		this.locationConfigs = locationConfigs;
		configCache.put(serviceId, this);
		AppLog.debugFormat("VigoConfig", "requested %d enabled %s lang %s", requested, enabled, locale);
		saveConfig();
	}

	/**
	 * Rewrites only the "config" entry inside the service's stored JSON and keeps its other keys,
	 * such as the last_perception_ times and l_count_ counters.
	 */
	private void saveConfig() {
		try {
			if (SdkState.configuration != null) {
				SharedPreferences sp = SdkState.configuration.getPreferences();
				JSONObject officeCfg = new JSONObject(sp.getString("conf_" + serviceId, "{}"));
				JSONObject configJson = new JSONObject();
				configJson
						.put("requested", requested)
						.put("ttl", ttl)
						.put("enabled", enabled);

				for (Map.Entry<PerceptionId, SurveyConfig> entry : perceptions.entrySet()) {
					configJson.put(entry.getKey().getKey(), SurveyConfig.toJson(entry.getValue()));

					long serverTime = VigoConfig.serverTime;
					// getLastServerPerceptionTime returns serverTime when nothing is stored, so
					// this branch mainly seeds a missing last-show time with the current server
					// time. An existing different value is left alone.
					if (serverTime != 0 && serverTime == getLastServerPerceptionTime(entry.getKey())) {
						AppLog.debugFormat("VigoConfig", "Setup lastPerception %d for svcid %s", serverTime, serviceId);
						officeCfg.put("last_perception_" + entry.getKey().getKey(), serverTime);
					} else {
						long lastPerception = getLastServerPerceptionTime(entry.getKey());
						AppLog.debugFormat("VigoConfig", "Current lastPerception is %d for svcid %s", lastPerception, serviceId);
					}
				}

				for (Map.Entry<LocationId, SurveyDialog> entry : locationConfigs.entrySet()) {
					configJson.put(entry.getKey().getKey(), SurveyDialog.toJson(entry.getValue()));
				}

				if (locale != null) {
					configJson.put("lang", locale.toTag());
				}

				// Stored as a nested object; loadConfig reads it back through optString, which
				// yields its JSON text.
				officeCfg.put("config", configJson);
				sp.edit().putString("conf_" + serviceId, officeCfg.toString()).apply();
			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "save: ", e);
		}
	}

	/**
	 * Decides whether to show the location-permission dialog now and advances the per-location
	 * counter. It returns false when the manifest lacks fine location, a location permission is
	 * already granted, the config is disabled, asking was turned off, or the location has no
	 * dialog or a freq of 0. Otherwise it returns true once every freq calls.
	 */
	boolean canAskLocation(LocationId location) {
		try {
			if (!isFineLocationInManifest()) {
				AppLog.debug("VigoConfig", "no FINE_LOCATION permission in manifest");
				return false;
			}

			boolean askLocationFlag = SdkState.configuration != null && SdkState.configuration.getPreferences().getBoolean("askLocation", true);

			AppLog.debug("VigoConfig", "askLocationFlag: " + askLocationFlag);
			AppLog.debug("VigoConfig", "enabled: " + enabled);

			AppLog.debug("VigoConfig", "ContextCompat.checkSelfPermission FINE: " + ContextCompat.checkSelfPermission(SdkState.appContext, Manifest.permission.ACCESS_FINE_LOCATION));
			AppLog.debug("VigoConfig", "ContextCompat.checkSelfPermission COARSE: " + ContextCompat.checkSelfPermission(SdkState.appContext, Manifest.permission.ACCESS_COARSE_LOCATION));

			if (ContextCompat.checkSelfPermission(SdkState.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(SdkState.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| (!enabled || !askLocationFlag)) {
				AppLog.debug("VigoConfig", "canAskLocation: flag is false (location is already granted, config is disabled or askLocation is false)");
				return false;
			}

			SurveyDialog dialogConfig = locationConfigs.get(location);

			if (dialogConfig == null) {
				AppLog.debug("VigoConfig", "canAskLocation: no config for passed scenario: " + location);
				return false;
			}

			AppLog.debug("VigoConfig", "canAskLocation: freq: " + dialogConfig.freq);
			if (dialogConfig.freq == 0) {
				AppLog.debug("VigoConfig", "locationConfig.freq == 0: " + dialogConfig.freq);
				return false;
			}

			int locationCount = getLocationCount(location);
			AppLog.debug("VigoConfig", "canAskLocation: locationCount: " + locationCount);
			AppLog.debug("VigoConfig", "canAskLocation: locationCount + 1: " + (locationCount + 1));
			// Example with freq 3 and stored count 0: the first call stores 1 and returns false,
			// the second stores 2, and the third sees 2 + 1 >= 3, resets to 0 and returns true.
			// With no stored count the default is freq itself, so the first call returns true.
			if (locationCount + 1 >= dialogConfig.freq) {
				setLocationCount(0, location);
				AppLog.debug("VigoConfig", "canAskLocation return true");
				return true;
			} else {
				setLocationCount(locationCount + 1, location);
				AppLog.debug("VigoConfig", "canAskLocation return false");
			}
			AppLog.debug("VigoConfig", "canAskLocation: locationCount before: " + locationCount);
		} catch (Exception e) {
			AppLog.debug("VigoConfig", "exception: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Stores the choice about location prompts; checkBuildVersion keeps this flag when it clears
	 * other preferences.
	 */
	static void setAskLocationFlag(boolean askLocation) {
		try {
			if (SdkState.configuration != null) {
				SharedPreferences sp = SdkState.configuration.getPreferences();
				sp.edit().putBoolean("askLocation", askLocation).apply();
			}
		} catch (Exception e) {
			AppLog.debug("VigoConfig", "setAskLocationFlag: " + e.getMessage());
		}
	}

	/**
	 * Writes the counter into the service's stored JSON and leaves its other keys intact.
	 */
	private void setLocationCount(int count, LocationId locationId) {
		try {
			if (SdkState.configuration != null) {
				JSONObject officeCfg = new JSONObject(SdkState.configuration.getPreferences().getString("conf_" + serviceId, "{}"));
				officeCfg.put("l_count_" + locationId.getKey(), count);
				SdkState.configuration.getPreferences().edit().putString("conf_" + serviceId, officeCfg.toString()).apply();
			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "setLocationCount: ", e);
		}
	}


	/**
	 * Allows the perception survey only if there is a config for the scenario, serverTime is
	 * known, the config is enabled, and more than frequencyMillis have passed since the last show.
	 * When the range end is nonzero, more than minSessionTimeMillis of elapsed time must also have
	 * passed since it.
	 */
	public boolean isAllowed(Context context,TimeRange timeRange,PerceptionId key) {
		AppLog.debug("VigoConfig","current server time: "+serverTime);
		SurveyConfig config = perceptions.get(key);
		long serverTimeMillis = 0;
		long delta = 0;
		if (config == null || serverTime == 0) {
			return false;
		} else {
			long lastFeedbackTime = 0;
			long elapsedTime = 0;
			// Without a recorded receipt time both values stay 0, so no device time is added to
			// serverTime.
			if (feedbackTimestamps.containsKey(serviceId)) {
				lastFeedbackTime = feedbackTimestamps.get(serviceId);
				elapsedTime = SystemClock.elapsedRealtime();
			}

			serverTimeMillis = serverTime;
			long currentDelta = elapsedTime - lastFeedbackTime;
			// Example: serverTime 1,000,000, timestamp received at elapsed 500 and now at 2,500,
			// so currentDelta is 2,000; with the last show at 900,000, delta is 102,000. With no
			// stored last show the fallback equals serverTime, so delta is just currentDelta.
			long lastServerPerception = getLastServerPerceptionTime(key);
			// оценка текущего серверного времени минус время последнего показа
			delta = currentDelta + serverTimeMillis - lastServerPerception;
			AppLog.debugFormat("VigoConfig", "feedbackTimestamp: now = %d, feedbackTimestamp = %d deviceDelta = %d", elapsedTime, lastFeedbackTime, currentDelta);
			AppLog.debugFormat("VigoConfig", "currentServerTime = %d", serverTime);
			AppLog.debugFormat("VigoConfig", "lastServerPerception = %d for scenario %s", getLastServerPerceptionTime(key), key.getKey());
			AppLog.debugFormat("VigoConfig", "isAllowed delta = %d", delta);
			AppLog.debugFormat("VigoConfig", "isAllowed period = %d", config.frequencyMillis);
		}

		// The range end is the reference point for session length; a value of 0 skips the
		// minimum-session check.
		long startTime = timeRange.getEndMillis();
		AppLog.debug("VigoConfig","sessionStartTime: "+startTime);
		long result = SystemClock.elapsedRealtime()-startTime;
		AppLog.debug("VigoConfig","current time - startTime: "+result);
		AppLog.debug("VigoConfig","minSessionTime: "+config.minSessionTimeMillis);
		AppLog.debug("VigoConfig","is enabled: "+this.enabled);
		return     config.frequencyMillis < delta  && delta > 0 && this.enabled
				&& (startTime==0 || SystemClock.elapsedRealtime()-startTime > config.minSessionTimeMillis);
	}


	/**
	 * Removes the stored last-show time, so getLastServerPerceptionTime falls back to serverTime
	 * again.
	 */
	void resetLastPerceptionTime(PerceptionId perceptionId){
		try {
			if (SdkState.configuration != null) {
				JSONObject officeCfg = new JSONObject(SdkState.configuration.getPreferences().getString("conf_" + serviceId, "{}"));
				officeCfg.remove("last_perception_" + perceptionId.getKey());
				SdkState.configuration.getPreferences().edit().putString("conf_" + serviceId, officeCfg.toString()).apply();
			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "setLastPerceptionPollTimeInMillis: ", e);
		}
	}

	/**
	 * Records when the scenario was last shown, on the same server-time scale that isAllowed
	 * compares against.
	 */
	void setLastPerceptionTime(PerceptionId key, long snc) {
		try {
			if (SdkState.configuration != null) {
				AppLog.debug("VigoConfig", "setting perception time: " + snc);
				JSONObject officeCfg = new JSONObject(SdkState.configuration.getPreferences().getString("conf_" + serviceId, "{}"));
				officeCfg.put("last_perception_" + key.getKey(), snc);
				SdkState.configuration.getPreferences().edit().putString("conf_" + serviceId, officeCfg.toString()).apply();
			}
		} catch (Exception e) {
			AppLog.error("VigoConfig", "setLastPerceptionPollTimeInMillis: ", e);
		}
	}
}
