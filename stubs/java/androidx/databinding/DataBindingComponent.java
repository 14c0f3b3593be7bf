/*
 * Stand-in for the androidx.databinding runtime (databinding-runtime / baseAdapters), which no package
 * registry serves. A small working replacement with the members the generated mapper
 * (template/DataBinderMapperImpl) uses: mappers that find a binding for a layout, and the binding base.
 */
package androidx.databinding;

/** Supplies the binding adapters that are instance methods; none are needed here. */
public interface DataBindingComponent {
}
