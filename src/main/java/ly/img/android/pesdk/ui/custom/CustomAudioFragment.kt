package ly.img.android.pesdk.ui.custom

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.activity.StateHandlerAware

/**
 * Base provides some utilities, state holding and event handling for onscreen fragments.
 */
abstract class CustomAudioFragment : Fragment(), StateHandlerAware {

  /**
   * Resolves through the hosting activity on every call, so it throws when the fragment is
   * detached or hosted by an activity that is not an ImgLyContext.
   */
  override fun getStateHandler(): StateHandler = (activity as? ImgLyContext)?.stateHandler
      ?: throw IllegalStateException("StateHandler only available the fragment is added to its container")

  /**
   * These listeners default to no-ops, so calls made before the host player wires them in are
   * silently dropped instead of failing.
   */
  internal var audioSelectedListener: ((audioTrack: AudioTrackAsset?, autoPlayTrack: Boolean) -> Unit) = { _, _ -> }
  internal var requestPauseListener: () -> Unit = {}
  internal var setPlayerStateListener: (state: PlayState) -> Unit = {}
  /**
   * Until a host replaces this, the reported state is always STOPPED.
   */
  internal var getPlayerStateListener: () -> PlayState = { PlayState.STOPPED }

  enum class PlayState {
    PLAY,
    PAUSED,
    STOPPED
  }

  abstract fun onPauseRequested()
  abstract fun onReleaseSelectionRequested()
  abstract fun onAudioPanelClosed()

  /**
   * This method tells the already hosted audio player to use the given audio track.
   * By default the audio player will automatically start do playback. To prevent this
   * you need to pass `autoPlayTrack` false.
   */
  @JvmOverloads
  fun selectAudio(track: AudioTrackAsset?, autoPlayTrack: Boolean = true) {
    // A null track is passed through unchanged to the host listener.
    audioSelectedListener.invoke(track, autoPlayTrack)
  }

  /**
   * Set the current play state of the audio track.
   */
  fun setAudioPlayState(play: PlayState) {
    setPlayerStateListener.invoke(play)
  }

  /**
   * Return the current playstate. @See #setAudioPlayState for more informations.
   */
  fun getAudioPlayState(): PlayState {
    return getPlayerStateListener.invoke()
  }

  /**
   * Call this method to request the hosted audio player to pause.
   */
  fun requestPause() {
    requestPauseListener.invoke()
  }
}
