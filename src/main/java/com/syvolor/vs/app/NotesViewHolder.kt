/*
 * Binds a notes row, a LinearLayout holding a title and an editable content field, and colours
 * both.
 */
package com.syvolor.vs.app

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import lib.core.ui.view.ViewTools
import com.syvolor.haryanvisongs.R

class NotesViewHolder(v: View, tools: ViewTools) {
    /**
     * The cast requires the passed view to be a LinearLayout.
     */
    val root: LinearLayout = v as LinearLayout
    val title: TextView = v.findViewById(R.id.x_title)
    val content: EditText = v.findViewById(R.id.x_content)

    init {
        tools.setTextColorRes(title, R.color.c_sheet_text_1)
        tools.setTextColorRes(content, R.color.c_sheet_text_1)
        tools.setHintColorRes(content, R.color.c_sheet_sub_text_1)
        // Content gets its own notes background colour.
        content.setBackgroundColor(ContextCompat.getColor(content.context, R.color.c_sheet_item_3_notes_background_1))
    }
}
