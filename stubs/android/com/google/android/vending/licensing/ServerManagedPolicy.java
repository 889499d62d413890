// Stand-in for the Play licensing client (not served by any registry): the server-managed policy, which never grants access.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    /** The arguments are not kept: the stand-in policy stores nothing. */
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
