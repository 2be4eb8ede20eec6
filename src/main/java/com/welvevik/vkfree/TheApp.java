/*
 * Application class that sets up the app once per main process and holds process-wide static
 * state. onCreate applies the locale and gives each process its own WebView data directory, then
 * on the main process only initialises emoji, Firebase, ads and the VK SDK, builds the user agent,
 * loads device identifiers and decides whether the device counts as a tablet. Static accessors
 * then serve that state, a server-clock offset, and Vigo analytics sessions created lazily on the
 * main thread from a shared builder. It also counts live activities of two screen types through
 * lifecycle callbacks registered on itself.
 */
package com.welvevik.vkfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.welvevik.vkfree.ui.DialogActivity;
import com.welvevik.vkfree.ui.NavDrawerActivity;
import com.welvevik.vkfree.utils.StringUtils;
import com.welvevik.vkfree.utils.TimeUtils;
import com.google.firebase.FirebaseApp;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import app.util.LocaleWrapper;
import app.util.AppLog;
import app.util.StreamUtils;

import app.prefs.GeneralPrefs;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import api.IntentFactory;
import api.VkSession;

import vigo.sdk.VigoBuilder;
import vigo.sdk.VigoSession;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public class TheApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before anything else uses it, so resources
        // resolve in the chosen language from the start.
        super.attachBaseContext(LocaleWrapper.applyLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleWrapper.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because getAppContext, used by the SDK setup and device-id code below, reads
        // this field.
        appContext = this;

        // Separate WebView data directory per process (Android 9+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Must run before this process creates any WebView, since a later call throws;
                // that exception is swallowed here.
                WebView.setDataDirectorySuffix("vk-" + Application.getProcessName());
            } catch (Exception e) {
            }
        }

        // Secondary processes stop here, after the WebView suffix, so none of the SDKs or static
        // state below are set up in them.
        if (!isMainProcess()) {
            return;
        }

        // Emoji font from the Google Play Services font provider
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs
        );
        EmojiCompat.init(new FontRequestEmojiCompatConfig(this, fontRequest));

        FirebaseApp.initializeApp(this);
        MobileAds.initialize(appContext);

        TimeUtils.sStartupTime = System.currentTimeMillis();

        VKSdk.DEBUG = false;
        VKSdk.DEBUG_API_ERRORS = false;
        // The app id comes from a string resource and must parse as an integer, or startup throws
        // NumberFormatException.
        VKSdk.initialize(appContext, Integer.parseInt(getAppContext().getString(R.string.vk_id)), GeneralPrefs.getActiveUserId());
        VKUIHelper.setApplicationContext(appContext);

        String language = appContext.getResources().getConfiguration().locale.getLanguage();

        // Stays Unknown if the package lookup fails; versionCode then keeps 0.
        String versionName = "Unknown";
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            AppLog.errorWithThrowable(128, e);
        }

        TheApp.versionName = versionName;
        final String apiVersion = "android_" + versionName;
        TheApp.platformTag = apiVersion;

        // Needs appContext set above; on first run it also creates the installation id file.
        initDeviceIds();

        StringBuilder sb = new StringBuilder();
        // Result has the form android_<version>/<version> (<maker>; <device>; <model>; Android
        // <release>; <language>).
        sb.append(apiVersion).append("/").append(versionName).append(" (")
                .append(Build.MANUFACTURER).append("; ")
                .append(Build.DEVICE).append("; ")
                .append(Build.MODEL).append("; ")
                .append("Android ").append(Build.VERSION.RELEASE).append("; ")
                .append(language).append(")");
        userAgent = sb.toString();

        // disable permanent hardware menu key usage
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            // Setting this private framework field to false makes the device be treated as having
            // no hardware menu key, so overflow menus appear on screen; any reflection failure is
            // ignored.
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }

        AppLog.init(appContext);
        StringUtils.setupLocale(appContext);

        // A device is a tablet if its screen layout is xlarge, or its smallest width is at least
        // 600 dp, or its manufacturer matches the one checked below.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        if (!isTablet) {
            isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
            if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
                isTablet = true;
            }
        }

        initStatsConfig();

        String auk = StringUtils.getAuthKey();
        String asc = StringUtils.getSecondaryKey();

        // Startup is aborted with an exception when either key is missing.
        if (auk == null || asc == null) {
            throw new RuntimeException("p");
        }

        // Registered last, so the activity counter only starts once the main-process setup has
        // finished.
        this.registerActivityLifecycleCallbacks(this);
    }




    /**
     * Per-install identifier, kept in a file named INSTALLATION in the app's files directory and
     * cached in a static after the first read.
     */
    private static class InstallationId {
        private static String sId;

        /**
         * Synchronized so concurrent first calls cannot both create the file; any I/O error is
         * logged and rethrown as a RuntimeException, which fails the caller.
         */
        public static synchronized String getOrCreate(Context context) {
            if (sId != null) {
                return sId;
            }

            final File file = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!file.exists()) {
                    writeNewId(file);
                }

                sId = readIdFromFile(file);
            } catch (Exception ex) {
                AppLog.errorWithThrowable(128, ex);
                throw new RuntimeException(ex);
            }

            return sId;
        }

        private static String readIdFromFile(File file) throws IOException {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            String str;
            try {
                // Reads the whole file as one string in the platform default charset.
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                str = new String(bytes);
            } finally {
                f.close();
            }

            // An empty file falls back to the id stored in prefs, or else to a fresh random UUID
            // saved to prefs; the file itself stays empty.
            if (TextUtils.isEmpty(str)) {
                str = GeneralPrefs.getSoftwareUuid();
                if (TextUtils.isEmpty(str)) {
                    str = UUID.randomUUID().toString();
                    GeneralPrefs.setSoftwareUuid(str, false);
                }
            }

            return str;
        }

        private static void writeNewId(File file) throws IOException {

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // A random UUID string, written without a trailing newline so reading it back
                // returns it unchanged.
                String id = UUID.randomUUID().toString();
                out.write(id.getBytes());
            } finally {
                StreamUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Counts NavDrawerActivity and DialogActivity instances between create and destroy; other
     * activities leave it unchanged.
     */
    private static int activityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!(activity instanceof NavDrawerActivity || activity instanceof DialogActivity)) {
            return;
        }
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!(activity instanceof NavDrawerActivity || activity instanceof DialogActivity)) {
            return;
        }
        activityCount--;
    }

    private static Context appContext;
    private static final HashMap<Uri, Integer> uriIds = new HashMap<>();
    private static String platformTag;
    private static String userAgent;
    /**
     * -1 means not yet loaded from prefs; 0 means no server time is known, so the device clock is
     * used.
     */
    private static long serverTimeBase = -1;
    private static long sessionStartMs;
    private static String androidId;
    private static String serialNumber;
    private static String installationId;

    /**
     * Volatile so readers outside the synchronized methods see the latest builder and session.
     */
    private static volatile VigoBuilder vigoBuilder;
    private static volatile VigoSession vigoPlayer;
    private static volatile boolean vigoPlayerReady;
    private static boolean isTablet;
    private static int versionCode;
    private static String versionName;

    public static int getActivityCount() {
        return activityCount;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isTablet() {
        return isTablet;
    }

    public static long getServerTimeMillis() {
        // Passing 0 skips the comparison in getAdjustedTime, so the offset is never reset from
        // here.
        return getAdjustedTime((long) 0);
    }

    public static long getAdjustedTimeFor(long timestamp) {
        return getAdjustedTime(timestamp);
    }

    /**
     * Estimates server time as the stored server time plus device time elapsed since it was saved:
     * base 1000000, saved at 900000, now 950000 gives 1050000. If a positive timestamp is later
     * than that estimate, the offset is dropped and saved as 0, a new server time fetch starts,
     * and device time is returned.
     */
    public static long getAdjustedTime(long timestamp) {

        long current = System.currentTimeMillis();

        if (serverTimeBase == -1) {
            serverTimeBase = GeneralPrefs.getServerTime();
            sessionStartMs = GeneralPrefs.getServerSaveTime();
        }

        if (serverTimeBase == 0) {
            return current;
        }

        long result = serverTimeBase + (current - sessionStartMs);
        if (timestamp > 0 && result < timestamp) {
            serverTimeBase = 0;
            GeneralPrefs.saveServerTime(0, false);
            VkSession.fetchServerTime(null);
            return current;
        }

        return result;
    }

    /**
     * Stored only in memory; the pair must describe the same moment for the elapsed-time sum in
     * getAdjustedTime to hold.
     */
    public static void setTimeOffset(long serverTime, long time) {
        TheApp.serverTimeBase = serverTime;
        TheApp.sessionStartMs = time;
    }

    private static void initDeviceIds() {
        androidId = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // NoSuchFieldError is caught so a missing field leaves serialNumber null instead of
            // failing startup.
            serialNumber = Build.SERIAL;
        } catch (NoSuchFieldError e) {
            //noop
        }

        installationId = InstallationId.getOrCreate(getAppContext());
    }

    public static String getInstallationId() {
        return installationId;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static void restartApp(Context context) {
        Intent startupIntent = IntentFactory.openStartup();
        context.startActivity(startupIntent);
        // The startup activity is requested first, then the process exits so all static state
        // above is rebuilt on the next launch.
        System.exit(0);
    }

    /**
     * Calls UserManager.getSerialNumberForUser by reflection on this process's user handle; a
     * result of -1 and any failure both give 0, and the value is logged before returning.
     */
    public static long getUserSerial(Context context) {
        long result = 0;

        try {
            Class<?> userManagerClazz = Class.forName("android.os.UserManager");
            Class<?> processClazz = Class.forName("android.os.Process");
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");

            Method getSerialNumberForUser = userManagerClazz.getMethod("getSerialNumberForUser", userHandleClazz);
            Method myUserHandle = processClazz.getMethod("myUserHandle");

            Object userManager = context.getSystemService(Context.USER_SERVICE);
            if (userManager != null && getSerialNumberForUser != null && myUserHandle != null) {
                Object userHandle = myUserHandle.invoke(null);
                long userSN = (Long) getSerialNumberForUser.invoke(userManager, userHandle);
                result = userSN == -1 ? 0 : userSN;
            }
        } catch (Exception ignore) {
        }

        AppLog.debug(128, "multi user id", result);
        return result;
    }

    public static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        // Finds this process in the running process list by pid; returns null if the service, the
        // list or the matching entry is missing.
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> ps = manager.getRunningAppProcesses();
            if (ps != null && ps.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo p : ps) {
                    if (p.pid == pid) {
                        processName = p.processName;
                        break;
                    }
                }
            }
        }
        return processName;
    }

    public static boolean isCompatibleDevice() {
        final int curTheme = GeneralPrefs.getTheme();
        // True for the reader package or for any of the listed theme values read from prefs.
        return isReaderVariant() || curTheme == 16 || curTheme == 17 || curTheme == 18 || curTheme == 21;
    }

    public static boolean isSpecialUi() {
        final int curTheme = GeneralPrefs.getTheme();
        return curTheme == 19 || curTheme == 20;
    }

    public static boolean isSpecialDeviceType() {
        final int curTheme = GeneralPrefs.getTheme();
        return curTheme == 20;
    }

    public static boolean isDevBuild() {
        return false;
    }

    private boolean isMainProcess() {
        // The main process is the one named after the package; a null name from the lookup counts
        // as not main.
        return TextUtils.equals(getPackageName(), getCurrentProcessName());
    }

    private void initStatsConfig() {
        StringUtils.warmUpSystem();
    }

    /**
     * Does nothing once a builder exists. With the stats flag on and a signed-in user, the builder
     * gets the API key, both video keys and background mode; with no user it stays null, so the
     * next call tries again. Any exception is ignored.
     */
    private static synchronized void initVigoSdk() {
        // the SDK starts on the main thread (its lifecycle observer and phone listener need it): request threads wait for a screen
        if (vigoBuilder != null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        try {
            if (StringUtils.getBooleanConfig("use_v_stats", true)) {
                final String token = VkSession.getInstance().getActiveUserId();
                // The local names differ from the getters: vigoKey1 holds the second key, vigoKey2
                // the third and vigoKey3 the first, which goes to addApiEvent.
                final String vigoKey1 = getVigoKeySecond();
                final String vigoKey2 = getVigoKeyThird();
                final String vigoKey3 = getVigoKeyFirst();

                if (TextUtils.isEmpty(token)) {
                    return;
                }

                vigoBuilder = VigoBuilder.getInstance(appContext, token);
                vigoBuilder = vigoBuilder.addApiEvent(vigoKey3).addVideoEvent(vigoKey1).addVideoEvent(vigoKey2).enableBackground();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns one shared session made with the first key, starting API tracking on creation. After
     * releaseVigoPlayer the same session is reused: the current user id is set as the builder's
     * cid and tracking restarts, or null is returned if no user is signed in. Null also when no
     * builder exists.
     */
    public static synchronized VigoSession getVigoPlayerForUser() {
        initVigoSdk();

        if (vigoBuilder != null) {
            if (vigoPlayer != null) {
                if (!vigoPlayerReady) {
                    String token = VkSession.getInstance().getActiveUserId();
                    if (token != null) {
                        vigoBuilder.setCid(token);
                        vigoPlayer.startApiChanges();
                        vigoPlayerReady = true;
                    } else {
                        return null;
                    }
                }
            } else {
                vigoPlayer = vigoBuilder.logEvent(getVigoKeyFirst());
                vigoPlayer.startApiChanges();
                vigoPlayerReady = true;
            }
        } else {
            return null;
        }

        return vigoPlayer;
    }

    public static void releaseVigoPlayer() {
        // Stops tracking but keeps the session, so the next getVigoPlayerForUser restarts the same
        // object.
        if (vigoPlayer != null) {
            vigoPlayer.stopApiChanges();
            vigoPlayerReady = false;
        }
    }

    /**
     * Each call makes a new session with the second key; returns null when no builder exists, for
     * example when first called off the main thread.
     */
    public static VigoSession createVigoPlayerSecond() {
        final String vigoKey = getVigoKeySecond();

        initVigoSdk();

        if (vigoBuilder != null) {
            return vigoBuilder.logEvent(vigoKey);
        }

        return null;
    }

    public static VigoSession getPlaybackTracker() {
        final String vigoKey = getVigoKeyThird();

        initVigoSdk();

        if (vigoBuilder != null) {
            return vigoBuilder.logEvent(vigoKey);
        }

        return null;
    }

    public static String getMatConfigUrl() {
        // Base URL from the storage.url system property or the built-in default, then the file
        // name from getStringConfig with config_mat_v2.json as fallback, then the alt=media query.
        StringBuilder url = new StringBuilder(System.getProperty("storage.url", "https://firebasestorage.googleapis.com/v0/b/storage-bucket.example/o/"));
        url.append(StringUtils.getStringConfig("mat_config", "config_mat_v2.json"));
        url.append("?alt=media");

        return url.toString();
    }

    public static boolean isReaderVariant() {
        // The package name decides the variant, and the key getters below pick reader or default
        // ids from it; false before onCreate sets appContext.
        return appContext != null && appContext.getPackageName().equals("com.welvevik.reader");
    }

    private static String getVigoKeyFirst() {
        if (isReaderVariant()) {
            return "VIGO_READER_API_ID";
        } else {
            return "VIGO_API_ID";
        }
    }

    private static String getVigoKeySecond() {
        if (isReaderVariant()) {
            return "VIGO_READER_VIDEO_ID_1";
        } else {
            return "VIGO_VIDEO_ID_1";
        }
    }

    private static String getVigoKeyThird() {
        if (isReaderVariant()) {
            return "VIGO_READER_VIDEO_ID_2";
        } else {
            return "VIGO_VIDEO_ID_2";
        }
    }


    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static OkHttpClient.Builder createHttpClientBuilder() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // One connection spec only: modern TLS widened to every TLS version and cipher suite the
        // platform enables; with no cleartext spec, clients built from this reject plain http
        // URLs.
        builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).allEnabledTlsVersions().allEnabledCipherSuites().build()));
        return builder;
    }
}
