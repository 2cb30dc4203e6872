// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve: no ad is loaded.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
