/*
 * Installs the activity's toolbar as its support action bar and exposes both the toolbar and a
 * LinearLayout inside it, so other code can add custom views. Construct it after the activity's
 * content view is set, because it looks up views by id. handleMenuItem turns the home button into
 * a back press, and setToolbarTitle keeps the action bar title and the toolbar title in step.
 */
package lib.core.ui.toolbar

import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.syvolor.haryanvisongs.R

class ActivityToolbar : Any {

    val toolbarContainer: LinearLayout

    val toolbar: Toolbar

    private val activity: AppCompatActivity

    private val appBar: AppBarLayout

    constructor(activity: AppCompatActivity, showHomeAsUp: Boolean) : super() {
        this.activity = activity
        this.appBar = activity.findViewById<AppBarLayout>(R.id.x_appbar)
        this.toolbar = activity.findViewById<Toolbar>(R.id.x_toolbar)
        this.toolbarContainer = this.toolbar.findViewById<LinearLayout>(R.id.x_toolbar_container)
        // The action bar checked below is the one set here, so home-as-up applies to this toolbar.
        activity.setSupportActionBar(this.toolbar)
        if (showHomeAsUp && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        this.toolbar.setTitleTextAppearance(activity, R.style.AppTheme_Toolbar_TitleText)
        this.toolbar.setSubtitleTextAppearance(activity, R.style.AppTheme_Toolbar_Subtitle)
    }

    fun addToolbarView(view: View?) {
        this.toolbarContainer.addView(view)
    }

    fun handleMenuItem(item: MenuItem): Boolean {
        val bool: Boolean
        // Only the home id is handled here. Every other item goes to the activity's own
        // onOptionsItemSelected, and its result is returned.
        if (item.getItemId() != android.R.id.home) {
            bool = this.activity.onOptionsItemSelected(item);
        } else {
            this.activity.onBackPressed();
            bool = true;
        }
        return bool;
    }

    fun setToolbarTitle(titleRes: Int) {
        if (this.activity.getSupportActionBar() != null)
            this.activity.getSupportActionBar()!!.setTitle(titleRes);
        this.toolbar.setTitle(titleRes);
    }
}
