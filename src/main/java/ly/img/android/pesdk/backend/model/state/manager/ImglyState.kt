package ly.img.android.pesdk.backend.model.state.manager

/** A state model; its events go through the StateHandler that created it. */
open class ImglyState {
  /**
   * While this is null, dispatchEvent drops every event.
   */
  internal var stateHandler: StateHandler? = null

  fun dispatchEvent(event: String) {
    stateHandler?.dispatch(event)
  }
}
