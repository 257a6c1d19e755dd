/* Stand-in for the Facebook Audience Network SDK (an ad service): an ad that never fills. */
package com.facebook.ads;

public interface Ad {
}
