package com.minonix.video.internal.live.model;

/**
 * A command from the server, e.g. "reset" or "udpchanged".
 */
public class CommandBody extends MessageBody {
    private String cmd;

    public CommandBody() {
        super("command");
    }

    public String getCmd() {
        return cmd;
    }
}
