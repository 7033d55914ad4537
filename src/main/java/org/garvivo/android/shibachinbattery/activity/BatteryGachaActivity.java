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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView resultImage;
    private TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_gacha);
        resultImage = (ImageView) findViewById(R.id.ImageGachaResult);
        resultText = (TextView) findViewById(R.id.TextGachaResult);
        findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();
                finish();
            }
        });

        if (AppPreferences.getInstance().isSoundEnabled()) {
            SoundPlayer.getInstance().resumeGachaSound();
        }

        int index = WidgetItemManager.getInstance().nextRandomIndex();
        if (index >= 0) {
            WidgetItemManager.getInstance().enableItem(index);
            AppPreferences.getInstance().setKisekaeBadge(true);
            showSuccessFrame(0, index);
        } else {
            resultImage.setImageResource(ImageResources.characterThumbs[AppLinks.pickIndex(ImageResources.characterThumbs.length, -1)]);
            resultText.setText(R.string.gacha_miss);
        }
    }

    /**
     * Shows the success frames one after another, then the unlocked design and its title.
     */
    private void showSuccessFrame(final int frame, final int index) {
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
        handler.removeCallbacksAndMessages(null);
        // 次回のためにガチャ音を準備し直す
        SoundPlayer.getInstance().restartGachaSound(getApplicationContext());
        super.onDestroy();
    }
}
