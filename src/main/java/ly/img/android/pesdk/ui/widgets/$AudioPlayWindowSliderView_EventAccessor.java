/*
 * Connects an AudioPlayWindowSliderView to editor events through a static table of synchronous
 * callbacks keyed by event name. Overlay selection triggers updateSource, while a new overlay
 * start time or video presentation time triggers updateView. The main-thread and worker-thread
 * tables stay empty. No callback reads the revert flag, so reverts refresh the slider the same way
 * as forward events.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

public class $AudioPlayWindowSliderView_EventAccessor implements EventAccessorInterface {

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

        synchronyCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (caller, rawObject, isRevert) -> {
            AudioPlayWindowSliderView object = (AudioPlayWindowSliderView) rawObject;

            object.updateSource();
        });
        synchronyCalls.put("AudioOverlaySettings.START_TIME", (caller, rawObject, isRevert) -> {
            AudioPlayWindowSliderView object = (AudioPlayWindowSliderView) rawObject;

            object.updateView();
        });
        synchronyCalls.put("VideoState.PRESENTATION_TIME", (caller, rawObject, isRevert) -> {
            AudioPlayWindowSliderView object = (AudioPlayWindowSliderView) rawObject;

            object.updateView();
        });

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();

        initCall = (caller, rawObject, isRevert) -> {
            AudioPlayWindowSliderView object = (AudioPlayWindowSliderView) rawObject;
             // Either time key is enough. If both are present, the || still gives a single
             // updateView call rather than one per key.
             if ( caller.hasInitCall("VideoState.PRESENTATION_TIME") ||  caller.hasInitCall("AudioOverlaySettings.START_TIME") ) {

                object.updateView();
            } 
             // Checked independently of the time keys: with all three keys present, updateView
             // runs first and updateSource second.
             if ( caller.hasInitCall("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED") ) {

                object.updateSource();
            }


        };
    }
}
