// Stand-in for the YouTube Android Player API (not served by any registry): the reasons an initialization can fail.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Only four results exist here; the YouTube API also has others, such as DEVELOPER_KEY_INVALID and
 * SERVICE_VERSION_UPDATE_REQUIRED.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    NETWORK_ERROR,
    INTERNAL_ERROR;

    /** Only a missing player service is something the user can fix (by installing it). */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * A dialog naming the failure with one OK button. The request code is not used: the stand-in
     * has no service to install, so it starts no activity for a result.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player unavailable: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
