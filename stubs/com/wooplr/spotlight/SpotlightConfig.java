// Stand-in for SpotlightConfig of the Spotlight library (com.wooplr.spotlight), which no reachable registry
// serves. The look shared by the spotlights of a SpotlightSequence.
package com.wooplr.spotlight;

public class SpotlightConfig {

    private int maskColor = 0x70000000;
    private int headingTvColor = 0xffeb273f;
    private int subHeadingTvColor = 0xffffffff;
    private int lineAndArcColor = 0xffeb273f;
    private boolean dismissOnBackpress;

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public int getHeadingTvColor() {
        return headingTvColor;
    }

    public void setHeadingTvColor(int headingTvColor) {
        this.headingTvColor = headingTvColor;
    }

    public int getSubHeadingTvColor() {
        return subHeadingTvColor;
    }

    public void setSubHeadingTvColor(int subHeadingTvColor) {
        this.subHeadingTvColor = subHeadingTvColor;
    }

    public int getLineAndArcColor() {
        return lineAndArcColor;
    }

    public void setLineAndArcColor(int lineAndArcColor) {
        this.lineAndArcColor = lineAndArcColor;
    }

    public boolean isDismissOnBackpress() {
        return dismissOnBackpress;
    }

    public void setDismissOnBackpress(boolean dismissOnBackpress) {
        this.dismissOnBackpress = dismissOnBackpress;
    }
}
