package com.ralmetix.commonInterface;

/**
 * Arguments of a host action; extra also carries a result back.
 */
public class PayCommand {
    public Object input;
    public Object extra;
    public String channelId;
}
