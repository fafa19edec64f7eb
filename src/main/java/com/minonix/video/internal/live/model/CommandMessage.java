/*
 * Server command message whose cmd text is read from its CommandBody and passed to the
 * MessageHandler overload for commands.
 */
package com.minonix.video.internal.live.model;

public class CommandMessage extends Message2 {

    public static final String COMMAND_SUICIDE = "suicide";
    public static final String COMMAND_RESET = "reset";
    public static final String COMMAND_UDP_BROKEN = "udpbroken";
    public static final String COMMAND_UDP_CHANGED = "udpchanged";

    private transient CommandBody mCmdBody;

    public CommandMessage() {
        super("command", new CommandBody());
    }

    @Override
    public void deal(MessageHandler handler) {
        handler.dealMessage(this);
    }

    /**
     * The body is cached in a transient field, which Gson skips when writing; a body that is not a
     * CommandBody gives "".
     */
    public String getCmd() {
        if (this.mCmdBody == null && getBody() instanceof CommandBody) {
            mCmdBody = ((CommandBody) getBody());
        }

        if (mCmdBody != null) {
            return mCmdBody.getCmd();
        }
        return "";
    }
}
