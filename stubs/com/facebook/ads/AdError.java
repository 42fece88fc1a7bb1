// Stand-in for the ad SDK's AdError: the error the stand-in InterstitialAd reports.
package com.facebook.ads;

/**
 * Unlike the SDK's AdError, this carries no error code or message.
 */
public class AdError {
}
