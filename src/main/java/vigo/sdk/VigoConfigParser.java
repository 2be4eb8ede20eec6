/*
 * Turns a server JSON response into a VigoConfig for one service and records the static timing
 * state that VigoConfig relies on. It reads ttl, enabled, an optional app-version include or
 * exclude list, and the perception and location blocks. It then builds the config, whose
 * constructor caches and persists it. Any JSON, package-lookup or null-pointer error falls back to
 * a disabled config with empty maps and ttl 0.
 */
package vigo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import app.survey.SurveyConfig;
import app.survey.SurveyDialog;
import app.util.AppLog;
import scenario.LocationId;
import scenario.PerceptionId;

import java.util.EnumMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VigoConfigParser {
	public static VigoConfig parse(Context context, String serviceId, JSONObject config){
		boolean enabled = false;
		long ttl = 0;
		EnumMap<PerceptionId, SurveyConfig> perceptions = new EnumMap<>(PerceptionId.class);
		LocaleType locale = SdkState.eventListener;
		EnumMap<LocationId, SurveyDialog> locationConfigs = new EnumMap<>(LocationId.class);

		AppLog.debug("VigoConfigParser","parse current stars config: "+config);

		try {
			if (config.has("ttl"))
				ttl = config.getInt("ttl");
			// Pairs the server timestamp with the device's elapsedRealtime so isAllowed can
			// advance it later.
			if (config.has("timestamp")){
				VigoConfig.serverTime = config.getLong("timestamp");
				VigoConfig.feedbackTimestamps.put(serviceId,SystemClock.elapsedRealtime());
			}
			// Recorded before the rest is parsed, so even a failed parse counts as an update for
			// the ttl check.
			VigoConfig.lastUpdateTimes.put(serviceId, SystemClock.elapsedRealtime());
			if (config.has("enabled"))
				enabled = config.getBoolean("enabled");

			AppLog.debug("VigoConfigParser","config is enabled: "+enabled);

			// The version list is applied only when the server has enabled the config.
			if (config.has("versions") && enabled){
				JSONArray versions = config.getJSONArray("versions");
				String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				AppLog.debug("VigoConfigParser", "current version: " + currentVersion);
				boolean isCurrentVersionAvailable;
				boolean versionExcluded;
				// Availability starts at the version_excluded value and flips on a match. Example:
				// with excluded true and list ["1.2"], version 1.2 is disabled and 1.3 enabled;
				// with excluded false, only 1.2 is enabled. An empty list leaves it enabled.
				if(versions.length() != 0) {
					versionExcluded = config.getBoolean("version_excluded");
					isCurrentVersionAvailable = versionExcluded;
					for (int i = 0; i < versions.length(); i++) {
						String version = versions.getString(i);
						if(currentVersion.equals(version)){
							isCurrentVersionAvailable = !versionExcluded;
							break;
						}
					}
					if(versionExcluded)
						AppLog.debug("VigoConfigParser","versions to exclude: "+versions);
					else
						AppLog.debug("VigoConfigParser","versions to include: "+versions);

				} else isCurrentVersionAvailable = true;


				AppLog.debug("VigoConfigParser","current version is enabled: "+isCurrentVersionAvailable);

				enabled = isCurrentVersionAvailable;
			}

            if (config.has("perception")) {
                JSONObject scenarios = config.getJSONObject("perception");

                for (PerceptionId perceptionId : PerceptionId.values()) if (scenarios.has(perceptionId.getKey())) {
                    JSONObject scenarioObject = scenarios.getJSONObject(perceptionId.getKey());
                    SurveyConfig surveyConfig = SurveyConfig.parse(scenarioObject, perceptionId.getKey());
                    if (surveyConfig != null) {
                        perceptions.put(PerceptionId.fromKey(perceptionId.getKey()), surveyConfig);
                    }
                }
            }
            if (config.has("location")) {
                JSONObject locationsBlock = config.getJSONObject("location");

                for (LocationId locationKey : LocationId.values()) {
	                // Keys in the location block are the location keys without their first two
	                // characters.
	                String locationKeyString = locationKey.getKey().substring(2);
	                if (locationsBlock.has(locationKeyString)) {
		                // A malformed location entry is skipped instead of failing the whole
		                // parse.
		                try {
			                JSONObject locationObject = locationsBlock.getJSONObject(locationKeyString);
			                locationConfigs.put(locationKey, new SurveyDialog(locationObject));
		                } catch (Exception ignored) {

		                }
	                }
                }
            }

        } catch (JSONException | PackageManager.NameNotFoundException | NullPointerException e) {
            perceptions = new EnumMap<>(PerceptionId.class);
			locationConfigs = new EnumMap<>(LocationId.class);
            enabled = false;
            ttl = 0;
            AppLog.debugFormat("VigoConfigParser", "Update  exception: %s", e.getMessage());
        }

        // ttl is given in days and stored in milliseconds: 7 becomes 604,800,000. The
        // multiplication is done in long, so it does not overflow int.
        return new VigoConfig(serviceId, ttl * 86400 * 1000, enabled, locale, perceptions, locationConfigs);
    }
}
