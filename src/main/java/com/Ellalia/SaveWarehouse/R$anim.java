/*
 * Holds two Android animation resource ids as inlined int constants; never instantiated.
 */
package com.Ellalia.SaveWarehouse;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 2130771997;
    public static final int mbridge_reward_activity_stay = 2130771998;

    private R$anim() {
    }
}
