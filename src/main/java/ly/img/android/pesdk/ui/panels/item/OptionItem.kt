package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.parcelableCreator

/** An entry of an options bar; its id is the option's number. */
abstract class OptionItem : AbstractIdItem {
  /**
   * The id is the number as a string: option 0 has id "0".
   */
  constructor(id: Int, @StringRes name: Int, icon: ImageSource?) : super(id.toString(), name, icon)

  protected constructor(parcel: Parcel) : super(parcel)

  override val layout get() = R.layout.imgly_list_item_option

  override val isSelectable get() = false
}

/** An option that acts once on each click. */
open class QuickOptionItem : OptionItem {
  constructor(id: Int, @StringRes name: Int, icon: ImageSource?) : super(id, name, icon)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR = parcelableCreator { QuickOptionItem(it) }
  }
}

/** An option that shows whether it is on. */
open class ToggleOption : OptionItem {
  var isToggled = false

  constructor(id: Int, @StringRes name: Int, icon: ImageSource?) : super(id, name, icon)

  protected constructor(parcel: Parcel) : super(parcel) {
    // Read after the base fields, in the order writeToParcel writes them.
    isToggled = parcel.readInt() != 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(if (isToggled) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR = parcelableCreator { ToggleOption(it) }
  }
}

/** The gap between two groups of options. */
class SpaceItem : OptionItem {
  /**
   * Id -1, no name, no icon; every SpaceItem equals every other, since equality is by class and
   * id.
   */
  constructor() : super(-1, 0, null)

  private constructor(parcel: Parcel) : super(parcel)

  override val layout get() = R.layout.imgly_list_item_space

  companion object {
    @JvmField
    val CREATOR = parcelableCreator { SpaceItem(it) }

    /** Puts the groups' items into [itemList], with a SpaceItem between each two groups. */
    @JvmStatic
    fun fillListSpacedByGroups(itemList: MutableList<OptionItem>, itemGroups: List<List<OptionItem>>) {
      itemGroups.forEachIndexed { index, group ->
        if (index > 0) itemList += SpaceItem()
        itemList += group
      }
    }
  }
}
