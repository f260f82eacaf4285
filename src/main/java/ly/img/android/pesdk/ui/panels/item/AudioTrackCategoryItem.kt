package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import kotlin.jvm.JvmField
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Audio track category item, create a audio track category containing a list of audio tracks.
 *
 * Example:
 * ```
 * AudioTrackCategoryItem("pesdk_audio_category_ambient", "pesdk_audio_category_ambient",
 *     AudioTrackItem("pesdk_audio_ambient_no1"),
 *     AudioTrackItem("pesdk_audio_ambient_no2"),
 *     AudioTrackItem("pesdk_audio_ambient_no3"),
 *     AudioTrackItem("pesdk_audio_ambient_no4"),
 *     AudioTrackItem("pesdk_audio_ambient_no5"),
 *     AudioTrackItem("pesdk_audio_ambient_no6"),
 *     AudioTrackItem("pesdk_audio_ambient_no7"))
 * ```
 */
open class AudioTrackCategoryItem : AbstractIdItem {

    /**
     * Tracks are wrapped in a DataSourceArrayList so the category can write them as one Parcelable
     * and read them back in one call.
     */
    protected val data: DataSourceArrayList<AudioTrackItem>
    /**
     * Chosen by the constructor: the plain category layout when a preview source is passed in, the
     * icon layout when the default category icon is used.
     */
    private val layoutId: Int

    constructor(id: String, @StringRes name: Int, previewSource: ImageSource?, data: List<AudioTrackItem>)
            : super(id, name, previewSource) {
        this.data = DataSourceArrayList()
        // Copies the given tracks into the new list, so the category does not hold the caller's
        // list object.
        this.data.set(data)
        layoutId = R.layout.imgly_list_item_audio_category
    }

    constructor(id: String, @StringRes name: Int, previewSource: ImageSource?, vararg data: AudioTrackItem)
            : super(id, name, previewSource) {
        this.data = DataSourceArrayList()
        // The vararg array becomes a List here so the same set() call can take it.
        this.data.set(data.toList())
        layoutId = R.layout.imgly_list_item_audio_category
    }

    constructor(id: String, name: String, previewSource: ImageSource?, data: List<AudioTrackItem>)
            : super(id, name, previewSource) {
        this.data = DataSourceArrayList()
        this.data.set(data)
        layoutId = R.layout.imgly_list_item_audio_category
    }

    constructor(id: String, name: String, previewSource: ImageSource?, vararg data: AudioTrackItem)
            : super(id, name, previewSource) {
        this.data = DataSourceArrayList()
        this.data.set(data.toList())
        layoutId = R.layout.imgly_list_item_audio_category
    }

    /**
     * Create a `AudioTrackCategoryItem` that uses the default category icon as preview.
     *
     * @param id Category id
     * @param data A [List] of the [AudioTrackItem]s contained in this category
     * @see AudioTrackItem
     */
    constructor(id: String, @StringRes name: Int, data: List<AudioTrackItem>)
            : super(id, name, previewSource = ImageSource.create(R.drawable.imgly_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(data)
        // Preview is the default category icon, so the matching icon layout is used.
        layoutId = R.layout.imgly_list_item_audio_category_icon
    }

    /**
     * Create a `AudioTrackCategoryItem` that uses the default category icon as preview.
     *
     * @param id Category id
     * @param data The [AudioTrackItem]s contained in this category
     * @see AudioTrackItem
     */
    constructor(id: String, @StringRes name: Int, vararg data: AudioTrackItem)
            : super(id, name, previewSource = ImageSource.create(R.drawable.imgly_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(data.toList())
        layoutId = R.layout.imgly_list_item_audio_category_icon
    }

    /**
     * Create a `AudioTrackCategoryItem` that uses the default category icon as preview.
     *
     * @param id Category id
     * @param data A [List] of the [AudioTrackItem]s contained in this category
     * @see AudioTrackItem
     */
    constructor(id: String, name: String, data: List<AudioTrackItem>)
            : super(id, name, previewSource = ImageSource.create(R.drawable.imgly_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(data)
        layoutId = R.layout.imgly_list_item_audio_category_icon
    }

    /**
     * Create a `AudioTrackCategoryItem` that uses the default category icon as preview.
     *
     * @param id Category id
     * @param data The [AudioTrackItem]s contained in this category
     * @see AudioTrackItem
     */
    constructor(id: String, name: String, vararg data: AudioTrackItem)
            : super(id, name, previewSource = ImageSource.create(R.drawable.imgly_icon_audio_category)) {
        this.data = DataSourceArrayList()
        this.data.set(data.toList())
        layoutId = R.layout.imgly_list_item_audio_category_icon
    }

    /**
     * Overridden only to pass straight through to the superclass, with the generic signature kept.
     */
    override fun <T : AbstractAsset> getData(configMap: ConfigMap<T>) = super.getData(configMap)
    /**
     * Exposes the backing list as an ArrayList; a change made through it changes this category's
     * tracks.
     */
    val audioTrackList
        get() = data as ArrayList<AudioTrackItem>

    override val layout: Int
        get() = layoutId

    override val isSelectable: Boolean
        get() = true

    /**
     * Two categories are equal only when both the id and the track list match.
     */
    override fun equals(other: Any?) = other is AudioTrackCategoryItem && id == other.id && data == other.data

    /**
     * Built from the track list alone; any two equal categories share a list and so share a hash.
     */
    override fun hashCode() = data.hashCode()

    override fun describeContents(): Int = 0
    /**
     * Write order must match the Parcel constructor: superclass fields, then the track list, then
     * the layout id.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The track list is written as a Parcelable so it can be restored with one readParcelable
        // call.
        dest.writeParcelable(data, flags)
        // The layout id is written too, because the Parcel constructor cannot tell which
        // constructor built the item.
        dest.writeInt(layoutId)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Reads the tracks with the AudioTrackItem class loader. The !! throws if a null was
        // written in the list's place.
        data = parcel.readParcelable(AudioTrackItem::class.java.classLoader)!!
        // Read last, matching the order used in writeToParcel.
        layoutId = parcel.readInt()
    }

    /**
     * The CREATOR field is what Android's Parcelable machinery looks up to rebuild this class.
     */
    companion object {
        /** Used to regenerate the object  */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackCategoryItem> =
            object : Parcelable.Creator<AudioTrackCategoryItem> {
                override fun createFromParcel(source: Parcel): AudioTrackCategoryItem {
                    return AudioTrackCategoryItem(source)
                }

                override fun newArray(size: Int): Array<AudioTrackCategoryItem?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
