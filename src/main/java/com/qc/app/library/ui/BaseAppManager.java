package com.qc.app.library.ui;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's open activities: the base activities add themselves when created and
 * remove themselves when finishing, so the whole app can be closed at once.
 */
public class BaseAppManager {

    private static final BaseAppManager INSTANCE = new BaseAppManager();

    private final List<Activity> activities = new ArrayList<>();

    private BaseAppManager() {
    }

    public static BaseAppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removing an activity that is not in the list does nothing, so removal in both finish and
        // onDestroy is harmless.
        activities.remove(activity);
    }

    /**
     * Finishes every activity in the stack (activities started just before stay), and with
     * killProcess also ends the process.
     */
    public void exit(boolean killProcess) {
        List<Activity> open;
        synchronized (this) {
            // The copy is walked outside the lock, so an activity that removes itself in finish
            // does not change the list being walked.
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
