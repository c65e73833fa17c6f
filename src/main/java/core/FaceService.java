/*
 * Face service entry point. Client is the contract for face detection and liveness checks, and
 * createClient returns the HTTP ServiceClient for an endpoint and an optional weak callback.
 */
package core;

import callbacks.DetectFacesCompletion;
import callbacks.LivenessCheckCompletion;
import inputs.LivenessCheckRequest;
import java.lang.ref.WeakReference;
import listeners.ServiceCallback;
import requests.DetectFacesRequest;

public final class FaceService {

    // Completions are called on a worker thread.
    public interface Client {

        void detectFaces(DetectFacesRequest request, DetectFacesCompletion completion);

        void checkLiveness(LivenessCheckRequest request, LivenessCheckCompletion completion);
    }

    public static Client createClient(String endpoint, WeakReference<ServiceCallback> callbackRef) {
        return new ServiceClient(endpoint, callbackRef);
    }
}
