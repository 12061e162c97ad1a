/*
 * Holds one step of a send-expect script as an immutable value: both constructors end in the
 * nine-argument one, which stores every argument as given, and the getters only return those
 * values. Nothing is checked, so a null send string, null expect texts or actions, or a zero or
 * negative timeout are kept as they come, and any rule about them is left to whoever builds or
 * reads the record.
 */
package com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect;

import com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction;

/**
 * One step of a send-expect script that the lock runs on its radio: an action, the text to send
 * (null for none), how long to wait and what to do when the wait runs out, then two expected
 * replies, each with the action it triggers. Send-file and baud-rate steps carry one more number:
 * the controller slot of the file, or the baud setting.
 */
public class SendExpectConfigurationRecord {

    private final NetcommSexAction action;

    private final String sendString;

    private final int timeout;

    private final NetcommSexAction timeoutAction;

    private final String expect1;

    private final NetcommSexAction expect1Action;

    private final String expect2;

    private final NetcommSexAction expect2Action;

    /**
     * Zero unless the nine-argument constructor was given another value.
     */
    private final int actionParameter;

    public SendExpectConfigurationRecord(NetcommSexAction action, String sendString, int timeout,
            NetcommSexAction timeoutAction, String expect1, NetcommSexAction expect1Action, String expect2,
            NetcommSexAction expect2Action) {
        // Passes 0 as the action parameter, which is why steps built this way report 0 from
        // getActionParameter; send-file and baud-rate steps need the nine-argument form.
        this(action, sendString, timeout, timeoutAction, expect1, expect1Action, expect2, expect2Action, 0);
    }

    public SendExpectConfigurationRecord(NetcommSexAction action, String sendString, int timeout,
            NetcommSexAction timeoutAction, String expect1, NetcommSexAction expect1Action, String expect2,
            NetcommSexAction expect2Action, int actionParameter) {
        // Plain assignments to final fields, so the record cannot change after construction.
        this.action = action;
        this.sendString = sendString;
        this.timeout = timeout;
        this.timeoutAction = timeoutAction;
        this.expect1 = expect1;
        this.expect1Action = expect1Action;
        this.expect2 = expect2;
        this.expect2Action = expect2Action;
        this.actionParameter = actionParameter;
    }

    public NetcommSexAction getAction() {
        return action;
    }

    /**
     * @return the text sent to the radio, or null when the step sends none
     */
    public String getSendString() {
        return sendString;
    }

    /**
     * @return the wait in milliseconds
     */
    public int getTimeout() {
        return timeout;
    }

    public NetcommSexAction getTimeoutAction() {
        return timeoutAction;
    }

    public String getExpect1() {
        return expect1;
    }

    public NetcommSexAction getExpect1Action() {
        return expect1Action;
    }

    public String getExpect2() {
        return expect2;
    }

    public NetcommSexAction getExpect2Action() {
        return expect2Action;
    }

    /**
     * @return the controller slot of a send-file step, the baud setting of a baud-rate step, else 0
     */
    public int getActionParameter() {
        return actionParameter;
    }

    @Override
    public String toString() {
        // Concatenation prints absent strings and actions as null, so a step with no send text
        // shows sendString=null.
        return "SendExpectConfigurationRecord [action=" + action + ", sendString=" + sendString + ", timeout="
                + timeout + ", timeoutAction=" + timeoutAction + ", expect1=" + expect1 + ", expect1Action="
                + expect1Action + ", expect2=" + expect2 + ", expect2Action=" + expect2Action + ", actionParameter="
                + actionParameter + "]";
    }
}
