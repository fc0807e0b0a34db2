package com.unity3d.scar.adapter.common;

/**
 * The kinds of SCAR errors, each with the int code reported with it.
 */
public enum ScarErrorCode {
    SCAR_UNSUPPORTED(1),
    AD_NOT_LOADED_ERROR(2),
    NO_AD_ERROR(3),
    QUERY_NOT_FOUND_ERROR(4),
    INTERNAL_LOAD_ERROR(5),
    INTERNAL_SHOW_ERROR(6),
    INTERNAL_SIGNALS_ERROR(7);

    private final int code;

    ScarErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
