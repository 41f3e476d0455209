package universal.technology.tool.xcallerscreen.System;

import android.os.Build;

/**
 * Identifies the device by its build fingerprint.
 */
public class DeviceFingerprint {

    public String getIdentifier() {
        return Build.FINGERPRINT;
    }
}
