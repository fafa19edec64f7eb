/*
 * Stand-in for jc.sky.core.SKYIBiz of the SKY MVP framework, which no Maven registry serves: the
 * supertype of a screen's biz interface.
 */
package jc.sky.core;

public interface SKYIBiz {
}
