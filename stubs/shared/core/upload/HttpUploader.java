package shared.core.upload;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's file uploader. upload POSTs one file as multipart/form-data over
 * HttpURLConnection: the credential's four form fields, then the file as the part "file"
 * (application/octet-stream). The answer goes into the UploadResponse given at construction.
 */
public class HttpUploader {
    private static final String TAG = "HttpUploader";
    private static final int TIMEOUT_MS = 30000;

    private final UploadResponse response;
    private final Credential credential;

    /**
     * The context is not needed by this stand-in.
     */
    public HttpUploader(Context context, UploadResponse response, Credential credential) {
        this.response = response;
        this.credential = credential;
    }

    /**
     * The answer to the last upload.
     */
    public UploadResponse getResponse() {
        return response;
    }

    /**
     * Sends the file and returns true for a 2xx answer. A network failure leaves code -1 in the
     * response and returns false.
     */
    public boolean upload(String url, File file) {
        String boundary = "----upload" + Long.toHexString(System.nanoTime());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                field(out, boundary, "tgt", credential.ticket);
                field(out, boundary, "deviceId", credential.deviceId);
                field(out, boundary, "userId", credential.userId);
                field(out, boundary, "key", credential.key);
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.set(code, read(body));
        } catch (IOException e) {
            Log.w(TAG, "Upload of " + file.getName() + " failed", e);
            response.set(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response.isSuccessful();
    }

    /**
     * A null value leaves the field out.
     */
    private static void field(DataOutputStream out, String boundary, String name, String value) throws IOException {
        if (value != null) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                    + value + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            copy(stream, bytes);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
