// Stand-in for Google Play services' Result (com.google.android.gms.common.api): the real client
// only talks to the Play services app on a device. What a PendingResult hands over.
package com.google.android.gms.common.api;

public interface Result {
}
