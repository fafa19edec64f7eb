/*
 * Stand-in for the method interceptor of the SKY MVP framework (jc.sky), which no Maven registry serves.
 * The app only builds it from its Builder; it intercepts nothing.
 */
package jc.sky.modules.methodProxy;

public class SKYMethods {

    public static class Builder {
        public SKYMethods build() {
            return new SKYMethods();
        }
    }
}
