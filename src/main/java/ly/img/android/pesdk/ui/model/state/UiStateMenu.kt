/*
 * Keeps opened tool ids as a stack whose top is currentTool. Each change dispatches
 * TOOL_STACK_CHANGED.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The stack of open tools; the default state has none. */
class UiStateMenu : ImglyState() {
  private val toolStack = ArrayList<String>()

  val currentTool: String?
    @Synchronized get() = toolStack.lastOrNull()

  fun openTool(id: String) {
    // The lock covers only the list change; the event is dispatched after it is released.
    synchronized(this) { toolStack += id }
    dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED")
  }

  fun switchToDefaultState() {
    synchronized(this) { toolStack.clear() }
    dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED")
  }
}
