/*
 * Stand-in for jc.sky.view.common.SKYFooterListener of the SKY MVP framework, which no Maven
 * registry serves: told when the list of a SKYActivity has been scrolled to its last item.
 */
package jc.sky.view.common;

public interface SKYFooterListener {

    /**
     * @return true when no further page was asked for (e.g. a refresh is running)
     */
    boolean onScrolledToBottom();
}
