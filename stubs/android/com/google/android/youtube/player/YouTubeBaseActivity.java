// Stand-in for the YouTube Android Player API (not served by any registry): the base activity of screens that hold a player view.
package com.google.android.youtube.player;

import android.app.Activity;

/** A plain Activity: the stand-in player keeps no state that the activity would have to save or release. */
public class YouTubeBaseActivity extends Activity {
}
