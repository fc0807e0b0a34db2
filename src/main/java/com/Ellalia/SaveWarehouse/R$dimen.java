/*
 * Maps eleven dimension names to consecutive int ids, 2131165468 through 2131165478.
 */
package com.Ellalia.SaveWarehouse;

public final class R$dimen {
    /**
     * Resources.getDimension returns the size in pixels as a float, getDimensionPixelSize rounds
     * it to a whole pixel count, and getDimensionPixelOffset truncates it, so the choice of call
     * decides the final number.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 2131165468;
    public static final int mbridge_video_common_alertview_button_height = 2131165469;
    public static final int mbridge_video_common_alertview_button_margintop = 2131165470;
    public static final int mbridge_video_common_alertview_button_radius = 2131165471;
    public static final int mbridge_video_common_alertview_button_textsize = 2131165472;
    public static final int mbridge_video_common_alertview_button_width = 2131165473;
    public static final int mbridge_video_common_alertview_content_margintop = 2131165474;
    public static final int mbridge_video_common_alertview_content_size = 2131165475;
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131165476;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131165477;
    public static final int mbridge_video_common_alertview_title_size = 2131165478;

    /**
     * Blocks instances; the class only groups constants.
     */
    private R$dimen() {
    }
}
