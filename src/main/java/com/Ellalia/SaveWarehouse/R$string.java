/*
 * Maps 18 string resource names to consecutive int ids, 2131820784 through 2131820801, for lookup
 * with Resources.getString.
 */
package com.Ellalia.SaveWarehouse;

public final class R$string {
    /**
     * getString returns the text for the device's current locale, and getString(id, args) passes
     * it through String.format, so a string with format specifiers but too few arguments makes the
     * call throw.
     */
    public static final int mbridge_cm_feedback_btn_text = 2131820784;
    public static final int mbridge_cm_feedback_dialog_close_close = 2131820785;
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131820786;
    public static final int mbridge_cm_feedback_dialog_content_balck_screen = 2131820787;
    public static final int mbridge_cm_feedback_dialog_content_cnr = 2131820788;
    public static final int mbridge_cm_feedback_dialog_content_other = 2131820789;
    public static final int mbridge_cm_feedback_dialog_content_stuck = 2131820790;
    public static final int mbridge_cm_feedback_dialog_title = 2131820791;
    public static final int mbridge_reward_appdesc = 2131820792;
    public static final int mbridge_reward_apptitle = 2131820793;
    public static final int mbridge_reward_clickable_cta_btntext = 2131820794;
    public static final int mbridge_reward_endcard_ad = 2131820795;
    public static final int mbridge_reward_endcard_vast_notice = 2131820796;
    public static final int mbridge_reward_heat_count_unit = 2131820797;
    public static final int mbridge_reward_install = 2131820798;
    public static final int mbridge_reward_video_view_reward_time_complete = 2131820799;
    public static final int mbridge_reward_video_view_reward_time_left = 2131820800;
    public static final int mbridge_reward_viewed_text_str = 2131820801;

    /**
     * Private so the class only groups constants.
     */
    private R$string() {
    }
}
