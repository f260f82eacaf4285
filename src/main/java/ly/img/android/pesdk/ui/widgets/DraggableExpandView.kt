package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A container that stays hidden until open() expands it. */
class DraggableExpandView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  var isOpen = false
    private set

  init {
    // Hidden from the start; only open() shows it, and nothing here hides it again.
    visibility = INVISIBLE
  }

  fun open() {
    isOpen = true
    visibility = VISIBLE
  }
}
