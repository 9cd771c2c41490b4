package yads

import android.app.Activity
import java.lang.ref.WeakReference

// Returns true when the referenced activity is gone, finishing or destroyed.
object ActivityAliveChecker : (WeakReference<Activity>) -> Boolean {

    /**
     * A cleared reference counts as dead, so callers never act on a collected activity.
     */
    override fun invoke(reference: WeakReference<Activity>): Boolean =
        reference.get()
            ?.run { isFinishing || isDestroyed }
            ?: true
}
