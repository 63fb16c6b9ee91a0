// Stand-in for part of android.arch.lifecycle 1.1.1 (viewmodel, livedata-core), which no registry serves.
package android.arch.lifecycle;

import android.app.Application;

public class AndroidViewModel extends ViewModel {
    private final Application application;
    public AndroidViewModel(Application application) { this.application = application; }
    @SuppressWarnings("unchecked")
    public <T extends Application> T getApplication() { return (T) application; }
}
