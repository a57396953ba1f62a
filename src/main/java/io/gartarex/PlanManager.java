/*
 * Lazily created singleton for the current Plan. It loads from the "key_plan" preference, or from
 * the built-in default JSON when nothing is saved. savePlan replaces the plan, persists its
 * toString() form and records the fetch time. PreferencesHolder.init must run before the first
 * getInstance().
 */
package io.gartarex;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Date;

class PlanManager {
    private static PlanManager instance;

    private static String DEFAULT_PLAN_JSON = "    {\n" +
            "        \"watermark\": true,\n" +
            "        \"resolutions\": [\n" +
            "            {\n" +
            "                \"width\": 1280,\n" +
            "                \"height\": 720,\n" +
            "                \"videoBitrate\": 1500000,\n" +
            "                \"audioBitrate\": 128000\n" +
            "            }\n" +
            "        ],\n" +
            "        \"watermark\":true,\n" +
            "        \"is3D\":false,\n" +
            "        \"isVR\":false\n" +
            "    }";
    private Plan plan;
    private Date fetchedAt;

    private PlanManager(Plan plan) {
        this.plan = plan;
    }

    @NonNull
    public static PlanManager getInstance() {
        if (instance == null) {
            Plan plan = Plan.fromJson(PreferencesHolder.getPreferences().getString("key_plan", DEFAULT_PLAN_JSON));
            instance = new PlanManager(plan);
        }
        return instance;
    }

    public void savePlan(Plan plan2) {
        this.plan = plan2;
        fetchedAt = new Date();
        SharedPreferences prefs = PreferencesHolder.getPreferences();
        // apply() writes asynchronously, and the in-memory plan is already updated above.
        prefs.edit().putString("key_plan", plan2.toString()).apply();
    }

    public Plan getPlan() {
        return plan;
    }

    public boolean isPlanExpired() {
        if (fetchedAt == null) {
            return true;
        }
        // 2*60*60*1000 = 7200000 ms, so a plan saved at time t expires once the clock passes
        // t+7200000. It reads as expired until the first savePlan, including right after loading
        // from preferences.
        return fetchedAt.getTime() + 2 * 60 * 60 * 1000 < System.currentTimeMillis();
    }

    public EncoderSettings getFirstResolution() {
        // Throws IndexOutOfBoundsException when resolutions is empty. The default plan has one
        // 1280x720 entry.
        return plan.resolutions.get(0);
    }
}
