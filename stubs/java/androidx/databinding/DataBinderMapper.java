/*
 * Stand-in for the androidx.databinding runtime (databinding-runtime / baseAdapters), which no package
 * registry serves. A small working replacement with the members the generated mapper
 * (template/DataBinderMapperImpl) uses: mappers that find a binding for a layout, and the binding base.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Finds the generated binding class of a layout (by layout id or view tag). */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** The mappers of the libraries this module depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
