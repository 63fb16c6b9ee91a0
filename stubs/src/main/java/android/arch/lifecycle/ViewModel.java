// Stand-in for part of android.arch.lifecycle 1.1.1 (viewmodel, livedata-core), which no registry serves.
package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:viewmodel:1.1.1 (not served by Maven Central). */
public abstract class ViewModel {
    protected void onCleared() {}
}
