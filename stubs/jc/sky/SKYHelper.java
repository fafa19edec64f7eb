/*
 * Stand-in for jc.sky.SKYHelper of the SKY MVP framework, which no Maven registry serves: the
 * framework's static entry point. The app's helper hands it the module manager (with) and the
 * Retrofit instance (setRestAdapter) when the application starts.
 */
package jc.sky;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jc.sky.core.SKYBizStore;
import jc.sky.display.SKYIDisplay;
import jc.sky.display.SKYScreenManage;
import jc.sky.modules.SKYModulesManage;

import retrofit2.Retrofit;

public class SKYHelper {

    private static SKYModulesManage modulesManage;
    private static Retrofit restAdapter;
    private static SKYScreenManage screenManage = new SKYScreenManage();
    private static final SKYIDisplay DISPLAY = new Display();

    /**
     * Keeps the module manager and starts following the activities of its application.
     */
    public static void with(SKYModulesManage manage) {
        modulesManage = manage;
        Context context = manage.getContext();
        Application app = (Application) (context instanceof Application ? context : context.getApplicationContext());
        screenManage = new SKYScreenManage();
        app.registerActivityLifecycleCallbacks(screenManage);
    }

    /**
     * The Retrofit instance http() makes services from.
     */
    public static void setRestAdapter(Retrofit retrofit) {
        restAdapter = retrofit;
    }

    public static <H> H http(Class<H> service) {
        if (restAdapter == null) {
            throw new IllegalStateException("SKYHelper.setRestAdapter was not called");
        }
        return restAdapter.create(service);
    }

    public static <D extends SKYIDisplay> D display(Class<D> clazz) {
        return clazz.cast(DISPLAY);
    }

    /**
     * The biz of the open screen whose biz interface this is, or null.
     */
    public static <B> B biz(Class<B> clazz) {
        return SKYBizStore.get(clazz);
    }

    public static SKYScreenManage screenHelper() {
        return screenManage;
    }

    /**
     * Starts activities from the current activity, or from the application (as a new task) when
     * none is open.
     */
    private static class Display implements SKYIDisplay {

        @Override
        public void intent(Class<?> clazz) {
            intent(clazz, null);
        }

        @Override
        public void intent(Class<?> clazz, Bundle bundle) {
            Activity current = screenManage.getCurrentActivity();
            Context context = current != null ? current : modulesManage.getContext();
            Intent intent = new Intent(context, clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (current == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
