package ly.img.android.pesdk.ui.model.data

import androidx.annotation.StringRes
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/** The tool panel class the editor opens for a tool id. */
class PanelData(val id: String, val panelClass: Class<out AbstractToolPanel>)

/** The title shown for a tool id. */
class TitleData(val id: String, @StringRes val title: Int)
