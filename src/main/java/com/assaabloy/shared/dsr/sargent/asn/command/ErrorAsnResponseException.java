/*
 * Checked exception that carries the offending reply in its message as hex, so the log keeps the
 * full frame.
 */
package com.assaabloy.shared.dsr.sargent.asn.command;

import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

/**
 * An HID reader answered an ASN command with a reply that is not valid for it.
 */
public class ErrorAsnResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ErrorAsnResponseException(AsnCommand errorResponse) {
        super("Invalid ASN response " + HexStringUtils.toHex(errorResponse.toByteArray()));
    }
}
