package ly.img.android.pesdk.backend.model.config

import ly.img.android.pesdk.backend.decoder.AudioSource

/** An asset the app gives the editor, found by its id. */
abstract class AbstractAsset(val id: String)

/** An audio track the editor can lay over the video. */
class AudioTrackAsset(id: String, val audioSource: AudioSource) : AbstractAsset(id)
