/*
 * Base for list entries identified by a string id. The label is a literal name or, when that is
 * null, a string resource; the preview is an ImageSource. Items write id, name, nameRes and
 * preview to a Parcel and read them back in that order. They compare by runtime class and id, and
 * find their asset in a ConfigMap by that id.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter

/** A list item with an id, a name (a string or a string resource) and a preview image. */
abstract class AbstractIdItem : Parcelable, DataSourceInterface {
  val id: String?
  val name: String?
  @StringRes val nameRes: Int
  val previewSource: ImageSource?

  constructor(id: String?, @StringRes name: Int, previewSource: ImageSource?) : this(id, null, name, previewSource)

  /**
   * nameRes 0 marks that there is no resource, so the literal name or the id is shown.
   */
  constructor(id: String?, name: String?, previewSource: ImageSource?) : this(id, name, 0, previewSource)

  private constructor(id: String?, name: String?, @StringRes nameRes: Int, previewSource: ImageSource?) {
    this.id = id
    this.name = name
    this.nameRes = nameRes
    this.previewSource = previewSource
  }

  /**
   * Must read the fields in the exact order writeToParcel writes them. Subclasses append their own
   * fields after these.
   */
  protected constructor(parcel: Parcel) {
    id = parcel.readString()
    name = parcel.readString()
    nameRes = parcel.readInt()
    previewSource = parcel.readParcelable(ImageSource::class.java.classLoader)
  }

  override fun getViewHolderClass(): Class<out DataSourceListAdapter.DataSourceViewHolder> = DataSourceListAdapter.DataSourceViewHolder::class.java

  /** The asset that has this item's id. */
  open fun <T : AbstractAsset> getData(configMap: ConfigMap<T>): T? = configMap[id]

  /**
   * Equal only with the same runtime class and id, so a QuickOptionItem and a ToggleOption with id
   * "0" differ. Two null ids compare equal.
   */
  override fun equals(other: Any?) = other?.javaClass == javaClass && (other as AbstractIdItem).id == id

  /**
   * A null id hashes to 0.
   */
  override fun hashCode() = id.hashCode()

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(name)
    dest.writeInt(nameRes)
    dest.writeParcelable(previewSource, flags)
  }

  override fun describeContents() = 0
}
