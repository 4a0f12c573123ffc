package shared.core.upload;

/**
 * Stand-in for the maker's upload answer. HttpUploader fills it after each upload: the HTTP status
 * (-1 when no answer came) and the body the server sent.
 */
public class UploadResponse {
    private int code = -1;
    private String body;

    void set(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
