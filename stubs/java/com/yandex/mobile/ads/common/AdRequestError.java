// Stand-in for Yandex's SDK load error (an outside SDK not built here): a code and a description.
// Codes: 2 invalid request or configuration, 3 network error, 4 no fill.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
