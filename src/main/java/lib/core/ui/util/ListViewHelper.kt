/*
 * Applies list-level view setup. It sets a layout animation fixed at 230 ms, built through
 * AnimationHelper. It also adds a hidden footer holding a 30 dp progress bar that signals more
 * rows are loading.
 */
package lib.core.ui.util

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AbsListView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.syvolor.haryanvisongs.R
import lib.core.ui.animation.AnimationHelper
import lib.core.ui.view.ViewTools

class ListViewHelper : Any() {

    fun applyLayoutAnimation(listView: ListView, animRes: Int) {
        val helper = AnimationHelper()
        listView.setLayoutAnimation(helper.createLayoutAnimation(listView.getContext(), animRes, 230));
    }

    /**
     * The footer is added to the list but stays GONE, so the caller toggles its visibility.
     */
    fun addLoadingFooter(listView: ListView, tools: ViewTools, tint: Int): View {
        val layout: RelativeLayout = tools.createRelativeLayout(listView.getContext());
        // AbsListView.LayoutParams is the type a ListView expects for its footer views.
        layout.setLayoutParams(AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // If inflation leaves the progress bar without layout params, addView below supplies
        // RelativeLayout ones, which the cast after it needs.
        val progressBar: ProgressBar = tools.inflate(listView.getContext(), R.layout.l_control_progress, null) as ProgressBar;
        layout.addView(progressBar);
        tools.tintProgress(progressBar, tint);
        val layoutParams: RelativeLayout.LayoutParams = progressBar.getLayoutParams() as RelativeLayout.LayoutParams;
        // The same pixel size is used for width and height, so the spinner stays square.
        val i: Int = tools.getDimenPx(listView.getContext(), R.dimen.dimen_30_dp);
        layoutParams.width = i;
        layoutParams.height = i;
        tools.applyLayoutParams(layoutParams, progressBar);
        listView.addFooterView(layout);
        layout.setVisibility(View.GONE);
        return layout
    }


}
