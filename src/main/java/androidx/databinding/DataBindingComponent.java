package androidx.databinding;

/**
 * The component the data-binding compiler generates for each app; the runtime names it but ships it in no
 * artifact. The app's bindings use only static binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
