// Stand-in for part of android.arch.lifecycle 1.1.1 (viewmodel, livedata-core), which no registry serves.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simplified stand-in for android.arch.lifecycle:livedata-core:1.1.1 (not served by Maven Central):
 * observers bound to a LifecycleOwner are active while it is at least STARTED.
 */
public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<T>, Wrapper> observers = new LinkedHashMap<>();
    private Object data = NOT_SET;
    private int version = -1;
    private int activeCount;

    private class Wrapper implements GenericLifecycleObserver {
        final Observer<T> observer;
        final LifecycleOwner owner; // null: observeForever
        boolean active;
        int lastVersion = -1;
        Wrapper(LifecycleOwner owner, Observer<T> observer) { this.owner = owner; this.observer = observer; }
        boolean shouldBeActive() {
            return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(shouldBeActive());
        }
        void setActive(boolean newActive) {
            if (newActive == active) return;
            active = newActive;
            boolean wasInactive = activeCount == 0;
            activeCount += active ? 1 : -1;
            if (wasInactive && active) onActive();
            if (activeCount == 0 && !active) onInactive();
            if (active) considerNotify(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Wrapper w) {
        if (!w.active || data == NOT_SET || w.lastVersion >= version) return;
        w.lastVersion = version;
        w.observer.onChanged((T) data);
    }

    /**
     * No main-thread check here, and an observer already added under another owner is silently
     * kept; the library throws IllegalStateException off the main thread and
     * IllegalArgumentException for the other owner.
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        if (observers.containsKey(observer)) return;
        Wrapper w = new Wrapper(owner, observer);
        observers.put(observer, w);
        owner.getLifecycle().addObserver(w);
    }

    public void observeForever(Observer<T> observer) {
        if (observers.containsKey(observer)) return;
        Wrapper w = new Wrapper(null, observer);
        observers.put(observer, w);
        w.setActive(true);
    }

    public void removeObserver(Observer<T> observer) {
        Wrapper w = observers.remove(observer);
        if (w == null) return;
        if (w.owner != null) w.owner.getLifecycle().removeObserver(w);
        w.setActive(false);
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Wrapper w : new ArrayList<>(observers.values())) {
            if (w.owner == owner) removeObserver(w.observer);
        }
    }

    /**
     * Each call posts its own Runnable, so every posted value is set in turn; the library keeps
     * only the latest pending value and dispatches that once.
     */
    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { setValue(value); }
        });
    }

    /**
     * Unlike the library, which throws IllegalStateException when called off the main thread, this
     * stub sets the value on any thread.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        for (Wrapper w : new ArrayList<>(observers.values())) considerNotify(w);
    }

    @SuppressWarnings("unchecked")
    public T getValue() { return data == NOT_SET ? null : (T) data; }

    protected void onActive() {}

    protected void onInactive() {}

    public boolean hasObservers() { return !observers.isEmpty(); }

    public boolean hasActiveObservers() { return activeCount > 0; }
}
