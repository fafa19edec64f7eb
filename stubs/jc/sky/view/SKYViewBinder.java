/*
 * Part of the stand-in for the SKY MVP framework (jc.sky), which no Maven registry serves: binds
 * the views of an activity or holder through its generated ButterKnife class
 * <TargetClass>_ViewBinding (constructor (target, Finder, source)), as the framework did.
 */
package jc.sky.view;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public final class SKYViewBinder {

    private SKYViewBinder() {
    }

    /**
     * @return the binding, or null when the target's class has none
     */
    public static Unbinder bind(Object target, Finder finder, Object source) {
        Class<?> bindingClass;
        try {
            bindingClass = Class.forName(target.getClass().getName() + "_ViewBinding", true,
                    target.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        for (Constructor<?> constructor : bindingClass.getConstructors()) {
            if (constructor.getParameterTypes().length == 3) {
                try {
                    return (Unbinder) constructor.newInstance(target, finder, source);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (Exception e) {
                    throw new RuntimeException("can't bind " + target.getClass().getName(), e);
                }
            }
        }
        return null;
    }
}
