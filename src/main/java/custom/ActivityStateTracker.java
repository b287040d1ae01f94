/*
 * Keeps one shared map from activity name to a boolean flag, reached through a lazily created
 * single instance; each getInstance call resets the named flag, while isRunning reads it and
 * setChangeState updates or creates it.
 */
package custom;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityStateTracker {

    private final Map<String, AtomicBoolean> mMap = new HashMap<String, AtomicBoolean>();
    private static ActivityStateTracker instance = null;

    private ActivityStateTracker() {
        // Exists only to avoid instantiation.
    }

    public static ActivityStateTracker getInstance(String activityName, boolean defaultVal) {
        if(instance == null) {
            instance = new ActivityStateTracker();
        }
        // Runs on every call, not only the first, so any value set earlier for this name is
        // replaced by defaultVal.
        instance.setDefaultValue(activityName, defaultVal);
        return instance;
    }

    private  void setDefaultValue(String activityName, boolean defaultVal) {
        mMap.put(activityName, new AtomicBoolean(defaultVal));
    }

    public boolean isRunning(String activityName) {
        AtomicBoolean atomicBool = mMap.get(activityName);
        // Names that were never registered read as false.
        return atomicBool == null ? false : atomicBool.get();
    }

    public void setChangeState(String activityName, boolean value) {
        AtomicBoolean atomicBool = mMap.get(activityName);
        // An unknown name gets a new entry that holds the given value.
        if(atomicBool == null) {
            setDefaultValue(activityName, value);
        } else {
            atomicBool.set(value);
            mMap.put(activityName, atomicBool);
        }
    }
}
