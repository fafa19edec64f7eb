/*
 * Stand-in for jc.sky.display.SKYIDisplay of the SKY MVP framework, which no Maven registry
 * serves: opens screens. SKYHelper.display(SKYIDisplay.class) hands out the implementation.
 */
package jc.sky.display;

import android.os.Bundle;

public interface SKYIDisplay {

    void intent(Class<?> clazz);

    /**
     * Starts the activity with the bundle as its intent extras.
     */
    void intent(Class<?> clazz, Bundle bundle);
}
