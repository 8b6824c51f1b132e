package com.norvadex.idosuser.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities.
 */
public class BaseActivityUtils {

    private static final BaseActivityUtils INSTANCE = new BaseActivityUtils();

    private final List<Activity> activities = new ArrayList<>();

    public static BaseActivityUtils getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity. A copy is walked, since each one removes itself when it is
     * destroyed.
     */
    public void clearActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
