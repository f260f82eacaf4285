/*
 * Checks that the editor refuses the unlicensed audio tool, and that an attached audio panel's
 * preview player follows the activity's pause, resume and destroy.
 */
package ly.img.android.pesdk.ui.activity

import android.widget.TextView
import ly.img.android.pesdk.ui.addTrack
import ly.img.android.pesdk.ui.attach
import ly.img.android.pesdk.ui.idle
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorActivityTest {

  @Test
  fun startRefusesTheUnlicensedAudioTool() {
    // setup runs the activity through create, start and resume.
    val controller = Robolectric.buildActivity(EditorActivity::class.java).setup()
    val activity = controller.get()
    assertEquals(0, activity.toolContainer.childCount)
    assertEquals(null, activity.stateHandler[UiStateMenu::class].currentTool)
    // The refusal text is the first child of the tool container's parent.
    val message = (activity.toolContainer.parent as android.view.ViewGroup).getChildAt(0) as TextView
    assertEquals("Audio: this tool is not licensed.", message.text.toString())
  }

  @Test
  fun attachedPanelFollowsTheEditorsPauseResumeAndShutdown() {
    val controller = Robolectric.buildActivity(EditorActivity::class.java).setup()
    val activity = controller.get()
    // 5 s, so playback outlasts the test.
    activity.addTrack("a", seconds = 5)
    // The category's item refers to asset "a" by its id.
    activity.stateHandler[UiConfigAudio::class].setAudioTrackLists(AudioTrackCategoryItem("c", "C", AudioTrackItem("a")))
    val panel = activity.attach(AudioGalleryToolPanel(activity.stateHandler))
    // Clicking a track starts its preview.
    panel.onItemClick(AudioTrackItem("a"))
    assertTrue(panel.player.isPlaying)

    // Pausing the activity pauses the player without stopping it.
    controller.pause()
    assertFalse(panel.player.isPlaying)
    assertFalse(panel.player.isStopped)
    controller.resume()
    assertTrue(panel.player.isPlaying)
    // Teardown may be posted, so the looper is idled before checking.
    controller.pause().stop().destroy()
    idle()
    assertTrue(panel.player.isStopped)
  }
}
