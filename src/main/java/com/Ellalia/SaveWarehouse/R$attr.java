/*
 * Maps six attribute names to consecutive int ids, 2130969020 through 2130969025, which name
 * attributes rather than hold their values.
 */
package com.Ellalia.SaveWarehouse;

public final class R$attr {
    public static final int mbridge_click = 2130969020;
    public static final int mbridge_data = 2130969021;
    public static final int mbridge_effect = 2130969022;
    public static final int mbridge_effect_strategy = 2130969023;
    public static final int mbridge_report = 2130969024;
    public static final int mbridge_strategy = 2130969025;

    /**
     * Private so the class only groups constants.
     */
    private R$attr() {
    }
}
