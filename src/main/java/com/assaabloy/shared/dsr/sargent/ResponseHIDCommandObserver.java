/*
 * Decodes an ASN reply from the lock with the HID presentation frame builder and judges it VALID
 * when the decoded response holds at least one primitive TLV, otherwise INVALID. The
 * ResponseObserverAsnImpl base calls responseReceived from update and uses that verdict to wake or
 * fail waitForCommand, and getValue then returns the last decoded frame.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.asn.command.ResponseAsnCommand;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.List;
import java.util.Observable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseHIDCommandObserver<T> extends ResponseObserverAsnImpl implements ResponseAsnDataObserver<HIDCommandResponse> {
	private static final Logger READERLOGGER = LogManager.getLogger("readerLogger");

	public ResponseHIDCommandObserver(Observable observable, AsnCommand commandSent) {
		super( observable, commandSent );
	}

	// 	the response value sent back from lock
	HIDCommandResponse result;

	@Override
	public HIDCommandResponse getValue() {
		return result;
	}

	@Override
	public ASNresponseType responseReceived(Object response) {

		READERLOGGER.debug( "responseReceived" );

		// only ASN commands are decoded
		if (response instanceof AsnCommand) {
			ResponseAsnCommand datResponse = (ResponseAsnCommand) response;

			byte[] oid = new byte[1];

			// The one-byte oid passed to decodeFrame is the HID command type carried by the reply
			// itself.
			oid[0] = datResponse.getHIDCommandType().getValue();

			result = getHidReaderPresentationFrameBuilder().decodeFrame(
					datResponse.toByteArray(), ByteUtils.intToByte(255), oid );


			// a response without primitive TLVs is treated as invalid
			List<HIDCommandRequest.Tlv_s> responsePrimitiveTlvList = result.getResponsePrimitiveTlvList();

			if (!responsePrimitiveTlvList.isEmpty()) {
				return ASNresponseType.VALID;
			} else {
				return ASNresponseType.INVALID;
			}
		}

		// This class never returns INCOMPLETE, so a reply here either wakes the waiter as a
		// success or fails it as an error.
		return ASNresponseType.INVALID;
	}
 
 
}
