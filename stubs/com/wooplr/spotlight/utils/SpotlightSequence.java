// Stand-in for SpotlightSequence of the Spotlight library (com.wooplr.spotlight), which no reachable registry
// serves. Shows the added spotlights one after another, each when the previous one is dismissed, skipping usage
// ids shown before, all styled by one SpotlightConfig.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;

import java.util.ArrayDeque;
import java.util.Queue;

public class SpotlightSequence {

    private static SpotlightSequence instance;

    private final Activity activity;
    private final SpotlightConfig config;
    private final Queue<SpotlightView.Builder> queue = new ArrayDeque<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        if (instance == null || instance.activity != activity) {
            instance = new SpotlightSequence(activity, config);
        }
        return instance;
    }

    public SpotlightSequence addSpotlight(View target, String title, String subTitle, String usageId) {
        SpotlightView.Builder builder = new SpotlightView.Builder(activity)
                .target(target)
                .headingTvText(title)
                .subHeadingTvText(subTitle)
                .usageId(usageId)
                .dismissOnTouch(true)
                .performClick(false);
        if (config != null) {
            builder.setConfiguration(config);
        }
        builder.setListener(new SpotlightView.SpotlightListener() {
            @Override
            public void onUserClicked(String id) {
                playNext();
            }
        });
        queue.add(builder);
        return this;
    }

    public void startSequence() {
        playNext();
    }

    private void playNext() {
        while (!queue.isEmpty()) {
            SpotlightView view = queue.poll().show();
            if (view.getParent() != null) {
                return;
            }
        }
        if (instance == this) {
            instance = null;
        }
    }
}
