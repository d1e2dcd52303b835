// Stands in for androidx.databinding:viewbinding, which Maven Central does not serve: the one interface
// that the generated *Binding classes implement.
package androidx.viewbinding;

public interface ViewBinding {
    android.view.View getRoot();
}
