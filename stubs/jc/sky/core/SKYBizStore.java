/*
 * Part of the stand-in for the SKY MVP framework (jc.sky), which no Maven registry serves: makes
 * and keeps the biz of each open screen. The implementation of a biz interface is the class in the
 * same package named like the interface without its leading "I" (IInteractiveStoryListBiz ->
 * InteractiveStoryListBiz). Callers get a proxy of the interface: methods returning a value run
 * at once on the calling thread, void methods run in order on the biz's worker thread, since they
 * may block on the network.
 */
package jc.sky.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class SKYBizStore {

    private static final Map<Class<?>, Object> BIZS = new HashMap<Class<?>, Object>();

    private SKYBizStore() {
    }

    /**
     * Makes the biz for the screen view and makes it the one SKYHelper.biz(bizInterface) returns.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <B> B attach(Class<B> bizInterface, Object view) {
        SKYBiz<?> impl = newImpl(bizInterface);
        impl.attach(view);
        B biz = (B) Proxy.newProxyInstance(bizInterface.getClassLoader(), new Class<?>[]{bizInterface},
                new BizHandler(impl));
        BIZS.put(bizInterface, biz);
        return biz;
    }

    /**
     * Detaches the biz made by attach; SKYHelper.biz no longer returns it.
     */
    public static synchronized void detach(Class<?> bizInterface, Object biz) {
        ((BizHandler) Proxy.getInvocationHandler(biz)).impl.detach();
        if (BIZS.get(bizInterface) == biz) {
            BIZS.remove(bizInterface);
        }
    }

    public static synchronized <B> B get(Class<B> bizInterface) {
        return bizInterface.cast(BIZS.get(bizInterface));
    }

    private static SKYBiz<?> newImpl(Class<?> bizInterface) {
        String name = bizInterface.getName();
        int dot = name.lastIndexOf('.');
        String implName = name.substring(0, dot + 1) + name.substring(dot + 2);
        try {
            Class<?> implClass = Class.forName(implName, true, bizInterface.getClassLoader());
            Constructor<?> constructor = implClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (SKYBiz<?>) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no biz " + implName + " for " + name, e);
        }
    }

    private static class BizHandler implements InvocationHandler {

        final SKYBiz<?> impl;

        BizHandler(SKYBiz<?> impl) {
            this.impl = impl;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
            if (method.getReturnType() != void.class || method.getDeclaringClass() == Object.class) {
                return SKYBiz.call(impl, method, args);
            }
            impl.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SKYBiz.call(impl, method, args);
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
