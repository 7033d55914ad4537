/*
 * Stores the app's settings and game state as typed key-value pairs in one private
 * SharedPreferences file, through a single instance created when the class loads. init must run
 * before any getter or setter, because every accessor goes through prefs, which stays null until
 * then. Each named accessor maps to one fixed key with its own default, while the widget design
 * keys add the widget id to a shared prefix. Every write opens its own editor and finishes through
 * commitEditor, so separate setter calls are saved one at a time, not as a group.
 */
package org.garvivo.android.shibachinbattery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * One shared instance backed by the "PREF_GARVIVO" file.
 */
@SuppressLint({"CommitPrefEdits", "NewApi"})
public class AppPreferences {

    private static AppPreferences instance = new AppPreferences();
    // Null until init runs; any get or put before that throws a NullPointerException.
    private SharedPreferences prefs;
    private static String prefName = "PREF_GARVIVO";
    // Computed once at class load: on API 9 and above writes use apply, below it they use commit.
    private static boolean applyCapable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);

    protected AppPreferences() {
    }

    // apply updates the in-memory values at once and writes to disk in the background without
    // reporting failure, while commit writes synchronously; either way the result is not checked
    // here.
    private void commitEditor(SharedPreferences.Editor editor) {
        if (applyCapable) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static synchronized AppPreferences getInstance() {
        return instance;
    }

    // Calling this again replaces the store. BatteryApplication calls it with the application
    // context before its other startup steps read preferences.
    public void init(Context context) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public boolean isAgreedPolicy() {
        return getBoolean("pref_agreed_policy", false);
    }

    public void setAgreedPolicy(boolean agreed) {
        putBoolean("pref_agreed_policy", agreed);
    }

    // The key is the prefix followed by the id, so widget 42 reads "widget_design42"; a widget
    // with no saved design yields 0.
    public int getWidgetDesign(int appWidgetId) {
        return getInt("widget_design" + appWidgetId, 0);
    }

    public void setWidgetDesign(int appWidgetId, int design) {
        putInt("widget_design" + appWidgetId, design);
    }

    // After removal, getWidgetDesign for that id falls back to 0.
    public void removeWidgetDesign(int appWidgetId) {
        remove("widget_design" + appWidgetId);
    }

    public void setVibrationEnabled(boolean enabled) {
        putBoolean("pref_key_vibration", enabled);
    }

    public boolean isVibrationEnabled() {
        return getBoolean("pref_key_vibration", false);
    }

    // Reads true until something stores false.
    public boolean isFirstGameGacha() {
        return getBoolean("pref_is_first_game_gacha", true);
    }

    public void setFirstGameGacha(boolean firstGameGacha) {
        putBoolean("pref_is_first_game_gacha", firstGameGacha);
    }

    // Falls back to 5 when no value is stored.
    public int getGameGachaStar() {
        return getInt("pref_game_gacha_star", 5);
    }

    public void setGameGachaStar(int star) {
        putInt("pref_game_gacha_star", star);
    }

    public boolean isKisekaeBadge() {
        return getBoolean("pref_is_kisekae_badge", false);
    }

    public void setKisekaeBadge(boolean kisekaeBadge) {
        putBoolean("pref_is_kisekae_badge", kisekaeBadge);
    }

    public String getBonusWidget() {
        // The key text must stay exactly as written, or values already saved under it are no
        // longer found; returns an empty string when the key is absent.
        return getString("pref_bouns_widget", "");
    }

    public void setBonusWidget(String bonusWidget) {
        putString("pref_bouns_widget", bonusWidget);
    }

    public long getLastGachaTapTime() {
        return getLong("pref_last_gacha_tap_time", 0);
    }

    public void setLastGachaTapTime(long lastGachaTapTime) {
        putLong("pref_last_gacha_tap_time", lastGachaTapTime);
    }

    public boolean isSoundEnabled() {
        return getBoolean("pref_key_sound_enable", true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean("pref_key_sound_enable", enabled);
    }

    public String getInstallReferrer() {
        // Returns "organic" whenever the key has no stored value.
        return getString("pref_install_referrer", "organic");
    }

    public int getLastVersionCode() {
        return getInt("pref_last_version_code", 0);
    }

    public void setLastVersionCode(int lastVersionCode) {
        putInt("pref_last_version_code", lastVersionCode);
    }

    public void setLocalPushStartTime(long startTime) {
        putLong("pref_key_local_push_start_time", startTime);
    }

    public long getLocalPushStartTime() {
        return getLong("pref_key_local_push_start_time", 0);
    }

    public void setRecoverTimeForStar(long epochMillis) {
        putLong("pref_recover_time_for_star", epochMillis);
    }

    public long getRecoverTimeForStar() {
        // 0 means no recover time has been stored yet.
        return getLong("pref_recover_time_for_star", 0);
    }

    public void setLocalPushStatus(int status) {
        putInt("pref_local_push_status", status);
    }

    public int getLocalPushStatus() {
        return getInt("pref_local_push_status", 0);
    }

    // Read and written by MainActivity.updateStarsOverTime; 0 until the first launch.
    public long getLastLaunchTime() {
        return getLong("pref_last_launch_time", 0);
    }

    public void setLastLaunchTime(long timeMillis) {
        putLong("pref_last_launch_time", timeMillis);
    }

    public void setPinAppWidgetBadge(boolean pinned) {
        putBoolean("pref_pin_app_widget_badge", pinned);
    }

    /**
     * 最後のリワード動画を再生した時間を保存
     */
    public void setLastRewardVideoTime(long timeMillis) {
        // The key text is kept as written so values saved earlier still match.
        putLong("pref_last_reward_videwo_time", timeMillis);
    }

    /**
     * 最後のリワード動画を再生した時間を取得
     */
    public long getLastRewardVideoTime() {
        return getLong("pref_last_reward_videwo_time", 0);
    }

    // Internal Methods.

    public int getInt(String key, int defaultVal) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type, so
        // each key must be read with the same type it was written with.
        return prefs.getInt(key, defaultVal);
    }

    public void putInt(String key, int val) {
        // Each put makes a fresh editor, so two puts in a row are not saved as one unit.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        commitEditor(editor);
    }

    public long getLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    public void putLong(String key, long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        commitEditor(editor);
    }

    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public void putString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        commitEditor(editor);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        commitEditor(editor);
    }

    public void remove(String key) {
        // Deletes the key, so later reads return whatever default the caller passes.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        commitEditor(editor);
    }


}
