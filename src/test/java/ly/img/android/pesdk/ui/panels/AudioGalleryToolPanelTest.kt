/*
 * Drives AudioGalleryToolPanel in a real editor with tracks "a" (2 s) and "b" (3 s) and four
 * categories, through clicks on optionList (categories) and songList. Checks that the chosen
 * category fills the songs, that track clicks select and preview assets, that custom categories
 * host one fragment each and share preview and selection, that closing applies or reverts, and
 * that removing the chosen category moves the choice.
 */
package ly.img.android.pesdk.ui.panels

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.addTrack
import ly.img.android.pesdk.ui.attach
import ly.img.android.pesdk.ui.custom.CustomAudioFragment
import ly.img.android.pesdk.ui.custom.CustomAudioFragment.PlayState
import ly.img.android.pesdk.ui.idle
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.CustomAudioTrackCategoryItem
import ly.img.android.pesdk.ui.player
import ly.img.android.pesdk.ui.startEditor
import ly.img.android.pesdk.ui.waitFor
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioGalleryToolPanelTest {
  /**
   * JUnit builds a new instance for each test, so each test gets a fresh editor and fresh assets.
   */
  private val activity: EditorActivity = startEditor()
  private val trackA = activity.addTrack("a", seconds = 2)
  private val trackB = activity.addTrack("b", seconds = 3)
  private val uiStateAudio = activity.stateHandler[UiStateAudio::class]
  /**
   * The live list, so tests can change the categories under an attached panel.
   */
  private val categories = activity.stateHandler[UiConfigAudio::class].audioTrackLists

  init {
    // "no asset" names no registered asset; both custom categories use RecordingFragment and are
    // told apart by their fragment tags.
    activity.stateHandler[UiConfigAudio::class].setAudioTrackLists(
        AudioTrackCategoryItem("first", "First", AudioTrackItem("a")),
        AudioTrackCategoryItem("second", "Second", AudioTrackItem("b"), AudioTrackItem("no asset")),
        CustomAudioTrackCategoryItem("custom", RecordingFragment::class.java, "Custom"),
        CustomAudioTrackCategoryItem("other", RecordingFragment::class.java, "Other"))
  }

  /**
   * Fails with a NullPointerException if the row is not laid out.
   */
  private fun row(list: Int, position: Int) = activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
  /**
   * Idles after clicking so posted work runs before the checks.
   */
  private fun click(list: Int, position: Int) = row(list, position).performClick().also { idle() }
  private fun songs() = (activity.findViewById<RecyclerView>(R.id.songList).adapter as DataSourceListAdapter).data
  /**
   * The tag is a fixed prefix plus the category id; the result is null while that fragment is not
   * added.
   */
  private fun fragment(categoryId: String) = activity.supportFragmentManager.findFragmentByTag("CUSTOM_AUDIO_FRAGMENT_TAG$categoryId") as RecordingFragment?

  @Test
  fun categoriesFillTheSongListAndTheChoiceIsKept() {
    // Chosen before attaching, so the panel must start from the stored choice.
    uiStateAudio.selectedCategory = 1
    activity.attach(AudioGalleryToolPanel(activity.stateHandler))
    assertTrue(row(R.id.optionList, 1).isSelected)
    assertEquals(listOf(AudioTrackItem("b"), AudioTrackItem("no asset")), songs())
    assertTrue(activity.findViewById<DraggableExpandView>(R.id.expandView).isOpen)

    // Clicking category 0 replaces the songs, stores 0 and moves the selected row.
    click(R.id.optionList, 0)
    assertEquals(listOf(AudioTrackItem("a")), songs())
    assertEquals(0, uiStateAudio.selectedCategory)
    assertTrue(row(R.id.optionList, 0).isSelected)
    assertFalse(row(R.id.optionList, 1).isSelected)
  }

  @Test
  fun aTrackClickSelectsAndPlaysItAndASecondClickStopsIt() {
    val panel = activity.attach(AudioGalleryToolPanel(activity.stateHandler))
    click(R.id.songList, 0)
    assertSame(trackA, uiStateAudio.selectedAudioTrackAsset)
    assertTrue(panel.player.isPlaying)
    val row = row(R.id.songList, 0)
    assertEquals("a", row.findViewById<TextView>(R.id.label).text.toString())
    // Track "a" has 16,000 samples at 8000 Hz, so it lasts 2 s; the label shows the id.
    assertEquals("0:02", row.findViewById<TextView>(R.id.duration).text.toString())
    assertTrue(row.isSelected)

    // A second click on the selected track deselects it and stops the preview.
    click(R.id.songList, 0)
    assertNull(uiStateAudio.selectedAudioTrackAsset)
    assertTrue(panel.player.isStopped)

    click(R.id.optionList, 1)
    // "no asset" has no asset, so nothing is selected or played.
    click(R.id.songList, 1)
    assertNull(uiStateAudio.selectedAudioTrackAsset)
    assertFalse(panel.player.isPlaying)
  }

  @Test
  fun customCategoriesHostTheirFragmentsAndDriveThePreview() {
    val panel = activity.attach(AudioGalleryToolPanel(activity.stateHandler))
    click(R.id.songList, 0)
    // Opening "other" first adds its fragment, which then records the requests it receives.
    click(R.id.optionList, 3)
    val other = fragment("other")!!
    // A custom category swaps the song list for the custom container.
    click(R.id.optionList, 2)
    assertEquals(View.GONE, activity.findViewById<View>(R.id.songList).visibility)
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.customAudioContainer).visibility)
    val custom = fragment("custom")!!
    // Leaving and coming back reuses the same fragment and shows it again.
    click(R.id.optionList, 0)
    click(R.id.optionList, 2)
    assertSame(custom, fragment("custom"))
    assertFalse(custom.isHidden)

    // The fragment's choice becomes the selected asset and plays; the other custom fragment is
    // asked once to release its selection.
    custom.selectAudio(trackB)
    idle()
    assertSame(trackB, uiStateAudio.selectedAudioTrackAsset)
    assertEquals(PlayState.PLAY, custom.getAudioPlayState())
    assertEquals(1, other.releaseRequests)
    custom.setAudioPlayState(PlayState.PAUSED)
    assertEquals(PlayState.PAUSED, custom.getAudioPlayState())
    custom.setAudioPlayState(PlayState.PLAY)
    // Pausing from a fragment stops the preview and asks the other fragment to pause once.
    custom.requestPause()
    assertFalse(panel.player.isPlaying)
    assertEquals(1, other.pauseRequests)
  }

  @Test
  fun acceptingAppliesTheTrackAndCancellingKeepsTheOverlay() {
    val overlay = activity.stateHandler[AudioOverlaySettings::class]
    val videoState = activity.stateHandler[VideoState::class]
    val menu = activity.stateHandler[UiStateMenu::class]
    // Opens the tool, sets the play time to 500, picks a track, opens the custom category and
    // detaches. The menu may clear its tool later, so the test waits for that, then idles through
    // 500 ms of posted work.
    fun close(revertChanges: Boolean, track: Int): AudioGalleryToolPanel {
      menu.openTool(AudioGalleryToolPanel.TOOL_ID)
      videoState.presentationTimeInNano = 500
      val panel = activity.attach(AudioGalleryToolPanel(activity.stateHandler))
      click(R.id.optionList, 0)
      click(R.id.songList, track)
      click(R.id.optionList, 2)
      panel.detach(revertChanges)
      waitFor { menu.currentTool == null }
      idle(500)
      return panel
    }
    val accepted = close(revertChanges = false, track = 0)
    // Accepting applies track "a", resets the play time to 0, stops the preview, tells the custom
    // fragment the panel closed, and removes the fragments and the panel view.
    assertSame(trackA, overlay.audioOverlay)
    assertEquals(0, videoState.presentationTimeInNano)
    assertTrue(accepted.player.isStopped)
    assertEquals(1, RecordingFragment.closed)
    assertTrue(activity.supportFragmentManager.fragments.none { it is CustomAudioFragment })
    assertEquals(0, activity.toolContainer.childCount)

    // Cancelling keeps the overlay applied before and leaves the play time at 500.
    close(revertChanges = true, track = 0)
    assertSame(trackA, overlay.audioOverlay)
    assertEquals(500, videoState.presentationTimeInNano)
  }

  @Test
  fun removingTheChosenCategoryChoosesTheOneInItsPlace() {
    activity.attach(AudioGalleryToolPanel(activity.stateHandler))
    // With category 0 chosen, removing it leaves index 0 selected, which now points to "second".
    categories.removeAt(0)
    idle(200)
    assertEquals(0, uiStateAudio.selectedCategory)
    assertEquals(listOf(AudioTrackItem("b"), AudioTrackItem("no asset")), songs())
    assertTrue(row(R.id.optionList, 0).isSelected)
  }

  class RecordingFragment : CustomAudioFragment() {
    var pauseRequests = 0
    var releaseRequests = 0
    override fun onPauseRequested() { pauseRequests++ }
    override fun onReleaseSelectionRequested() { releaseRequests++ }
    override fun onAudioPanelClosed() { closed++ }

    companion object {
      /**
       * Shared by all instances, so it counts the closes of every RecordingFragment.
       */
      var closed = 0
    }
  }
}
