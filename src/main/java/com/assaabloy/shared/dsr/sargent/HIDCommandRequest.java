/*
 * Collects the tag-length-value entries of a command for one OID, in the order they are added, for
 * a caller to read back through the getters. Each addTlv overload, or createTlv, turns its input
 * into a Tlv_s. The tag of that entry has the context-specific class and primitive values added to
 * it. Its length uses the one-byte or multi-byte form described in createTlv, with the multi-byte
 * count and bytes coming from calculateLengthBytes.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.sargent.hid.HIDReaderPresentationFrameBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class HIDCommandRequest {
	private byte[] OID;
	private List<Tlv_s> commandPrimitiveTlvList = new ArrayList<HIDCommandRequest.Tlv_s>();

	public HIDCommandRequest(byte[] oID) {
		OID = oID;
	}

	public byte[] getOID() {
		return OID;
	}

	public List<Tlv_s> getCommandPrimitiveTlvList() {
		return commandPrimitiveTlvList;
	}

	/**
	 * Writes value big-endian in exactly length bytes and drops any higher bits; for example,
	 * length 2 with 0x1234 gives 0x12, 0x34. Length 0 adds an entry whose length byte is 0, and
	 * lengths 1 or above 4 add nothing.
	 */
	public void addTlv(byte tag, int length, int value) {
		switch (length) {
		case 0:
			createTlv(tag, length, new byte[] { 0 });
			break;
		case 2:
			createTlv(tag, length, new byte[] { (byte) (value >> 8), (byte) (value & 0xFF) });
			break;
		case 3:
			createTlv(tag, length,
					new byte[] { (byte) (value >> 16), (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF) });
			break;

		case 4:
			createTlv(tag, length, new byte[] { (byte) (value >> 24), (byte) ((value >> 16) & 0xFF),
					(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF) });
			break;
		default:
			break;
		}
	}

	/**
	 * The array holds one byte, so length must be 0 or 1; a larger length makes the copy in
	 * createTlv throw.
	 */
	public void addTlv(byte tag, int length, byte value) {
		createTlv(tag, length, new byte[] { value });
	}

	public void addTlv(byte tag) {
		commandPrimitiveTlvList.add(createTlv(tag, new byte[] {}));
	}

	public void addTlv(byte tag, byte value) {
		commandPrimitiveTlvList.add(createTlv(tag, new byte[] { value }));
	}

	public void addTlv(byte tag, byte[] value) {
		commandPrimitiveTlvList.add(createTlv(tag, value));
	}

	/**
	 * Unlike the private overload, this one appends the entry itself and takes the length from the
	 * argument. It copies only the first length bytes of value, so value must hold at least that
	 * many.
	 */
	public void createTlv(byte tag, int length, byte[] value) {
		Tlv_s newTlv = new Tlv_s();

		newTlv.tag = (byte) (tag + HIDReaderPresentationFrameBuilder.ASN.ASN1_CLASS_CONTEXT_SPECIFIC.getValue()
				+ HIDReaderPresentationFrameBuilder.PC.ASN1_PRIMITIVE.getValue());

		// From 128 up the length is sent as 0x80 plus the count of length bytes, then those bytes in
		// list order. For example, 300 gives 0x82, 0x01, 0x2C. Lengths up to 127 fit in one byte.
		if (length > 127) {
			List<Byte> sizeList = calculateLengthBytes(length);
			newTlv.length = new byte[sizeList.size() + 1];
			newTlv.length[0] = ((byte) (128 + sizeList.size()));

			for (int i = 0; i < sizeList.size(); i++) {
				newTlv.length[1 + i] = sizeList.get(i);
			}

		} else {
			newTlv.length = new byte[1];
			newTlv.length[0] = (byte) length;
		}

		// A zero length still stores a single zero byte as the value, while the length byte stays
		// 0.
		if(length > 0 ) {
			newTlv.value = new byte[length];
			System.arraycopy(value, 0, newTlv.value, 0, length);
		} else {
			newTlv.value = new byte[] {0};
		}

		commandPrimitiveTlvList.add(newTlv);
	}

	private Tlv_s createTlv(byte tag, byte[] value) {
		tag = (byte) (tag + HIDReaderPresentationFrameBuilder.ASN.ASN1_CLASS_CONTEXT_SPECIFIC.getValue()
				+ HIDReaderPresentationFrameBuilder.PC.ASN1_PRIMITIVE.getValue());
		return new Tlv_s(tag, value);
	}

	public static class Tlv_s {
		private byte tag;
		private byte[] length;
		private byte[] value;

		public Tlv_s() {
		}

		@Override
		public String toString() {
			return "Tlv_s [tag=" + tag + ", length=" + Arrays.toString(length) + ", value=" + Arrays.toString(value)
					+ "]";
		}

		/**
		 * Derives the encoded length from value.length with the same rules as createTlv. The tag
		 * is stored as passed, so callers add the class and primitive values first.
		 */
		public Tlv_s(byte tag, byte[] value) {

			int length = value.length;

			this.tag = tag;

			if (length > 127) {
				List<Byte> lengthSize = HIDCommandRequest.calculateLengthBytes(length);
				this.length = new byte[lengthSize.size() + 1];
				this.length[0] = ((byte) (128 + lengthSize.size()));

				for (int i = 0; i < lengthSize.size(); i++) {
					this.length[1 + i] = lengthSize.get(i);
				}

			} else {
				this.length = new byte[1];
				this.length[0] = (byte) length;
			}

			if(length > 0 ) {
				this.value = new byte[length];
				System.arraycopy(value, 0, this.value, 0, length);
			} else {
				this.value = new byte[] {0};
			}
		}

		public byte getTag() {
			return tag;
		}

		public void setTag(byte tag) {
			this.tag = tag;
		}

		public byte[] getLength() {
			return length;
		}

		public void setLength(byte[] length) {
			this.length = length;
		}

		public byte[] getValue() {
			return value;
		}

		public void setValue(byte[] value) {
			this.value = value;
		}
	}

	/**
	 * Each byte goes in front of the ones before it, so the list holds the most significant byte
	 * first. For example, 300 gives [0x01, 0x2C].
	 */
	private static List<Byte> calculateLengthBytes(int size) {

		Stack<Byte> lengthList = new Stack<>();
		byte data = 0;

		// A size of 0 or below leaves the list empty; both callers only reach here with sizes
		// above 127.
		while (size > 0) {
			data = (byte) (size & 0xFF);
			lengthList.add(0, data);
			size >>= 8;
		}

		if (data > 128) {
			lengthList.push(data);
		}

		return lengthList;
	}
}
