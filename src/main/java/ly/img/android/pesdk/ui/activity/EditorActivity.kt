package ly.img.android.pesdk.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel

/**
 * The editor's host: holds the StateHandler, registers the audio composition panels, opens a
 * licensed tool into its container and tells the panels when the editor pauses, resumes and ends.
 */
class EditorActivity : FragmentActivity(), ImgLyContext {
  override val stateHandler = StateHandler()
  lateinit var toolContainer: FrameLayout
    private set
  private lateinit var messageView: TextView
  private var toolPanel: AbstractToolPanel? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Loading the class runs its static initializer, which registers the panels before openTool
    // looks them up.
    Class.forName("ly.img.internal.sdk_init.InitUiAudioComposition")
    messageView = TextView(this)
    toolContainer = FrameLayout(this)
    setContentView(LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      addView(messageView)
      addView(toolContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    })
    openTool(AudioGalleryToolPanel.TOOL_ID)
  }

  /** Opens the tool's panel in place of the open one, when the licence grants its feature. */
  fun openTool(toolId: String) {
    // Unknown tool ids are ignored.
    val panelData = UiState.getPanelData(toolId) ?: return
    // Panel classes need a public constructor taking only a StateHandler.
    val panel = panelData.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
    // A refused tool leaves the open panel in place and only shows a message.
    if (!panel.feature().isLicensed) {
      val title = UiState.getTitleData(toolId)?.let { getString(it.title) } ?: toolId
      messageView.text = getString(R.string.imgly_tool_not_licensed, title)
      return
    }
    // The old panel closes accepting its changes.
    toolPanel?.detach(false)
    toolPanel = panel
    panel.attach(this, toolContainer)
    stateHandler[UiStateMenu::class].openTool(toolId)
  }

  override fun onResume() {
    super.onResume()
    stateHandler.dispatch("EditorShowState.RESUME")
  }

  override fun onPause() {
    // Dispatched before super.onPause, while the activity is still resumed.
    stateHandler.dispatch("EditorShowState.PAUSE")
    super.onPause()
  }

  override fun onDestroy() {
    stateHandler.dispatch("EditorShowState.SHUTDOWN")
    super.onDestroy()
  }
}
