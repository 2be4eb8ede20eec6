package scenario;

/**
 * Location survey scenarios of the Vigo SDK. The key is "l_" and the scenario name the service config uses
 * under "location" (and a perception scenario's "location_scenario").
 */
public enum LocationId {
    LOCATION_1("l_1");

    private final String key;

    LocationId(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static LocationId fromKey(String key) {
        for (LocationId id : values())
            if (id.key.equals(key))
                return id;
        return null;
    }
}
