/*
 * Exposes the SDK's entry points through one lazily created instance. initialize loads the core on
 * a background thread and sets the shared initialized flag, which capture launches require;
 * detectFaces and the liveness check validate their input and hand it to a new FaceService client.
 * Capture launches check listener, context, initialization and the detecting flag in turn, then
 * store the listener and start the capture activity, which later reports through it.
 * BaseCaptureActivity reads the service URL and callbacks set here when it builds its API client,
 * and the service and session callbacks are kept as weak references.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.util.Patterns;

import callbacks.DetectFacesCompletion;
import callbacks.FaceCaptureCallback;
import callbacks.InitCompletion;
import callbacks.LivenessCallback;
import callbacks.LivenessCheckCompletion;

import codes.DetectFacesErrorCode;
import codes.FaceCaptureErrorCode;
import codes.InitErrorCode;
import codes.LivenessCheckErrorCode;
import codes.LivenessErrorCode;

import configs.FaceCaptureConfiguration;
import configs.LivenessCheckConfiguration;
import configs.LivenessConfiguration;

import core.CoreLoader;
import core.FaceService;

import errors.DetectFacesError;
import errors.FaceCaptureError;
import errors.InitError;
import errors.LivenessCheckError;
import errors.LivenessError;

import inputs.LivenessCheckRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.ServiceCallback;
import listeners.SessionCallback;

import logging.Logger;

import outcomes.LivenessCheckResponse;

import requests.DetectFacesRequest;

import responses.DetectFacesResponse;

import results.FaceCaptureResponse;
import results.LivenessResponse;

/**
 * Facade for interacting with the FaceSDK library.
 */
public final class FaceSdk extends FaceSdkBase {
    
    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the
     * only way to get it.
     */
    static FaceSdk instance;
    
    /**
     * Held weakly, so the caller must keep its ServiceCallback alive. It is passed to each
     * FaceService client and to BaseCaptureActivity's API client.
     */
    WeakReference<ServiceCallback> callback;
    
    private FaceSdk() {}
    
    /**
     * Returns an instance of FaceSdk.
     */
    public static FaceSdk getInstance() {
        if (instance == null)
            instance = new FaceSdk();
        return instance;
    }
    
    private void initializeCore(Context context, InitCompletion listener) {
        // CoreLoader reports back through onInitResult with the original listener.
        CoreLoader.initialize(context, (success, error) -> onInitResult(listener, success, error));
    }
    
    private void onInitResult(InitCompletion listener, boolean success, InitError error) {
        // initialized becomes true only on success; a failure leaves it false, so initialize can
        // be called again.
        if (success)
            initialized = true;
        listener.onInitCompleted(success, error);
    }
    
    /**
     * Deinitializes FaceSDK core.
     *
     * @return true if deinitialization was successful
     */
    public boolean deinitialize() {
        // Returns false without calling the core when nothing is initialized; the flag is cleared
        // only if the core reports success.
        if (!initialized)
            return false;
        boolean success = CoreLoader.deinitialize();
        if (success) initialized = false;
        return success;
    }
    
    public void detectFaces(DetectFacesRequest request, DetectFacesCompletion completion) {
        
        // A null completion is only logged, since there is nowhere to report an error.
        if (completion == null)
        {
            Logger.log( "Completion is null");
        }
        else
        {
            // Checks run in order and the first failure is reported as REQUEST_FAILED; a request
            // passes with either a configuration or a scenario.
            if (request == null) {
                completion.onResult(new DetectFacesResponse.Builder().setError(new DetectFacesError(DetectFacesErrorCode.REQUEST_FAILED, "Input request cannot be null")).build());
            } else if (request.getImage() == null) {
                completion.onResult(new DetectFacesResponse.Builder().setError(new DetectFacesError(DetectFacesErrorCode.REQUEST_FAILED, "Image cannot be null")).build());
            } else if (request.getConfiguration() == null && request.getScenario() == null) {
                completion.onResult(new DetectFacesResponse.Builder().setError(new DetectFacesError(DetectFacesErrorCode.REQUEST_FAILED, "Configuration and scenario cannot be null both")).build());
            } else {
                // Builds a new client on each call from the current endpoint and service callback.
                FaceService.Client client = FaceService.createClient(getServiceEndpoint(), this.callback);
                client.detectFaces(request, completion);
            }
        }

    }
    
    /**
     * @return SDK version.
     */
    public String getVersion() {
        return "5.1.2371";
    }
    
    /**
     * @return The entered service URL.
     */
    public String getServiceUrl() {
        // The fixed default URL, which BaseCaptureActivity also falls back to, is reported as
        // null, the same as no URL.
        return serviceUrl == null || serviceUrl.equals("https://faceapi.example")
                ? null : serviceUrl;
    }
    
    /**
     * Initializes FaceSdk core.
     *
     * @param context  Android application context
     * @param listener The result of initialization
     */
    public void initialize(Context context, InitCompletion listener) {
        // Without a listener nothing happens, since there is no way to report a result.
        if (listener == null)
            return;
        
        if (context == null) {
            listener.onInitCompleted(false, new InitError(InitErrorCode.CONTEXT_IS_NULL));
            return;
        }
        
        // A call after a successful load reports success at once, without loading again.
        if (initialized) {
            listener.onInitCompleted(true, null);
            return;
        }
        
        // While CoreLoader is loading, a concurrent call gets IN_PROGRESS_ALREADY instead of
        // starting another load.
        if (CoreLoader.loading) {
            listener.onInitCompleted(false, new InitError(InitErrorCode.IN_PROGRESS_ALREADY));
            return;
        }
        
        // Loading runs on a new single-thread executor; shutdown lets its thread end once this one
        // task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> initializeCore(context, listener));
        executor.shutdown();
    }
    
    /**
     * Returns whether core initialized.
     *
     * @return Whether core initialized
     */
    public boolean isInitialized() {
        return initialized;
    }
    
    public void startLivenessCheck(LivenessCheckRequest livenessCheckRequest, LivenessCheckCompletion completion) {
        // Uses a default-built LivenessCheckConfiguration.
        processLivenessRequest(livenessCheckRequest, new LivenessCheckConfiguration.Builder().build(), completion);
    }
    
    public void processLivenessRequest(LivenessCheckRequest livenessCheckRequest, LivenessCheckConfiguration configuration, LivenessCheckCompletion completion) {
        
        if (completion == null)
        {
            Logger.log( "Completion is null");
        }
        else
        {
            // Only a null request is rejected; any other request goes to a new FaceService client.
            if (livenessCheckRequest == null) {
                completion.onResult(new LivenessCheckResponse.Builder()
                        .setError(new LivenessCheckError(LivenessCheckErrorCode.PROCESSING_FAILED, "Input request cannot be null"))
                        .build());
            } else {
                FaceService.Client client = FaceService.createClient(getServiceEndpoint(), this.callback);
                client.checkLiveness(livenessCheckRequest, completion);
            }
        }
    }
    
    public void startFaceCapture(Context context, FaceCaptureCallback callbackListener) {
        // cameraId -1 makes BaseCaptureActivity pick the first front-facing camera.
        FaceCaptureConfiguration configuration = new FaceCaptureConfiguration.Builder()
                .setCameraSwitchEnabled(true)
                .setCameraId(-1)
                .build();
        startFaceCaptureActivity(context, configuration, callbackListener);
    }
    
    public void startFaceCaptureActivity(Context context, FaceCaptureConfiguration configuration, FaceCaptureCallback callbackListener) {
        // Checks run in order (listener, context, initialization, detecting), and only the first
        // failure is reported, each with its own error code.
        boolean checkFailed = false;
        if (callbackListener == null)
        {
            Logger.log( "Completion is null");
            checkFailed = true;
        }
        else {
            if (context == null) {
                Logger.log( "Context is null");
                callbackListener.onResult(new FaceCaptureResponse.Builder().setError(new FaceCaptureError(FaceCaptureErrorCode.CONTEXT_IS_NULL)).build());
                checkFailed = true;
        
            } else if (!initialized) {
                Logger.log( "FaceSDK core is not initialized");
                callbackListener.onResult(new FaceCaptureResponse.Builder().setError(new FaceCaptureError(FaceCaptureErrorCode.NOT_INITIALIZED)).build());
                checkFailed = true;
        
            } else if (detecting) {
                Logger.log( "Is detecting face already");
                callbackListener.onResult(new FaceCaptureResponse.Builder().setError(new FaceCaptureError(FaceCaptureErrorCode.IN_PROGRESS_ALREADY)).build());
                checkFailed = true;
            }
        }

        if (checkFailed) return;
        // The callback is stored only when all checks pass; finishWithResult in the capture
        // activity later clears it and the detecting flag.
        this.captureCallback = callbackListener;
        launchActivity(context, configuration, FaceCaptureActivity.class);

    }
    
    /**
     * Sets result from FaceSDK service callback.
     *
     * @param callback interface implementation for result callback
     */
    public void setCallback(ServiceCallback callback) {
        // Stored weakly; BaseCaptureActivity passes it to its ApiClient builder.
        this.callback = new WeakReference<>(callback);
    }
    
    /**
     * Sets url for FaceSDK service.
     * If serviceUrl is null or not valid, core would use default service url.
     *
     * @param newServiceUrl service url
     */
    public void setServiceUrl(String newServiceUrl) {
        if (newServiceUrl != null && Patterns.WEB_URL.matcher(newServiceUrl).matches()) {
            if (newServiceUrl.endsWith("/"))
                newServiceUrl = newServiceUrl.substring(0, newServiceUrl.length() - 1);
            serviceUrl = newServiceUrl;
        } else
            serviceUrl = null;
    }
    
    /**
     * Sets result from FaceSDK service callback.
     *
     * @param callback interface implementation for result callback
     */
    public void setSessionCallback(SessionCallback callback) {
        // Stored weakly; BaseCaptureActivity passes it to its ApiClient builder as the session
        // callback.
        this.sessionCallback = new WeakReference<>(callback);
    }
    
    public void startLivenessCapture(Context context, LivenessCallback callbackListener) {
        LivenessConfiguration configuration = new LivenessConfiguration.Builder()
                .setCameraSwitchEnabled(true)
                .build();
        startLivenessCaptureActivity(context, configuration, callbackListener);
    }
    
    public void startLivenessCaptureActivity(Context context, LivenessConfiguration configuration, LivenessCallback callbackListener) {
        // Runs the same checks in the same order as startFaceCaptureActivity, reported with
        // LivenessErrorCode values.
        boolean checkFailed = false;

        if (callbackListener == null)
        {
            Logger.log( "Completion is null");
            checkFailed = true;
        }
        else {

            if (context == null) {
                Logger.log( "Context is null");
                callbackListener.onResult(new LivenessResponse.Builder().setError(new LivenessError(LivenessErrorCode.CONTEXT_IS_NULL)).build());
                checkFailed = true;
        
            } else if (!initialized) {
                Logger.log( "FaceSDK core is not initialized");
                callbackListener.onResult(new LivenessResponse.Builder().setError(new LivenessError(LivenessErrorCode.NOT_INITIALIZED)).build());
                checkFailed = true;
        
            } else if (detecting) {
                Logger.log( "Is detecting face already");
                callbackListener.onResult(new LivenessResponse.Builder().setError(new LivenessError(LivenessErrorCode.IN_PROGRESS_ALREADY)).build());
                checkFailed = true;
            }
        }
        if (checkFailed) return;
        // The liveness listener is stored and the activity launched only after every check passes.
        this.livenessCallback = callbackListener;
        launchActivity(context, configuration, LivenessCaptureActivity.class);

    }
    
    /**
     * Stops face capture.
     */
    public void stopFaceCapture(Context context) {
        // Clearing the callback after release means finishWithResult later finds none and delivers
        // no result.
        releaseCapture(context);
        captureCallback = null;
    }
    
    public void stopLivenessCapture(Context context) {
        // Same as stopFaceCapture, but clears the liveness listener.
        releaseCapture(context);
        livenessCallback = null;
    }
}
