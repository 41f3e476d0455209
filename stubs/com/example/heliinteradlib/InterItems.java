// Stand-in for the Heli interstitial ad library's ad item (com.example.heliinteradlib), which no registry serves.
// No ad ever loads in this build, so no item is ever made.
package com.example.heliinteradlib;

public class InterItems {

    private String app_img_native;
    private String banner_package;

    public String getApp_img_native() {
        return app_img_native;
    }

    public String getBanner_package() {
        return banner_package;
    }
}
