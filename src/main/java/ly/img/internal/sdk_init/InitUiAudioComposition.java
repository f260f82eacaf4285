/*
 * Registers the audio composition tool panels and their titles with UiState when the class is
 * initialized.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.audio_composition.R;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;

final class InitUiAudioComposition {
    // Panels and titles are registered once, when the class is loaded
    static {
        // Each panel is added together with a title under its own TOOL_ID, and both panels use the
        // same title string resource.
        UiState.addPanel(new PanelData(AudioOverlayOptionsToolPanel.TOOL_ID, AudioOverlayOptionsToolPanel.class));
        UiState.addTitle(new TitleData(AudioOverlayOptionsToolPanel.TOOL_ID, R.string.vesdk_audio_composition_title_name));
        UiState.addPanel(new PanelData(AudioGalleryToolPanel.TOOL_ID, AudioGalleryToolPanel.class));
        UiState.addTitle(new TitleData(AudioGalleryToolPanel.TOOL_ID, R.string.vesdk_audio_composition_title_name));

    }

    /**
     * Calling this static method forces class initialization, which runs the registration block
     * above on first use; later calls register nothing further.
     */
    static void init(SettingsHolderInterface stateHandler) {
    }
}
