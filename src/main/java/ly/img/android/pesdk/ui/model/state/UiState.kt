/*
 * Process-wide registry from tool id to the panel class to open and the title resource to show.
 * Every access locks the object, so modules may register from any thread. Adding an id again
 * replaces its entry, and unknown ids read as null.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

/** The tool panels and titles the UI modules register, by tool id. */
object UiState {
  private val panels = HashMap<String, PanelData>()
  private val titles = HashMap<String, TitleData>()

  @JvmStatic
  @Synchronized
  fun addPanel(panelData: PanelData) {
    panels[panelData.id] = panelData
  }

  @JvmStatic
  @Synchronized
  fun addTitle(titleData: TitleData) {
    titles[titleData.id] = titleData
  }

  @Synchronized
  fun getPanelData(id: String) = panels[id]

  @Synchronized
  fun getTitleData(id: String) = titles[id]
}
