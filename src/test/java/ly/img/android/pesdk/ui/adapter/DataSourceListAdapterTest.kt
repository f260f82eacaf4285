/*
 * Checks that DataSourceListAdapter dispatches clicks by index or by item, and turns the callbacks
 * of the DataSourceArrayList it shows into RecyclerView range events.
 */
package ly.img.android.pesdk.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSourceListAdapterTest {
  private val a = AudioTrackItem("a")
  private val b = AudioTrackItem("b")
  private val c = AudioTrackItem("c")

  @Test
  fun selectionAndClicksGoByItemOrIndex() {
    val adapter = DataSourceListAdapter()
    val clicked = ArrayList<AudioTrackItem?>()
    adapter.setData(listOf(a, b, c))
    adapter.setOnItemClickListener(DataSourceListAdapter.OnItemClickListener<AudioTrackItem> { clicked += it })
    adapter.dispatchOnItemClick(1)
    adapter.dispatchOnItemClick(c)
    // An index past the end still calls the listener, with null.
    adapter.dispatchOnItemClick(7)
    assertEquals(listOf(b, c, null), clicked)
    // A new item with the same id is expected at 2, so lookup goes by equality, not identity.
    assertEquals(2, adapter.getPosition(AudioTrackItem("c")))
    assertEquals(-1, adapter.getPosition(null))
  }

  @Test
  fun followsTheChangesOfTheListItShowsOnly() {
    // No observer exists yet, so this set's listInvalid is not seen.
    val list = DataSourceArrayList<AudioTrackItem>().apply { set(listOf(a, b, c)) }
    val adapter = DataSourceListAdapter()
    val changes = ArrayList<String>()
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() { changes += "all" }
      override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes += "+$positionStart,$itemCount" }
      override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes += "-$positionStart,$itemCount" }
    })
    // setData itself gives the "all" change.
    adapter.setData(list)
    // Trace: [a,b,c]; removing 1 gives [a,c]; adding b at 0 gives [b,a,c]; adding d and e at 3
    // gives [b,a,c,d,e]; the subList clear removes 1 until 3, giving [b,d,e]; removing e at 2
    // gives [b,d].
    list.removeAt(1)
    list.add(0, b)
    list.addAll(listOf(AudioTrackItem("d"), AudioTrackItem("e")))
    list.subList(1, 3).clear()
    list.remove(AudioTrackItem("e"))
    assertEquals(listOf("all", "-1,1", "+0,1", "+3,2", "-1,2", "-2,1"), changes)
    assertEquals(listOf(b, AudioTrackItem("d")), adapter.data)

    // Once the adapter shows another list, clearing the old one changes nothing in the adapter.
    adapter.setData(listOf(a))
    list.clear()
    assertEquals("all", changes.last())
    assertEquals(1, adapter.itemCount)
    assertNull(adapter.data.getOrNull(1))
  }
}
