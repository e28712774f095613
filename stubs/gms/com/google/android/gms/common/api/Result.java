/* Stand-in for Google Play Services (not the real library): marker for call results. */
package com.google.android.gms.common.api;

/**
 * The result of an API call, delivered through a PendingResult.
 */
public interface Result {
}
