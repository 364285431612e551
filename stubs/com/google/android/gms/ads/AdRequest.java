// Stand-in for the Google Mobile Ads banner, which the offline repository does not hold: ads show nothing here.
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
