package androidx.databinding;

/**
 * The component type that the runtime and the bindings pass around. No binding adapter of this
 * app needs an instance, so it declares nothing.
 */
public interface DataBindingComponent {
}
