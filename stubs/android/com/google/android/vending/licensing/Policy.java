// Stand-in for the Play licensing client (not served by any registry): the policy interface and the server's response codes.
package com.google.android.vending.licensing;

/**
 * The library's Policy also declares allowAccess and processServerResponse; this stub declares
 * neither.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
