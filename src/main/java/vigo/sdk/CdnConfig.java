/*
 * Holds a CDN timeout in milliseconds and a map from service id to CDN URL, and keeps it in
 * SharedPreferences. Every constructor call records itself in the static instance and writes both
 * values to preferences. parse builds a config from the balancer's JSON, while getInstance
 * rebuilds one from preferences on each call. URLs are kept only for service ids the current
 * SessionRegistry reports. They are stored in the same array-of-single-key-objects shape the
 * balancer sends, so one filter handles both sources.
 */
package vigo.sdk;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.PreferencesProvider;
import registry.SessionRegistry;
import app.util.AppLog;
public class CdnConfig {
    final long timeoutMillis;
    final HashMap<String, String> urlMap;
    /**
     * Set by every constructor, including loads from preferences; getInstance does not read it.
     */
    static CdnConfig instance;

    public CdnConfig(long timeoutMillis, HashMap<String, String> urlMap) {
        this.timeoutMillis = timeoutMillis;
        this.urlMap = urlMap;
        instance = this;
        // Each load from preferences also goes through here, so reading a config writes the same
        // values back.
        saveToPrefs();
    }

    /**
     * Rebuilds from preferences on every call and returns null when nothing valid is stored or no
     * configuration provider is set.
     */
    static CdnConfig getInstance() {
        return loadFromPrefs();
    }

    /** Takes the balancer's answer, {"timeout": seconds, "urls": [{"<service id>": url}, ...]}, as the current config. */
    static void parse(String body) throws JSONException {
        JSONObject answer = new JSONObject(body);
        // The timeout arrives in seconds, so "timeout": 5 becomes 5000 ms; a missing key or wrong
        // type throws JSONException to the caller.
        new CdnConfig(answer.getLong("timeout") * 1000, filterUrlMap(answer.getJSONArray("urls")));
    }

    /**
     * Each entry becomes its own one-key object, so {a=x, b=y} is stored as [{"a":"x"},{"b":"y"}],
     * the same shape as the balancer's "urls" list.
     */
    private String serializeUrls(Map<String, String> map) {
        List<Map<String, String>> listOfEntries = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            listOfEntries.add(Collections.singletonMap(entry.getKey(), entry.getValue()));
        }
        JSONArray jsonArray = new JSONArray(listOfEntries);
        return jsonArray.toString();
    }

    static CdnConfig loadFromPrefs() {
        try {
            PreferencesProvider configuration = SdkState.configuration;
            if (configuration != null) {
                SharedPreferences prefs = configuration.getPreferences();
                // With no stored value the empty default fails JSON parsing, so parseUrlMap yields
                // null and the config is rejected below.
                HashMap<String, String> urlMap = parseUrlMap(prefs.getString("cdnUrls", ""));
                CdnConfig config = new CdnConfig(prefs.getLong("cdnTimeout", 0), urlMap);
                // Accepts a positive timeout and a parseable URL list; an empty map still passes.
                if (config.timeoutMillis > 0 && config.urlMap != null) {
                    return config;
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing preferences object, is logged and ends in the null
            // return.
            AppLog.debug("VigoCDNConfig", "Exception: " + ex.getMessage());
        }
        return null;
    }

    private void saveToPrefs() {
        try {
            PreferencesProvider configuration = SdkState.configuration;
            if (configuration != null) {
                SharedPreferences prefs = configuration.getPreferences();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("cdnTimeout", this.timeoutMillis);
                editor.putString("cdnUrls", serializeUrls(this.urlMap));
                // apply queues the write asynchronously instead of blocking the caller.
                editor.apply();
            }
        } catch (Exception ex) {
            AppLog.warning("VigoCDNConfig", "Exception occurred while saving cdn config");
        }
    }

    /**
     * Malformed input is logged and turned into null instead of an exception, which loadFromPrefs
     * treats as no config.
     */
    public static HashMap<String, String> parseUrlMap(String urlMapString)  {
        JSONArray urlMapArray;
        try {
            urlMapArray = new JSONArray(urlMapString);
        } catch (JSONException e) {
            AppLog.warning("VigoCDNConfig", "stringToCdnMap: failed");
            urlMapArray = null;
        }
        return filterUrlMap(urlMapArray);
    }

    /**
     * A null array gives null, and a missing bitrate selector gives an empty map. Otherwise a URL
     * is kept only if its key is a current service id and its value is non-empty. Later array
     * entries overwrite earlier ones: with ids {a}, [{"a":"u1","b":"u2"},{"a":"u3"}] gives {a=u3}.
     */
    public static HashMap<String, String> filterUrlMap(JSONArray urlMapArray) {
        if (urlMapArray == null) {
            return null;
        }
        HashMap<String, String> urlMap = new HashMap<>();
        try {
            SessionRegistry bitrateSelector = SdkState.bitrateSelector;
            if (bitrateSelector != null) {
                Set<String> simOperators = bitrateSelector.getServiceIds();
                for (int i = 0; i < urlMapArray.length(); i++) {
                    JSONObject object = urlMapArray.getJSONObject(i);
                    for (String simOperator : simOperators) {
                        // optString returns an empty string for a missing key, which the check
                        // below skips.
                        String url = object.optString(simOperator);
                        if (!url.isEmpty()) {
                            urlMap.put(simOperator, url);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A non-object element stops the scan here, and the entries gathered before it are
            // still returned.
            AppLog.warning("VigoCDNConfig", "stringToCdnMap: failed");
        }
        return urlMap;
    }
}
