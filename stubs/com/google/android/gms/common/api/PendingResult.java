// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the real
// client only talks to the Play services app on a device. The calls that hand one out do their
// work inside the process first, so the result is at hand at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
