/*
 * Holds process-wide SDK settings as static defaults that callers read through static getters.
 * Only apiUrl is public, so code can reassign it directly, and getApiUrl returns whatever value it
 * holds at that moment. The private fields have no setters here, so their values change only
 * through code inside this class.
 */
package app.survey;

public class VigoConfig {
    private static short sdkVersion = 2254;
    public static String apiUrl = "https://api.survey-service.example";
    private static String sdkKey = "";
    private static short minLevel = 65;
    private static short protocolVersion = 3;
    private static short configVersion = 1;
    private static boolean testMode = false;
    private static boolean debugEnabled = false;

    public static short getSdkVersion() {
        return sdkVersion;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static short getMinLevel() {
        return minLevel;
    }

    public static short getProtocolVersion() {
        return protocolVersion;
    }

    public static short getConfigVersion() {
        return configVersion;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
