/*
 * Each call runs on its own new thread, fills a response through its builder and passes it to the
 * completion on that thread, with an error code after any IO or JSON failure. post sends the body,
 * reads the answer from the normal or error stream, reports it to the service callback, and throws
 * for status 400 or above.
 */
package core;

import android.graphics.Rect;

import callbacks.DetectFacesCompletion;
import callbacks.LivenessCheckCompletion;
import codes.DetectFacesErrorCode;
import codes.LivenessCheckErrorCode;
import errors.DetectFacesError;
import errors.LivenessCheckError;
import inputs.LivenessCheckRequest;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import listeners.ServiceCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import outcomes.LivenessCheckResponse;
import requests.DetectFacesRequest;
import responses.DetectFacesResponse;

/**
 * The face service over HTTP: a POST each, parameters in the query, bytes in the body, JSON back.
 */
public class ServiceClient implements FaceService.Client {

    private final String endpoint;
    /**
     * Held weakly so the client does not keep the callback alive; a null reference is allowed.
     */
    private final WeakReference<ServiceCallback> callbackRef;

    ServiceClient(String endpoint, WeakReference<ServiceCallback> callbackRef) {
        this.endpoint = endpoint;
        this.callbackRef = callbackRef;
    }

    @Override
    public void detectFaces(DetectFacesRequest request, DetectFacesCompletion completion) {
        new Thread(() -> {
            DetectFacesResponse.Builder builder = new DetectFacesResponse.Builder();
            try {
                String url = endpoint + "/detect?configuration=" + encode(request.getConfiguration())
                        + "&scenario=" + encode(request.getScenario());
                // The answer must be JSON with a faces array of [left, top, right, bottom]
                // entries: [10,20,110,140] becomes a 100x120 Rect.
                JSONArray found = new JSONObject(post(url, request.getImage(), callback(), "detect")).getJSONArray("faces");
                List<Rect> faces = new ArrayList<>();
                for (int i = 0; i < found.length(); i++) {
                    JSONArray face = found.getJSONArray(i);
                    faces.add(new Rect(face.getInt(0), face.getInt(1), face.getInt(2), face.getInt(3)));
                }
                builder.setFaces(faces);
            } catch (IOException | JSONException e) {
                // The message carries the cause, such as the status and body that post put in its
                // exception.
                builder.setError(new DetectFacesError(DetectFacesErrorCode.REQUEST_FAILED, e.getMessage()));
            }
            // Called on the worker thread, so UI work must be moved to the main thread.
            completion.onResult(builder.build());
        }).start();
    }

    // The images go one after another, each after its length.
    @Override
    public void checkLiveness(LivenessCheckRequest request, LivenessCheckCompletion completion) {
        new Thread(() -> {
            LivenessCheckResponse.Builder builder = new LivenessCheckResponse.Builder();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(body);
                for (byte[] image : request.getImages()) {
                    // Each length is a 4-byte big-endian int: images of 3 and 5 bytes give a
                    // 16-byte body.
                    out.writeInt(image.length);
                    out.write(image);
                }
                // The answer must hold a boolean live field; a missing one is a JSONException and
                // so an error.
                builder.setLive(new JSONObject(post(endpoint + "/liveness", body.toByteArray(), callback(), "liveness"))
                        .getBoolean("live"));
            } catch (IOException | JSONException e) {
                builder.setError(new LivenessCheckError(LivenessCheckErrorCode.PROCESSING_FAILED, e.getMessage()));
            }
            completion.onResult(builder.build());
        }).start();
    }

    private ServiceCallback callback() {
        // Null when no reference was given or its callback has been collected.
        return callbackRef != null ? callbackRef.get() : null;
    }

    static String encode(String value) throws IOException {
        // Null becomes an empty value; form encoding turns spaces into plus signs.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    // The callback hears the answer; an error status throws it.
    static String post(String url, byte[] body, ServiceCallback callback, String request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output turns the request into a POST.
        connection.setDoOutput(true);
        // The body stream is closed before the status is read, which sends the request.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        // Statuses of 400 and up have their body on the error stream, since getInputStream throws
        // for them.
        String answer = new String(readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream()), "UTF-8");
        // The callback hears error answers too, before the exception.
        if (callback != null)
            callback.onServiceResponse(request, answer);
        if (status >= 400)
            throw new IOException("HTTP " + status + ": " + answer);
        return answer;
    }

    static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream it was given, so callers need not.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, and never 0 for a non-empty buffer, so the loop ends
            // only at the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
