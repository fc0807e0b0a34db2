/*
 * Declares no boolean ids, and its private constructor prevents instances.
 */
package com.Ellalia.SaveWarehouse;

public final class R$bool {
    private R$bool() {
    }
}
