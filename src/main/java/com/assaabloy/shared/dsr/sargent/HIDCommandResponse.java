/*
 * Keeps the list given to the constructor as it is and hands back that same list, so an empty list
 * stays the sign that no valid reply came.
 */
package com.assaabloy.shared.dsr.sargent;

import java.util.List;

/**
 * A door's HID reader's reply to one command: the primitive TLVs it carries, in frame order. An
 * empty list means no valid reply.
 */
public class HIDCommandResponse {

    private final List<HIDCommandRequest.Tlv_s> responsePrimitiveTlvList;

    public HIDCommandResponse(List<HIDCommandRequest.Tlv_s> responsePrimitiveTlvList) {
        this.responsePrimitiveTlvList = responsePrimitiveTlvList;
    }

    public List<HIDCommandRequest.Tlv_s> getResponsePrimitiveTlvList() {
        return responsePrimitiveTlvList;
    }
}
