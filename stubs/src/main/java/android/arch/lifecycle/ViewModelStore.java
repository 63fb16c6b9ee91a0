// Stand-in for part of android.arch.lifecycle 1.1.1 (viewmodel, livedata-core), which no registry serves.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        if (old != null) old.onCleared();
    }

    final ViewModel get(String key) { return map.get(key); }

    public final void clear() {
        for (ViewModel vm : map.values()) vm.onCleared();
        map.clear();
    }
}
