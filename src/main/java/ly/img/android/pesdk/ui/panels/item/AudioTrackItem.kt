/*
 * Models one selectable audio track entry in a list, identified by id with an optional preview
 * image and no name, shown with the audio track layout through AudioTrackViewHolder. Parceling
 * writes and reads only the superclass state, and CREATOR rebuilds items through the protected
 * Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

/**
 * Audio track item class, create an audio track with a resource ID and preview image.
 */
open class AudioTrackItem : AbstractIdItem {

    /**
     * The name passed up is always null; previewSource defaults to null when omitted.
     */
    constructor(id: String?, previewSource: ImageSource? = null) : super(id, null, previewSource)

    override val layout: Int
        get() = R.layout.imgly_list_item_audio_track

    override val isSelectable: Boolean
        get() = true

    override fun describeContents(): Int = 0

    override fun getViewHolderClass() = AudioTrackViewHolder::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No fields of its own are added, so the Parcel constructor below must read exactly what
        // the superclass wrote.
        super.writeToParcel(dest, flags)
    }

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        // JvmField exposes CREATOR as a static field, which Android's Parcelable unmarshalling
        // looks up by that name.
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackItem> =
            object : Parcelable.Creator<AudioTrackItem> {
                override fun createFromParcel(source: Parcel): AudioTrackItem = AudioTrackItem(source)
                override fun newArray(size: Int): Array<AudioTrackItem?> = arrayOfNulls(size)
            }
    }
}
