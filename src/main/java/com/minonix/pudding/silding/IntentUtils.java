package com.minonix.pudding.silding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens, optionally with a sliding transition.
 */
public class IntentUtils {

    private static IntentUtils instance;

    private IntentUtils() {
    }

    public static synchronized IntentUtils getInstance() {
        if (instance == null) {
            instance = new IntentUtils();
        }
        return instance;
    }

    /**
     * Starts the intent; with anim the new screen slides in (only when context is an Activity).
     * A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK.
     */
    public void startActivity(Context context, Intent intent, boolean anim) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        if (anim) {
            slide(activity);
        }
    }

    public void startActivityForResult(Activity activity, Intent intent, int requestCode,
            boolean anim) {
        activity.startActivityForResult(intent, requestCode);
        if (anim) {
            slide(activity);
        }
    }

    private void slide(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }
}
