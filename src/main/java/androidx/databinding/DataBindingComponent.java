package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates into each app; the binding
 * classes take it as an optional argument. The app binds no adapters through a component, so it
 * declares none.
 */
public interface DataBindingComponent {
}
