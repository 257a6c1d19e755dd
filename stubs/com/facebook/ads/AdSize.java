/* Stand-in for the Facebook Audience Network SDK (an ad service): the banner sizes the app asks for. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
