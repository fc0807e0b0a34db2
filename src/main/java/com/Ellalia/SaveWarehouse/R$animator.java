/*
 * Declares no animator ids, and its private constructor blocks any instance.
 */
package com.Ellalia.SaveWarehouse;

public final class R$animator {
    private R$animator() {
    }
}
