/*
 * While an animation runs, the given views and the main view draw through a hardware layer; when
 * it ends, their layer type goes back to none.
 */
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Gives the animated views a hardware layer while the animation runs. */
class SetHardwareAnimatedViews(private val view: View, private val views: Array<View>) : AnimatorListenerAdapter() {
  private fun setLayerType(type: Int) = (views + view).forEach { it.setLayerType(type, null) }

  override fun onAnimationStart(animation: Animator) = setLayerType(View.LAYER_TYPE_HARDWARE)

  override fun onAnimationEnd(animation: Animator) = setLayerType(View.LAYER_TYPE_NONE)
}
