/*
 * Panel for the audio overlay's options. On attach it shows UiConfigAudio's quick option list,
 * syncs the play/pause toggle with VideoState, and sets its visibility from AudioOverlaySettings
 * and the current tool. Clicks go to onItemClick: the delete option clears the overlay, and
 * play/pause flips VideoState.isPlaying. onMenuChanged, onUpdateVisibility and
 * onOverlayAudioChange refresh the toggle, the visibility and the play position when called.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption

/**
 * The options of the video's audio overlay: delete it and play or pause the video, above the
 * overlay's waveform.
 */
class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler), DataSourceListAdapter.OnItemClickListener<OptionItem> {

  private val uiConfig = stateHandler[UiConfigAudio::class]
  private val audioOverlay = stateHandler[AudioOverlaySettings::class]
  private val videoState = stateHandler[VideoState::class]
  private val optionAdapter = DataSourceListAdapter()
  /**
   * The panel's own copy of its view, because the base class keeps its copy private.
   * onUpdateVisibility does nothing until onAttached sets it.
   */
  private var panelView: View? = null

  override fun getLayoutResource() = R.layout.imgly_panel_tool_audio_overlay_options

  override fun feature() = Feature.AUDIO

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    this.panelView = panelView
    // The list object comes from the shared UiConfigAudio, so toggling changes that shared list.
    optionAdapter.setData(uiConfig.quickOptionList)
    optionAdapter.setOnItemClickListener(this)
    panelView.findViewById<RecyclerView>(R.id.optionList).adapter = optionAdapter
    // Syncs the toggle at attach; the argument is not read, so null is passed.
    onMenuChanged(null)
    onUpdateVisibility(stateHandler[UiStateMenu::class])
  }

  override fun onItemClick(entity: OptionItem?) {
    // Option ids are the option numbers as strings, so they are matched against string constants.
    // Null or other ids do nothing.
    when (entity?.id) {
      // An empty array makes setAudioAssetSources remove the overlay.
      DELETE_OPTION -> audioOverlay.setAudioAssetSources(emptyArray())
      PLAY_PAUSE_OPTION -> videoState.isPlaying = !videoState.isPlaying
    }
  }

  /** Shows whether the video plays on the play/pause toggle. */
  fun onMenuChanged(historyState: HistoryState?) {
    // Finds the play/pause toggle by id and redraws only its row.
    uiConfig.quickOptionList.forEachIndexed { index, option ->
      if (option is ToggleOption && option.id == PLAY_PAUSE_OPTION) {
        option.isToggled = videoState.isPlaying
        optionAdapter.notifyItemChanged(index)
      }
    }
  }

  /** The panel shows only while an audio overlay is set and it is the current tool. */
  fun onUpdateVisibility(menuState: UiStateMenu) {
    val visible = audioOverlay.audioOverlay != null && menuState.currentTool == TOOL_ID
    // INVISIBLE hides the panel but keeps its space in the layout.
    panelView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }

  /** A new overlay plays from the video's beginning. */
  @WorkerThread
  fun onOverlayAudioChange() {
    videoState.rewindToBlock()
  }

  companion object {
    const val TOOL_ID = "imgly_tool_audio_overlay_options"
    private const val DELETE_OPTION = "1"
    private const val PLAY_PAUSE_OPTION = "0"
  }
}
