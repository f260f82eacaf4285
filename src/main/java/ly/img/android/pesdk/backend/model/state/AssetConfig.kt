/*
 * Keeps one ConfigMap per asset class, made on first request, so assets are looked up by class and
 * then by id.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.ConfigMap

/** The assets the app gives the editor, by type and id. */
class AssetConfig : ImglyState() {
  private val maps = HashMap<Class<*>, ConfigMap<*>>()

  @Suppress("UNCHECKED_CAST")
  @Synchronized
  fun <T : AbstractAsset> getAssetMap(assetClass: Class<T>) = maps.getOrPut(assetClass) { ConfigMap<T>() } as ConfigMap<T>

  /**
   * Each asset is filed under its runtime class, so it is found only through that exact class.
   */
  fun addAsset(vararg assets: AbstractAsset) = assets.forEach { getAssetMap(it.javaClass).add(it) }
}
