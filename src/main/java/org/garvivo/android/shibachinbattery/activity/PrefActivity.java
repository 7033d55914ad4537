/*
 * Builds the options screen. onCreate inflates the layout, wires a back button, two checkboxes and
 * five link rows, then places a banner ad. Every clickable view except the back button shares one
 * ClickHandler. The handler dispatches on the view id, plays the shared click feedback, and then
 * runs the matching action method. Both checkboxes are seeded from AppPreferences when the screen
 * is built. Each click flips the stored flag by reading the stored value, not the checkbox state.
 * The link rows hand off to AppLinks, a license dialog, or WebActivity.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.ads.AdBanner;
import org.garvivo.android.shibachinbattery.utils.AnalyticsTracker;
import org.garvivo.android.shibachinbattery.utils.AppLinks;
import org.garvivo.android.shibachinbattery.utils.CustomDialog;

/**
 * オプション設定画面
 */
public class PrefActivity extends BaseActivity {

    /**
     * 画面を構築する
     * ActivityのonCreateで呼ぶ必要あり
     */
    private void setupViews() {

        // The content view must be set before any findViewById call below; otherwise those lookups
        // return null and the listener calls throw.
        this.setContentView(R.layout.activity_pref);

        // 戻る
        ImageView btn1 = findViewById(R.id.ImageBack);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the screen without the click feedback that the other actions on this
                // screen play.
                finish();
            }
        });

        // 各ボタン・プレビューなど
        ClickHandler handler = new ClickHandler();

        // バイブレーション on/off切替
        CheckBox toggle = findViewById(R.id.ToggleVibration);
        // The checked state is taken from the stored preference each time the screen is built, not
        // from saved instance state.
        toggle.setOnClickListener(handler);
        boolean vib = AppPreferences.getInstance().isVibrationEnabled();
        toggle.setChecked(vib);

        // 操作音 on/off切替
        CheckBox toggle2 = findViewById(R.id.ToggleSound);
        toggle2.setOnClickListener(handler);
        boolean sound = AppPreferences.getInstance().isSoundEnabled();
        toggle2.setChecked(sound);

        // 各項目
        findViewById(R.id.LayoutReview).setOnClickListener(handler); // レビュー
        findViewById(R.id.LayoutShare).setOnClickListener(handler); // アプリ紹介
        findViewById(R.id.LayoutLisence).setOnClickListener(handler); // ライセンス
        findViewById(R.id.LayoutPolicy).setOnClickListener(handler); // プライバシーポリシー
        findViewById(R.id.LayoutTwitter).setOnClickListener(handler); // Twitter
    }

    /**
     * クリックハンドラ
     */
    private class ClickHandler implements View.OnClickListener {
        public void onClick(View view) {
            // Ids not listed fall to default and do nothing, so any view wired to this handler
            // needs its own case here.
            switch (view.getId()) {
                // A CheckBox flips its own checked state before this listener runs, while
                // toggleVibration flips the stored flag on its own without reading the box.
                case R.id.ToggleVibration:
                    playClickFeedback();

                    toggleVibration();
                    break;

                case R.id.ToggleSound:
                    playClickFeedback();

                    toggleSound();
                    break;

                case R.id.LayoutReview:
                    playClickFeedback();

                    openReview();
                    break;

                case R.id.LayoutShare:
                    playClickFeedback();

                    shareApp();
                    break;

                case R.id.LayoutLisence:
                    playClickFeedback();
                    showLicenseDialog();
                    break;

                case R.id.LayoutPolicy:
                    playClickFeedback();

                    openPrivacyPolicy();
                    break;

                case R.id.LayoutTwitter:
                    playClickFeedback();

                    openTwitter();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * setupViews runs before initAds, so the banner is created only after the content view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI構築
        setupViews();

        // バナー広告を設置
        initAds();
    }

    @Override
    protected void onResume() {
        // refresh is empty, so resuming does not reload the checkbox states from preferences.
        super.onResume();

        // 表示更新
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Empty hook, called from onResume on every resume.
     */
    private void refresh() {

    }

    /**
     * バナー広告を表示
     *
     */
    private void initAds() {
        // バナー広告を表示
        AdBanner ad = new AdBanner(this);
        // The banner is given this activity; where it appears is decided inside AdBanner.
        ad.show();
    }

    /**
     * アプリの評価を行う
     */
    private void openReview() {
        Context context = this.getApplicationContext();
        // Passes the app's own package name, so the review page that opens is the one for this
        // app.
        AppLinks.openReviewPage(this, context.getPackageName());
    }

    /**
     * アプリを共有する
     */
    private void shareApp() {
        AppLinks.shareApp(this);
    }

    /**
     * Twitterを開く
     */
    private void openTwitter() {

        // The analytics event is sent before the link is opened.
        AnalyticsTracker.getInstance().sendEvent("button", "twitter_setting");

        AppLinks.openUrl(this, "https://twitter.com/sample_account");
    }

    /**
     * VibrationのON/OFF切替
     */
    private void toggleVibration() {
        boolean state;

        // Writes the inverse of the stored flag (true becomes false, false becomes true), without
        // reading the checkbox.
        if (AppPreferences.getInstance().isVibrationEnabled()) {
            state = false;
        } else {
            state = true;
        }

        AppPreferences.getInstance().setVibrationEnabled(state);
    }

    /**
     * タッチ操作音のON/OFF
     */
    private void toggleSound() {
        boolean state;

        // Same inversion as toggleVibration, applied to the sound flag.
        if (AppPreferences.getInstance().isSoundEnabled()) {
            state = false;
        } else {
            state = true;
        }

        AppPreferences.getInstance().setSoundEnabled(state);
    }

    /**
     * ライセンスダイアログの表示
     */
    @SuppressLint("InflateParams")
    private void showLicenseDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the root's layout params in dialog_license are not
        // applied; the SuppressLint above silences that lint warning.
        View layout = inflater.inflate(R.layout.dialog_license, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentLayout(layout);
        dialog.show();

        View btn1 = layout.findViewById(R.id.ButtonBack);
        // The back listener is attached right after show(), in the same call on the UI thread, so
        // it is in place before any tap can be handled.
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();

                dialog.cancel();
            }
        });
    }

    /**
     * プライバシーポリシーを開く
     *
     */
    private void openPrivacyPolicy() {
        // WebActivity reads these two extras by the same keys: "extra_url" for the page and
        // "extra_url_title" for the header. Renaming a key here means changing it there too.
        Intent intent = new Intent(this.getApplicationContext(), WebActivity.class);
        intent.putExtra("extra_url", "https://app-maker.example/privacy/policy.html");
        intent.putExtra("extra_url_title", getString(R.string.privacy_policy));
        this.startActivity(intent);
    }

}
