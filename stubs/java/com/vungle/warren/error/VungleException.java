// A stand-in for Vungle's SDK class VungleException: an SDK error carrying a numeric code.
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int code;

    public VungleException(int code) {
        super("Vungle error code " + code);
        this.code = code;
    }

    /**
     * The error code (read by the adapters' error mapping).
     */
    public int b() {
        return code;
    }
}
