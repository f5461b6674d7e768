// Stand-in for Facebook Audience Network (audience-network-sdk, not served here): an ad, as passed
// to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
