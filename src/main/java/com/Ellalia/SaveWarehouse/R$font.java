package com.Ellalia.SaveWarehouse;

/**
 * Holds no font ids; the type cannot be instantiated from outside.
 */
public final class R$font {
    private R$font() {
    }
}
