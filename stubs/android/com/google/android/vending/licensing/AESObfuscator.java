// Stand-in for the Play licensing client (not served by any registry): the AES obfuscator, which does nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    /** The arguments are not kept: nothing is obfuscated by the stand-in. */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
