package ly.img.android

/**
 * The features a product licence grants.
 *
 * Stand-in for the licence check: no licence ships with this module and none can be loaded, so
 * every feature is refused.
 */
enum class Feature {
  AUDIO;

  /**
   * Always false, so openTool refuses every panel and shows its not-licensed message.
   */
  val isLicensed: Boolean
    get() = false
}
