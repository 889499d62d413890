// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves.
package com.facebook.ads;

/** An ad unit: what the listeners are told about. */
public interface Ad {
    void destroy();
}
