package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A tool's panel. Attaching inflates its layout into a container and registers it for its events
 * until it is detached.
 */
abstract class AbstractToolPanel(protected val stateHandler: StateHandler) {
  /**
   * Set by attach; supportFragmentManager throws before that.
   */
  private lateinit var activity: FragmentActivity
  private var panelView: View? = null

  val supportFragmentManager: FragmentManager
    get() = activity.supportFragmentManager

  abstract fun getLayoutResource(): Int

  abstract fun feature(): Feature

  /** The settings whose changes this panel records in the history. */
  open fun getHistorySettings(): Array<Class<out Settings<*>>>? = null

  open fun isCancelable() = false

  open fun preAttach(context: Context?, view: View) {}

  open fun onAttached(context: Context, panelView: View) {}

  open fun createShowAnimator(panelView: View): Animator = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f)

  open fun createExitAnimator(panelView: View): Animator = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f)

  /** Starts the exit animation and returns its length in milliseconds. */
  open fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int =
      createExitAnimator(panelView).also { it.start() }.duration.toInt()

  open fun onDetach() {}

  open fun onDetached() {}

  fun attach(activity: FragmentActivity, container: ViewGroup) {
    this.activity = activity
    // Inflated with the container's layout params but not added, so preAttach runs before the view
    // is shown.
    val view = LayoutInflater.from(activity).inflate(getLayoutResource(), container, false)
    panelView = view
    preAttach(activity, view)
    container.addView(view)
    // Events reach the panel from here until detach.
    stateHandler.registerListener(this)
    onAttached(activity, view)
    createShowAnimator(view).start()
  }

  /** Closes the panel, accepting its changes or, with [revertChanges], dropping them. */
  fun detach(revertChanges: Boolean) {
    // Detaching twice, or before attach, does nothing.
    val view = panelView ?: return
    panelView = null
    // Unregistered at once, so no events arrive during the exit animation.
    stateHandler.unregisterListener(this)
    // The view is removed once the exit animation's length in ms has passed.
    view.postDelayed({
      onDetach()
      (view.parent as? ViewGroup)?.removeView(view)
      onDetached()
    }, onBeforeDetach(view, revertChanges).toLong())
  }
}
