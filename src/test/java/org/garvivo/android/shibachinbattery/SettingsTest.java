/*
 * Drives the settings screen opened from the main screen. Each toggle flips and persists its
 * preference, and the new values decide the feedback of later clicks. Each row opens its target:
 * the review page, a share chooser, the licence dialog, the policy page or the account page.
 */
package org.garvivo.android.shibachinbattery;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.garvivo.android.shibachinbattery.activity.PrefActivity;
import org.garvivo.android.shibachinbattery.activity.WebActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (issue 2, job 3). */
public class SettingsTest extends AppTestBase {

    private PrefActivity openSettings() {
        MainActivity main = launchMain();
        click(main, R.id.LayoutSetting);
        return launchNext(main, PrefActivity.class);
    }

    @Test
    public void togglesFlipPersistAndDecideClickFeedback() {
        AppPreferences.getInstance().setVibrationEnabled(false);
        AppPreferences.getInstance().setSoundEnabled(true);
        // Starts with vibration off and sound on, so the first toggle's own click plays a sound
        // but does not vibrate.
        PrefActivity pref = openSettings();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        click(pref, R.id.ToggleVibration);
        assertTrue(AppPreferences.getInstance().isVibrationEnabled());
        assertTrue(played(R.raw.tm2_switch001));
        assertFalse(shadowOf(vibrator).isVibrating());

        players.clear();
        // Vibration is now on, so the click that turns the sound off still vibrates.
        click(pref, R.id.ToggleSound);
        assertFalse(AppPreferences.getInstance().isSoundEnabled());
        assertTrue(shadowOf(vibrator).isVibrating());

        // with the sound off a click only vibrates
        players.clear();
        click(pref, R.id.LayoutLisence);
        assertTrue(players.isEmpty());

        // A fresh screen shows the stored values, proving both flips were persisted.
        PrefActivity again = Robolectric.buildActivity(PrefActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.ToggleVibration)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.ToggleSound)).isChecked());
    }

    @Test
    public void rowsOpenReviewShareLicencePolicyAndTwitter() {
        PrefActivity pref = openSettings();

        click(pref, R.id.LayoutReview);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(pref).getNextStartedActivity().getDataString());

        click(pref, R.id.LayoutShare);
        Intent chooser = shadowOf(pref).getNextStartedActivity();
        // The share text sits in the intent wrapped inside the chooser, and it must name the
        // package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        click(pref, R.id.LayoutLisence);
        assertTrue(latestDialog().isShowing());
        clickInDialog(R.id.ButtonBack);
        assertFalse(latestDialog().isShowing());

        click(pref, R.id.LayoutPolicy);
        // The policy row opens a web screen that loads the page into its web view.
        WebActivity web = launchNext(pref, WebActivity.class);
        assertEquals("https://app-maker.example/privacy/policy.html", shadowOf((WebView) web.findViewById(R.id.WebContent)).getLastLoadedUrl());

        click(pref, R.id.LayoutTwitter);
        Intent twitter = shadowOf(pref).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/sample_account", twitter.getDataString());
    }
}
