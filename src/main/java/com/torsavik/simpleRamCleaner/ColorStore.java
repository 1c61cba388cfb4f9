/*
 * Reads and writes widget colors in the default SharedPreferences, one int per key constant, with
 * a fixed default per key used when nothing has been saved. The configuration screen writes
 * through saveColor, and the widget reads through getColor on each refresh.
 */
package com.torsavik.simpleRamCleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class ColorStore {

    public static final String TEXT_COLOR = "TEXT_COLOR";
    public static final String BACK_COLOR = "BACK_COLOR";
    public static final String BUTTON_COLOR = "BUTTON_COLOR";
    public static final String PROGRESS_USED_COLOR = "PROGRESS_USED_COLOR";
    public static final String PROGRESS_FREE_COLOR = "PROGRESS_FREE_COLOR";

    /**
     * Default color per key. A key that is not in it makes the unboxing below throw
     * NullPointerException.
     */
    public static final Map<String, Integer> DEFAULT_COLORS = new HashMap<>();

    static {
        DEFAULT_COLORS.put(TEXT_COLOR, Color.LTGRAY);
        // These are ARGB hex strings whose leading byte is alpha, so these defaults are partly
        // transparent.
        DEFAULT_COLORS.put(BACK_COLOR, Color.parseColor("#77000000"));
        DEFAULT_COLORS.put(BUTTON_COLOR, Color.parseColor("#99888888"));
        DEFAULT_COLORS.put(PROGRESS_USED_COLOR, Color.parseColor("#770000ff"));
        DEFAULT_COLORS.put(PROGRESS_FREE_COLOR, Color.parseColor("#88555555"));
    }

    public static int getColor(Context context, String id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is looked up and unboxed before getInt runs, so an unknown key throws even
        // when a value is saved under it.
        return sp.getInt(id, DEFAULT_COLORS.get(id));
    }

    public static int getDefaultColor(String id) {
        return DEFAULT_COLORS.get(id);
    }

    public static void saveColor(Context context, String id, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt(id, color);
        // commit writes synchronously and returns only once the value is stored, unlike apply.
        spe.commit();
    }
}
