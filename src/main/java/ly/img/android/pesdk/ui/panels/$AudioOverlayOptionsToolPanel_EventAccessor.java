/*
 * Routes editor events to an AudioOverlayOptionsToolPanel through three static tables keyed by
 * event name, plus an init callback. In the main-thread table, menu-state events (history created,
 * undo, redo, mute, video start and stop) call onMenuChanged with the HistoryState model.
 * Overlay-selection and tool-stack changes call onUpdateVisibility with the UiStateMenu model
 * instead. The worker-thread table adds a second handler for overlay selection that calls
 * onOverlayAudioChange, so that one event reaches the panel on both threads. The init callback
 * replays the menu update when any of its events already has an init call.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $AudioOverlayOptionsToolPanel_EventAccessor implements EventAccessorInterface {

    private final static TreeMap<String, EventAccessorInterface.Call> synchronyCalls;
    private final static TreeMap<String, EventAccessorInterface.Call> mainThreadCalls;
    private final static TreeMap<String, EventAccessorInterface.Call> workerThreadCalls;
    private static EventAccessorInterface.Call initCall;

    @NonNull
    @Override
    public Map<String, EventAccessorInterface.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, EventAccessorInterface.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, EventAccessorInterface.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public EventAccessorInterface.Call getInitCall() {
        return initCall;
    }

    static {

        synchronyCalls = new TreeMap<>();

        mainThreadCalls = new TreeMap<>();

        mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            // Reverted overlay selections leave visibility alone; only forward events recompute it
            // from UiStateMenu.
            if (isRevert) {
                return;
            }
            object.onUpdateVisibility(caller.getStateModel(UiStateMenu.class));
        });
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onMenuChanged(caller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.REDO", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onMenuChanged(caller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("HistoryState.UNDO", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onMenuChanged(caller.getStateModel(HistoryState.class));
        });
        // Mute and video start or stop events also pass the HistoryState model, not a trim or
        // video model, so in this table onMenuChanged always receives HistoryState.
        mainThreadCalls.put("TrimSettings.MUTE_STATE", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onMenuChanged(caller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            if (isRevert) {
                return;
            }
            object.onUpdateVisibility(caller.getStateModel(UiStateMenu.class));
        });
        mainThreadCalls.put("VideoState.VIDEO_START", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onMenuChanged(caller.getStateModel(HistoryState.class));
        });
        mainThreadCalls.put("VideoState.VIDEO_STOP", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onMenuChanged(caller.getStateModel(HistoryState.class));
        });

        workerThreadCalls = new TreeMap<>();

        // This worker-thread handler has no revert check, so onOverlayAudioChange also runs on
        // reverts, unlike the main-thread handler for the same key.
        workerThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (caller, rawObject, isRevert) -> {
            AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;

            object.onOverlayAudioChange();
        });

        initCall = (caller, rawObject, isRevert) -> {
            // Declared final because the anonymous runnable below captures it.
            final AudioOverlayOptionsToolPanel object = (AudioOverlayOptionsToolPanel) rawObject;
            // The six keys checked are exactly those whose main-thread handlers call
            // onMenuChanged. Overlay selection and tool-stack changes are not checked, so the init
            // step never calls onUpdateVisibility. If several keys match, the update still runs
            // only once.
            if ( caller.hasInitCall("HistoryState.UNDO") ||  caller.hasInitCall("HistoryState.REDO") ||  caller.hasInitCall("HistoryState.HISTORY_CREATED") ||  caller.hasInitCall("TrimSettings.MUTE_STATE") ||  caller.hasInitCall("VideoState.VIDEO_START") ||  caller.hasInitCall("VideoState.VIDEO_STOP") ) {
                // The update is posted to the main thread, which is where the event handlers for
                // these keys are registered to run.
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                       object.onMenuChanged(caller.getStateModel(HistoryState.class));
                    }
                });
            }


        };
    }
}
