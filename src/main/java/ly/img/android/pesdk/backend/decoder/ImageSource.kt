/*
 * Wraps a drawable resource id so list items can carry a preview image, compare it and send it
 * through a Parcel. The id is the whole state: equality, hash and the parcelled form all use only
 * it.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.utils.parcelableCreator

/** An image the item lists show, from a drawable resource. */
class ImageSource private constructor(@DrawableRes private val resourceId: Int) : Parcelable {

  fun getDrawable(context: Context): Drawable? = context.getDrawable(resourceId)

  override fun equals(other: Any?) = other is ImageSource && other.resourceId == resourceId

  override fun hashCode() = resourceId

  /**
   * Writes just the id as an int; CREATOR reads it back with readInt, so the two must stay in
   * step.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(resourceId)

  override fun describeContents() = 0

  companion object {
    @JvmStatic
    fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId)

    @JvmField
    val CREATOR = parcelableCreator { ImageSource(it.readInt()) }
  }
}
