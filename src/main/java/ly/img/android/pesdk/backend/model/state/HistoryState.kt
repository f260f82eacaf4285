package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The editor's undo history; its events tell listeners that the edited state changed. */
class HistoryState : ImglyState()
