/*
 * Lets the user pick one of 43 designs for a single home-screen widget. onCreate reads the widget
 * id and a size flag from the intent, then loads the saved design index for that id and the
 * WidgetItemManager. It then builds a grid where cell i shows item i's image, or a placeholder if
 * the item is not enabled. Tapping an enabled cell moves the highlight, saves the index through
 * AppPreferences keyed by widget id, and broadcasts a change to one of two provider classes chosen
 * by the size flag. A disabled item, or a missing widget id, leads to a dialog instead.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.garvivo.android.shibachinbattery.AppPreferences;
import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.WidgetItemManager;
import org.garvivo.android.shibachinbattery.ads.AdBanner;
import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.shibachinbattery.provider.BatteryWidgetProvider2_2;
import org.garvivo.android.shibachinbattery.utils.CustomDialog;

/**
 * ウィジットのデザインを選択
 *
 */
public class WidgetDesginActivity extends BaseActivity {

    // ウィジットID
    private int appWidgetId = 0;

    // 選択されたウィジット
    private int selectedItem = 0;

    /**
     * Set from the "is_big" extra; it decides which provider class receives the change broadcast.
     */
    private boolean isBigWidget = false;

    // ウィジットデータ
    private WidgetItemManager itemStore;

    // Store an array of the layout items in this view
    private LinearLayout[] layoutItems = new LinearLayout[42+1];
    /**
     * Index i means the same cell in layoutItems, imageItems, layoutItemIds and imageItemIds. The
     * arrays hold 42+1 = 43 slots to match the 43 ids, and the loops run to layoutItems.length, so
     * adding a cell means extending all four together.
     */
    private static final int[] layoutItemIds = new int[] {
            R.id.LayoutWidgetItem01, R.id.LayoutWidgetItem02, R.id.LayoutWidgetItem03, R.id.LayoutWidgetItem04,
            R.id.LayoutWidgetItem05, R.id.LayoutWidgetItem06, R.id.LayoutWidgetItem07, R.id.LayoutWidgetItem08,
            R.id.LayoutWidgetItem09, R.id.LayoutWidgetItem10, R.id.LayoutWidgetItem11, R.id.LayoutWidgetItem12,
            R.id.LayoutWidgetItem13, R.id.LayoutWidgetItem14, R.id.LayoutWidgetItem15, R.id.LayoutWidgetItem16,
            R.id.LayoutWidgetItem17, R.id.LayoutWidgetItem18, R.id.LayoutWidgetItem19, R.id.LayoutWidgetItem20,
            R.id.LayoutWidgetItem21, R.id.LayoutWidgetItem22, R.id.LayoutWidgetItem23, R.id.LayoutWidgetItem24,
            R.id.LayoutWidgetItem25, R.id.LayoutWidgetItem26, R.id.LayoutWidgetItem27, R.id.LayoutWidgetItem28,
            R.id.LayoutWidgetItem29, R.id.LayoutWidgetItem30, R.id.LayoutWidgetItem31, R.id.LayoutWidgetItem32,
            R.id.LayoutWidgetItem33, R.id.LayoutWidgetItem34, R.id.LayoutWidgetItem35, R.id.LayoutWidgetItem36,
            R.id.LayoutWidgetItem37, R.id.LayoutWidgetItem38, R.id.LayoutWidgetItem39, R.id.LayoutWidgetItem40,
            R.id.LayoutWidgetItem41, R.id.LayoutWidgetItem42, R.id.LayoutWidgetItem43
    };

    private ImageView[] imageItems = new ImageView[42+1];
    private static final int[] imageItemIds = new int[] {
            R.id.ImageWidgetItem01, R.id.ImageWidgetItem02, R.id.ImageWidgetItem03, R.id.ImageWidgetItem04,
            R.id.ImageWidgetItem05, R.id.ImageWidgetItem06, R.id.ImageWidgetItem07, R.id.ImageWidgetItem08,
            R.id.ImageWidgetItem09, R.id.ImageWidgetItem10, R.id.ImageWidgetItem11, R.id.ImageWidgetItem12,
            R.id.ImageWidgetItem13, R.id.ImageWidgetItem14, R.id.ImageWidgetItem15, R.id.ImageWidgetItem16,
            R.id.ImageWidgetItem17, R.id.ImageWidgetItem18, R.id.ImageWidgetItem19, R.id.ImageWidgetItem20,
            R.id.ImageWidgetItem21, R.id.ImageWidgetItem22, R.id.ImageWidgetItem23, R.id.ImageWidgetItem24,
            R.id.ImageWidgetItem25, R.id.ImageWidgetItem26, R.id.ImageWidgetItem27, R.id.ImageWidgetItem28,
            R.id.ImageWidgetItem29, R.id.ImageWidgetItem30, R.id.ImageWidgetItem31, R.id.ImageWidgetItem32,
            R.id.ImageWidgetItem33, R.id.ImageWidgetItem34, R.id.ImageWidgetItem35, R.id.ImageWidgetItem36,
            R.id.ImageWidgetItem37, R.id.ImageWidgetItem38, R.id.ImageWidgetItem39, R.id.ImageWidgetItem40,
            R.id.ImageWidgetItem41, R.id.ImageWidgetItem42, R.id.ImageWidgetItem43
    };

    /**
     * 画面を構築する
     * ActivityのonCreateで呼ぶ必要あり
     */
    private void setupViews() {

        this.setContentView(R.layout.activity_widget_design);

        // 戻る
        ImageView btn1 = findViewById(R.id.ImageBack);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        for (int i = 0; i < layoutItems.length; i++) {
            layoutItems[i] = findViewById(layoutItemIds[i]);
            // The tag holds the cell index, so the shared listener body can recover which cell was
            // tapped via v.getTag().
            layoutItems[i].setTag(i);

            layoutItems[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playClickFeedback();

                    int idx = (Integer) v.getTag();
                    selectItem(idx);
                }
            });

            // The image is looked up inside its own cell's layout, not across the whole screen.
            imageItems[i] = layoutItems[i].findViewById(imageItemIds[i]);

            // itemStore must already be set; onCreate assigns it before calling setupViews.
            if (itemStore.isEnabled(i)) {
                // アイテム追加済の場合

                imageItems[i].setImageResource(itemStore.getImageId(i));
            } else {
                // アイテム未登録の場合
                imageItems[i].setImageResource(R.drawable.img_wgt_key);
            }

        }

        // Highlights the saved selection, which happens only when the widget id is valid.
        highlightItem(selectedItem);
    }

    @SuppressLint("InflateParams")
    private void selectItem(int index) {

        // アイテムの取得できない場合はダイアログを表示
        if (!itemStore.isEnabled(index)) {
            // 選択できないダイアログ表示
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog_cannot_select_widet_item, null);

            final CustomDialog dialog = new CustomDialog(this);
            dialog.setContentLayout(layout);
            dialog.show();

            View btn1 = layout.findViewById(R.id.ButtonBack);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playClickFeedback();

                    dialog.cancel();
                }
            });

            return;
        }

        // A choice is saved only with a valid widget id; otherwise an error dialog appears and
        // nothing is stored.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // All backgrounds are cleared before highlighting, so only one cell carries the focus
            // background.
            clearBackgrounds();

            selectedItem = index;
            highlightItem(index);

            // デザインの変更
            AppPreferences.getInstance().setWidgetDesign(appWidgetId, selectedItem);
            notifyWidgetProvider();
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.widget_desgin_error_dialog, null);

            final CustomDialog dialog = new CustomDialog(this);
            dialog.setContentLayout(layout);
            dialog.show();

            View btn1 = layout.findViewById(R.id.ButtonBack);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playClickFeedback();

                    dialog.cancel();
                }
            });
        }
    }

    /**
     * アイテムにフォーカスを付ける
     *
     */
    private void highlightItem(int index) {
        // With an invalid widget id no cell is highlighted, so the grid shows images only.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // index is used directly as an array index; for a saved design it must lie in 0 to 42.
            layoutItems[index].setBackgroundResource(R.drawable.img_focus);
        }
    }

    private void clearBackgrounds() {
        for (int i = 0; i < layoutItems.length; i++) {
            // Every cell is reset to the dummy background.
            layoutItems[i].setBackgroundResource(R.drawable.dummy);
        }
    }

    /**
     * ウィジットへ変更通知を送る
     */
    private void notifyWidgetProvider() {

        Intent intent;
        if (isBigWidget) {
            intent = new Intent(this, BatteryWidgetProvider2_2.class);
        } else {
            intent = new Intent(this, BatteryWidgetProvider1_1.class);
        }

        // An explicit intent to the chosen provider class carries this action and the widget id;
        // the provider must check this same action string.
        intent.setAction("org.garvivo.android.shibachinbattery.action.PREF_CHANGED");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ウィジットIDの取得
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to INVALID_APPWIDGET_ID when the extra is absent, which disables saving and
            // highlighting.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            this.isBigWidget = intent.getBooleanExtra("is_big", false);
        }

        // 選択されたアイテムの取得
        this.selectedItem = AppPreferences.getInstance().getWidgetDesign(appWidgetId);
        // ウィジットデータの取得
        itemStore = WidgetItemManager.getInstance();

        // UI構築
        setupViews();

        // バナー広告を設置
        AdBanner ad = new AdBanner(this);
        ad.show();
    }

    @Override
    protected void onResume() {
        // refresh is empty, so item availability and images are not reloaded on resume.
        super.onResume();

        // 表示更新
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void refresh() {

    }
}
