// Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime of the Android Gradle plugin,
// served only by Google's Maven repository): the interface the generated view bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
