/*
 * Declares no XML resource ids; the private constructor prevents instances.
 */
package com.Ellalia.SaveWarehouse;

public final class R$xml {
    private R$xml() {
    }
}
