/* Stand-in for Google Play Services (not the real library): a call's status code. */
package com.google.android.gms.common.api;

/**
 * Status code of an API call; 0 means success.
 */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
