/*
 * Stand-in for jc.sky.core.SKYBiz of the SKY MVP framework, which no Maven registry serves: the
 * base of a screen's business logic. It talks to its screen through ui(), a proxy of the view
 * interface U that runs each call on the main thread and drops it once the screen is gone; its
 * void biz methods run one after another on its own worker thread (see SKYBizStore).
 */
package jc.sky.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import jc.sky.SKYHelper;

public abstract class SKYBiz<U> implements SKYIBiz {

    private volatile Object view;
    private U ui;
    private HandlerThread worker;
    private Handler workerHandler;

    protected U ui() {
        return ui;
    }

    /**
     * The Retrofit service of this interface.
     */
    protected <H> H http(Class<H> service) {
        return SKYHelper.http(service);
    }

    /**
     * The biz of another screen that is open, or null.
     */
    public <C> C biz(Class<C> service) {
        return SKYHelper.biz(service);
    }

    /**
     * The screen is gone: later ui() calls are dropped and queued biz calls don't run.
     */
    public void detach() {
        view = null;
        if (worker != null) {
            worker.quit();
        }
    }

    @SuppressWarnings("unchecked")
    void attach(Object view) {
        this.view = view;
        Class<?> uiType = uiType();
        if (uiType != null && uiType.isInterface()) {
            ui = (U) Proxy.newProxyInstance(uiType.getClassLoader(), new Class<?>[]{uiType}, new UiHandler());
        } else {
            ui = (U) view;
        }
        worker = new HandlerThread(getClass().getSimpleName());
        worker.start();
        workerHandler = new Handler(worker.getLooper());
    }

    void post(Runnable runnable) {
        workerHandler.post(runnable);
    }

    /**
     * The type argument U as given by the subclass, e.g. IInteractiveStoryListView.
     */
    private Class<?> uiType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == SKYBiz.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return null;
    }

    static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * The value a method returns when there is no screen to ask: null, 0 or false.
     */
    static Object defaultValue(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    private class UiHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            Object target = view;
            if (method.getDeclaringClass() == Object.class) {
                return call(this, method, args);
            }
            if (target == null) {
                return defaultValue(method.getReturnType());
            }
            if (Looper.myLooper() == Looper.getMainLooper() || method.getReturnType() != void.class) {
                return call(target, method, args);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object target = view;
                    if (target == null) {
                        return;
                    }
                    try {
                        call(target, method, args);
                    } catch (RuntimeException | Error e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            return null;
        }
    }
}
