/*
 * Robolectric tests for ConfigurationActivity. Each test opens the activity, taps its colour
 * buttons, works the free colour picker dialog or the palette fragment, and then checks button
 * backgrounds and the values in ColorStore. The helpers background, assertNoErrors and placeWidget
 * come from RamCleanerWidgetTest, so both test classes read views and logs the same way. A click
 * shows its dialog or commits its fragment through posted main-looper work, so idle() must run
 * before the result is read. The tests rely on Robolectric giving each test a fresh application,
 * so ColorStore starts empty every time.
 */
package com.torsavik.simpleRamCleaner;

import static com.torsavik.simpleRamCleaner.RamCleanerWidgetTest.assertNoErrors;
import static com.torsavik.simpleRamCleaner.RamCleanerWidgetTest.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import yuku.ambilwarna.R.id;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    /**
     * KEYS and BUTTONS are parallel arrays, where index i of each is the same setting (text,
     * background, button, used progress); assertStoredColors and the loops below depend on this
     * shared order.
     */
    private static final String[] KEYS = {ColorStore.TEXT_COLOR, ColorStore.BACK_COLOR, ColorStore.BUTTON_COLOR, ColorStore.PROGRESS_USED_COLOR};
    private static final int[] BUTTONS = {R.id.btnTextColor, R.id.btnBackColor, R.id.btnButtonColor, R.id.btnProgressUsedColor};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests expect tapping palette swatch 1 to give this colour.
     */
    private final int green = app.getColor(R.color.progressGreen);

    /**
     * Passes widgetId as the app-widget extra; setup() takes the activity through create, start
     * and resume. Tests that need no widget pass 0, which is
     * AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    private static ConfigurationActivity open(int widgetId) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's paused main looper keeps posted work such as dialog shows and fragment commits
     * queued until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the button up again after idling, so the caller gets the view as it stands once the
     * posted work has run.
     */
    private static View click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
        return activity.findViewById(buttonId);
    }

    /** Opens the palette from the used-progress button and taps the swatch at {@code index}. */
    private static View pickSwatch(ConfigurationActivity activity, int index) {
        click(activity, R.id.btnProgressUsedColor);
        // The palette fragment is tagged with the decimal string of the colour it opened on, so
        // the lookup uses the setting's colour before any swatch is tapped.
        View dialog = activity.getFragmentManager()
                .findFragmentByTag(String.valueOf(activity.progressUsedSetting.color)).getView();
        ((ViewGroup) dialog.findViewById(R.id.colorDialog_boxColors)).getChildAt(index).performClick();
        return dialog;
    }

    /**
     * Colours are given in KEYS order, and the key is the failure message so a mismatch names its
     * setting; passing fewer than four colours throws ArrayIndexOutOfBoundsException.
     */
    private void assertStoredColors(int... colors) {
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], colors[i], ColorStore.getColor(app, KEYS[i]));
        }
    }

    /**
     * Only the text colour is saved, so the other three buttons must show their defaults; the "Ad"
     * text comes from the stub AdView, so it proves the activity called loadAd.
     */
    @Test
    public void openingShowsStoredOrDefaultColorsAndTheAd() {
        ColorStore.saveColor(app, ColorStore.TEXT_COLOR, Color.CYAN);
        ConfigurationActivity activity = open(0);

        assertEquals(Color.CYAN, background(activity.findViewById(R.id.btnTextColor)));
        for (int i = 1; i < KEYS.length; i++) {
            assertEquals(ColorStore.getDefaultColor(KEYS[i]), background(activity.findViewById(BUTTONS[i])));
        }
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
        assertNoErrors();
    }

    @Test
    public void freePickerOpensAtTheColorAndOkSetsTheButtonOnly() {
        // A real placed widget id is used, so the final OK has a widget to update.
        ConfigurationActivity activity = open(RamCleanerWidgetTest.placeWidget());
        int textColor = ColorStore.getDefaultColor(ColorStore.TEXT_COLOR);

        View button = click(activity, R.id.btnTextColor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The overlay is expected hidden for the text colour but visible for the background
        // colour.
        assertEquals(View.GONE, dialog.findViewById(id.ambilwarna_overlay).getVisibility());
        assertEquals(textColor, background(dialog.findViewById(id.ambilwarna_oldColor)));
        // A single ACTION_DOWN at (200, 20) on the saturation/brightness square is enough to move
        // the new-colour preview away from the default.
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(id.ambilwarna_viewSatBri)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        int picked = background(dialog.findViewById(id.ambilwarna_newColor));
        assertNotEquals(textColor, picked);
        // Positive only repaints the button: the stored text colour stays at its default until
        // btnOk runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked, background(button));

        button = click(activity, R.id.btnBackColor);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(id.ambilwarna_overlay).getVisibility());
        dialog.findViewById(id.ambilwarna_viewSatBri)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        // Negative discards the touched colour, so the background button keeps its default.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ColorStore.getDefaultColor(ColorStore.BACK_COLOR), background(button));

        assertEquals(textColor, ColorStore.getColor(app, ColorStore.TEXT_COLOR));
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals(picked, ColorStore.getColor(app, ColorStore.TEXT_COLOR));
        assertNoErrors();
    }

    @Test
    public void paletteShowsEverySwatchPreviewsTheTapAndOkSetsIt() {
        // Built without an intent, so no widget id extra is present.
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity activity = controller.get();
        int start = ColorStore.getDefaultColor(ColorStore.PROGRESS_USED_COLOR);

        View dialog = pickSwatch(activity, 1);
        // The palette holds one swatch view per entry of R.array.colorPickerColors.
        assertEquals(app.getResources().getIntArray(R.array.colorPickerColors).length,
                ((ViewGroup) dialog.findViewById(R.id.colorDialog_boxColors)).getChildCount());
        // A tap only previews: the title takes the swatch colour and its text takes contrastColor,
        // while the button stays unchanged until OK.
        assertEquals(green, background(dialog.findViewById(R.id.colorDialog_title)));
        assertEquals(ColorPickerDialog.contrastColor(green), ((TextView) dialog.findViewById(R.id.txtTitle)).getCurrentTextColor());
        dialog.findViewById(R.id.colorDialog_btnCancel).performClick();
        idle();
        assertEquals(start, background(activity.findViewById(R.id.btnProgressUsedColor)));

        pickSwatch(activity, 1).findViewById(R.id.colorDialog_btnOK).performClick();
        idle();
        assertEquals(green, background(activity.findViewById(R.id.btnProgressUsedColor)));

        // A rotation recreates the open palette, whose OK must still reach the new screen.
        click(activity, R.id.btnProgressUsedColor);
        // recreate() destroys the activity and builds a new one, and the fragment manager restores
        // the palette under its old tag, which is green, the colour the setting had when it was
        // opened.
        activity = controller.recreate().get();
        View restored = activity.getFragmentManager().findFragmentByTag(String.valueOf(green)).getView();
        ((ViewGroup) restored.findViewById(R.id.colorDialog_boxColors)).getChildAt(0).performClick();
        restored.findViewById(R.id.colorDialog_btnOK).performClick();
        idle();
        assertEquals(app.getColor(R.color.progressRed), background(activity.findViewById(R.id.btnProgressUsedColor)));
        assertNoErrors();
    }

    @Test
    public void resetShowsDefaultsAndStoresNothing() {
        for (String key : KEYS) {
            ColorStore.saveColor(app, key, Color.RED);
        }
        ConfigurationActivity activity = open(0);

        // No idle() is needed here; the reset is expected to take effect synchronously.
        activity.findViewById(R.id.btnReset).performClick();

        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(ColorStore.getDefaultColor(KEYS[i]), background(activity.findViewById(BUTTONS[i])));
        }
        // Reset only changes what is shown; the red values saved above must stay in the store.
        assertStoredColors(Color.RED, Color.RED, Color.RED, Color.RED);
        assertNoErrors();
    }

    @Test
    public void saveStoresColorsReturnsTheWidgetAndRedrawsIt() {
        int widgetId = RamCleanerWidgetTest.placeWidget();
        ConfigurationActivity activity = open(widgetId);
        pickSwatch(activity, 1).findViewById(R.id.colorDialog_btnOK).performClick();
        idle();

        // Saves all four settings: the untouched ones are stored as their defaults and the
        // used-progress one as green.
        activity.findViewById(R.id.btnOk).performClick();

        assertStoredColors(ColorStore.getDefaultColor(ColorStore.TEXT_COLOR), ColorStore.getDefaultColor(ColorStore.BACK_COLOR),
                ColorStore.getDefaultColor(ColorStore.BUTTON_COLOR), green);
        assertTrue(activity.isFinishing());
        // RESULT_OK together with the widget id extra is what the app-widget host expects from a
        // configuration activity before it keeps the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Index 0 is the first broadcast sent, and it must be an explicit UPDATE_STATS intent for
        // RamCleanerWidget.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("UPDATE_STATS", sent.getAction());
        assertEquals(RamCleanerWidget.class.getName(), sent.getComponent().getClassName());
        // The broadcast is delivered only when the looper runs, and only then does the placed
        // widget show the green tint.
        idle();
        assertEquals(green, RamCleanerWidgetTest.progressColor(RamCleanerWidgetTest.widgetView(widgetId)));
        assertNoErrors();
    }

    @Test
    public void contrastColorIsBlackOnLightAndWhiteOnDark() {
        // Yellow counts as light and red as dark; the threshold itself is left to
        // ColorPickerDialog.
        assertEquals(Color.BLACK, ColorPickerDialog.contrastColor(app.getColor(R.color.progressYellow)));
        assertEquals(Color.WHITE, ColorPickerDialog.contrastColor(app.getColor(R.color.progressRed)));
    }

    @Test
    public void colorStoreGivesTheDefaultUntilSaved() {
        // This relies on per-test fresh storage: before any save, getColor falls back to
        // getDefaultColor.
        assertEquals(ColorStore.getDefaultColor(ColorStore.BACK_COLOR), ColorStore.getColor(app, ColorStore.BACK_COLOR));
        ColorStore.saveColor(app, ColorStore.BACK_COLOR, Color.GREEN);
        assertEquals(Color.GREEN, ColorStore.getColor(app, ColorStore.BACK_COLOR));
    }
}
