package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.custom.CustomAudioFragment

/**
 * An Item which creates an audio track category with the name and id given. The data of this
 * category will be defined within the class provided as the `fragmentClass`.
 *
 * @param id            The id of the category
 * @param fragmentClass The fragment class which provides the audio tracks of this category
 * @param name          The name of the audio track group category
 * @param previewSource  source of the preview image
 * @see CustomAudioFragment
 */
open class CustomAudioTrackCategoryItem : AbstractIdItem {

    /**
     * Names the fragment class that supplies this category's tracks; the category itself holds no
     * track list.
     */
    val fragmentClass: Class<out CustomAudioFragment>

    @JvmOverloads
    constructor(
        id: String, fragmentClass: Class<out CustomAudioFragment>,
        @StringRes name: Int, previewSource: ImageSource? = ImageSource.create(R.drawable.imgly_icon_audio_category)
    ) : super(id, name, previewSource) {
        this.fragmentClass = fragmentClass
    }

    /**
     * Always the icon layout, even when a custom previewSource is given.
     */
    override val layout: Int
        get() = R.layout.imgly_list_item_audio_category_icon

    override val isSelectable: Boolean
        get() = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // A Class object is Serializable, so the fragment class is written this way. It must come
        // after the superclass fields to match the Parcel constructor.
        dest.writeSerializable(fragmentClass)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Unchecked cast: this holds only for parcels written by writeToParcel, which always
        // stores a CustomAudioFragment subclass.
        fragmentClass = parcel.readSerializable() as Class<out CustomAudioFragment>
    }

    /**
     * Android's Parcelable machinery looks up this CREATOR to rebuild the item.
     */
    companion object {
        /**
         * Used to regenerate the object
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CustomAudioTrackCategoryItem> =
            object : Parcelable.Creator<CustomAudioTrackCategoryItem> {
                override fun createFromParcel(source: Parcel): CustomAudioTrackCategoryItem {
                    return CustomAudioTrackCategoryItem(source)
                }

                override fun newArray(size: Int): Array<CustomAudioTrackCategoryItem?> {
                    return arrayOfNulls(size)
                }
            }
    }

    @JvmOverloads
    constructor(
        id: String, fragmentClass: Class<out CustomAudioFragment>,
        name: String, previewSource: ImageSource? = ImageSource.create(R.drawable.imgly_icon_audio_category)
    ) : super(id, name, previewSource) {
        this.fragmentClass = fragmentClass
    }
}
