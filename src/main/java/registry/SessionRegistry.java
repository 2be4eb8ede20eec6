package registry;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.core.ContentType;

/** The Vigo service ids the app registered, each with the kind of content it measures. */
public class SessionRegistry {
    private final Map<String, ContentType> types = new ConcurrentHashMap<>();
    private volatile String current;

    public void register(String serviceId, ContentType type) {
        types.put(serviceId, type);
        if (type == ContentType.VIDEO)
            current = serviceId;
    }

    public ContentType getContentType(String serviceId) {
        return serviceId == null ? null : types.get(serviceId);
    }

    public Set<String> getServiceIds() {
        return types.keySet();
    }

    /** The video service id registered last, whose CDN the SDK watches; null when there is none. */
    public String getCurrent() {
        return current;
    }
}
