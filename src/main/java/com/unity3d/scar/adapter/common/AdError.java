package com.unity3d.scar.adapter.common;

/**
 * An error of an ad adapter: a code, an optional message and the context values (ids, details)
 * that describe it. The subclass names the error domain.
 */
public abstract class AdError {
    private final ScarErrorCode code;
    private final String message;
    private final Object[] context;

    public AdError(ScarErrorCode code, String message, Object... context) {
        this.code = code;
        this.message = message;
        this.context = context;
    }

    public int getCode() {
        return code.getCode();
    }

    public String getMessage() {
        return message;
    }

    public Object[] getContext() {
        return context;
    }

    public abstract String getDomain();
}
