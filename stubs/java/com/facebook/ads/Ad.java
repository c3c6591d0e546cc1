// Stand-in for Facebook Audience Network's Ad: what the ad stand-ins hand to their listeners.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
