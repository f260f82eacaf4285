/*
 * Shows audio tracks by category, previews them and picks at most one to become the video's audio
 * overlay. A click on a category either loads that category's tracks into the track list or shows
 * a hosted CustomAudioFragment. A click on a track, or a callback from a fragment, updates the
 * selected asset in UiStateAudio and drives the one preview player. Only when the panel closes
 * without reverting is that asset written to AudioOverlaySettings, on a background thread. When
 * the panel detaches, the fragments are told it closed and are then removed.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.custom.CustomAudioFragment
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.CustomAudioTrackCategoryItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * One instance serves as the click listener for both adapters and as the callback for the category
 * list, so onItemClick tells the lists apart by item type.
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler), DataSourceListAdapter.OnItemClickListener<AbstractIdItem>, DataSourceArrayList.Callback {

  private val uiConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]
  internal val menuState: UiStateMenu = stateHandler[UiStateMenu::class]

  internal val videoState: VideoState = stateHandler[VideoState::class]
  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
  internal val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
  private val uiStateAudio: UiStateAudio = stateHandler[UiStateAudio::class]
  internal val audioComposition: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]

  /**
   * Used only for previewing. Its source is cleared in onBeforeDetach, and the selection reaches
   * the overlay only there.
   */
  private val previewPlayer: AudioSourcePlayer = AudioSourcePlayer(stateHandler)

  /**
   * Nullable because the layout may lack the expand view; each user checks for null first. The
   * lateinit views are bound in preAttach, before onAttached uses them.
   */
  private var expandView: DraggableExpandView? = null
  private lateinit var audioListView: RecyclerView
  private lateinit var categoryListView: RecyclerView
  private lateinit var customAudioContainer: View

  private lateinit var categoryListAdapter: DataSourceListAdapter
  private lateinit var audioListAdapter: DataSourceListAdapter

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? = emptyArray()

  override fun getLayoutResource() = LAYOUT

  final override fun feature() = Feature.AUDIO

  override fun isCancelable() = true

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    expandView = view.findViewById<DraggableExpandView>(R.id.expandView)
    audioListView = view.findViewById(R.id.songList)
    customAudioContainer = view.findViewById(R.id.customAudioContainer)
    categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // onItemClick reuses a fragment found by tag without rebinding its listeners, so stale
    // fragments are cleared first. New ones are then created with listeners tied to this panel.
    findAndRemoveAllCustomAudioFragments()

    val audioTrackListConfig: DataSourceIdItemList<AbstractIdItem> = uiConfig.audioTrackLists
    // Must be paired with removeCallback in onDetach, or the list keeps calling back into this
    // closed panel.
    audioTrackListConfig.addCallback(this)

    categoryListAdapter = DataSourceListAdapter()
    categoryListAdapter.setData(audioTrackListConfig)
    categoryListAdapter.setOnItemClickListener(this)
    categoryListView.adapter = categoryListAdapter

    audioListAdapter = DataSourceListAdapter()
    audioListAdapter.setOnItemClickListener(this)
    audioListView.adapter = audioListAdapter

    // selectedCategory holds an adapter position, not an id, so it restores the last category the
    // user opened.
    val category = categoryListAdapter.data[uiStateAudio.selectedCategory]

    // The dispatch runs onItemClick, which fills the track list or shows the fragment;
    // setSelection only highlights the item.
    categoryListAdapter.dispatchOnItemClick(category)
    categoryListAdapter.setSelection(category)

    if (isAudioTrackSelected) {
      // Posted so the track list already holds the data set by the click above when the stored
      // asset is matched by id.
      categoryListView.post {
        val audioList = audioListAdapter.data
        if (audioList is DataSourceIdItemList) {
          val selectedAudioTrackAsset = uiStateAudio.selectedAudioTrackAsset
          audioListAdapter.setSelection(audioList.findById(selectedAudioTrackAsset?.id))
        }
      }
    }

    // Set while the panel is open and again on each track click.
    trimSettings.setMuted(true)
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    // The expand view, when present, wraps the track list, so the animation moves the whole sheet.
    val audioList = expandView as ViewGroup? ?: audioListView
    // The categories slide up from their full height and the tracks from half their height, both
    // fading in over 300 ms.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
      ObjectAnimator.ofFloat(audioList, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(audioList, "translationY", audioList.height / 2f, 0f)
    )
    animatorSet.addListener(SetHardwareAnimatedViews(categoryListView, arrayOf<View>(audioList)))
    animatorSet.duration = 300
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    // The whole panel fades out and drops by the track list's height.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, audioListView.height.toFloat())
    )
    animatorSet.addListener(SetHardwareAnimatedViews(panelView, emptyArray()))
    animatorSet.duration = 300
    return animatorSet
  }

  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    // The preview is stopped before anything else so no sound plays on after the panel closes.
    previewPlayer.audioSource = null
    previewPlayer.stop()

    // Captured before the UI state is cleared, because the async block below runs later and must
    // still see the choice.
    val audioAsset = uiStateAudio.selectedAudioTrackAsset
    uiStateAudio.selectedAudioTrackAsset = null

    // On accept, the audio overlay is set to the captured asset, or to an empty array when none
    // was selected, and playback is rewound. The menu switches to its default state whether or
    // not changes are reverted.
    ThreadUtils.runAsync {
      if (!revertChanges) {
        if (audioAsset === null) {
          audioComposition.setAudioAssetSources(arrayOf())
        } else {
          audioComposition.setAudioAssetSources(arrayOf(audioAsset))
        }

        videoState.rewindToBlock()
      }

      menuState.switchToDefaultState()
    }
    return super.onBeforeDetach(panelView, revertChanges)
  }

  /**
   * Cleanup happens in onDetach instead.
   */
  override fun onDetached() {}

  /**
   * Fragments hear that the panel closed before they are removed, while they are still attached.
   * The panel and its adapters stop hearing changes to the category and track lists.
   */
  override fun onDetach() {
    // The adapters are emptied so they no longer hold the config's lists.
    uiConfig.audioTrackLists.removeCallback(this)
    categoryListAdapter.setData(emptyList())
    audioListAdapter.setData(emptyList())
    dispatchPanelClosedToCustomAudioFragments()
    findAndRemoveAllCustomAudioFragments()
  }

  private fun dispatchPanelClosedToCustomAudioFragments() {
    val fragments = supportFragmentManager.fragments
    for (i in fragments.indices) {
      val fragment: Fragment = fragments[i]
      if (fragment is CustomAudioFragment) {
        fragment.onAudioPanelClosed()
      }
    }
  }

  /**
   * Builds at most one transaction, and only if a custom fragment exists. commitNow makes the
   * removal finish before this method returns, so no old fragment is found by tag afterwards.
   */
  private fun findAndRemoveAllCustomAudioFragments() {
    var transaction: FragmentTransaction? = null
    val fragments = supportFragmentManager.fragments
    for (i in fragments.indices) {
      val fragment: Fragment = fragments[i]
      if (fragment is CustomAudioFragment) {
        if (transaction == null) {
          transaction = supportFragmentManager.beginTransaction()
        }
        transaction.remove(fragment)
      }
    }
    transaction?.commitNow()
  }

  /**
   * Three kinds of item: a list category, a custom fragment category, or a track from the list.
   */
  override fun onItemClick(entity: AbstractIdItem?) {
    if (entity is AudioTrackCategoryItem) {
      findAndHideAllCustomAudioFragments()
      audioListView.visibility = View.VISIBLE
      customAudioContainer.visibility = View.GONE

      // Stored as a position, so later removals in the category list shift its meaning;
      // listItemRemoved handles that.
      val itemPos = categoryListAdapter.getPosition(entity)
      uiStateAudio.selectedCategory = itemPos
      audioListView.scrollToPosition(0)
      audioListAdapter.setData(entity.audioTrackList)
      if (expandView !== null) {
        // Opened after a post so the sheet expands once the new content is in place.
        expandView?.post { expandView?.open() }
      }
    } else if (entity is CustomAudioTrackCategoryItem) {
      findAndHideAllCustomAudioFragments()
      audioListView.visibility = View.GONE
      customAudioContainer.visibility = View.VISIBLE
      val itemPos = categoryListAdapter.getPosition(entity)
      uiStateAudio.selectedCategory = itemPos

      // One tag per category id, so each custom category keeps its own fragment, which is hidden
      // and shown again rather than recreated.
      val fragmentTag = CUSTOM_AUDIO_FRAGMENT_TAG + entity.id
      val customAudioFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
      if (customAudioFragment == null) {
        try {
          // Needs a public no-argument constructor. If creation fails, the stack trace is printed
          // and the container stays empty.
          val fragment = entity.fragmentClass.newInstance() as CustomAudioFragment
          // A list track's preview source is cleared only if one was selected. A new source is
          // started only when playTrack is true; if it yields no PCM data, the player is stopped.
          // After a non-null pick, the other custom fragments are asked to release theirs, so only
          // one selection stands across the list and all fragments.
          fragment.audioSelectedListener = { audioAsset, playTrack ->
            if (isAudioTrackSelected) {
              previewPlayer.audioSource = null
            }

            if (playTrack) {
              previewPlayer.audioSource = audioAsset?.audioSource?.createPCMAudioData()
              if (previewPlayer.audioSource != null) {
                previewPlayer.play()
              } else {
                previewPlayer.stop()
              }
            }

            tryUnselectListItem()
            uiStateAudio.selectedAudioTrackAsset = audioAsset
            if (audioAsset != null) {
              for (fragmentItem in supportFragmentManager.fragments) {
                if (fragmentItem is CustomAudioFragment) {
                  if (fragmentItem !== fragment) {
                    fragmentItem.onReleaseSelectionRequested()
                  }
                }
              }
            }
          }
          // Ignored while the player has no source.
          fragment.setPlayerStateListener = { playState ->
            val hasSource = previewPlayer.audioSource != null
            if (hasSource) {
              when (playState) {
                CustomAudioFragment.PlayState.PLAY -> previewPlayer.play()
                CustomAudioFragment.PlayState.PAUSED -> previewPlayer.pause()
                CustomAudioFragment.PlayState.STOPPED -> previewPlayer.stop()
              }
            }
          }
          // Order matters: playing is checked before stopped, any other state with a source counts
          // as paused, and no source reports STOPPED.
          fragment.getPlayerStateListener = {
            val hasSource = previewPlayer.audioSource != null
            when {
              hasSource && previewPlayer.isPlaying -> CustomAudioFragment.PlayState.PLAY
              hasSource && previewPlayer.isStopped -> CustomAudioFragment.PlayState.STOPPED
              hasSource -> CustomAudioFragment.PlayState.PAUSED
              else -> CustomAudioFragment.PlayState.STOPPED
            }
          }
          // Pauses the preview and every other custom fragment but not the one that asked, and
          // drops any track selected in the list.
          fragment.requestPauseListener = {
            previewPlayer.pause()
            tryUnselectListItem()
            for (fragmentItem in supportFragmentManager.fragments) {
              if (fragmentItem is CustomAudioFragment) {
                if (fragmentItem !== fragment) {
                  fragmentItem.onPauseRequested()
                }
              }
            }
          }
          // Allowing state loss lets the add go through even after the activity saved its state.
          supportFragmentManager.beginTransaction()
            .add(R.id.customAudioContainer, fragment, fragmentTag)
            .commitAllowingStateLoss()
        } catch (exception: Exception) {
          exception.printStackTrace()
        }
      } else {
        // The fragment found by tag was hidden by findAndHideAllCustomAudioFragments above and is
        // shown again as it was.
        supportFragmentManager.beginTransaction().show(customAudioFragment).commitAllowingStateLoss()
      }

      if (expandView !== null) {
        expandView?.post { expandView?.open() }
      }
    } else if (entity is AudioTrackItem) {
      trimSettings.setMuted(true)
      // Resolves the clicked item to its asset through the asset config's map of audio track
      // assets.
      val clickedTrackAsset = entity.getData(assetConfig.getAssetMap(AudioTrackAsset::class.java))

      // Clicking the already selected track deselects it
      val audioTrackAsset = clickedTrackAsset.takeIf { it != uiStateAudio.selectedAudioTrackAsset }

      // A non-null click takes the selection from the fragments: each is paused and asked to
      // release its own.
      if (clickedTrackAsset == null) {
        tryUnselectListItem()
      } else {
        for (fragment in supportFragmentManager.fragments) {
          if (fragment is CustomAudioFragment) {
            fragment.onPauseRequested()
            fragment.onReleaseSelectionRequested()
          }
        }
      }

      uiStateAudio.selectedAudioTrackAsset = audioTrackAsset
      // A null asset leaves the player with no source; play runs only when a source was built.
      previewPlayer.audioSource = audioTrackAsset?.audioSource?.let { PCMAudioData(it) }
      if (previewPlayer.audioSource != null) {
        previewPlayer.play()
      }
    }
  }

  /**
   * Only removals matter to this panel, since they can shift the stored category position.
   */
  override fun listInvalid(data: List<*>) {}

  override fun listItemChanged(data: List<*>, index: Int) {}

  override fun listItemAdded(data: List<*>, index: Int) {}

  override fun listItemsAdded(data: List<*>, from: Int, to: Int) {}

  override fun listItemRemoved(data: List<*>, index: Int) {
    // The 100 ms delay lets the category adapter settle. If the removed index was the selected
    // one, the category now at that index is opened; for example, with 2 selected and 2 removed,
    // the one that was at 3 opens.
    audioListView.postDelayed({
      if (uiStateAudio.selectedCategory == index) {
        categoryListAdapter.dispatchOnItemClick(index)
        categoryListAdapter.setSelection(index)
      }
    }, 100)
  }

  override fun listItemsRemoved(data: List<*>, from: Int, to: Int) {
    audioListView.postDelayed({
      // Checks from up to but not including to. For example, from 1 to 3 with 2 selected opens the
      // category now at index 2.
      if (uiStateAudio.selectedCategory in from until to) {
        categoryListAdapter.dispatchOnItemClick(uiStateAudio.selectedCategory)
        categoryListAdapter.setSelection(uiStateAudio.selectedCategory)
      }
    }, 100)
  }

  override fun beforeListItemRemoved(data: List<*>, index: Int) {}

  override fun beforeListItemsRemoved(data: List<*>, from: Int, to: Int) {}

  /**
   * Clears the stored asset at once but the list highlight only after a post.
   */
  private fun tryUnselectListItem() {
    if (isAudioTrackSelected) {
      uiStateAudio.selectedAudioTrackAsset = null
      audioListView.post { audioListAdapter.setSelection(null) }
    }
  }

  private val isAudioTrackSelected: Boolean
    get() = uiStateAudio.selectedAudioTrackAsset !== null

  /**
   * Unlike the removal above, this commit is not immediate, and it allows state loss so it can run
   * at any time during clicks.
   */
  private fun findAndHideAllCustomAudioFragments() {
    var transaction: FragmentTransaction? = null
    val fragments = supportFragmentManager.fragments
    for (i in fragments.indices) {
      val fragment: Fragment = fragments[i]
      if (fragment is CustomAudioFragment) {
        if (transaction == null) {
          transaction = supportFragmentManager.beginTransaction()
        }
        transaction.hide(fragment)
      }
    }
    transaction?.commitAllowingStateLoss()
  }

  /**
   * Forwards the editor's pause, resume and shutdown to the preview player so the preview follows
   * the editor's lifecycle.
   */
  @OnEvent(value = "EditorShowState.PAUSE", doInitCall = false)
  fun onAppPause() {
    previewPlayer.onAppPause()
  }

  @OnEvent(value = "EditorShowState.RESUME", doInitCall = false)
  fun onAppResume() {
    previewPlayer.onAppResume()
  }

  @OnEvent(value = "EditorShowState.SHUTDOWN", doInitCall = false)
  fun onAppStop() {
    previewPlayer.onAppStop()
  }

  companion object {
    const val TOOL_ID = "imgly_tool_audio_gallery"
    private val LAYOUT = R.layout.imgly_panel_tool_audio_gallery
    /**
     * Prefix only; the custom category's id is appended to make each fragment's tag.
     */
    private const val CUSTOM_AUDIO_FRAGMENT_TAG = "CUSTOM_AUDIO_FRAGMENT_TAG"
  }
}
