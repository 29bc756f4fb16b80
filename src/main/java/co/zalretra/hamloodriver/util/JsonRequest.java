/*
 * Volley request that sends either a JSON string body or a multipart form of files, and parses the
 * reply into the requested class with Gson. When the request is marked authenticated, its headers
 * add a bearer token read from the stored preferences. A reply that is a bare JSON array is
 * wrapped under a "content" key before Gson runs. Error replies become ApiError objects carrying a
 * parsed ErrorResponseBean. Calling addFile switches the request to multipart, after which any
 * setBody string is ignored.
 */
package co.zalretra.hamloodriver.util;

import android.content.SharedPreferences;
import android.webkit.MimeTypeMap;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.model.ErrorResponseBean;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRequest<T> extends Request<T> {

    private Gson gson;
    private boolean authenticated;
    private Map<String, String> headers;
    private Class<T> responseClass;
    private Response.Listener<T> listener;
    private Map<String, FilePart> files;
    private String body;
    private boolean multipart;
    private final String newLine = "\r\n";
    private final String dashes = "--";

    /**
     * "apiclient-" followed by the millisecond clock at construction; the same value appears in
     * the content type and in every delimiter of the body.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    public JsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener, boolean authenticated) {
        super(method, url, errorListener);
        gson = new Gson();
        multipart = false;
        this.responseClass = responseClass;
        this.listener = listener;
        this.authenticated = authenticated;
        // 30-second timeout with zero retries and backoff 1.0, so each request is tried exactly
        // once.
        setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is read on every call, so a token saved after the request was built is still
        // used.
        if (authenticated) {
            headers = new HashMap<>();
            SharedPreferences pref = HamlooApplication.getInstance().getPreferences();
            String token = pref.getString("PREF_TOKEN", "");
            AppUtils.logLong("token = ***");
            headers.put("Authorization", "Bearer " + token);
        }
        // Unauthenticated requests fall back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return multipart ? "multipart/form-data;boundary=" + boundary : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        // Multipart layout is each part followed by the closing delimiter "--boundary--" and CRLF;
        // with no files the body is only that closing line.
        if (multipart) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                Map<String, FilePart> fileMap = getFiles();
                if (fileMap != null && fileMap.size() > 0) {
                    writeParts(dos, fileMap);
                }
                dos.writeBytes(dashes + boundary + dashes + newLine);
                body = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A null body string sends no body bytes.
                body = this.body != null ? this.body.getBytes("utf-8") : null;
            } catch (UnsupportedEncodingException e) {
                AppUtils.printError(e);
            }
        }
        return body;
    }

    private void writeParts(DataOutputStream dos, Map<String, FilePart> fileMap) throws IOException {
        for (Map.Entry<String, FilePart> entry : fileMap.entrySet()) {
            writePart(dos, entry.getValue(), entry.getKey());
        }
    }

    private void writePart(DataOutputStream dos,
                           FilePart part, String key) throws IOException {
        // Part header: opening delimiter, then Content-Disposition with the form key and the
        // file's name.
        dos.writeBytes(dashes + boundary + newLine);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + part.file.getName() + "\"" + newLine);
        // Content-Type is written only when MimeTypeMap knows the extension; the blank line after
        // it ends the part headers.
        if (!part.getMimeType().trim().isEmpty()) {
            String mimeType = part.getMimeType();
            dos.writeBytes("Content-Type: " + mimeType + newLine);
        }
        dos.writeBytes(newLine);

        // The whole file is read into memory, then copied in chunks of at most 1 MiB. A 2.5 MiB
        // file is written as 1 MiB, 1 MiB and 0.5 MiB; the next read finds nothing left and ends
        // the loop.
        ByteArrayInputStream bis = new ByteArrayInputStream(part.readBytes());
        int bytesAvailable = bis.available();
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];
        // read file and write it into form...
        int bytesRead = bis.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {
            dos.write(buffer, 0, bufferSize);
            bytesAvailable = bis.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = bis.read(buffer, 0, bufferSize);
        }
        // CRLF closes the part content before the next delimiter.
        dos.writeBytes(newLine);
    }

    public class FilePart {

        private File file;

        public FilePart(File file) {
            this.file = file;
        }

        public byte[] readBytes() {
            // Buffer sized from the file length cast to int; an IOException yields null.
            byte[] data = new byte[(int) file.length()];
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                bis.read(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        public String getMimeType() {
            String type = null;
            // Extension taken from the file name; an unknown type gives "" so writePart skips the
            // Content-Type line.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            return type != null ? type : "";
        }
    }

    private Map<String, FilePart> getFiles() {
        return files;
    }

    public void addFile(String key, File file) {
        // A later file under the same key replaces the earlier one; HashMap keeps no part order.
        multipart = true;
        if (files == null) {
            files = new HashMap<>();
        }
        files.put(key, new FilePart(file));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // Three outcomes. No response gives an ApiError with both fields null. A 401 gives a
            // plain VolleyError with no parsed body. Any other status decodes the body with the
            // response charset into an ErrorResponseBean. If decoding or parsing throws, the
            // original error is returned.
            NetworkResponse errorResponse = volleyError.networkResponse;
            if (errorResponse == null) {
                AppUtils.logLong("Error response null");
                AppUtils.logLong(volleyError.getClass().getSimpleName());
                volleyError.printStackTrace();
                volleyError = new ApiError(errorResponse, null);
            } else {
                AppUtils.logLong("Error code = " + errorResponse.statusCode);
                if (errorResponse.statusCode != 401) {
                    String errorJson = new String(
                            errorResponse.data,
                            HttpHeaderParser.parseCharset(errorResponse.headers));
                    AppUtils.logLong("Error json = " + errorJson);
                    ErrorResponseBean errorObj = gson.fromJson(errorJson, ErrorResponseBean.class);
                    volleyError = new ApiError(errorResponse, errorObj);
                } else {
                    volleyError = new VolleyError(errorResponse);
                }
            }
        } catch (Exception e) {
            AppUtils.printError(e);
        }
        return volleyError;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            AppUtils.logLong("Response code = " + response.statusCode);
            // String.class returns the raw text, a null responseClass returns the raw bytes cast
            // to T, and any other class goes through Gson; any exception turns into
            // Response.error.
            if (responseClass != null) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                AppUtils.logLong("Response json = " + json);
                if (responseClass == String.class) {
                    result = Response.success(
                            json,
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // fix for array list result
                    try {
                        // For example, [{...},{...}] becomes {"content":[{...},{...}]}, matching
                        // beans that hold a content list; object replies make this constructor
                        // throw and pass through unchanged.
                        JSONArray jObj = new JSONArray(json);
                        JSONObject contentObj = new JSONObject();
                        contentObj.put("content", jObj);
                        json = contentObj.toString();
                    } catch (Exception ex) {
                        // do nothing
                    }
                    result = Response.success(
                            gson.fromJson(json, responseClass),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.success((T) response.data,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {
            AppUtils.printError(e);
            result = Response.error(new VolleyError(e));
        }
        return (Response<T>) result;
    }
}
