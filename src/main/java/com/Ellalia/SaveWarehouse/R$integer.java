/*
 * Declares no integer ids; the private constructor forbids instances.
 */
package com.Ellalia.SaveWarehouse;

public final class R$integer {
    private R$integer() {
    }
}
