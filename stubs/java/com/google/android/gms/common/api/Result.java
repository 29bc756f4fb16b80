/*
 * Stand-in for Google Play services' Result (com.google.android.gms.common.api): the answer that
 * a PendingResult carries.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
