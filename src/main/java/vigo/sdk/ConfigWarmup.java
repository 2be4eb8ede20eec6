package vigo.sdk;

import registry.SessionRegistry;

/** Refreshes the survey configs of the registered services whose saved copy is missing or out of date. */
enum ConfigWarmup {
    INSTANCE;

    void warmUp() {
        SessionRegistry registry = SdkState.bitrateSelector;
        if (registry == null) return;
        for (String serviceId : registry.getServiceIds()) {
            FeedbackManager.loadScenarios(serviceId, false);
        }
    }
}
