/*
 * Declares no menu ids; instances are blocked by the private constructor.
 */
package com.Ellalia.SaveWarehouse;

public final class R$menu {
    private R$menu() {
    }
}
