package ly.img.android.pesdk.linker

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/** Assets of one type by id. */
class ConfigMap<T : AbstractAsset> {
  private val assets = LinkedHashMap<String, T>()

  /**
   * A null id finds nothing.
   */
  operator fun get(id: String?): T? = assets[id]

  fun add(asset: T) {
    // A second asset with the same id replaces the first and keeps its place in order.
    assets[asset.id] = asset
  }
}
