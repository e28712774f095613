/* Stand-in for Google Play Services (not the real library): the result of a failed connection. */
package com.google.android.gms.common;

/**
 * Handed to GoogleApiClient.OnConnectionFailedListener. The stand-in client never fails to
 * connect, so only code that calls the listener directly builds one.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
