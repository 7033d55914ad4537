/*
 * Gathers drawable resource ids for widget artwork, success images and character thumbnails into
 * static arrays, plus one content URI, for other code to read by index. Callers must keep every
 * index within the array's length, or Java throws ArrayIndexOutOfBoundsException.
 */
package org.garvivo.android.shibachinbattery;

import android.net.Uri;

/**
 * Every member is a public static final constant, so values are read through the class name
 * without an instance.
 */
public class ImageResources {

    /**
     * Uri.parse does not check the string; the result is a content-scheme URI whose authority is
     * the package name, with no path.
     */
    public final static Uri contentUri = Uri.parse("content://org.garvivo.android.shibachinbattery");

    /**
     * Holds 43 rows: the 26 letters a to z, then the 17 rows za to zq. Valid row indexes are 0 to
     * 42, and each row has 4 column indexes, 0 to 3. Rows are positional, so row 26 is za, and
     * inserting a row in the middle shifts every later index. A new row must supply four ids to
     * keep every row the same length. final fixes only the array reference; its elements can still
     * be reassigned at runtime.
     */
    public final static int widgetImages[][] = {
            {R.drawable.img_wgt_a_1, R.drawable.img_wgt_a_2, R.drawable.img_wgt_a_3, R.drawable.img_wgt_a_4},
            {R.drawable.img_wgt_b_1, R.drawable.img_wgt_b_2, R.drawable.img_wgt_b_3, R.drawable.img_wgt_b_4},
            {R.drawable.img_wgt_c_1, R.drawable.img_wgt_c_2, R.drawable.img_wgt_c_3, R.drawable.img_wgt_c_4},
            {R.drawable.img_wgt_d_1, R.drawable.img_wgt_d_2, R.drawable.img_wgt_d_3, R.drawable.img_wgt_d_4},
            {R.drawable.img_wgt_e_1, R.drawable.img_wgt_e_2, R.drawable.img_wgt_e_3, R.drawable.img_wgt_e_4},
            {R.drawable.img_wgt_f_1, R.drawable.img_wgt_f_2, R.drawable.img_wgt_f_3, R.drawable.img_wgt_f_4},
            {R.drawable.img_wgt_g_1, R.drawable.img_wgt_g_2, R.drawable.img_wgt_g_3, R.drawable.img_wgt_g_4},
            {R.drawable.img_wgt_h_1, R.drawable.img_wgt_h_2, R.drawable.img_wgt_h_3, R.drawable.img_wgt_h_4},
            {R.drawable.img_wgt_i_1, R.drawable.img_wgt_i_2, R.drawable.img_wgt_i_3, R.drawable.img_wgt_i_4},
            {R.drawable.img_wgt_j_1, R.drawable.img_wgt_j_2, R.drawable.img_wgt_j_3, R.drawable.img_wgt_j_4},
            {R.drawable.img_wgt_k_1, R.drawable.img_wgt_k_2, R.drawable.img_wgt_k_3, R.drawable.img_wgt_k_4},
            {R.drawable.img_wgt_l_1, R.drawable.img_wgt_l_2, R.drawable.img_wgt_l_3, R.drawable.img_wgt_l_4},
            {R.drawable.img_wgt_m_1, R.drawable.img_wgt_m_2, R.drawable.img_wgt_m_3, R.drawable.img_wgt_m_4},
            {R.drawable.img_wgt_n_1, R.drawable.img_wgt_n_2, R.drawable.img_wgt_n_3, R.drawable.img_wgt_n_4},
            {R.drawable.img_wgt_o_1, R.drawable.img_wgt_o_2, R.drawable.img_wgt_o_3, R.drawable.img_wgt_o_4},
            {R.drawable.img_wgt_p_1, R.drawable.img_wgt_p_2, R.drawable.img_wgt_p_3, R.drawable.img_wgt_p_4},
            {R.drawable.img_wgt_q_1, R.drawable.img_wgt_q_2, R.drawable.img_wgt_q_3, R.drawable.img_wgt_q_4},
            {R.drawable.img_wgt_r_1, R.drawable.img_wgt_r_2, R.drawable.img_wgt_r_3, R.drawable.img_wgt_r_4},
            {R.drawable.img_wgt_s_1, R.drawable.img_wgt_s_2, R.drawable.img_wgt_s_3, R.drawable.img_wgt_s_4},
            {R.drawable.img_wgt_t_1, R.drawable.img_wgt_t_2, R.drawable.img_wgt_t_3, R.drawable.img_wgt_t_4},
            {R.drawable.img_wgt_u_1, R.drawable.img_wgt_u_2, R.drawable.img_wgt_u_3, R.drawable.img_wgt_u_4},
            {R.drawable.img_wgt_v_1, R.drawable.img_wgt_v_2, R.drawable.img_wgt_v_3, R.drawable.img_wgt_v_4},
            {R.drawable.img_wgt_w_1, R.drawable.img_wgt_w_2, R.drawable.img_wgt_w_3, R.drawable.img_wgt_w_4},
            {R.drawable.img_wgt_x_1, R.drawable.img_wgt_x_2, R.drawable.img_wgt_x_3, R.drawable.img_wgt_x_4},
            {R.drawable.img_wgt_y_1, R.drawable.img_wgt_y_2, R.drawable.img_wgt_y_3, R.drawable.img_wgt_y_4},
            {R.drawable.img_wgt_z_1, R.drawable.img_wgt_z_2, R.drawable.img_wgt_z_3, R.drawable.img_wgt_z_4},

            {R.drawable.img_wgt_za_1, R.drawable.img_wgt_za_2, R.drawable.img_wgt_za_3, R.drawable.img_wgt_za_4},
            {R.drawable.img_wgt_zb_1, R.drawable.img_wgt_zb_2, R.drawable.img_wgt_zb_3, R.drawable.img_wgt_zb_4},
            {R.drawable.img_wgt_zc_1, R.drawable.img_wgt_zc_2, R.drawable.img_wgt_zc_3, R.drawable.img_wgt_zc_4},
            {R.drawable.img_wgt_zd_1, R.drawable.img_wgt_zd_2, R.drawable.img_wgt_zd_3, R.drawable.img_wgt_zd_4},
            {R.drawable.img_wgt_ze_1, R.drawable.img_wgt_ze_2, R.drawable.img_wgt_ze_3, R.drawable.img_wgt_ze_4},
            {R.drawable.img_wgt_zf_1, R.drawable.img_wgt_zf_2, R.drawable.img_wgt_zf_3, R.drawable.img_wgt_zf_4},
            {R.drawable.img_wgt_zg_1, R.drawable.img_wgt_zg_2, R.drawable.img_wgt_zg_3, R.drawable.img_wgt_zg_4},
            {R.drawable.img_wgt_zh_1, R.drawable.img_wgt_zh_2, R.drawable.img_wgt_zh_3, R.drawable.img_wgt_zh_4},
            {R.drawable.img_wgt_zi_1, R.drawable.img_wgt_zi_2, R.drawable.img_wgt_zi_3, R.drawable.img_wgt_zi_4},
            {R.drawable.img_wgt_zj_1, R.drawable.img_wgt_zj_2, R.drawable.img_wgt_zj_3, R.drawable.img_wgt_zj_4},
            {R.drawable.img_wgt_zk_1, R.drawable.img_wgt_zk_2, R.drawable.img_wgt_zk_3, R.drawable.img_wgt_zk_4},
            {R.drawable.img_wgt_zl_1, R.drawable.img_wgt_zl_2, R.drawable.img_wgt_zl_3, R.drawable.img_wgt_zl_4},
            {R.drawable.img_wgt_zm_1, R.drawable.img_wgt_zm_2, R.drawable.img_wgt_zm_3, R.drawable.img_wgt_zm_4},
            {R.drawable.img_wgt_zn_1, R.drawable.img_wgt_zn_2, R.drawable.img_wgt_zn_3, R.drawable.img_wgt_zn_4},
            {R.drawable.img_wgt_zo_1, R.drawable.img_wgt_zo_2, R.drawable.img_wgt_zo_3, R.drawable.img_wgt_zo_4},
            {R.drawable.img_wgt_zp_1, R.drawable.img_wgt_zp_2, R.drawable.img_wgt_zp_3, R.drawable.img_wgt_zp_4},
            {R.drawable.img_wgt_zq_1, R.drawable.img_wgt_zq_2, R.drawable.img_wgt_zq_3, R.drawable.img_wgt_zq_4},
    };

    /**
     * Ten ids in numbered order, indexes 0 to 9, so index 0 is the 001 image and index 9 is 010.
     */
    public final static int sakuSuccessImages[] = {
            R.drawable.img_saku_success_001,
            R.drawable.img_saku_success_002,
            R.drawable.img_saku_success_003,
            R.drawable.img_saku_success_004,
            R.drawable.img_saku_success_005,
            R.drawable.img_saku_success_006,
            R.drawable.img_saku_success_007,
            R.drawable.img_saku_success_008,
            R.drawable.img_saku_success_009,
            R.drawable.img_saku_success_010
    };

    // キャラクターのサムネイル画像
    public final static int characterThumbs[] = {
            R.drawable.img_character_001_thumb,
            R.drawable.img_character_002_thumb,
            R.drawable.img_character_003_thumb,
            R.drawable.img_character_004_thumb,
            R.drawable.img_character_005_thumb,
            R.drawable.img_character_006_thumb,
            R.drawable.img_character_007_thumb,
            R.drawable.img_character_008_thumb,
            R.drawable.img_character_009_thumb,
            R.drawable.img_character_010_thumb,
    };

}
