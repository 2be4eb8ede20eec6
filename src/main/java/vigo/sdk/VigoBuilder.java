/*
 * Sets up and drives the SDK through the static fields of SdkState. The constructor creates
 * logging, the location registry and preferences, and getInstance keeps one shared builder and
 * switches running sessions when the customer id changes. The add and enable methods configure the
 * SDK in chained calls, and logEventWithFields or createEvent start a VigoSession. Most steps
 * return early once SdkState.paused is set, and most catch blocks set that flag, so after a
 * failure later calls do little.
 */
package vigo.sdk;

import android.content.Context;

import app.survey.VigoConfig;
import app.transporttest.TriggersManager;
import app.ui.BackgroundLauncherScheduler;
import app.ui.PreferencesProvider;
import registry.SessionRegistry;
import app.core.ContentType;
import app.util.AppLog;
import java.lang.ref.WeakReference;
import java.util.Map;

public class VigoBuilder {
    /**
     * Shared instance, created on the first getInstance call under the class lock.
     */
    private static volatile VigoBuilder instance;
    private String cid;
    private WeakReference<Context> contextRef;

    public VigoBuilder(Context context, String customerId) {
         try {
             // When the SDK is already paused, the builder is left without a customer id or
             // context reference.
             if (SdkState.paused)
                 return;
             this.cid = customerId;
             contextRef = new WeakReference<>(context);
             AppLog.init(context, context.getFilesDir(), false, SdkState.loggingEnabled);
             SdkState.bitrateSelector = new SessionRegistry();
             SdkState.configuration = new PreferencesProvider(context);
             SdkState.lifecycleObserver.registerLifecycle(androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle());
         } catch (Exception e) {
            AppLog.error("VigoBootstrapBuilder", e.toString());
         } catch (Throwable t) {
             SdkState.paused = true;
             AppLog.error("VigoBootstrapBuilder", t.getMessage());
        }
    }

    public synchronized static VigoBuilder getInstance(Context context, String customerId) {
        // The context is used only on this first call; later calls keep the original one.
        if (instance == null)
            instance = new VigoBuilder(context, customerId);
        try {
            if (SdkState.paused)
                return instance;
            // A null id counts as empty. A first call with null therefore still takes the update
            // path below, because the stored cid is null and differs from "".
            if (customerId == null)
                customerId = "";
            if (!customerId.equals(instance.cid)) {
                AppLog.info("VigoBootstrapBuilder", "updating cid...");
                int resumeFromIndex = -1;
                // Sessions with an API executor get showFeedback, and the index of the last one is
                // remembered; all other sessions are stopped with stop2.
                for (int i = 0; i < SdkState.sessions.size(); i++) {
                    VigoSession session = SdkState.sessions.get(i);
                    if (session.apiExecutor != null) {
                        session.showFeedback();
                        resumeFromIndex = i;
                    }
                    else {
                        session.stop2();
                    }
                }
                // Both ids are updated before the remembered session is restarted, so the new id
                // is in place when startApiChanges runs.
                instance.cid = customerId;
                SdkState.placeholderUserId = customerId;
                if (resumeFromIndex != -1)
                    SdkState.sessions.get(resumeFromIndex).startApiChanges();
            }
        } catch (Throwable t) {
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
            SdkState.paused = true;
        }
        return instance;
    }

    private void sendEvent(String location, Map<String, String> customFields) {
        // Stores the location, current placeholder user id and custom fields as boot parameters,
        // then reads them back.
        BootParamsStore store = new BootParamsStore(SdkState.configuration.getPreferences());
        store.saveBootParams(location, SdkState.placeholderUserId, customFields);
        store.loadBootParams();
    }

    private void sendCidUpdate(String customerId) {
        BootParamsStore store = new BootParamsStore(SdkState.configuration.getPreferences());
        // Rewrites the stored boot parameters with the new customer id, keeping the getSvcid value
        // and the custom fields. Nothing is written when no parameters are stored.
        BootParamsStore.BootParams bootParams = store.loadBootParams();
        if (bootParams != null)
            store.saveBootParams(bootParams.getSvcid(), customerId, bootParams.getCustomFields());
    }


    public VigoSession logEvent(final String eventName) {
        return logEventWithFields(eventName, null);
    }

    public VigoSession logEventWithFields(final String eventName, Map<String, String> customFields) {
        // Limits come from SdkState. More entries than updateIntervalSeconds, or a key or value
        // longer than percentThreshold characters, throws IllegalArgumentException, and this check
        // runs even while paused.
        if (customFields != null) {
            if (customFields.size() > SdkState.updateIntervalSeconds)
                throw new IllegalArgumentException("Too big custom fields map");
            for (Map.Entry<String, String> entry : customFields.entrySet()) {
                if (entry.getKey().length() > SdkState.percentThreshold) {
                    throw new IllegalArgumentException("Too long key: " + entry.getKey());
                }
                if (entry.getValue().length() > SdkState.percentThreshold) {
                    throw new IllegalArgumentException("Too long value: " + entry.getValue());
                }
            }
        }
        // This session is returned on every path, including when the SDK is paused or
        // initialization throws.
        VigoSession session = new VigoSession(eventName, customFields);
        try {
            if (SdkState.paused) {
                return session;
            }
            Context context = contextRef.get();
            // The fourth argument is the flag set by enableBackground, so that call must come
            // before this one to take effect here.
            VigoSession.initialize(context, cid, eventName, SdkState.released, false);
            if(context != null)
                TriggersManager.INSTANCE.init(context);
        }
        catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
        }

        // Only locations registered through addApiEvent store boot parameters and start background
        // scheduling.
        if (SdkState.bitrateSelector.getContentType(eventName) == ContentType.API) {
            sendEvent(eventName, customFields);
        }
        if (SdkState.bitrateSelector.getContentType(eventName) == ContentType.API) {
            BackgroundLauncherScheduler.INSTANCE.launchScheduling(contextRef.get());
        }
        return session;
    }

    /**
     * Builds the session for an event from stored boot parameters. Their URL and debug flag are
     * applied to VigoConfig and logging first. The session is then initialized with a last
     * argument of true, where logEventWithFields passes false.
     */
    protected VigoSession createEvent(BootParamsStore.BootParams boot_params, String cid_param) {
        VigoSession session = new VigoSession(cid_param, boot_params.getCustomFields());
        try {
            if (SdkState.paused) {
                return session;
            }
            VigoConfig.apiUrl = boot_params.getUrl();
            SdkState.loggingEnabled = boot_params.getDebug();
            AppLog.init(contextRef.get(), contextRef.get().getFilesDir(), false, SdkState.loggingEnabled);
            Context context = contextRef.get();
            VigoSession.initialize(context, cid, cid_param, SdkState.released, true);
            if(context != null)
                TriggersManager.INSTANCE.init(context);
        }
        catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
        }

        return session;
    }

    public void setCid(String customerId) {
        try {
            if (SdkState.paused)
                return;
            // Unlike getInstance, this changes the ids without stopping or restarting running
            // sessions, and it also rewrites the stored boot parameters.
            this.cid = customerId;
            SdkState.placeholderUserId = customerId;
            sendCidUpdate(customerId);
        } catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.toString());
        }
    }

    public VigoBuilder addApiEvent(String location) {
        try {
            if (SdkState.paused) return this;
            // A null registry means the constructor never created one, so nothing is registered.
            if (SdkState.bitrateSelector == null) return this;
            // Registering the location as API makes logEventWithFields store boot parameters and
            // launch background scheduling for it.
            SdkState.bitrateSelector.register(location, ContentType.API);
        } catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
            return this;
        }
        return this;
    }

    public VigoBuilder enableDebugMode() {
        try {
            if (SdkState.paused) return this;
            // AppLog is initialized again so the new flag takes effect; without a live context
            // only the flag changes.
            SdkState.loggingEnabled = true;
            Context context = contextRef.get();
            if (context != null)
                AppLog.init(context, contextRef.get().getFilesDir(), false, SdkState.loggingEnabled);
        } catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
        }
        return this;
    }

    public VigoBuilder enableBackground() {
        try {
            if (SdkState.paused) return this;
            SdkState.released = true;
        } catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
            return this;
        }
        return this;
    }

    public VigoBuilder addVideoEvent(String location) {
        try {
            if (SdkState.paused) return this;
            if (SdkState.bitrateSelector == null) return this;
            // Video locations are registered too, but logEventWithFields does no extra work for
            // them.
            SdkState.bitrateSelector.register(location, ContentType.VIDEO);
        } catch (Throwable t) {
            SdkState.paused = true;
            AppLog.info("VigoBootstrapBuilder", t.getMessage());
            return this;
        }
        return this;
    }

}
