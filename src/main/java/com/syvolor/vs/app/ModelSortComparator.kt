/*
 * Orders ExtraModel items by title in natural string order, ascending or descending as set at
 * construction.
 */
package com.syvolor.vs.app

import lib.core.ui.util.NaturalStringComparator
import com.syvolor.vs.model.ExtraModel

class ModelSortComparator(private val isAscending: Boolean) : NaturalStringComparator() {
    override fun compare(o1: Any?, o2: Any?): Int {
        return if (o1 != null && o2 != null) {
            if (isAscending) {
                super.compare((o1 as ExtraModel).title, (o2 as ExtraModel).title)
            } else {
                super.compare((o2 as ExtraModel).title, (o1 as ExtraModel).title)
            }
        } else {
            // Any null argument skips the cast and defers to the base comparator.
            super.compare(o1, o2)
        }
    }
}
