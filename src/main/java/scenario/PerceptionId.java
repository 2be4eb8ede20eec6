package scenario;

/**
 * Perception (rate the quality) survey scenarios of the Vigo SDK, keyed as in the service config's "perception" block.
 */
public enum PerceptionId {
    PERCEPTION_1("1");

    private final String key;

    PerceptionId(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static PerceptionId fromKey(String key) {
        for (PerceptionId id : values())
            if (id.key.equals(key))
                return id;
        return null;
    }
}
