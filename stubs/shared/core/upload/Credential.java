package shared.core.upload;

/**
 * Stand-in for the maker's upload credential: who sends a file. HttpUploader sends each value as
 * a form field of the upload ("tgt", "deviceId", "userId", "key").
 */
public final class Credential {
    final String ticket;
    final String deviceId;
    final String userId;
    final String key;

    public Credential(String ticket, String deviceId, String userId, String key) {
        this.ticket = ticket;
        this.deviceId = deviceId;
        this.userId = userId;
        this.key = key;
    }
}
