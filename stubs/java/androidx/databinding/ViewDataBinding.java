/*
 * Stand-in for the androidx.databinding runtime (databinding-runtime / baseAdapters), which no package
 * registry serves. A small working replacement with the members the generated mapper
 * (template/DataBinderMapperImpl) uses: mappers that find a binding for a layout, and the binding base.
 */
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/** A binding of a layout's views: keeps its root view and runs its bindings on request. */
public abstract class ViewDataBinding {
    private final DataBindingComponent bindingComponent;
    private final View root;
    private LifecycleOwner lifecycleOwner;
    private boolean pendingBindings = true;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        // Any other object becomes null in this stub. The real ViewDataBinding throws
        // IllegalArgumentException for it.
        this.bindingComponent = bindingComponent instanceof DataBindingComponent
                ? (DataBindingComponent) bindingComponent : null;
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected DataBindingComponent getBindingComponent() {
        return bindingComponent;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Sets a layout variable by its BR id; false when the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /** Writes the variables' values into the views. */
    protected abstract void executeBindings();

    public boolean hasPendingBindings() {
        return pendingBindings;
    }

    public void invalidateAll() {
        pendingBindings = true;
    }

    public void executePendingBindings() {
        if (pendingBindings) {
            pendingBindings = false;
            executeBindings();
        }
    }

    public void unbind() {
        lifecycleOwner = null;
    }
}
