/*
 * Binds event names to callbacks on an AudioGalleryToolPanel. Each callback receives the
 * dispatching caller, the target as an untyped object and a revert flag, casts the target and
 * calls one panel method. Only the synchronous table has entries: it maps editor pause, resume and
 * shutdown to the panel's app lifecycle methods. The main-thread and worker-thread tables stay
 * empty. All tables sit in static fields filled once at class load, so every instance returns the
 * same maps.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

public class $AudioGalleryToolPanel_EventAccessor implements EventAccessorInterface {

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

        // The revert flag is not read here, so pause, resume and shutdown reach the panel the same
        // way whether or not the event is a revert.
        synchronyCalls.put("EditorShowState.PAUSE", (caller, rawObject, isRevert) -> {
            AudioGalleryToolPanel object = (AudioGalleryToolPanel) rawObject;
            object.onAppPause();
        });
        synchronyCalls.put("EditorShowState.RESUME", (caller, rawObject, isRevert) -> {
            AudioGalleryToolPanel object = (AudioGalleryToolPanel) rawObject;
            object.onAppResume();
        });
        synchronyCalls.put("EditorShowState.SHUTDOWN", (caller, rawObject, isRevert) -> {
            AudioGalleryToolPanel object = (AudioGalleryToolPanel) rawObject;
            object.onAppStop();
        });

        mainThreadCalls = new TreeMap<>();

        workerThreadCalls = new TreeMap<>();

        // The init callback only casts the target, so a wrong object type fails with
        // ClassCastException and no panel method runs.
        initCall = (caller, rawObject, isRevert) -> {
            AudioGalleryToolPanel object = (AudioGalleryToolPanel) rawObject;

        };
    }
}
