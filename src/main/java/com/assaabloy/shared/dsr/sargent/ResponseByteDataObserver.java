/*
 * Collects the raw bytes of each AsnCommand response into one growing buffer and reports whether
 * the message gathered so far is complete. responseReceived appends the new bytes and checks them.
 * getValue returns everything collected across all calls.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.hid.HIDReaderPresentationFrameBuilder;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.apache.commons.lang.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseByteDataObserver<T> extends ResponseObserverAsnImpl implements ResponseAsnDataObserver<byte[]> {

	private static final Logger READERLOGGER = LogManager.getLogger("readerLogger");
	private byte[] result ;
	public ResponseByteDataObserver(Observable observable, AsnCommand commandSent) {
		super(observable, commandSent);
	}

	private List<Byte> byteData = new ArrayList<Byte>();

	@Override
	public byte[] getValue() {
		// Builds a new array from all bytes collected so far on each call.
		result = ArrayUtils.toPrimitive(byteData.toArray(new Byte[byteData.size()]));
		return result;
	}

	/**
	 * Anything other than an AsnCommand is INVALID. A chunk that contains any URT error CRC value
	 * is VALID at once. Otherwise the first two buffered bytes give a big-endian body length, and
	 * the message needs four bytes more than that: 0x00, 0x0A needs 14 bytes, so 8 buffered bytes
	 * give INCOMPLETE. With fewer than two bytes buffered the result stays VALID.
	 */
	@Override
	public ASNresponseType responseReceived(Object response) {
		ASNresponseType found = ASNresponseType.INVALID;

		byte[] res = null;
		if (response instanceof AsnCommand) {
			AsnCommand datResponse = (AsnCommand) response;
			res = datResponse.toByteArray();
			byteData.addAll(Arrays.asList(ArrayUtils.toObject(res)));
			found = ASNresponseType.VALID;

			boolean isURT = checkforURTErrorMsg(HexStringUtils.toHex(res).toUpperCase());
			if (isURT) {
				return ASNresponseType.VALID;
			}

			if (res != null && res.length > 0 && byteData.size() >= 2) {

				if (byteData.size() >= ByteUtils.unsignedByteToInt(byteData.get(0)) * 256
						+ ByteUtils.unsignedByteToInt(byteData.get(1)) + 4) {
					found = ASNresponseType.VALID;
				} else {
					found = ASNresponseType.INCOMPLETE;
				}
			}
		}

		return found;
	}

	/**
	 * attempt to decode the bytes that have arrived in the HID reader data packet
	 * to detect whether they contain any URT error codes
	 * 
	 * @param hex hex string of the received data
	 * @return true if URT error message is available otherwise false
	 */
	private static boolean checkforURTErrorMsg(String hex) {
		if (hex == null || hex.length() < 1) {
			return false;
		}
		List<HIDReaderPresentationFrameBuilder.URTErrorMessage> lstErrorMsg = Arrays
				.asList(HIDReaderPresentationFrameBuilder.URTErrorMessage.values());
		return lstErrorMsg.stream().anyMatch(x -> hex.contains(x.getCrcValue()));
	}

}
