// Stand-in for the Google Mobile Ads load error (play-services-ads 20+ is not in the offline repository).
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
