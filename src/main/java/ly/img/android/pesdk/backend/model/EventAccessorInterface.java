package ly.img.android.pesdk.backend.model;

import androidx.annotation.NonNull;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The event table of one listener class: event name to call, by the thread it runs on.
 */
public interface EventAccessorInterface {
    /**
     * Each map is keyed by the event name as passed to dispatch.
     */
    @NonNull Map<String, Call> getSynchronyCalls();
    @NonNull Map<String, Call> getMainThreadCalls();
    @NonNull Map<String, Call> getWorkerThreadCalls();
    @NonNull Call getInitCall();

    interface Call {
        void call(StateHandler caller, Object rawObject, boolean isRevert);
    }
}
