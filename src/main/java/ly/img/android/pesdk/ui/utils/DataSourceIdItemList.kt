/*
 * A DataSourceArrayList, with all its change callbacks and parceling, that also finds its first
 * item whose id equals a given one, or returns null.
 */
package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.parcelableCreator

/** A DataSourceArrayList of items found by their id. */
class DataSourceIdItemList<T : AbstractIdItem> : DataSourceArrayList<T> {
  constructor() : super()

  private constructor(parcel: Parcel) : super(parcel)

  fun findById(id: String?): T? = firstOrNull { it.id == id }

  companion object {
    /**
     * Static, so Android's Parcel can find the CREATOR.
     */
    @JvmField
    val CREATOR = parcelableCreator { DataSourceIdItemList<AbstractIdItem>(it) }
  }
}
