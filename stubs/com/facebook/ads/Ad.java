// Stand-in for the ad SDK's Ad type: no ad server can be reached here.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which has destroy and getPlacementId.
 */
public interface Ad {
}
