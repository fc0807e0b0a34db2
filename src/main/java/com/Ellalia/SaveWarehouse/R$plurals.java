/*
 * Empty holder for plurals ids; its private constructor blocks instances.
 */
package com.Ellalia.SaveWarehouse;

public final class R$plurals {
    private R$plurals() {
    }
}
