/*
 * Holds the audio panel's UI settings as parcelable state: a quick option list and a list of audio
 * track entries, both stored through the value delegate of ImglySettings. The list setters replace
 * the contents of the existing list instances, and tracks are looked up by id in the track list.
 * The config reports no changes and no non-default values, and is allowed only when the licence
 * has the AUDIO feature.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigAudio @JvmOverloads constructor(
    src: Parcel? = null
) : ImglySettings(src) {

  var quickOptionList: DataSourceArrayList<OptionItem> by value(
      DataSourceArrayList<OptionItem>().also {
    // The default list is built from three groups: a QuickOptionItem with id 1, a ToggleOption
    // with id 0, and an empty group.
    SpaceItem.fillListSpacedByGroups(itemList = it, itemGroups = listOf(
        listOf(QuickOptionItem(1, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.imgly_icon_delete))),
        listOf(ToggleOption(0, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.imgly_icon_play_pause_option))),
        listOf()
    ))
  })
    private set

  /**
   * Kept private so the list instance cannot be swapped; audioTrackLists hands out this same
   * instance, and its contents change through set.
   */
  private var audioTrackListsValue: DataSourceIdItemList<AbstractIdItem> by value(
      DataSourceIdItemList<AbstractIdItem>())

  val audioTrackLists: DataSourceIdItemList<AbstractIdItem>
    get() = audioTrackListsValue

  fun setQuickOptionList(quickOptionList: List<OptionItem>) {
    // The this qualifier is needed because the parameter shadows the property of the same name.
    this.quickOptionList.set(quickOptionList)
  }

  fun setQuickOptionList(vararg quickOptions: OptionItem) {
    quickOptionList.set(listOf(*quickOptions))
  }

  fun setAudioTrackLists(value: List<AbstractIdItem>) {
    audioTrackLists.set(value)
  }

  fun setAudioTrackLists(vararg value: AbstractIdItem) {
    audioTrackLists.set(listOf(*value))
  }

  /**
   * Returns null when no entry has a matching id.
   */
  fun getAudioTrackList(id: String?): AbstractIdItem? = audioTrackLists.findById(id)

  /**
   * Returns false whatever the lists hold.
   */
  override fun hasChanges(): Boolean {
    return false
  }

  override fun hasNonDefaults(): Boolean {
    return false
  }

  final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.AUDIO)

  @ImglyEvents
  object Event {
    private const val CLASS = "UiConfigAudioComposition"

    /**
     * This event getting called when a value of this config was changed
     */
    const val CONFIG_DIRTY: String = "$CLASS.CONFIG_DIRTY"
  }

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
      // Rebuilds the settings by passing the Parcel to the primary constructor.
      override fun createFromParcel(source: Parcel): UiConfigAudio = UiConfigAudio(source)
      override fun newArray(size: Int): Array<UiConfigAudio?> = arrayOfNulls(size)
    }
  }
}
