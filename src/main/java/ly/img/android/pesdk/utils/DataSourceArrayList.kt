/*
 * Overrides ArrayList's mutators so each change reaches every registered Callback. Single adds and
 * removes report an index. Range operations report from and an exclusive to, with a before-event
 * ahead of each removal. Bulk replacements and set-based removals send only listInvalid. The
 * elements can also be parcelled.
 */
package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArrayList

/** An ArrayList that tells its callbacks of every change. Removed ranges end before `to`. */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {
  /**
   * Copy-on-write, so a callback may add or remove callbacks while an event is being dispatched.
   */
  private val callbacks = CopyOnWriteArrayList<Callback>()

  constructor() : super()

  protected constructor(parcel: Parcel) : super() {
    // Parcel.readList fills the list through add, but no callback can be registered yet, so no
    // events fire.
    parcel.readList(this, javaClass.classLoader)
  }

  fun addCallback(callback: Callback) {
    callbacks += callback
  }

  fun removeCallback(callback: Callback) {
    callbacks -= callback
  }

  private inline fun tell(event: Callback.() -> Unit) = callbacks.forEach(event)

  /** Replaces the whole content. */
  fun set(list: List<T>) {
    super.clear()
    // Calls super directly, so a single listInvalid replaces per-item events.
    super.addAll(list)
    tell { listInvalid(this@DataSourceArrayList) }
  }

  override fun set(index: Int, element: T): T = super.set(index, element).also { tell { listItemChanged(this@DataSourceArrayList, index) } }

  override fun add(element: T): Boolean {
    // Appends through add(index), so both add paths fire listItemAdded.
    add(size, element)
    return true
  }

  override fun add(index: Int, element: T) {
    super.add(index, element)
    tell { listItemAdded(this@DataSourceArrayList, index) }
  }

  override fun addAll(elements: Collection<T>) = addAll(size, elements)

  override fun addAll(index: Int, elements: Collection<T>): Boolean {
    super.addAll(index, elements)
    // Fires even for an empty collection, with from equal to to.
    tell { listItemsAdded(this@DataSourceArrayList, index, index + elements.size) }
    return elements.isNotEmpty()
  }

  override fun removeAt(index: Int): T {
    // Callbacks still see the item at index before it is removed.
    tell { beforeListItemRemoved(this@DataSourceArrayList, index) }
    return super.removeAt(index).also { tell { listItemRemoved(this@DataSourceArrayList, index) } }
  }

  override fun remove(element: T): Boolean {
    // Only the first equal element is removed, and through removeAt, so events fire.
    val index = indexOf(element)
    if (index >= 0) removeAt(index)
    return index >= 0
  }

  override fun removeRange(fromIndex: Int, toIndex: Int) {
    tell { beforeListItemsRemoved(this@DataSourceArrayList, fromIndex, toIndex) }
    super.removeRange(fromIndex, toIndex)
    tell { listItemsRemoved(this@DataSourceArrayList, fromIndex, toIndex) }
  }

  /**
   * Clearing reports a single range removal from 0 until size.
   */
  override fun clear() = removeRange(0, size)

  /**
   * Removed positions may be scattered, so only listInvalid is sent, and only if something
   * changed; the Set makes contains checks faster.
   */
  override fun removeAll(elements: Collection<T>) = super.removeAll(elements.toSet()).also { if (it) tell { listInvalid(this@DataSourceArrayList) } }

  override fun retainAll(elements: Collection<T>) = super.retainAll(elements.toSet()).also { if (it) tell { listInvalid(this@DataSourceArrayList) } }

  /**
   * Writes only the elements; callbacks are not kept.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(this)

  override fun describeContents() = 0

  interface Callback {
    fun listInvalid(data: List<*>)
    fun listItemChanged(data: List<*>, index: Int)
    fun listItemAdded(data: List<*>, index: Int)
    fun listItemsAdded(data: List<*>, from: Int, to: Int)
    fun listItemRemoved(data: List<*>, index: Int)
    fun listItemsRemoved(data: List<*>, from: Int, to: Int)
    fun beforeListItemRemoved(data: List<*>, index: Int)
    fun beforeListItemsRemoved(data: List<*>, from: Int, to: Int)
  }

  companion object {
    @JvmField
    val CREATOR = parcelableCreator { DataSourceArrayList<Any?>(it) }
  }
}
