package vigo.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import app.core.ContentType;
import scenario.LocationId;
import scenario.PerceptionId;

/**
 * How the quality survey is shown when a session stops: the context that starts it, the scenarios to ask,
 * whether to ask for the location, and the look of the survey screen.
 */
public class CacheOptions {
    final Context context;
    PerceptionId perception;
    LocationId location;
    boolean askLocation;
    boolean takeScreenshot;
    boolean isDark;
    float blurRadius;
    TimeRange timeRange;
    Map<String, String> customFields;
    List<Integer> flags;
    Runnable finishCallback;

    public CacheOptions(Context context) {
        this.context = context;
    }

    public CacheOptions setPerception(PerceptionId perception) {
        this.perception = perception;
        return this;
    }

    public CacheOptions setLocation(LocationId location) {
        this.location = location;
        return this;
    }

    public CacheOptions setAskLocation(boolean askLocation) {
        this.askLocation = askLocation;
        return this;
    }

    public CacheOptions setTakeScreenshot(boolean takeScreenshot) {
        this.takeScreenshot = takeScreenshot;
        return this;
    }

    void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    /** The options for a survey on content of this type: with no scenario chosen, the first perception scenario. */
    CacheOptions forContentType(ContentType type) {
        if (perception == null && location == null)
            perception = PerceptionId.PERCEPTION_1;
        return this;
    }
}
