// Stand-in for the Play licensing client (not served by any registry): a checker that always refuses.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no licence server behind the stand-in, so no check can pass: every checkAccess answers
 * dontAllow(Policy.NOT_LICENSED), posted to the main looper, whatever the policy or key.
 */
public class LicenseChecker {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The arguments are not kept: no answer depends on them. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        // Answers on the main looper, whereas the Play licensing library calls back from a
        // background thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Nothing to release: the stand-in holds no service connection. */
    public void onDestroy() {
    }
}
