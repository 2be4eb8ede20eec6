package com.vk.sdk;

/**
 * Request codes of the SDK's own screens, as the caller's onActivityResult sees them.
 */
public class VKServiceActivity {

    public enum VKServiceType {
        Authorization(0xf0f0),
        Validation(0xf0f1);

        private final int outerCode;

        VKServiceType(int outerCode) {
            this.outerCode = outerCode;
        }

        public int getOuterCode() {
            return outerCode;
        }
    }
}
