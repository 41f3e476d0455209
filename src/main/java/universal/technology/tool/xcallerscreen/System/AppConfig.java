/*
 * Returns a device identifier by building a new DeviceFingerprint on every call; getDf8345 simply
 * delegates to getIdentifier.
 */
package universal.technology.tool.xcallerscreen.System;

public class AppConfig {

    public static final String CODE_PREFIX = "CXL";

    String identifier;

    public String getIdentifier() {
        return new DeviceFingerprint().getIdentifier();
    }

    public String getDf8345() {
        return getIdentifier();
    }

}
