/*
 * Opens settings screens directly by Intent and checks three things: that their values persist in
 * WTApplication's preferences, that the frequency field accepts a number and restores the stored
 * one for an out-of-range one, and that the bug home page's back button asks for the main screen.
 * setUp only resets process state; no backend is set up, because these screens are opened without
 * the launch sequence.
 */
package com.tencent.wefpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import com.tencent.WTMainActivity;
import com.tencent.cube.activity.BugHomePageActivity;
import com.tencent.cube.activity.HighLevelSettingActivity;
import com.tencent.cube.activity.SettingActivity;
import com.tencent.cube.application.WTApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screens nothing in the app opens, started by Intent as the host would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /** Opens a screen by the Intent the manifest resolves. */
    static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(AppHost.app(), screen);
        // resolveActivity returns null for a class the manifest does not declare, so the test
        // fails here before Robolectric builds the activity.
        assertNotNull(AppHost.app().getPackageManager().resolveActivity(intent, 0));
        return AppHost.start(intent);
    }

    /** The toolbar's navigation (back) button. */
    public static View navigation(Toolbar toolbar) {
        // Relies on the navigation button being the toolbar's first ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Thrown when the toolbar has no ImageButton, for example when no navigation icon is set.
        throw new AssertionError("no navigation button");
    }

    @Test
    public void monoSwitchIsKeptAcrossVisits() {
        Switch mono = (Switch) open(HighLevelSettingActivity.class).findViewById(R.id.mono_switch);
        // The switch starts unchecked in a fresh test.
        assertFalse(mono.isChecked());
        mono.performClick();
        assertTrue(((WTApplication) WTApplication.getAppContext()).getSettingsPrefs()
                .getBoolean("setting_mono_switch", false));
        // A second open builds a new activity, so its checked state can only come from the stored
        // setting_mono_switch value.
        assertTrue(((Switch) open(HighLevelSettingActivity.class).findViewById(R.id.mono_switch)).isChecked());
    }

    @Test
    public void frequencyScreenShowsItsNoticeAndStoresATypedFrequency() {
        Activity screen = open(SettingActivity.class);
        // The screen shows its notice dialog as soon as it starts, and the iknow button dismisses
        // it.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getWindow().findViewById(R.id.iknow).performClick();
        assertFalse(notice.isShowing());

        EditText frequency = (EditText) screen.findViewById(R.id.frequency);
        // 10 is the value shown before anything is stored.
        assertEquals("10", frequency.getText().toString());
        frequency.setText("5");
        frequency.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action's handling posts the toast to the main looper, so the looper is idled
        // before the toast and stored value are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(5, ((WTApplication) WTApplication.getAppContext()).getFrequency());
        assertEquals("设置采样频率成功", ShadowToast.getTextOfLatestToast());
        // a number past int's range brings back the stored frequency
        frequency.setText("99999999999");
        frequency.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        // The field is rewritten with the stored 5, and the stored frequency stays 5.
        assertEquals("5", frequency.getText().toString());
        assertEquals(5, ((WTApplication) WTApplication.getAppContext()).getFrequency());
    }

    @Test
    public void bugHomePageShowsItsTitleAndGoesBackToTheMainScreen() {
        Activity screen = open(BugHomePageActivity.class);
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains("性能分析"));
        navigation((Toolbar) screen.findViewById(R.id.gtoolbar)).performClick();
        // getNextStartedActivity reads what the screen asked to start without starting it.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(WTMainActivity.class.getName(), back.getComponent().getClassName());
        // The exact match means REORDER_TO_FRONT is the intent's only flag, so an existing main
        // screen is brought forward instead of a new one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
    }
}
