/*
 * Empty, non-instantiable holder for interpolator resource ids.
 */
package com.Ellalia.SaveWarehouse;

public final class R$interpolator {
    private R$interpolator() {
    }
}
