/*
 * Keeps a catalogue of 43 widget items and tracks which are enabled; each item is one index into
 * parallel tables of title string, image and preference key. loadItems builds the in-memory
 * WidgetItem array from those tables and the stored preferences. It must run before isEnabled, the
 * getters, enableItem, nextRandomIndex or pickRandomItems, because the array slots stay null until
 * then. enableItem changes both memory and the stored preference, so the change survives the next
 * loadItems. Both random pickers return only indices that are disabled at the time of the call.
 */
package org.garvivo.android.shibachinbattery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetItemManager {

	/**
	 * Created eagerly when the class loads, so every getInstance call returns this one object and
	 * all callers share its items state.
	 */
	private static WidgetItemManager INSTANCE = new WidgetItemManager();

	/**
	 * All four parallel tables (titleIds, imageIds, defaultEnabled, prefKeys) and items hold 43
	 * entries and share one index. Adding an item means extending every table at the same
	 * position.
	 */
	private static final int[] titleIds = {
			0,
			0,
			R.string.widget_item_title01,
			R.string.widget_item_title02,
			R.string.widget_item_title03,
			R.string.widget_item_title04,
			R.string.widget_item_title05,
			R.string.widget_item_title06,
			R.string.widget_item_title07,
			R.string.widget_item_title08,
			R.string.widget_item_title09,
			R.string.widget_item_title10,
			R.string.widget_item_title11,
			R.string.widget_item_title12,
			R.string.widget_item_title13,
			R.string.widget_item_title14,
			R.string.widget_item_title15,
			R.string.widget_item_title16,
			R.string.widget_item_title17,
			R.string.widget_item_title18,
			R.string.widget_item_title19,
			R.string.widget_item_title20,
			R.string.widget_item_title21,
			R.string.widget_item_title22,
			R.string.widget_item_title23,
			R.string.widget_item_title24,
			R.string.widget_item_title25,
			R.string.widget_item_title26,
			R.string.widget_item_title27,
			R.string.widget_item_title28,
			R.string.widget_item_title29,
			R.string.widget_item_title30,
			R.string.widget_item_title31,
			R.string.widget_item_title32,
			R.string.widget_item_title33,
			R.string.widget_item_title34,
			R.string.widget_item_title35,
			R.string.widget_item_title36,
			R.string.widget_item_title37,
			R.string.widget_item_title38,
			R.string.widget_item_title39,
			R.string.widget_item_title40,
			R.string.widget_item_title41,
	};

	/**
	 * Unlike titleIds, every slot here holds a real drawable, including indices 0 and 1.
	 */
	private static final int[] imageIds = {
			R.drawable.img_wgt_a_4,
			R.drawable.img_wgt_b_4,
			R.drawable.img_wgt_c_4,
			R.drawable.img_wgt_d_4,
			R.drawable.img_wgt_e_4,
			R.drawable.img_wgt_f_4,
			R.drawable.img_wgt_g_4,
			R.drawable.img_wgt_h_4,
			R.drawable.img_wgt_i_4,
			R.drawable.img_wgt_j_4,
			R.drawable.img_wgt_k_4,
			R.drawable.img_wgt_l_4,
			R.drawable.img_wgt_m_4,
			R.drawable.img_wgt_n_4,
			R.drawable.img_wgt_o_4,
			R.drawable.img_wgt_p_4,
			R.drawable.img_wgt_q_4,
			R.drawable.img_wgt_r_4,
			R.drawable.img_wgt_s_4,
			R.drawable.img_wgt_t_4,
			R.drawable.img_wgt_u_4,
			R.drawable.img_wgt_v_4,
			R.drawable.img_wgt_w_4,
			R.drawable.img_wgt_x_4,
			R.drawable.img_wgt_y_4,
			R.drawable.img_wgt_z_4,
			R.drawable.img_wgt_za_4,
			R.drawable.img_wgt_zb_4,
			R.drawable.img_wgt_zc_4,
			R.drawable.img_wgt_zd_4,
			R.drawable.img_wgt_ze_4,
			R.drawable.img_wgt_zf_4,
			R.drawable.img_wgt_zg_4,
			R.drawable.img_wgt_zh_4,
			R.drawable.img_wgt_zi_4,
			R.drawable.img_wgt_zj_4,
			R.drawable.img_wgt_zk_4,
			R.drawable.img_wgt_zl_4,
			R.drawable.img_wgt_zm_4,
			R.drawable.img_wgt_zn_4,
			R.drawable.img_wgt_zo_4,
			R.drawable.img_wgt_zp_4,
			R.drawable.img_wgt_zq_4,
	};

	/**
	 * Only indices 0 and 1 start enabled; loadItems uses these values only when nothing is stored
	 * under the matching key.
	 */
	private static final boolean[] defaultEnabled = {
			true,
			true,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
	};

	/**
	 * Keys are numbered from 01, so index i is stored under the key ending in i + 1; for example,
	 * index 2 uses pref_widget_item_enable03.
	 */
	private static final String[] prefKeys = {
			"pref_widget_item_enable01",
			"pref_widget_item_enable02",
			"pref_widget_item_enable03",
			"pref_widget_item_enable04",
			"pref_widget_item_enable05",
			"pref_widget_item_enable06",
			"pref_widget_item_enable07",
			"pref_widget_item_enable08",
			"pref_widget_item_enable09",
			"pref_widget_item_enable10",
			"pref_widget_item_enable11",
			"pref_widget_item_enable12",
			"pref_widget_item_enable13",
			"pref_widget_item_enable14",
			"pref_widget_item_enable15",
			"pref_widget_item_enable16",
			"pref_widget_item_enable17",
			"pref_widget_item_enable18",
			"pref_widget_item_enable19",
			"pref_widget_item_enable20",
			"pref_widget_item_enable21",
			"pref_widget_item_enable22",
			"pref_widget_item_enable23",
			"pref_widget_item_enable24",
			"pref_widget_item_enable25",
			"pref_widget_item_enable26",
			"pref_widget_item_enable27",
			"pref_widget_item_enable28",
			"pref_widget_item_enable29",
			"pref_widget_item_enable30",
			"pref_widget_item_enable31",
			"pref_widget_item_enable32",
			"pref_widget_item_enable33",
			"pref_widget_item_enable34",
			"pref_widget_item_enable35",
			"pref_widget_item_enable36",
			"pref_widget_item_enable37",
			"pref_widget_item_enable38",
			"pref_widget_item_enable39",
			"pref_widget_item_enable40",
			"pref_widget_item_enable41",
			"pref_widget_item_enable42",
			"pref_widget_item_enable43",
	};

	/**
	 * One WidgetItem per table index, filled by loadItems.
	 */
	private WidgetItem[] items = new WidgetItem[43];

	public static synchronized WidgetItemManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Protected, so code in the same package can also build a separate manager whose state is not
	 * shared with INSTANCE.
	 */
	protected WidgetItemManager() {
	}

	public int getImageId(int index) {
		return this.items[index].imageId;
	}

	public int getTitleId(int index) {
		return this.items[index].titleId;
	}

	/**
	 * Reads memory only; after loadItems it matches the stored preference or the default.
	 */
	public boolean isEnabled(int index) {
		return this.items[index].enabled;
	}

	/**
	 * Writes the same flag to memory and to the preference, so the item is still enabled after the
	 * next loadItems.
	 */
	public void enableItem(int index) {
		this.items[index].enabled = true;
		AppPreferences pref = AppPreferences.getInstance();
		pref.putBoolean(prefKeys[index], true);
	}

	/**
	 * Returns a disabled index from 2 to 42, or -1 when the draw misses or lands on an enabled
	 * item. Example: a draw of n = 50 gives index 4; if item 4 is enabled the result is -1, and no
	 * second draw is made.
	 */
	public int nextRandomIndex() {
		int index = randomIndex();
		// randomIndex never returns 0 or 1, so this test only screens out its -1 miss.
		if (index >= 2 ) {
			if (!isEnabled(index)) {
				return index;
			}
		}
		return -1;
	}

	// Weighted random pick of an item index; -1 when no item is hit
	private int randomIndex() {
		// n is uniform over 0 to 699. Index 2 gets 21 values (0 to 20), index 3 gets 10, and index
		// 4 gets 70 (31 to 100, 10%). Each of 5 to 42 gets 10 (about 1.4%), and the 219 values
		// from 481 up give -1, about 31%.
		int n = (int) (Math.random() * 700.0);
		if (n <= 20) {
			return 2;
		}
		else if (n <= 30) {
			return 3;
		}
		else if (n <= 100) {
			return  4;
		}
		else if (n <= 110) {
			return 5;
		}
		else if (n <= 120) {
			return 6;
		}
		else if (n <= 130) {
			return 7;
		}
		else if (n <= 140) {
			return 8;
		}
		else if (n <= 150) {
			return 9;
		}
		else if (n <= 160) {
			return 10;
		}
		else if (n <= 170) {
			return 11;
		}
		else if (n <= 180) {
			return 12;
		}
		else if (n <= 190) {
			return 13;
		}
		else if (n <= 200) {
			return 14;
		}
		else if (n <= 210) {
			return 15;
		}
		else if (n <= 220) {
			return 16;
		}
		else if (n <= 230) {
			return 17;
		}
		else if (n <= 240) {
			return 18;
		}
		else if (n <= 250) {
			return 19;
		}
		else if (n <= 260) {
			return 20;
		}
		else if (n <= 270) {
			return 21;
		}
		else if (n <= 280) {
			return 22;
		}
		else if (n <= 290) {
			return 23;
		}
		else if (n <= 300) {
			return 24;
		}
		else if (n <= 310) {
			return 25;
		}
		else if (n <= 320) {
			return 26;
		}
		else if (n <= 330) {
			return 27;
		}
		else if (n <= 340) {
			return 28;
		}
		else if (n <= 350) {
			return 29;
		}
		else if (n <= 360) {
			return 30;
		}
		else if (n <= 370) {
			return 31;
		}
		else if (n <= 380) {
			return 32;
		}
		else if (n <= 390) {
			return 33;
		}
		else if (n <= 400) {
			return 34;
		}
		else if (n <= 410) {
			return 35;
		}
		else if (n <= 420) {
			return 36;
		}
		else if (n <= 430) {
			return 37;
		}
		else if (n <= 440) {
			return 38;
		}
		else if (n <= 450) {
			return 39;
		}
		else if (n <= 460) {
			return 40;
		}
		else if (n <= 470) {
			return 41;
		}
		else if (n <= 480) {
			return 42;
		}
		else {
			return -1;
		}
	}

	/**
	 * Gathers every disabled index, including 0 and 1 if their stored flags are false, shuffles
	 * them and returns the first four as a new list. With four or fewer disabled items it returns
	 * null, so callers must check for null. Example: on first run, indices 2 to 42 give 41
	 * candidates, and four distinct ones come back in random order.
	 */
	public List<Integer> pickRandomItems() {
		List<Integer> all = new ArrayList<>();
		for (int i = 0; i < this.items.length; i++) {
			if (!this.isEnabled(i)) {
				all.add(i);
			}
		}

		if (all.size() >= 5) {
			Collections.shuffle(all);
			List<Integer> items = new ArrayList<>();
			items.add(all.get(0));
			items.add(all.get(1));
			items.add(all.get(2));
			items.add(all.get(3));
			return items;
		}

		return null;
	}

	/**
	 * Replaces every slot with a new WidgetItem, so in-memory flags are reset to what the
	 * preferences hold.
	 */
	public void loadItems() {
		AppPreferences pref = AppPreferences.getInstance();
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = new WidgetItem();
			this.items[i].titleId = titleIds[i];
			this.items[i].imageId = imageIds[i];
			this.items[i].enabled = pref.getBoolean(prefKeys[i], defaultEnabled[i]);
		}
	}

	/**
	 * Mutable per-index state copied from the tables; titleId is 0 for indices 0 and 1.
	 */
	private static class WidgetItem {

		public int titleId = 0;
		public int imageId = 0;
		public boolean enabled = false;

	}

}
