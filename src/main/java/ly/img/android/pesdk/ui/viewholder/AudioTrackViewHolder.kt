/*
 * Binds a track row: after the base binding, it finds the item's AudioTrackAsset through the
 * view's ImgLyContext and writes the track's length into the duration text.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem

/** A track row: the track's name or id, its length as m:ss, and whether it is selected. */
class AudioTrackViewHolder(itemView: View) : DataSourceListAdapter.DataSourceViewHolder(itemView) {
  override fun bindData(data: AbstractIdItem) {
    super.bindData(data)
    val assets = (itemView.context as? ImgLyContext)?.stateHandler?.get(AssetConfig::class)?.getAssetMap(AudioTrackAsset::class.java)
    // Any missing link (no ImgLyContext, asset, source or format info) leaves seconds null;
    // nanoseconds are truncated to whole seconds.
    val seconds = assets?.let { data.getData(it) }?.audioSource?.fetchFormatInfo()?.durationInNanoseconds?.let { TimeUnit.NANOSECONDS.toSeconds(it) }
    // 125 s gives "2:05"; null gives an empty text.
    itemView.findViewById<TextView>(R.id.duration).text = seconds?.let { "%d:%02d".format(it / 60, it % 60) } ?: ""
  }
}
