package com.assaabloy.shared.dsr.sargent;

/**
 *Enum representing the different timeout values for the Door to implement timeouts
 */
public enum TimeOutType {
    /**
     * The constants carry no durations themselves; declaration order fixes their ordinals.
     */
    VERY_SHORT, SHORT, NORMAL, EXTENDED, FW_R3_TIMEOUT, FW_LOCK_TIMEOUT , DOUBLE_EXTENDED, CC_FW_LOCK_TIMEOUT
}
