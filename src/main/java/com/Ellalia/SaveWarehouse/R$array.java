/*
 * Empty holder for array resource ids that cannot be instantiated.
 */
package com.Ellalia.SaveWarehouse;

public final class R$array {
    private R$array() {
    }
}
