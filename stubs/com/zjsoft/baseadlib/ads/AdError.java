// Stand-in for the zjsoft ad SDK's AdError (com.zjsoft.baseadlib.ads). The ad service is not rebuilt: this only
// carries the reason an ad did not load.
package com.zjsoft.baseadlib.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
