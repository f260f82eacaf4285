package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** A context, such as the editor activity, that holds the editor's StateHandler. */
interface ImgLyContext {
  val stateHandler: StateHandler
}

/** An object that can give the editor's StateHandler. */
interface StateHandlerAware {
  fun getStateHandler(): StateHandler
}
