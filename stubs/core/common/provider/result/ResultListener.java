package core.common.provider.result;

/**
 * Stand-in for the maker's result callback (also imported as lib.common.data.callback
 * DataCallback). A request ends in exactly one of the two calls; both do nothing unless
 * overridden.
 */
public interface ResultListener<T> {
    default void onResult(T result) {
    }

    default void onError(ProviderError error) {
    }
}
