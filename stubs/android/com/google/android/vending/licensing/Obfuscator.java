// Stand-in for the Play licensing client (not served by any registry): the interface of the policy's storage scrambler.
package com.google.android.vending.licensing;

/** The stand-in policy stores nothing, so the stand-in needs no obfuscation members. */
public interface Obfuscator {
}
