package e.e.e;

/**
 * Stand-in for the maker's value supplier, under the package name the app imports. It gives a
 * value each time it is asked (java.util.function.Supplier needs API 24).
 */
public interface ValueSupplier<T> {
    T get();
}
