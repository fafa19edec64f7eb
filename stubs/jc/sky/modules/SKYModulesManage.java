/*
 * Stand-in for the module registry of the SKY MVP framework (jc.sky), which no Maven registry serves:
 * it keeps the application that the app's modules are created for.
 */
package jc.sky.modules;

import android.content.Context;

public class SKYModulesManage {

    private final Context context;

    public SKYModulesManage(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
