/* Stand-in for Google Play Services (not the real library): a call's status code. */
package com.google.android.gms.common.api;

/**
 * Status code of an API call; 0 means success.
 */
public final class Status implements Result {

    /** The code is not kept: the app never reads it. */
    public Status(int statusCode) {
    }
}
