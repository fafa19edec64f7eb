/*
 * Stand-in for jc.sky.view.common.SKYRefreshListener of the SKY MVP framework, which no Maven
 * registry serves: told when the list of a SKYActivity is pulled down to refresh.
 */
package jc.sky.view.common;

public interface SKYRefreshListener {

    void onRefresh();
}
