/*
 * Marks received ASN bytes apart from sent ones; it adds no members, so only its class tells the
 * two apart.
 */
package com.assaabloy.shared.dsr.sargent.asn.command;

/**
 * Bytes a lock session received outside the lock's packets: (part of) an HID reader's reply to the
 * last ASN command written on that session, whose type it carries.
 */
public class ResponseAsnCommand extends AsnCommand {

    public ResponseAsnCommand(byte[] data, HIDCommandType hidCommandType) {
        super(data, hidCommandType);
    }
}
