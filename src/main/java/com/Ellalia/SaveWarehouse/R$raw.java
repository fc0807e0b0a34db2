/*
 * Declares no raw resource ids and cannot be instantiated.
 */
package com.Ellalia.SaveWarehouse;

public final class R$raw {
    private R$raw() {
    }
}
