package core.common.provider.result;

/**
 * Stand-in for the maker's request error (also imported as lib.common.data.callback DataError).
 * An error made from a response code below 1 means no answer reached the app, so its type is
 * NO_CONNECTION; any other code is SERVER_ERROR.
 */
public class ProviderError {
    public enum ErrorType {
        NO_CONNECTION,
        NO_DATA,
        SERVER_ERROR
    }

    public final ErrorType type;
    public final int code;
    public final String message;

    public ProviderError(ErrorType type) {
        this.type = type;
        this.code = 0;
        this.message = null;
    }

    public ProviderError(int code, String message) {
        this.type = code < 1 ? ErrorType.NO_CONNECTION : ErrorType.SERVER_ERROR;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return type + " " + code + (message != null ? " " + message : "");
    }
}
