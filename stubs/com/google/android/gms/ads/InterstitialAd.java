// Stand-in for the ad SDK's class, which no registry here serves: Fragment_Newest only declares a
// field of this type.
package com.google.android.gms.ads;

/**
 * Empty in this stub, unlike the SDK's InterstitialAd, which takes a Context and can load and show
 * ads.
 */
public class InterstitialAd {
}
