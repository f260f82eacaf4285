/*
 * Tests UiConfigAudio's track categories and quick options. The setters refill the same
 * DataSourceArrayLists in place, both lists survive a Parcel, and a clone is independent. Items
 * keep their layout through parceling, and UiStateAudio records a category change.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.custom.CustomAudioFragment
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.CustomAudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiConfigAudioTest {
  /**
   * A string title with an icon and two tracks.
   */
  private val ambient = AudioTrackCategoryItem("ambient", "Ambient", ImageSource.create(R.drawable.imgly_icon_delete), AudioTrackItem("a1"), AudioTrackItem("a2"))
  /**
   * A title from a string resource, with one track.
   */
  private val beats = AudioTrackCategoryItem("beats", R.string.vesdk_audio_composition_title_name, AudioTrackItem("b1"))
  /**
   * A custom category naming NoAudio as its fragment class.
   */
  private val custom = CustomAudioTrackCategoryItem("custom", NoAudio::class.java, "Mine")

  private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    value.writeToParcel(parcel, 0)
    // Rewinds so the creator reads from the start.
    parcel.setDataPosition(0)
    // The parcel is recycled only after it has been read.
    return creator.createFromParcel(parcel).also { parcel.recycle() }
  }

  @Test
  fun defaultQuickOptionsAreDeleteAndPlayPauseInGroups() {
    val options = UiConfigAudio().quickOptionList
    assertEquals(listOf(QuickOptionItem::class, SpaceItem::class, ToggleOption::class, SpaceItem::class), options.map { it::class })
    assertEquals(listOf("1", "0"), listOf(options[0].id, options[2].id))
  }

  @Test
  fun settersReplaceTheContentOfTheSameLists() {
    val config = UiConfigAudio()
    // References are taken before the setters run, to check that the lists are refilled, not
    // replaced.
    val tracks = config.audioTrackLists
    val options = config.quickOptionList
    var invalidated = 0
    // Counts only listInvalid; the other events are ignored.
    tracks.addCallback(object : DataSourceArrayList.Callback {
      override fun listInvalid(data: List<*>) { invalidated++ }
      override fun listItemChanged(data: List<*>, index: Int) {}
      override fun listItemAdded(data: List<*>, index: Int) {}
      override fun listItemsAdded(data: List<*>, from: Int, to: Int) {}
      override fun listItemRemoved(data: List<*>, index: Int) {}
      override fun listItemsRemoved(data: List<*>, from: Int, to: Int) {}
      override fun beforeListItemRemoved(data: List<*>, index: Int) {}
      override fun beforeListItemsRemoved(data: List<*>, from: Int, to: Int) {}
    })
    config.setAudioTrackLists(ambient, custom)
    config.setQuickOptionList(SpaceItem())
    assertSame(tracks, config.audioTrackLists)
    assertSame(options, config.quickOptionList)
    // One setAudioTrackLists call gives exactly one listInvalid, the event DataSourceArrayList.set
    // sends.
    assertEquals(1, invalidated)
    assertEquals(listOf(ambient, custom), tracks)
    assertEquals(1, options.size)
    // Lookup is by category id; an unknown id gives null.
    assertSame(custom, config.getAudioTrackList("custom"))
    assertNull(config.getAudioTrackList("unknown"))
  }

  @Test
  fun parcelKeepsBothListsAndNoLicenceAllowsIt() {
    val config = UiConfigAudio()
    config.setAudioTrackLists(ambient, beats, custom)
    // Categories of all three kinds come back equal and in order.
    val copy = roundTrip(config, UiConfigAudio.CREATOR)
    assertEquals(listOf<AbstractIdItem>(ambient, beats, custom), copy.audioTrackLists)
    assertEquals(config.quickOptionList, copy.quickOptionList)
    assertFalse(copy.isAllowedWithLicensed())
    // Changing the clone's tracks leaves the original with three, so the clone holds its own list.
    val clone = config.clone() as UiConfigAudio
    clone.setAudioTrackLists(beats)
    assertEquals(3, config.audioTrackLists.size)
  }

  @Test
  fun itemsComeBackFromAParcel() {
    val ambientCopy = roundTrip(ambient, AudioTrackCategoryItem.CREATOR)
    assertEquals(ambient, ambientCopy)
    // A string title gives the plain category layout; a resource title gives the icon layout.
    assertEquals(R.layout.imgly_list_item_audio_category, ambientCopy.layout)
    val beatsCopy = roundTrip(beats, AudioTrackCategoryItem.CREATOR)
    assertEquals(beats, beatsCopy)
    assertEquals(R.layout.imgly_list_item_audio_category_icon, beatsCopy.layout)
    val customCopy = roundTrip(custom, CustomAudioTrackCategoryItem.CREATOR)
    assertEquals(custom, customCopy)
    // The custom category's fragment class survives the parcel.
    assertEquals(NoAudio::class.java, customCopy.fragmentClass)
    assertEquals(R.layout.imgly_list_item_audio_category_icon, customCopy.layout)
    val track = roundTrip(AudioTrackItem("a1"), AudioTrackItem.CREATOR)
    assertEquals(AudioTrackItem("a1"), track)
    assertEquals(R.layout.imgly_list_item_audio_track, track.layout)
  }

  @Test
  fun selectedCategoryDispatchesItsEvent() {
    val stateHandler = StateHandler()
    val uiStateAudio = stateHandler[UiStateAudio::class]
    // The handler returns one instance per state class.
    assertSame(uiStateAudio, stateHandler[UiStateAudio::class])
    uiStateAudio.selectedCategory = 2
    // Setting the category is recorded as an init call of SELECTED_CATEGORY_CHANGED.
    assertTrue(stateHandler.hasInitCall(UiStateAudio.Event.SELECTED_CATEGORY_CHANGED))
  }

  /**
   * Does nothing; it only gives the custom category a fragment class.
   */
  class NoAudio : CustomAudioFragment() {
    override fun onPauseRequested() {}
    override fun onReleaseSelectionRequested() {}
    override fun onAudioPanelClosed() {}
  }
}
