/*
 * Bundles a pre-draw listener with its design view, own pre-draw state and delegated parent.
 */
package yads

import android.view.ViewGroup
import android.view.ViewTreeObserver

class DesignPreDrawHolder(val onPreDrawListener: ViewTreeObserver.OnPreDrawListener) {

    var designView: DesignView? = null
    val state = PreDrawState()
    var parentDesignView: ViewGroup? by ParentDesignDelegate(null)
}
