/* Stand-in for the Facebook Audience Network SDK (an ad service): the error an ad reports. */
package com.facebook.ads;

public class AdError {
}
