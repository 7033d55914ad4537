/*
 * Runs the app's main screen. It shows the battery percentage as digit images over a background
 * picked by charge stage, plus a character that changes frame and plays a sound while touched. It
 * also keeps a star counter that pays for gacha draws and refills over time, and it opens the
 * other tools. Battery broadcasts pass through BatteryMonitor into the static BatteryState, and
 * refreshBattery redraws from that. Stars, timestamps, the badge flag and the reward flag live in
 * the AppPreferences and RewardedAdManager singletons. The gacha button's view tag records which
 * state the button is in, and checkGachaStars reads that tag to choose an action. onCreate must
 * pass the policy check before any view exists.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.BatteryMonitor;
import org.garvivo.android.shibachinbattery.BatteryState;
import org.garvivo.android.shibachinbattery.LocalPushScheduler;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.ServiceGate;
import org.garvivo.android.shibachinbattery.SoundPlayer;
import org.garvivo.android.shibachinbattery.UpgradeDialogHelper;
import org.garvivo.android.shibachinbattery.WidgetItemManager;
import org.garvivo.android.shibachinbattery.calc.Calculator;
import org.garvivo.android.shibachinbattery.ads.AdBanner;
import org.garvivo.android.shibachinbattery.ads.NativeAdBinder;
import org.garvivo.android.shibachinbattery.ads.PromoLoader;
import org.garvivo.android.shibachinbattery.ads.RewardedAdManager;
import org.garvivo.android.shibachinbattery.ads.RewardedAdManager.RewardedAdCallback;
import org.garvivo.android.shibachinbattery.utils.AnalyticsTracker;
import org.garvivo.android.shibachinbattery.utils.AppInitializer;
import org.garvivo.android.shibachinbattery.utils.AppLinks;
import org.garvivo.android.shibachinbattery.utils.ArtsPinAppWidgetUtils;
import org.garvivo.android.shibachinbattery.utils.CustomDialog;

public class MainActivity extends BaseActivity {

    private ImageView mainIcon = null;
    private ImageView numberImage100 = null;
    private ImageView numberImage10 = null;
    private ImageView numberImage1 = null;
    /**
     * Charge stage 0 to 3 from levelToStage. refreshBattery writes it before updateBatteryImage
     * reads it, so that order must be kept.
     */
    private int backgroundIndex = 0;
    /**
     * Row index shared by SHIBA_IMAGES_IDS and RAW_SE_CHARACTOR. Both have 20 entries, so it must
     * stay in 0 to 19 or the touch handler and updateCharacterImage throw.
     */
    private int characterIndex = 0;
    /**
     * Widget id parsed from the launching intent's data URI, or 0 when there is none. It is
     * forwarded to the widget design screen.
     */
    private int widgetId = 0;
    private boolean isBigWidget = false;
    /**
     * Set once a new intent has arrived. After that, onResume stops re-reading getIntent(), which
     * still returns the first launching intent because setIntent is never called.
     */
    private boolean fromNewIntent = false;
    public static final int[][] characterSizes = {
            {400, 400},
            {400, 400},
            {400, 400},
            {400, 400},
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Nothing on this screen is built until the policy is agreed. Every later method assumes
        // initViews has run.
        AppPreferences appPref = AppPreferences.getInstance();
        boolean isAgreed = appPref.isAgreedPolicy();
        if(isAgreed){
            initViews();
            AppInitializer.init(this);
            initAds();
            saveVersionCode();
            // A re-created screen (after a rotation) has already acted on its launching intent.
            if (savedInstanceState == null) {
                handleIntentAction(getIntent());
            }
            // Makes the hardware volume keys adjust the media stream while this screen is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            ServiceGate.check(this);
        }else{
            // Calling finish() inside onCreate sends the activity straight to destruction, so
            // onResume and onPause do not run with the view fields still null.
            startActivity(new Intent(getApplicationContext(), PolicyActivity.class));
            finish();
        }

    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The action is handled before the widget extras are re-read. The flag is set last so the
        // onResume that follows keeps these widget values.
        handleIntentAction(intent);
        readWidgetIntent(intent);
        this.fromNewIntent = true;
    }
    private void handleIntentAction(Intent intent) {
        if(intent == null){
            return;
        }
        String action = intent.getAction();
        // This action only brings the main screen forward, so it needs no extra step.
        if ("action_quick_battery".equals(action)) {
            // 何もしない
        } else if ("action_gacha_battery_charge".equals(action)
                || "action_quick_gacha".equals(action)
                || "action_quick_gacha_badge".equals(action)) {
            // Gacha shortcuts start a draw only when stars remain, so an empty counter shows no
            // dialog from a notification or shortcut. At launch this runs before onResume has
            // tagged the gacha button, so the tag is read as 0 and a normal draw follows.
            startGachaIfStarsLeft();
        } else if ("action_quick_memo".equals(action)) {
            openMemo();
        } else if ("action_quick_calc".equals(action)) {
            openCalculator();
        } else if ("action_pref_battery_charge".equals(action)) {
            openPreferences();
        } else if ("action_upgrade_notify".equals(action)) {
            UpgradeDialogHelper.showUpgradeDialog(this);
        } else if ("action_quick_flashlight".equals(action)) {
            openFlashlight();
        } else if("action_local_push_bouns".equals(action)){
            // A bonus push unlocks one stamp and raises the badge. The onResume that follows shows
            // that badge through updateBadgeVisibility.
            applyBonusStamp();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Until a new intent arrives, widget values come from the launching intent on every
        // resume.
        if(!this.fromNewIntent){
            readWidgetIntent(getIntent());
        }
        // A new character is picked on every resume, from the 20 rows of SHIBA_IMAGES_IDS.
        // refreshBattery then draws it.
        this.characterIndex = AppLinks.pickIndex(SHIBA_IMAGES_IDS.length, -1);
        // Stars are recounted before loadGachaAd, because isRewardAvailable decides on the fresh
        // count.
        updateStarsOverTime();
        updateBadgeVisibility();
        // Draws from the cached BatteryState at once. The broadcast receiver registered next
        // replaces it with the live value.
        refreshBattery();
        registerBatteryReceiver();
        loadGachaAd();
        // Runs on the resume after a rewarded ad closes and shows the reward dialog once.
        showRewardedMessage();
        BatteryMonitor.startServiceIfNeeded(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume, so the receiver is only active while the screen
        // is in front.
        unregisterBatteryReceiver();
    }
    /**
     * Records the installed version code when it changes.
     */
    private void saveVersionCode(){
        int savedCode = AppPreferences.getInstance().getLastVersionCode();
        int newCode = AppLinks.getVersionCode(getApplicationContext());
        // Writes only when the installed version code differs from the stored one.
        if(savedCode != newCode){
            AppPreferences.getInstance().setLastVersionCode(newCode);
        }
    }
    private boolean checkWriteSettingsPermission() {
        // Before API 23, writing system settings needs no runtime grant, so the caller may go
        // ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Settings.System.canWrite(getApplicationContext())) {
            return true;
        }

        // Opens the system screen where the user grants this package permission to write settings.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
        // Returning false makes the caller skip its action. The user has to tap again after
        // granting.
        return false;
    }

    private void initViews(){
        // The three digit views are cached in fields because updateNumberImages runs on every
        // battery broadcast.
        setContentView(R.layout.activity_main);

        this.numberImage100 = findViewById(R.id.ImageNumber100);
        this.numberImage10 = findViewById(R.id.ImageNumber10);
        this.numberImage1 = findViewById(R.id.ImageNumber1);

        // One listener serves all nine navigation tiles and dispatches on the view id.
        NavClickListener listener = new NavClickListener();
        findViewById(R.id.LayoutSetting).setOnClickListener(listener);
        findViewById(R.id.LayoutAlarm).setOnClickListener(listener);
        findViewById(R.id.LayoutUserData).setOnClickListener(listener);
        findViewById(R.id.LayoutSystem).setOnClickListener(listener);
        findViewById(R.id.LayoutWidget).setOnClickListener(listener);
        findViewById(R.id.LayoutMemo).setOnClickListener(listener);
        findViewById(R.id.LayoutGame).setOnClickListener(listener);
        findViewById(R.id.LayoutGacha).setOnClickListener(listener);
        findViewById(R.id.LayoutPinAppWidget).setOnClickListener(listener);

        // Must run here so mainIcon is set before refreshBattery draws the character.
        setupMainIcon();

    }
    private boolean isRewardAvailable(){
        boolean isNoStar =  AppPreferences.getInstance().getGameGachaStar() == 0;
        long viewTime = AppPreferences.getInstance().getLastRewardVideoTime();
        // The gap is taken as an absolute value, so a clock set backwards still counts as elapsed
        // time. For example, a reward watched 4 hours ago gives 14,400,000 ms, which is over the
        // 10,800,000 ms limit.
        boolean isOver = Math.abs(System.currentTimeMillis() -  viewTime) > 3 * 60 * 60 * 1000;// 3時間
        return isNoStar && isOver;
    }
    private void initAds(){
        AdBanner adBanner = new AdBanner(this);
        adBanner.load();

        NativeAdBinder nativeAdBinder = new NativeAdBinder();
        ImageView adImage = findViewById(R.id.ImageAdIcon);
        TextView adText = findViewById(R.id.TextRecommend);
        nativeAdBinder.bind(this, adImage, adText);

        PromoLoader promoLoader = new PromoLoader();
        promoLoader.load(this);
    }

    /**
     * The button moves through three tagged states. It shows normal when no reward is offered, and
     * disabled while the ad loads. When the load ends it becomes reward on success or normal on
     * failure.
     */
    private void loadGachaAd(){
        if(!isRewardAvailable()){
            setGachaButtonNormal();
            return ;
        }
        setGachaButtonLoading();

        RewardedAdCallback callback = new RewardedAdCallback() {
            @Override
            public void onAdLoaded() {
                // Only the image and tag change. The label keeps the text set by
                // setGachaButtonLoading.
                setRewardGachaButton();
            }

            @Override
            public void onAdFailedToLoad() {
                setGachaButtonNormal();
            }
        };
        RewardedAdManager.getInstance().load(this, callback);
    }
    private void setGachaButtonLoading(){
        ImageView gachaButton = findViewById(R.id.ImageGacha);
        gachaButton.setImageResource(R.drawable.btn_reward_disable);
        // The drawable id is also stored as the tag because checkGachaStars compares the tag, not
        // the image.
        gachaButton.setTag(R.drawable.btn_reward_disable);
        TextView gachaText = findViewById(R.id.TextGacha);
        gachaText.setText(R.string.reward_loaded);
    }
    private void setGachaButtonNormal(){
        ImageView gachaButton = findViewById(R.id.ImageGacha);
        gachaButton.setImageResource(R.drawable.btn_gachya);
        gachaButton.setTag(R.drawable.btn_gachya);
        TextView gachaText = findViewById(R.id.TextGacha);
        gachaText.setText(R.string.activity_main_btn_gacha);
    }
    private void setRewardGachaButton(){
        ImageView gachaButton = findViewById(R.id.ImageGacha);
        gachaButton.setImageResource(R.drawable.btn_reward);
        gachaButton.setTag(R.drawable.btn_reward);
    }

    /**
     * Each tile plays the click sound before acting.
     */
    private class NavClickListener implements  View.OnClickListener {

        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.LayoutSetting) {
                playClickSound();
                openPreferences();
            } else if (id == R.id.LayoutAlarm) {
                playClickSound();
                openAlarm();
            } else if (id == R.id.LayoutUserData) {
                playClickSound();
                openPrivacyPolicy();
            } else if (id == R.id.LayoutSystem) {
                playClickSound();
                showSystemDialog();
            } else if (id == R.id.LayoutWidget) {
                playClickSound();
                openWidgetDesign();
            } else if (id == R.id.LayoutMemo) {
                playClickSound();
                openMemo();
            } else if (id == R.id.LayoutGame) {
                playClickSound();
                openLineStamp();
            } else if (id == R.id.LayoutGacha) {
                playClickSound();
                checkGachaStars();
            } else if (id == R.id.LayoutPinAppWidget) {
                playClickSound();
                ArtsPinAppWidgetUtils.requestPinAppWidget(MainActivity.this);
            }
        }
    }

    private void openAlarm(){
        AppLinks.launchAlarm(this);
    }

    private void openCalculator(){
        startActivity(new Intent(getApplicationContext(), Calculator.class));
    }
    private void openMemo() {
        String pkgName = "org.garvivo.android.shibachinmemo";
        // Launches the companion app when it is installed. Otherwise it asks the user to install
        // it.
        if (AppLinks.isInstalled(getApplicationContext(), pkgName)) {
            AppLinks.launchApp(getApplicationContext(), pkgName);
        } else {
            //インストールしてくださいダイアログを出す
            showInstallDialog(pkgName, R.string.dialog_install_memo_daialog_text);
        }
    }
    private void showInstallDialog(final String packageName,final int stringId){
        LayoutInflater lf = LayoutInflater.from(this);
        View view = lf.inflate(R.layout.dialog_install_agree, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        // The dialog can only be closed with its No or Yes button.
        dialog.setCancelable(false);
        dialog.show();
        TextView textView = view.findViewById(R.id.TextMessage);
        textView.setText(stringId);

        view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickSound();
                String category = "button";
                String action = "google_play_memo";
                AnalyticsTracker.getInstance().sendEvent(category, action);

                String referrer = "battery_memo";
                // Opens the store listing with a fixed referrer and logs the tap to analytics
                // first.
                String uri = "market://details?id=" + packageName + "&referrer=" + referrer;
                // If no app can handle the store URI, the exception is swallowed and the dialog
                // stays open.
                try {
                    Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playIntent);
                    dialog.cancel();
                } catch (ActivityNotFoundException e) {

                }
            }
        });
    }
    private void openBatteryGacha(){
        startActivity(new Intent(getApplicationContext(), BatteryGachaActivity.class));
    }
    private void openFlashlight(){
        startActivity(new Intent(getApplicationContext(), FlashLightActivity.class));
    }

    private void openPreferences(){
        startActivity(new Intent(getApplicationContext(), PrefActivity.class));
    }

    @SuppressLint("InflateParams")
    private void showFirstGachaDialog(){
        LayoutInflater lf = LayoutInflater.from(this);
        View view = lf.inflate(R.layout.dialog_gacha_first, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        dialog.setCancelable(false);
        dialog.show();
        view.findViewById( R.id.ButtonClose ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                playClickSound();
            }
        });
    }
    private void startGachaIfStarsLeft(){
        // The star check here keeps shortcut launches from showing the not-enough-stars dialog.
        if(AppPreferences.getInstance().getGameGachaStar() > 0){
            checkGachaStars();
        }
    }
    private void checkGachaStars(){
        // A missing tag counts as 0, which matches neither ad state and so leads to a normal draw.
        Object tagObject = findViewById(R.id.ImageGacha).getTag();
        int tagValue = 0;
        if(tagObject != null){
            tagValue = (Integer) tagObject;
        }
        // In the reward state an ad plays instead of a draw. The reward is granted only in the
        // earned callback.
        if(tagValue == R.drawable.btn_reward){
            RewardedAdManager.getInstance().show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    RewardedAdManager.getInstance().setRewarded();
                    // Refills the counter to exactly 5. It also stores the reward time that
                    // isRewardAvailable later measures, and it sets the flag that
                    // showRewardedMessage reads on the next resume.
                    AppPreferences.getInstance().setGameGachaStar(5);
                    AppPreferences.getInstance().setLastRewardVideoTime( System.currentTimeMillis());
                }
            });
        }else if(tagValue != R.drawable.btn_reward_disable){
            // While the ad is loading, taps are ignored.
            consumeGachaStar();
        }
    }
    private void consumeGachaStar(){
        boolean isFirst = AppPreferences.getInstance().isFirstGameGacha();
        // The first tap only shows the intro dialog. It spends no star and opens no gacha.
        if(isFirst){
            AppPreferences.getInstance().setFirstGameGacha( false );
            showFirstGachaDialog();
        }else{
            int stars = AppPreferences.getInstance().getGameGachaStar();
            // With no stars left, only the dialog is shown and nothing is spent.
            if(stars <= 0){
                showNotEnoughStarDialog();
            }else{
                stars--;
                AppPreferences.getInstance().setGameGachaStar( stars );

                AppPreferences.getInstance().setLastGachaTapTime( System.currentTimeMillis() );

                // The star views are updated before leaving for the gacha screen. For example, 3
                // stars become 2, which leaves star1 and star2 visible.
                updateStars(stars);
                openBatteryGacha();
            }
        }
    }
    @SuppressLint("InflateParams")
    private void showSystemDialog(){
        LayoutInflater lf = LayoutInflater.from(this);
        View view = lf.inflate(R.layout.dialog_battery_system, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        view.findViewById(R.id.LayoutVolume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openVolume();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutBrightness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Brightness and rotation write system settings. Without the grant the dialog
                // stays open and the settings screen opens instead.
                if(checkWriteSettingsPermission()){
                    openBrightness();
                    dialog.cancel();
                }
            }
        });
        view.findViewById(R.id.LayoutNetwork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openNetwork();
                dialog.cancel();
            }
        });
        final ImageView autoRotationIcon = view.findViewById(R.id.ImageAutoRotation);
        final TextView autoRotationText = view.findViewById(R.id.TextAutoRotation);
        int autoRotationId = R.string.activity_main_btn_auto_rotation;
        // A value of 0 means automatic rotation is off, so the tile shows the portrait label and
        // icon.
        if( getAutoRotation() == 0){
            autoRotationId = R.string.activity_main_btn_portrait;
            autoRotationIcon.setImageResource(R.drawable.btn_portrait);
        }else{
            autoRotationIcon.setImageResource(R.drawable.btn_auto_rotate);
        }
        autoRotationText.setText(autoRotationId);
        view.findViewById(R.id.LayoutAutoRotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // The new value is the opposite of the current one. The label and icon update in
                // place, and the dialog stays open.
                if(checkWriteSettingsPermission()){
                    // 現在の設定を切り替える
                    int autoRotationId = R.string.activity_main_btn_portrait;
                    if( getAutoRotation() == 0){
                        autoRotationId = R.string.activity_main_btn_auto_rotation;
                        autoRotationIcon.setImageResource(R.drawable.btn_auto_rotate);
                        setAutoRotation(1);
                    }else{
                        autoRotationIcon.setImageResource(R.drawable.btn_portrait);
                        setAutoRotation(0);
                    }
                    autoRotationText.setText(autoRotationId);
                }
            }
        });
        view.findViewById(R.id.LayoutApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openApp();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutFlashLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openFlashlight();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutCalc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openCalculator();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.LayoutClock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                openClock();
                dialog.cancel();
            }
        });
        dialog.show();
    }
    private void openClock(){
        if(AppLinks.isInstalled(getApplicationContext(), "org.garvivo.android.simpleanalogclock")){
            AppLinks.launchApp(getApplicationContext(), "org.garvivo.android.simpleanalogclock");
        }else{
            showInstallDialog("org.garvivo.android.simpleanalogclock",R.string.dialog_install_clock_daialog_text);
        }
    }
    private void openApp(){
        startActivity(new Intent(getApplicationContext(), AppActivity.class));
    }

    private void openNetwork(){
        startActivity(new Intent(getApplicationContext(), NetworkActivity.class));
    }
    private void openBrightness(){
        startActivity(new Intent(getApplicationContext(), BrightnessActivity.class));
    }
    private void openVolume(){
        startActivity(new Intent(getApplicationContext(), VolumeActivity.class));
    }
    private void openWidgetDesign(){
        // Opening the widget designer clears the badge for good, both in the view and in
        // preferences.
        View badgeView = findViewById(R.id.ImageBadgeWidget);
        if( badgeView.getVisibility() == View.VISIBLE ){
            badgeView.setVisibility( View.GONE );
            AppPreferences.getInstance().setKisekaeBadge(false);
        }

        Intent intent = new Intent(getApplicationContext(), WidgetDesginActivity.class);
        // Passes on the widget id and size read by readWidgetIntent, which are 0 and false when
        // the screen was not opened from a widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
        intent.putExtra( "is_big" , this.isBigWidget );
        startActivity(intent);
    }
    private void openLineStamp(){
        String stampId = "4428";
        AppLinks.openLineStamp(this,stampId);

        AnalyticsTracker.getInstance().sendEvent("button", "line_stamp_author");
    }



    private void openPrivacyPolicy(){
        String url = "https://app-vendor.example/privacy/userdata_policy_en.html";
        // The Japanese page is chosen only when AppLinks.isJapanese says so. Every other locale
        // gets the English page.
        if(AppLinks.isJapanese()){
            url = "https://app-vendor.example/privacy/userdata_policy_ja.html";
        }
        Intent webIntent = new Intent(getApplicationContext(), WebActivity.class);
        webIntent.putExtra("extra_url",url);
        webIntent.putExtra("extra_url_title",getString(R.string.userdate_policy));
        startActivity(webIntent);
    }
    private void readWidgetIntent(Intent intent){
        if(intent != null) {
            // The size flag defaults to false whenever the extra is absent.
            this.isBigWidget = intent.getBooleanExtra("is_big", false);
            Uri uri = intent.getData();
            if (uri != null) {
                // ContentUris.parseId reads the last path segment as a number, so a URI ending in
                // 12 gives widgetId 12.
                this.widgetId = (int) ContentUris.parseId(uri);
                return ;
            }
        }
        // A null intent or an intent without data resets the id to 0.
        this.widgetId = 0;
    }

    /**
     * Each row holds a character's resting frame at index 0 and its pressed frame at index 1.
     */
    private static final int[][] SHIBA_IMAGES_IDS = {
        {R.drawable.img_char_01_1,R.drawable.img_char_01_2},
        {R.drawable.img_char_02_1,R.drawable.img_char_02_2},
        {R.drawable.img_char_03_1,R.drawable.img_char_03_2},
        {R.drawable.img_char_04_1,R.drawable.img_char_04_2},
        {R.drawable.img_char_05_1,R.drawable.img_char_05_2},
        {R.drawable.img_char_06_1,R.drawable.img_char_06_2},
        {R.drawable.img_char_07_1,R.drawable.img_char_07_2},
        {R.drawable.img_char_08_1,R.drawable.img_char_08_2},
        {R.drawable.img_char_09_1,R.drawable.img_char_09_2},
        {R.drawable.img_char_10_1,R.drawable.img_char_10_2},
        {R.drawable.img_char_11_1,R.drawable.img_char_11_2},
        {R.drawable.img_char_12_1,R.drawable.img_char_12_2},
        {R.drawable.img_char_13_1,R.drawable.img_char_13_2},
        {R.drawable.img_char_14_1,R.drawable.img_char_14_2},
        {R.drawable.img_char_15_1,R.drawable.img_char_15_2},
        {R.drawable.img_char_16_1,R.drawable.img_char_16_2},
        {R.drawable.img_char_17_1,R.drawable.img_char_17_2},
        {R.drawable.img_char_18_1,R.drawable.img_char_18_2},
        {R.drawable.img_char_19_1,R.drawable.img_char_19_2},
        {R.drawable.img_char_20_1,R.drawable.img_char_20_2}
    };

    /**
     * Indexed by a single digit 0 to 9.
     */
    private static final int[] NUMBER_IMAGE_IDS = {
        R.drawable.img_num_0,
        R.drawable.img_num_1,
        R.drawable.img_num_2,
        R.drawable.img_num_3,
        R.drawable.img_num_4,
        R.drawable.img_num_5,
        R.drawable.img_num_6,
        R.drawable.img_num_7,
        R.drawable.img_num_8,
        R.drawable.img_num_9
    };

    /**
     * Parallel to SHIBA_IMAGES_IDS by index. The five clips repeat in order, so characters i and
     * i+5 share a sound.
     */
    private static final int[] RAW_SE_CHARACTOR = {
            R.raw.battery_lv_01,
            R.raw.battery_lv_02,
            R.raw.battery_lv_03,
            R.raw.battery_lv_04,
            R.raw.battery_lv_05,
            R.raw.battery_lv_01,
            R.raw.battery_lv_02,
            R.raw.battery_lv_03,
            R.raw.battery_lv_04,
            R.raw.battery_lv_05,
            R.raw.battery_lv_01,
            R.raw.battery_lv_02,
            R.raw.battery_lv_03,
            R.raw.battery_lv_04,
            R.raw.battery_lv_05,
            R.raw.battery_lv_01,
            R.raw.battery_lv_02,
            R.raw.battery_lv_03,
            R.raw.battery_lv_04,
            R.raw.battery_lv_05,
    };
    private void updateNumberImages(){
        int level = BatteryState.level;
        // At 100 all three digit views are visible. The tens and ones show 0, and the hundreds
        // view keeps its existing image.
        if(level == 100){
            this.numberImage100.setVisibility(View.VISIBLE);
            this.numberImage10.setVisibility(View.VISIBLE);
            this.numberImage1.setVisibility(View.VISIBLE);
            this.numberImage10.setImageResource( NUMBER_IMAGE_IDS[0]);
            this.numberImage1.setImageResource( NUMBER_IMAGE_IDS[0]);
        }else{
            this.numberImage100.setVisibility(View.GONE);
            // For levels 0 to 99: 42 gives tens 4 and ones 2, and 7 gives tens 0, so the tens view
            // is hidden and only 7 shows. A level outside 0 to 100 would index past
            // NUMBER_IMAGE_IDS.
            int level10 = level / 10;
            int level1 = level % 10;
            if(level10 == 0){
                this.numberImage10.setVisibility(View.GONE);
            }else{
                this.numberImage10.setVisibility(View.VISIBLE);
                this.numberImage10.setImageResource( NUMBER_IMAGE_IDS[level10]);
            }
            // The ones view is never hidden here, so 0% still shows one digit.
            this.numberImage1.setImageResource( NUMBER_IMAGE_IDS[level1]);
        }
    }
    /**
     * The cloud layout shows while charging and is hidden otherwise.
     * When not charging, the background follows the level quarter set by refreshBattery.
     */
    private void updateBatteryImage(boolean isCharging){
        ImageView batteryImage = findViewById(R.id.ImageBattery);
        int imageId = 0;
        // The charging image replaces the stage background whatever the level.
        findViewById(R.id.LayoutCloud).setVisibility(isCharging ? View.VISIBLE : View.GONE);

        if(isCharging){
            imageId = R.drawable.img_charging;
        }else{
            // Stage 3 also catches any value outside 0 to 2.
            if(this.backgroundIndex == 0){
                imageId = R.drawable.img_num_back01;
            }else if(this.backgroundIndex == 1){
                imageId = R.drawable.img_num_back02;
            }else if(this.backgroundIndex == 2){
                imageId = R.drawable.img_num_back03;
            }else {
                imageId = R.drawable.img_num_back04;
            }
        }
        batteryImage.setImageResource(imageId);
    }

    private void updateStars(int stars){
        ImageView star1 = findViewById(R.id.ImageStar1);
        ImageView star2 = findViewById(R.id.ImageStar2);
        ImageView star3 = findViewById(R.id.ImageStar3);
        ImageView star4 = findViewById(R.id.ImageStar4);
        ImageView star5 = findViewById(R.id.ImageStar5);
        // Star views one to four are set for counts 0 to 4, and each of those branches falls
        // through to hide star5.
        if(stars == 0){
            star1.setVisibility(View.GONE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        }else if(stars == 1){
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if(stars == 2){
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if(stars == 3){
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.GONE);
        } else if(stars == 4){
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
        }else if(stars >= 5){
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
            star5.setVisibility(View.VISIBLE);
            return;
        }else{
            // A negative count leaves every star view as it was.
            return;
        }
        star5.setVisibility(View.GONE);
    }
    private void refreshBattery(){
        int level = BatteryState.level;
        int chargingStatus = BatteryState.status;

        // The stage must be stored before updateBatteryImage reads it.
        this.backgroundIndex = levelToStage(level);

        updateNumberImages();
        updateCharacterImage();

        // Only BATTERY_STATUS_CHARGING counts as charging, so a full battery on the charger shows
        // the stage background.
        boolean isCharging = chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING;
        updateBatteryImage(isCharging);
    }

    /**
     * Maps a percentage to a quarter: 0 to 24 gives 0, 25 to 49 gives 1, and 50 to 74 gives 2.
     * Anything else, including negative values and values over 74, gives 3, so 60 gives 2 and 80
     * gives 3.
     */
    public static int levelToStage(int level){
        if( level >= 0 &&  level <= 24){
            return 0;
        }else if(level >= 25 &&  level <= 49){
            return 1;
        }else if(level >= 50 &&  level <= 74){
            return 2;
        }else{
            return 3;
        }
    }
    private void updateCharacterImage(){
        // Shows the resting frame of the character chosen in onResume.
        this.mainIcon.setImageResource(SHIBA_IMAGES_IDS[this.characterIndex][0]);
    }
    private int getAutoRotation(){
        int value = 0;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (final Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
            value = 0;
        }
        return value;
    }
    private void setAutoRotation(int value) {
        // This call needs the write-settings grant that checkWriteSettingsPermission checks first.
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
    }
    private void updateStarsOverTime(){
        // This time is stored at the end as the next launch time, so the gap is measured between
        // successive resumes.
        long nextLaunchTime = System.currentTimeMillis();

        //スターの数を取得
        int stars = AppPreferences.getInstance()
                .getGameGachaStar();
        // A full counter clears the carried time, so a refill does not get a head start.
        if(stars == 5) {
            AppPreferences.getInstance().setRecoverTimeForStar(0);
        } else {
            long lastLaunchTime = AppPreferences.getInstance().getLastLaunchTime();

            // Adds the time carried from earlier partial refills. For example, 12 minutes since
            // the last resume plus 3 minutes carried gives 15 minutes.
            long diff = Math.abs(nextLaunchTime - lastLaunchTime);
            diff += AppPreferences.getInstance().getRecoverTimeForStar();

            //5分ごとにスターをチャージする
            int add = (int) (diff / (5 * 60 * 1000));
            // One star per whole 5 minutes: 15 minutes adds 3. For example, 2 stars become 5,
            // which is capped, and the carry resets to 0.
            stars += add;
            if(stars >= 5){
                stars = 5;
                AppPreferences.getInstance().setRecoverTimeForStar(0);
            }else {
                // The leftover is kept. For example, 1 star and 7 minutes give 2 stars and carry 2
                // minutes into the next resume.
                AppPreferences.getInstance().setRecoverTimeForStar(diff % (5 * 60 * 1000));
            }
            //スターの数をセット
            AppPreferences.getInstance()
                    .setGameGachaStar(stars);
        }
        // Stored on every call, including when the counter is full, so time spent full is never
        // counted later.
        AppPreferences.getInstance().setLastLaunchTime(nextLaunchTime);

        updateStars(stars);
    }
    @SuppressLint("ClickableViewAccessibility")
    private void setupMainIcon(){
        this.mainIcon = findViewById(R.id.ImageMainIcon);
        this.mainIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The pressed frame shows between the down and up events. Returning true on down
                // makes the view receive the rest of the gesture.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playClickSound();
                        // The click sound always plays. The character's own clip plays only when
                        // sound is enabled in preferences.
                        mainIcon.setImageResource(SHIBA_IMAGES_IDS[characterIndex][1]);

                        if (AppPreferences.getInstance()
                                .isSoundEnabled()) {
                            SoundPlayer.getInstance().playSound(getApplicationContext(), RAW_SE_CHARACTOR[characterIndex] );
                        }

                        return true;
                    // ACTION_UP falls through to the cancel and outside cases, so every way a
                    // touch ends restores the resting frame.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        mainIcon.setImageResource(SHIBA_IMAGES_IDS[characterIndex][0]);
                        return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;
            }
        });
    }
    private void updateBadgeVisibility(){
        if( AppPreferences.getInstance().isKisekaeBadge() ){
            findViewById(R.id.ImageBadgeWidget).setVisibility( View.VISIBLE );
        }else{
            findViewById(R.id.ImageBadgeWidget).setVisibility( View.GONE );
        }
    }
    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog(){
        LayoutInflater lf = LayoutInflater.from(this);
        View view = lf.inflate(R.layout.dialog_not_enogh_star, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        dialog.show();
        view.findViewById( R.id.ButtonClose ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                playClickSound();
            }
        });
    }
    private void showRewardedMessage(){
        // The flag is cleared before the dialog is built, so the message shows once per reward.
        if(RewardedAdManager.getInstance().isRewarded() ){
            RewardedAdManager.getInstance().clearRewarded();
            LayoutInflater lf = LayoutInflater.from(this);
            final CustomDialog dialog = new CustomDialog(this);
            View view = lf.inflate(R.layout.dialog_message_1button, null);
            dialog.setDialogView(view);

            TextView messageView = view.findViewById(R.id.TextMessage);
            messageView.setText(R.string.reward_rewarded_meesage);

            Button closeButon = view.findViewById(R.id.ButtonPositive);
            closeButon.setText(R.string.reward_dialog_close);
            closeButon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    //-- Receiver

    private void registerBatteryReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery changes are sticky broadcasts, so registering delivers the current state at once
        // as well as later changes.
        registerReceiver(this.batteryReceiver, intentFilter);
    }
    private void unregisterBatteryReceiver(){
        // Must stay paired with registerBatteryReceiver. Unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(this.batteryReceiver);
    }
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(intentAction)) {
                // The shared BatteryState is updated first, because refreshBattery reads it
                // instead of this intent.
                BatteryMonitor.updateBatteryState(intent);
                refreshBattery();
            }
        }
    };
    private void applyBonusStamp(){
        List<Integer> stampList = LocalPushScheduler.getBonusStamps();

        // A list of any size other than four is ignored, and nothing is unlocked.
        if(stampList == null || stampList.size() != 4){
            return;
        }
        // Only the first of the four stamps is unlocked and shown.
        int bouns = stampList.get(0);
        WidgetItemManager.getInstance().enableItem(bouns);
        // The badge marks the widget tile until openWidgetDesign clears it.
        AppPreferences.getInstance().setKisekaeBadge(true);

        showBonusDialog(stampList);
    }

    private void showBonusDialog(List<Integer> stampIds){
        int status = AppPreferences.getInstance().getLocalPushStatus();

        LayoutInflater lf = LayoutInflater.from(this);
        View view = lf.inflate(R.layout.dialog_1bouns_widget, null);

        ImageView stampView = view.findViewById(R.id.ImageStamp01);

        stampView.setImageResource(WidgetItemManager.getInstance().getImageId(stampIds.get(0)));

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        TextView title = view.findViewById(R.id.TextBonusTitle);
        // A push status of 1 picks the one-day title. Any other status uses the general title.
        title.setText(status == 1? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title );
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spends a star through the same path as the gacha tile, so it may show the
                // first-time or not-enough-stars dialog instead of opening the gacha.
                consumeGachaStar();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Logged once the dialog is shown, with the same status that chose the title.
        LocalPushScheduler.logDialogPush(status);
    }
}
