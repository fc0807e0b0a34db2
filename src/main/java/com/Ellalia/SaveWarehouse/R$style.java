/*
 * Maps four style and theme names to consecutive ids, applied with setTheme before any view is
 * inflated.
 */
package com.Ellalia.SaveWarehouse;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131886710;
    public static final int mbridge_reward_theme = 2131886711;
    public static final int mbridge_transparent_common_activity_style = 2131886712;
    public static final int mbridge_transparent_theme = 2131886713;

    private R$style() {
    }
}
