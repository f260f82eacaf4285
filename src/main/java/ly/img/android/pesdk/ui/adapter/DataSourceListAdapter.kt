/*
 * Adapter for a RecyclerView that shows items with their own layout and view holder class. setData
 * swaps the list and, for a DataSourceArrayList, subscribes to its change callbacks so edits turn
 * into fine-grained notifications. getItemViewType uses an item's layout as the view type and
 * caches its holder class. onCreateViewHolder reads that cache to build the holder and wire
 * clicks. A click selects selectable items, then reports the item to the listener.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/** An item a DataSourceListAdapter shows with the given layout and view holder. */
interface DataSourceInterface {
  /**
   * Used as both the view type and the layout to inflate, so items sharing a layout must share a
   * holder class.
   */
  val layout: Int
  val isSelectable: Boolean
  fun getViewHolderClass(): Class<out DataSourceListAdapter.DataSourceViewHolder>
}

/**
 * Shows a list of items, each with its own layout and view holder, and one selected item. Follows
 * the changes of a DataSourceArrayList.
 */
class DataSourceListAdapter : RecyclerView.Adapter<DataSourceListAdapter.DataSourceViewHolder>() {
  var data: List<DataSourceInterface> = emptyList()
    private set
  private var selection: DataSourceInterface? = null
  private var onItemClickListener: OnItemClickListener<DataSourceInterface>? = null
  /**
   * Layout to holder class, filled in getItemViewType and read in onCreateViewHolder, which the
   * RecyclerView calls after it.
   */
  private val viewHolderClasses = HashMap<Int, Class<out DataSourceViewHolder>>()

  private val listCallback = object : DataSourceArrayList.Callback {
    private fun ifShown(list: List<*>, notify: () -> Unit) {
      // Identity check: notifications from a list that is no longer shown are ignored.
      if (list === data) notify()
    }

    override fun listInvalid(data: List<*>) = ifShown(data) { notifyDataSetChanged() }
    override fun listItemChanged(data: List<*>, index: Int) = ifShown(data) { notifyItemChanged(index) }
    override fun listItemAdded(data: List<*>, index: Int) = ifShown(data) { notifyItemInserted(index) }
    // The range end is exclusive, so from 2 to 5 inserts 3 items.
    override fun listItemsAdded(data: List<*>, from: Int, to: Int) = ifShown(data) { notifyItemRangeInserted(from, to - from) }
    override fun listItemRemoved(data: List<*>, index: Int) = ifShown(data) { notifyItemRemoved(index) }
    override fun listItemsRemoved(data: List<*>, from: Int, to: Int) = ifShown(data) { notifyItemRangeRemoved(from, to - from) }
    override fun beforeListItemRemoved(data: List<*>, index: Int) {}
    override fun beforeListItemsRemoved(data: List<*>, from: Int, to: Int) {}
  }

  /**
   * Unsubscribes from the old list first, so its later changes no longer notify this adapter.
   */
  fun setData(data: List<DataSourceInterface>) {
    (this.data as? DataSourceArrayList<*>)?.removeCallback(listCallback)
    this.data = data
    (data as? DataSourceArrayList<*>)?.addCallback(listCallback)
    notifyDataSetChanged()
  }

  /**
   * Unchecked: the listener must accept whatever item type the shown list holds.
   */
  @Suppress("UNCHECKED_CAST")
  fun setOnItemClickListener(listener: OnItemClickListener<*>) {
    onItemClickListener = listener as OnItemClickListener<DataSourceInterface>
  }

  fun dispatchOnItemClick(item: DataSourceInterface?) = onItemClickListener?.onItemClick(item)

  /**
   * An index outside the list gives the listener null.
   */
  fun dispatchOnItemClick(index: Int) = dispatchOnItemClick(data.getOrNull(index))

  /**
   * Rebinds every row, so both the old and the new selection redraw.
   */
  fun setSelection(item: DataSourceInterface?) {
    selection = item
    notifyDataSetChanged()
  }

  fun setSelection(index: Int) = setSelection(data.getOrNull(index))

  /**
   * -1 when the item is not in the list.
   */
  fun getPosition(item: DataSourceInterface?) = data.indexOf(item)

  override fun getItemCount() = data.size

  override fun getItemViewType(position: Int) = data[position].let {
    viewHolderClasses[it.layout] = it.getViewHolderClass()
    it.layout
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataSourceViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    // Holder classes need a public constructor taking a View. A view type with no cached class
    // throws.
    return viewHolderClasses.getValue(viewType).getConstructor(View::class.java).newInstance(view).also { holder ->
      view.setOnClickListener {
        // The position is -1 while the holder is not bound to an adapter position, so getOrNull
        // yields null and the click is dropped.
        val item = data.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
        if (item.isSelectable) setSelection(item)
        dispatchOnItemClick(item)
      }
    }
  }

  override fun onBindViewHolder(holder: DataSourceViewHolder, position: Int) {
    // Every shown item must be an AbstractIdItem, or this cast throws.
    holder.bindData(data[position] as AbstractIdItem)
    // Uses equals, so for AbstractIdItem any item of the same class and id counts as selected.
    holder.setSelectedState(data[position] == selection)
  }

  fun interface OnItemClickListener<T> {
    fun onItemClick(entity: T?)
  }

  /** Shows an item's name and preview image. */
  open class DataSourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bindData(data: AbstractIdItem) {
      // Label order: literal name, else the string resource when nameRes is not 0, else the id.
      itemView.findViewById<TextView>(R.id.label)?.text = data.name ?: if (data.nameRes != 0) itemView.context.getString(data.nameRes) else data.id
      itemView.findViewById<ImageView>(R.id.image)?.setImageDrawable(data.previewSource?.getDrawable(itemView.context))
      // The activated state shows a toggle's on state; other items are never activated.
      itemView.isActivated = data is ToggleOption && data.isToggled
    }

    open fun setSelectedState(selected: Boolean) {
      itemView.isSelected = selected
    }
  }
}
