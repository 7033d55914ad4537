/*
 * Draws the gacha result once in onCreate and shows it either as a timed success animation ending
 * on the unlocked design, or as a random miss image with the miss text. The result is kept in the
 * instance-state bundle, so a recreated screen shows the same outcome without drawing again or
 * unlocking twice. A main-thread Handler steps the frames, and onDestroy clears it before
 * preparing the gacha sound again.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.ImageResources;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.SoundPlayer;
import org.garvivo.android.shibachinbattery.WidgetItemManager;
import org.garvivo.android.shibachinbattery.utils.AppLinks;

/**
 * ガチャ画面
 * One roll per opening: a hit unlocks that widget design, a miss changes nothing.
 */
public class BatteryGachaActivity extends BaseActivity {

    // 成功アニメーションの1コマの時間
    private static final int FRAME_MILLIS = 100;
    /**
     * Bundle keys under which the result survives recreation of the screen.
     */
    private static final String KEY_INDEX = "index";
    private static final String KEY_MISS_IMAGE = "missImage";

    /**
     * Frames are posted to the main looper so they change views on the UI thread; onDestroy
     * removes anything still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView resultImage;
    private TextView resultText;
    // この画面を開いた1回の結果: 当たったデザイン (-1 ははずれ) とはずれの画像
    private int index;
    /**
     * A drawable resource id, picked once per draw so a recreated screen shows the same miss
     * picture.
     */
    private int missImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_gacha);
        resultImage = findViewById(R.id.ImageGachaResult);
        resultText = findViewById(R.id.TextGachaResult);
        findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();
                finish();
            }
        });

        // Sound is resumed only when the sound setting is on; onDestroy prepares it again either
        // way.
        if (AppPreferences.getInstance().isSoundEnabled()) {
            SoundPlayer.getInstance().resumeGachaSound();
        }

        // 再生成された画面は同じ結果をもう一度見せる
        if (savedInstanceState == null) {
            // The code treats any negative index as a miss and zero or more as the design that was
            // hit.
            index = WidgetItemManager.getInstance().nextRandomIndex();
            // Passing -1 as the excluded index lets pickIndex return any thumbnail.
            missImage = ImageResources.characterThumbs[AppLinks.pickIndex(ImageResources.characterThumbs.length, -1)];
            if (index >= 0) {
                // Unlocking and the badge happen only on a fresh draw, never on a restored one.
                WidgetItemManager.getInstance().enableItem(index);
                AppPreferences.getInstance().setKisekaeBadge(true);
            }
        } else {
            index = savedInstanceState.getInt(KEY_INDEX);
            missImage = savedInstanceState.getInt(KEY_MISS_IMAGE);
        }
        if (index >= 0) {
            // A fresh draw starts the animation at frame 0; a restored one passes the frame count,
            // which fails the bounds check in showSuccessFrame and jumps straight to the unlocked
            // design.
            showSuccessFrame(savedInstanceState == null ? 0 : ImageResources.sakuSuccessImages.length, index);
        } else {
            resultImage.setImageResource(missImage);
            resultText.setText(R.string.gacha_miss);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, index);
        outState.putInt(KEY_MISS_IMAGE, missImage);
    }

    /**
     * Shows the success frames one after another, then the unlocked design and its title.
     */
    private void showSuccessFrame(final int frame, final int index) {
        // Each call shows one frame and posts the next call 100 ms later; with 5 frames the design
        // would appear after 500 ms.
        if (frame < ImageResources.sakuSuccessImages.length) {
            resultImage.setImageResource(ImageResources.sakuSuccessImages[frame]);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSuccessFrame(frame + 1, index);
                }
            }, FRAME_MILLIS);
        } else {
            resultImage.setImageResource(WidgetItemManager.getInstance().getImageId(index));
            resultText.setText(WidgetItemManager.getInstance().getTitleId(index));
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, a frame still queued could call back into this destroyed screen after it
        // closes.
        handler.removeCallbacksAndMessages(null);
        // 次回のためにガチャ音を準備し直す
        SoundPlayer.getInstance().restartGachaSound(getApplicationContext());
        super.onDestroy();
    }
}
