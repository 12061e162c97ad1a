/*
 * Converts proximity-reader card descriptor records to and from a byte format in which each field
 * is an item made of a two-byte length, a one-byte item type and a value. parseProxDescriptorTable
 * can first trim each record to the fields its card type keeps, then encodes it with
 * parsePdtRecord, which builds every item through getBytes. decodeProxDescriptorFromCommand
 * reverses that encoding, and the helpers that work on a ReaderProxDescriptor's eight descriptor
 * slots build on it: toggling the BLE indicator, listing decoded records, and filling slots from
 * an encoded table. No mutable state is shared between calls, so the public methods can be called
 * in any order.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.model.internal.readerconfig.AccessPointProxDescriptorDetails;
import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderAuthenticationAlgorithm;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderAuthenticationMode;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCardDataType;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCardType;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCommunicationMode;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderDiversificationAlgorithm;
import com.assaabloy.shared.dsr.sargent.r3.FIRMWARE;
import com.assaabloy.shared.dsr.sargent.r3.generated.ProxreaderConfigItemCardDescriptor;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ProxDescriptorTableRecord;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state. The static entry points create a throwaway instance only to reach the
 * private trimming and encoding methods.
 */
public class SargentProxDescriptorParser {
	/**
	 * Logger looked up by the name "readerLogger"; parseProxDescriptorTable writes each incoming
	 * record to it at info level.
	 */
	private final static Logger READERLOGGER = LogManager.getLogger("readerLogger");
	/**
	 * Boxed show-indicator values. checkForCardTypeBleAndModifyIndicator writes ONE to switch a
	 * BLE descriptor's indicator on and ZERO to switch it off, and parseProxDescriptorTable
	 * compares against ONE.
	 */
	private static final Integer ONE = 1;

	private static final Integer ZERO = 0;

    /**
     * Hex text of a complete encoded descriptor record, turned into bytes and decoded by
     * addDesfireCard and getDesfireCardEV1_PAC. Any edit must keep every item's length prefix
     * consistent with its value, or decoding stops at the first bad item.
     */
    private final static String desfire_ev1_pac ="0400000004000104040002030700050000000004000601040007090600080000000400090004000a0404000c0004000d0005000e000005000f0000040010000400110004001200040013000400140004001500";

    /**
     * Hex text of an encoded descriptor record, decoded by addSeosCard and getSeosCardApplication.
     * The same length-prefix rule applies as for desfire_ev1_pac.
     */
    private final static String seos_application ="04000001040001060400020104000402";

	/**
	 * Encodes the records in input order into the details' pdtTable and sets the BLE flags. When
	 * isReaderProfileConfigFlag is true, every field a record holds is encoded. When it is false,
	 * only the fields chosen for the record's card type and firmware are encoded. firmwareVersion
	 * is used only on the trimming path.
	 */
	public static AccessPointProxDescriptorDetails parseProxDescriptorTable(List<ProxDescriptorTableRecord> records, final String firmwareVersion,
			boolean isReaderProfileConfigFlag) throws FirmwareException {
		AccessPointProxDescriptorDetails pdtDetails = new AccessPointProxDescriptorDetails();
		// Sized to the record count because each input record adds exactly one encoded entry.
		List<byte[]> recordList = new ArrayList<>(records.size());
		SargentProxDescriptorParser sargentProxDescriptorParser = new SargentProxDescriptorParser();
		for (ProxDescriptorTableRecord pdtRecord : records) {
			READERLOGGER.info("parseProxDescriptorTable Record : " + pdtRecord.toString());
			READERLOGGER.info("----------------------------------------------------------\n\n");
			// Trimming replaces the loop variable, so the BLE checks below see the trimmed record.
			// With an unsupported firmware, a BLE record therefore loses its show indicator here
			// and the details report the indicator as off.
			if (!isReaderProfileConfigFlag) {
				
				pdtRecord = sargentProxDescriptorParser.getRequiredFieldsOnly(pdtRecord,firmwareVersion);
			}
			// Every record, trimmed or not, goes through the same item encoder. The list position
			// of the resulting bytes later decides which descriptor slot they fill in
			// convertToReaderProxDescriptor.
			byte[] recordByteArr = sargentProxDescriptorParser.parsePdtRecord(pdtRecord);
			if (null != recordByteArr) {
				recordList.add(recordByteArr);
				// Any BLE record marks the table as having a BLE card. Each later BLE record
				// overwrites the show-indicator flag, so with several BLE records the last one
				// decides it. A missing indicator, or any value other than 1, counts as off.
				if (pdtRecord.getCardType() == ProxReaderCardType.PROXREADERCARDTYPE_BLE_H1030X && null != pdtRecord.getShowIndicator() && pdtRecord.getShowIndicator() == ONE) {
					pdtDetails.setBleCardType(true);
					pdtDetails.setShowIndicator(true);
				}else if(pdtRecord.getCardType() == ProxReaderCardType.PROXREADERCARDTYPE_BLE_H1030X && (null == pdtRecord.getShowIndicator() || pdtRecord.getShowIndicator() != ONE)) {
					pdtDetails.setBleCardType(true);
					pdtDetails.setShowIndicator(false);
				}
			}
		}
		pdtDetails.setPdtTable(recordList);
		return pdtDetails;
	}

	/**
	 * Picks a card-type-specific copier that returns a new record holding only the fields that
	 * type needs. The input record must have a card type, because a switch on a null enum throws
	 * NullPointerException. The two firmware-aware copiers may throw FirmwareException.
	 */
	private ProxDescriptorTableRecord getRequiredFieldsOnly(ProxDescriptorTableRecord pdtRecord, String firmwareVersion) throws FirmwareException {

		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		switch (pdtRecord.getCardType()) {
		case PROXREADERCARDTYPE_ICLASS_H1030X:
			newPdtRecord = addProxCardiClassDescriptor(pdtRecord);
			break;

		case PROXREADERCARDTYPE_LF_H1030X:
			newPdtRecord = addProxCardLFDescriptor(pdtRecord);
			break;

		case PROXREADERCARDTYPE_BLE_H1030X:
			newPdtRecord = addProxCardBleDescriptor(pdtRecord,firmwareVersion);
			break;

		case PROXREADERCARDTYPE_MIFARE_PLUS_S:
		case PROXREADERCARDTYPE_MIFARE_PLUS_X:
		case PROXREADERCARDTYPE_MIFARE_PLUS_S_X:

			newPdtRecord = addMifarePlusDescriptor(pdtRecord,firmwareVersion);
			break;

		case PROXREADERCARDTYPE_MIFARE_ULTRALIGHT:
			newPdtRecord = addProxCardMifareUltralightDescriptor(pdtRecord);
			break;
		case PROXREADERCARDTYPE_MIFARE_CLASSIC:
		case PROXREADERCARDTYPE_MIFARE_CLASSIC_4K:
		case PROXREADERCARDTYPE_MIFARE_CLASSIX_1K_4K:
			newPdtRecord = addProxCardMifareClassicDescriptor(pdtRecord);
			break;

		case PROXREADERCARDTYPE_MIFARE_DESFIRE_EV1:
			newPdtRecord = addProxCardDesfireDescriptor(pdtRecord);
			break;

		case PROXREADERCARDTYPE_SEOS_H1030_X:
			newPdtRecord = addProxCardiSeOsDescriptor(pdtRecord);
			break;
		case PROXREADERCARDTYPE_FELICA_OCTO_NON_C:
			newPdtRecord = addProxCardFelicaDescriptor(pdtRecord);
			break;

		case PROXREADERCARDTYPE_PIV:
			newPdtRecord = addPivCardMifarePlusSXDescriptor(pdtRecord);
			break;

		// Card types not listed here yield an empty record. parsePdtRecord encodes an empty record
		// as a zero-length array, and that array is still added to the table.
		default:
			break;
		}
		return newPdtRecord;

	}

	/**
	 * Keeps the PIV-related fields: data mask, shift, reverse, show indicator, special and the
	 * dash-separated PIV field string. The PIV string must come along whenever special is 5,
	 * because parsePdtRecord reads it to build that item's value.
	 */
	private ProxDescriptorTableRecord addPivCardMifarePlusSXDescriptor(ProxDescriptorTableRecord pdtRecord) {
		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 
		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 
		if (null != pdtRecord.getMaskBegin()) {
			newPdtRecord.setMaskBegin(pdtRecord.getMaskBegin());
		} 
		if (null != pdtRecord.getMaskCount()) {
			newPdtRecord.setMaskCount(pdtRecord.getMaskCount());
		} 
		if (null != pdtRecord.getShiftDirection()) {
			newPdtRecord.setShiftDirection(pdtRecord.getShiftDirection());
		} 
		if (null != pdtRecord.getShiftCount()) {
			newPdtRecord.setShiftCount(pdtRecord.getShiftCount());
		}
		if (null != pdtRecord.getReverse()) {
			newPdtRecord.setReverse(pdtRecord.getReverse());
		} 

		if (null != pdtRecord.getShowIndicator()) {
			newPdtRecord.setShowIndicator(pdtRecord.getShowIndicator());
		} 

		if (null != pdtRecord.getSpecial()) {
			newPdtRecord.setSpecial(pdtRecord.getSpecial());
		}
		if (null != pdtRecord.getPivFields()) {
			newPdtRecord.setPivFields(pdtRecord.getPivFields());
		}
		return newPdtRecord;
	}

	/**
	 * iClass keeps only slot, card type, card data type and force sentinel. Each field is copied
	 * only when present, so an absent field produces no item in the encoding.
	 */
	private ProxDescriptorTableRecord addProxCardiClassDescriptor(ProxDescriptorTableRecord pdtRecord) {
		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 
		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 

		if (null != pdtRecord.getForceSentinel()) {
			newPdtRecord.setForceSentinel(pdtRecord.getForceSentinel());
		}

		return newPdtRecord;

	}

	/**
	 * Low-frequency cards keep slot, card type, force sentinel and the 37-bit add sentinel. Unlike
	 * most other types, they keep no card data type.
	 */
	private ProxDescriptorTableRecord addProxCardLFDescriptor(ProxDescriptorTableRecord pdtRecord) {
		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 

		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 

		if (null != pdtRecord.getForceSentinel()) {
			newPdtRecord.setForceSentinel(pdtRecord.getForceSentinel());
		}
		if (null != pdtRecord.getS37BitAddSentinel()) {
			newPdtRecord.setS37BitAddSentinel(pdtRecord.getS37BitAddSentinel());
		} 
		return newPdtRecord;

	}

	/**
	 * BLE always sends a force sentinel of 2. The 37-bit add sentinel is copied from the input
	 * only together with the show indicator. When there is no indicator, or the firmware does not
	 * support it, the sentinel is fixed at 2 instead.
	 */
	private ProxDescriptorTableRecord addProxCardBleDescriptor(ProxDescriptorTableRecord pdtRecord,final String firmwareVersion) throws FirmwareException {
		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 

		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		// Because of the && short-circuit, the firmware check runs only when an indicator is
		// present. A FirmwareException from that check propagates out of parseProxDescriptorTable.
		if (null != pdtRecord.getShowIndicator() && FIRMWARE.isFirmwareApplicableForShowIndicator(firmwareVersion) ) {
			newPdtRecord.setS37BitAddSentinel(pdtRecord.getS37BitAddSentinel());
			newPdtRecord.setShowIndicator(pdtRecord.getShowIndicator());
		}else {
			newPdtRecord.setS37BitAddSentinel(2);
		}
		newPdtRecord.setForceSentinel(2);

		return newPdtRecord;

	}

	/**
	 * On firmware that does not support MIFARE Plus, the record comes back empty and so encodes to
	 * a zero-length entry. On supported firmware, slot, card type and data type are kept, and the
	 * show indicator is kept only if the firmware also supports it.
	 */
	private ProxDescriptorTableRecord addMifarePlusDescriptor(ProxDescriptorTableRecord pdtRecord,final String firmwareVersion) throws FirmwareException {
		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (FIRMWARE.isFirmwareApplicableForMiFarePlusCards(firmwareVersion)) {
			if (null != pdtRecord.getSlotNumber()) {
				newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
			} 

			if (null != pdtRecord.getCardType()) {
				newPdtRecord.setCardType(pdtRecord.getCardType());
			} 
			if (null != pdtRecord.getCardDataType()) {
				newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
			}
			if (null != pdtRecord.getShowIndicator() && FIRMWARE.isFirmwareApplicableForShowIndicator(firmwareVersion)) {
				newPdtRecord.setShowIndicator(pdtRecord.getShowIndicator());
			}
		}

		return newPdtRecord;
	}

	/**
	 * Ultralight needs only slot, card type and card data type.
	 */
	private ProxDescriptorTableRecord addProxCardMifareUltralightDescriptor(ProxDescriptorTableRecord pdtRecord) {

		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 
		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 
		return newPdtRecord;

	}

	/**
	 * Classic cards keep key number and key OID along with the file location (number, offset,
	 * length) and the data shaping fields (mask, shift, reverse, special). Their file offset and
	 * length are later encoded as one byte each, because only DESFire gets the wider form.
	 */
	private ProxDescriptorTableRecord addProxCardMifareClassicDescriptor(ProxDescriptorTableRecord pdtRecord) {

		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();

		if (null != pdtRecord.getKeyNumber()) {
			newPdtRecord.setKeyNumber(pdtRecord.getKeyNumber());
		} 
		if (null != pdtRecord.getKeyOid()) {
			newPdtRecord.setKeyOid(pdtRecord.getKeyOid());
		} 

		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 

		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 
		if (null != pdtRecord.getFileNumber()) {
			newPdtRecord.setFileNumber(pdtRecord.getFileNumber());
		} 

		if (null != pdtRecord.getFileOffset()) {
			newPdtRecord.setFileOffset(pdtRecord.getFileOffset());
		} 

		if (null != pdtRecord.getFileLength()) {
			newPdtRecord.setFileLength(pdtRecord.getFileLength());
		} 
		if (null != pdtRecord.getMaskBegin()) {
			newPdtRecord.setMaskBegin(pdtRecord.getMaskBegin());
		} 
		if (null != pdtRecord.getMaskCount()) {
			newPdtRecord.setMaskCount(pdtRecord.getMaskCount());
		} 

		if (null != pdtRecord.getShiftDirection()) {
			newPdtRecord.setShiftDirection(pdtRecord.getShiftDirection());
		} 
		if (null != pdtRecord.getShiftCount()) {
			newPdtRecord.setShiftCount(pdtRecord.getShiftCount());
		}
		if (null != pdtRecord.getReverse()) {
			newPdtRecord.setReverse(pdtRecord.getReverse());
		} 

		if (null != pdtRecord.getSpecial()) {
			newPdtRecord.setSpecial(pdtRecord.getSpecial());
		}

		return newPdtRecord;

	}

	/**
	 * DESFire keeps the most fields of any type, including the application ID, the authentication,
	 * diversification and communication settings, and the key selection. The diversification
	 * vector is not copied, so trimmed DESFire records never carry that item.
	 */
	private ProxDescriptorTableRecord addProxCardDesfireDescriptor(ProxDescriptorTableRecord pdtRecord) {
		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 

		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 
		if (null != pdtRecord.getKeyOid()) {
			newPdtRecord.setKeyOid(pdtRecord.getKeyOid());
		}
		if (null != pdtRecord.getApplicationId()) {
			newPdtRecord.setApplicationId(pdtRecord.getApplicationId());
		} 
		if (null != pdtRecord.getAuthenticationMode()) {
			newPdtRecord.setAuthenticationMode(pdtRecord.getAuthenticationMode());
		} 
		if (null != pdtRecord.getAuthenticationAlgorithm()) {
			newPdtRecord.setAuthenticationAlgorithm(pdtRecord.getAuthenticationAlgorithm());
		}

		if (null != pdtRecord.getDiversificationAlgorithm()) {
			newPdtRecord.setDiversificationAlgorithm(pdtRecord.getDiversificationAlgorithm());
		} 
		if (null != pdtRecord.getKeyNumber()) {
			newPdtRecord.setKeyNumber(pdtRecord.getKeyNumber());
		} 
		if (null != pdtRecord.getCommunicationMode()) {
			newPdtRecord.setCommunicationMode(pdtRecord.getCommunicationMode());
		}

		if (null != pdtRecord.getFileNumber()) {
			newPdtRecord.setFileNumber(pdtRecord.getFileNumber());
		} 

		if (null != pdtRecord.getFileOffset()) {
			newPdtRecord.setFileOffset(pdtRecord.getFileOffset());
		} 
		if (null != pdtRecord.getFileLength()) {
			newPdtRecord.setFileLength(pdtRecord.getFileLength());
		} 
		if (null != pdtRecord.getMaskBegin()) {
			newPdtRecord.setMaskBegin(pdtRecord.getMaskBegin());
		} 

		if (null != pdtRecord.getMaskCount()) {
			newPdtRecord.setMaskCount(pdtRecord.getMaskCount());
		} 

		if (null != pdtRecord.getShiftDirection()) {
			newPdtRecord.setShiftDirection(pdtRecord.getShiftDirection());
		}

		if (null != pdtRecord.getShiftCount()) {
			newPdtRecord.setShiftCount(pdtRecord.getShiftCount());
		}

		if (null != pdtRecord.getReverse()) {
			newPdtRecord.setReverse(pdtRecord.getReverse());
		} 
		if (null != pdtRecord.getSpecial()) {
			newPdtRecord.setSpecial(pdtRecord.getSpecial());
		}

		return newPdtRecord;
	}

	/**
	 * SEOS keeps slot, card type, card data type and force sentinel, the same set as iClass and
	 * FeliCa.
	 */
	private ProxDescriptorTableRecord addProxCardiSeOsDescriptor(ProxDescriptorTableRecord pdtRecord) {

		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 
		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 
		if (null != pdtRecord.getForceSentinel()) {
			newPdtRecord.setForceSentinel(pdtRecord.getForceSentinel());
		} 

		return newPdtRecord;

	}
	private ProxDescriptorTableRecord addProxCardFelicaDescriptor(ProxDescriptorTableRecord pdtRecord) {

		ProxDescriptorTableRecord newPdtRecord = new ProxDescriptorTableRecord();
		if (null != pdtRecord.getSlotNumber()) {
			newPdtRecord.setSlotNumber(pdtRecord.getSlotNumber());
		} 
		if (null != pdtRecord.getCardType()) {
			newPdtRecord.setCardType(pdtRecord.getCardType());
		} 
		if (null != pdtRecord.getCardDataType()) {
			newPdtRecord.setCardDataType(pdtRecord.getCardDataType());
		} 
		if (null != pdtRecord.getForceSentinel()) {
			newPdtRecord.setForceSentinel(pdtRecord.getForceSentinel());
		} 

		return newPdtRecord;

	}
	/**
	 * Writes one item for each non-null field, in a fixed order that
	 * decodeProxDescriptorFromCommand does not depend on except for one case: card type must come
	 * before file offset and length so DESFire values decode at full width. Enum fields are
	 * written as their ordinal, so reordering constants in those enums changes the bytes sent and
	 * how stored bytes decode.
	 */
	private byte[] parsePdtRecord(ProxDescriptorTableRecord descriptor) {
		List<Byte> data = new ArrayList<Byte>();
		if (!isNull(descriptor.getSlotNumber())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_SLOTNUMBER,
					ByteUtils.intToByte(descriptor.getSlotNumber().intValue())));
		}
		if (!isNull(descriptor.getCardType())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_CARDTYPE,
					ByteUtils.intToByte(descriptor.getCardType().ordinal())));
		}
		if (!isNull(descriptor.getCardDataType())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_CARDDATATYPE,
					ByteUtils.intToByte(descriptor.getCardDataType().ordinal())));
		}
		if (!isNull(descriptor.getApplicationId())) {
			// The hex string is reversed into a zeroed four-byte buffer. For example, "A1B2C3"
			// becomes {C3, B2, A1, 00}. A string longer than eight hex digits would overrun the
			// buffer and throw ArrayIndexOutOfBoundsException.
			byte[] temp = HexStringUtils.toByteArray(descriptor.getApplicationId());
			byte[] value = { 0x00, 0x00, 0x00, 0x00 };
			for (int i = 0; i < temp.length; i++) {
				value[i] = temp[temp.length - 1 - i];
			}
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_APPLICATIONID,
					value));
		}
		if (!isNull(descriptor.getAuthenticationMode())) {
			data.addAll(getBytes(
					ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_AUTHENTICATIONMODE,
					ByteUtils.intToByte(descriptor.getAuthenticationMode().ordinal())));
		}
		if (!isNull(descriptor.getAuthenticationAlgorithm())) {
			data.addAll(getBytes(
					ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_AUTHENTICATIONALGORITHM,
					ByteUtils.intToByte(descriptor.getAuthenticationAlgorithm().ordinal())));
		}
		// The key OID is a variable-length value, so its item length is 3 plus the decoded byte
		// count. The decoder recovers the OID from that length.
		if (!isNull(descriptor.getKeyOid())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_KEYOID,
					HexStringUtils.toByteArray(descriptor.getKeyOid())));
		}
		if (!isNull(descriptor.getKeyNumber())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_KEYNUMBER,
					ByteUtils.intToByte(descriptor.getKeyNumber().intValue())));
		}
		if (!isNull(descriptor.getDiversificationAlgorithm())) {
			data.addAll(getBytes(
					ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DIVERSIFICATIONALGORITHM,
					ByteUtils.intToByte(descriptor.getDiversificationAlgorithm().ordinal())));
		}
		if (!isNull(descriptor.getDiversificationVector())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DIVERSIFICATIONIV,
					HexStringUtils.toByteArray(descriptor.getDiversificationVector())));
		}
		if (!isNull(descriptor.getCommunicationMode())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_COMMUNICATIONMODE,
					ByteUtils.intToByte(descriptor.getCommunicationMode().ordinal())));
		}
		if (!isNull(descriptor.getFileNumber())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_FILENUMBER,
					ByteUtils.intToByte(descriptor.getFileNumber().intValue())));
		}

		// Only DESFire writes file offset and length through intToByteArrayInverseByteOrder. Every
		// other card type gets one byte each, and the decoder widens only when the record's card
		// type is DESFire.
		if(ProxReaderCardType.PROXREADERCARDTYPE_MIFARE_DESFIRE_EV1.equals(descriptor.getCardType())){
			if (!isNull(descriptor.getFileOffset())) {
				data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_FILEOFFSET,
						ByteUtils.intToByteArrayInverseByteOrder(descriptor.getFileOffset().intValue())));
			}
			if (!isNull(descriptor.getFileLength())) {
				data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_FILELENGTH,
						ByteUtils.intToByteArrayInverseByteOrder(descriptor.getFileLength().intValue())));
			}
		}else {
			if (!isNull(descriptor.getFileOffset())) {
				data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_FILEOFFSET,
						ByteUtils.intToByte(descriptor.getFileOffset().intValue())));
			}
			if (!isNull(descriptor.getFileLength())) {
				data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_FILELENGTH,
						ByteUtils.intToByte(descriptor.getFileLength().intValue())));
			}
		}
		if (!isNull(descriptor.getMaskBegin())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATAMASKBEGIN,
					ByteUtils.intToByte(descriptor.getMaskBegin().intValue())));
		}
		if (!isNull(descriptor.getMaskCount())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATAMASKCOUNT,
					ByteUtils.intToByte(descriptor.getMaskCount().intValue())));
		}
		if (!isNull(descriptor.getShiftDirection())) {
			data.addAll(getBytes(
					ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASHIFTDIRECTION,
					ByteUtils.intToByte(descriptor.getShiftDirection().intValue())));
		}
		if (!isNull(descriptor.getShiftCount())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASHIFTCOUNT,
					ByteUtils.intToByte(descriptor.getShiftCount().intValue())));
		}
		if (!isNull(descriptor.getReverse())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATAREVERSE,
					ByteUtils.intToByte(descriptor.getReverse().intValue())));
		}
		if (!isNull(descriptor.getSpecial())) {
			// Special value 5 carries the PIV field list in the same item. Any other special value
			// is a single byte.
			if (descriptor.getSpecial() == 5) {
				String pivString = descriptor.getPivFields() ;
				String[] pivFieldArray = StringUtils.split(pivString,"-");
				// Layout is the special byte, then one byte per PIV field, then a trailing byte
				// left at zero. For example, "1-2-3" gives {5, 1, 2, 3, 0}, an item of length 8.
				// The PIV string must be non-null here, because StringUtils.split returns null for
				// null input.
				byte []bytesFields = new byte[pivFieldArray.length+2];
				bytesFields[0]=ByteUtils.intToByte(descriptor.getSpecial());
				for (int i = 0; i < pivFieldArray.length; i++) {
					// Each field is parsed as a decimal int and narrowed to a byte, so only the
					// low eight bits survive. For example, 300 is stored as 44. A non-numeric
					// field throws NumberFormatException.
					bytesFields[i+1]=(byte)(Integer.parseInt(pivFieldArray[i]));
				}
				bytesFields[0]=ByteUtils.intToByte(descriptor.getSpecial());
				data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASPECIAL,
						bytesFields));

			}else {
				data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASPECIAL,
						ByteUtils.intToByte(descriptor.getSpecial().intValue())));
			}


		}
		if (!isNull(descriptor.getForceSentinel())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_FORCESENTINEL,
					ByteUtils.intToByte(descriptor.getForceSentinel().intValue())));
		}
		if (!isNull(descriptor.getS37BitAddSentinel())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_ADD37SENTINEL,
					ByteUtils.intToByte(descriptor.getS37BitAddSentinel().intValue())));
		}
		if (!isNull(descriptor.getShowIndicator())) {
			data.addAll(getBytes(ProxreaderConfigItemCardDescriptor.PROXREADERCONFIGITEMCARDDESCRIPTOR_SHOWINDICATOR,
					ByteUtils.intToByte( descriptor.getShowIndicator())));
		}
		// Unboxes the collected bytes into the array that is returned. A record with no set fields
		// gives a zero-length array, never null.
		int i = 0;
		byte[] byteData = new byte[data.size()];
		for (Byte bValue : data) {
			byteData[i++] = bValue;
		}
		return byteData;
	}

	/**
	 * Wraps a single value byte so that one-byte and multi-byte items share the same header logic.
	 */
	private List<Byte> getBytes(ProxreaderConfigItemCardDescriptor cardDescriptor, byte value) {
		if (isNull(value)) {
			return Collections.emptyList();
		}
		return getBytes(cardDescriptor, new byte[] { value });
	}

	/**
	 * Builds one item: the length low byte, then the high byte, then the item type ordinal, then
	 * the value. The length counts the three header bytes, which is why the decoder skips exactly
	 * length bytes from the item's first byte.
	 */
	private List<Byte> getBytes(ProxreaderConfigItemCardDescriptor cardDescriptor, byte[] value) {
		if (isNull(value)) {
			return Collections.emptyList();
		}
		// For example, a slot number of 2 gives size 4 and the item {4, 0, ordinal of SLOTNUMBER,
		// 2}.
		int size = 3 + value.length;
		List<Byte> data = new ArrayList<Byte>(size);
		data.add(ByteUtils.intToByte(size));
		data.add(ByteUtils.intToByte(size >> 8));
		data.add(ByteUtils.intToByte(cardDescriptor.ordinal()));
		for (byte bValue : value) {
			data.add(Byte.valueOf(bValue));
		}
		return data;
	}
	/**
	 * Reads items until fewer than three bytes remain and fills a new record with each recognised
	 * item. A null input gives an empty record. A malformed item ends decoding but keeps the
	 * fields already read. When an item type repeats, the later item overwrites the earlier value.
	 */
	public static ProxDescriptorTableRecord decodeProxDescriptorFromCommand(byte[] descriptorRecord) {
		int index = 0;
		ProxDescriptorTableRecord record = new ProxDescriptorTableRecord();
		if (null == descriptorRecord) {
			return record;
		}
		// Three bytes are the smallest possible item, a header with no value. A shorter tail is
		// ignored.
		while (index + 3 <= descriptorRecord.length) {
			int itemStart = index;
			// Reassembles the length written by getBytes, low byte first.
			int pLen = ByteUtils.unsignedShortToIntInverseByteOrder(new byte[]{(descriptorRecord[index++]),descriptorRecord[index++]});
			ProxreaderConfigItemCardDescriptor type = ProxreaderConfigItemCardDescriptor
					.intToEnum(descriptorRecord[index++]);

			// A length below 3 cannot cover its own header, and a length that reaches past the
			// array cannot be read safely. Either one stops decoding rather than skipping, since
			// no later item boundary can be trusted.
			if (pLen < 3 || itemStart + pLen > descriptorRecord.length) {
				break;
			}
			// Unknown item types are skipped by their declared length, so items added by newer
			// encoders do not stop decoding of the rest.
			if (null == type) {
				index = itemStart + pLen;
				continue;
			}
			// A header-only item at the very end of the array has no value byte to read.
			if (index >= descriptorRecord.length) {
				break;
			}

			switch (type) {
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_SLOTNUMBER:
				record.setSlotNumber(ByteUtils.signedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_CARDTYPE:
				// The value byte is passed signed, so bytes from 0x80 upward become negative, and
				// enumAt maps them, like any ordinal past the enum's end, to null.
				record.setCardType(enumAt(ProxReaderCardType.values(), descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_CARDDATATYPE:
				record.setCardDataType(enumAt(ProxReaderCardDataType.values(), descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_ALLOWABLELENGTHSMAP:
				record.setAllowableMap(null);
				// incomplete; the following value byte is read as the force sentinel
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_FORCESENTINEL:
				record.setForceSentinel(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_APPLICATIONID:
				// The value takes four bytes on the wire. Three are kept as hex, turned back from
				// the reversed order parsePdtRecord writes, and the index moves past all four.
				byte[] appId = Arrays.copyOfRange(descriptorRecord, index, index + 3);
				ArrayUtils.reverse(appId);
				index += 4;
				record.setApplicationId(HexStringUtils.toHex(appId));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_AUTHENTICATIONMODE:
				record.setAuthenticationMode(enumAt(ProxReaderAuthenticationMode.values(), descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_AUTHENTICATIONALGORITHM:
				record.setAuthenticationAlgorithm(
						enumAt(ProxReaderAuthenticationAlgorithm.values(), descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_KEYOID:
				// The OID's length comes only from the item length. For example, pLen 7 yields
				// four value bytes rendered as hex.
				record.setKeyOid(HexStringUtils.toHex(Arrays.copyOfRange(descriptorRecord, index, index + pLen - 3)));
				index += pLen - 3;
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_KEYNUMBER:
				record.setKeyNumber(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));

				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DIVERSIFICATIONALGORITHM:
				// Here and for communication mode the byte is read unsigned, so 0xFF becomes 255
				// and maps to null unless the enum is that large.
				record.setDiversificationAlgorithm(enumAt(ProxReaderDiversificationAlgorithm.values(), ByteUtils.unsignedByteToInt(descriptorRecord[index++])));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_COMMUNICATIONMODE:
				record.setCommunicationMode(enumAt(ProxReaderCommunicationMode.values(), ByteUtils.unsignedByteToInt(descriptorRecord[index++])));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_FILENUMBER:
				record.setFileNumber(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_FILEOFFSET:
				record.setFileOffset(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));	
				// For DESFire the high byte follows the low one. This relies on the card type item
				// coming earlier in the same record, which parsePdtRecord ensures by writing card
				// type near the start.
				if(ProxReaderCardType.PROXREADERCARDTYPE_MIFARE_DESFIRE_EV1.equals(record.getCardType())) {
					record.setFileOffset(record.getFileOffset() | ByteUtils.unsignedByteToInt(descriptorRecord[index++]) << 8);
				}
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_FILELENGTH:
				record.setFileLength(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				if(ProxReaderCardType.PROXREADERCARDTYPE_MIFARE_DESFIRE_EV1.equals(record.getCardType())) {
					record.setFileLength(record.getFileLength() | ByteUtils.unsignedByteToInt(descriptorRecord[index++]) << 8);
				}
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DATAMASKBEGIN:
				record.setMaskBegin(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DATAMASKCOUNT:
				record.setMaskCount(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASHIFTDIRECTION:
				record.setShiftDirection(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASHIFTCOUNT:
				record.setShiftCount(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DATAREVERSE:
				record.setReverse(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_DATASPECIAL:
				record.setSpecial(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_ADD37SENTINEL:
				record.setS37BitAddSentinel(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			case PROXREADERCONFIGITEMCARDDESCRIPTOR_SHOWINDICATOR:
				record.setShowIndicator(ByteUtils.unsignedByteToInt(descriptorRecord[index++]));
				break;
			default:
				break;
			}
			// The next item starts where this one's length says, also after a value this switch
			// reads only in part (the PIV fields after special 5) or not at all (the IV).
			index = itemStart + pLen;
		}
		return record;
	}

	/**
	 * Used for every optional field. In getBytes(byte) the primitive is autoboxed before the
	 * check.
	 */
	private static boolean isNull(Object value) {
		return null == value;

	}

	/**
	 * Returns null instead of throwing for any ordinal outside the array, so a corrupt or unknown
	 * enum byte leaves the field unset.
	 */
	private static <E> E enumAt(E[] values, int ordinal) {
		return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : null;
	}

	/**
	 * Finds the first BLE descriptor in slots 0 to 7, rewrites its show indicator and stores its
	 * re-encoded bytes back in the same slot, leaving later slots untouched even if they are also
	 * BLE. The activity indicator flag is set only if a BLE slot was found. The same object that
	 * was passed in is returned, modified in place.
	 */
	public static ReaderProxDescriptor turnOnOffActivityIndicator(ReaderProxDescriptor readerProxDescriptor,boolean indicatorOnOff) {
		SargentProxDescriptorParser sargentProxDescriptorParser = new SargentProxDescriptorParser();
		ProxDescriptorTableRecord descriptor =null;
		boolean isValueChanged=false;
		if (null != readerProxDescriptor.getDescriptor0()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor0(), indicatorOnOff))) {
				// The stored bytes are rebuilt from the decoded record, so they hold only the
				// items decodeProxDescriptorFromCommand sets, re-encoded without any firmware
				// trimming.
				readerProxDescriptor.setDescriptor0(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}
		} 
		
		if ( !isValueChanged && null != readerProxDescriptor.getDescriptor1()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor1(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor1(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}
		}
		if (!isValueChanged && null != readerProxDescriptor.getDescriptor2()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor2(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor2(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}	
		}
		if (!isValueChanged && null != readerProxDescriptor.getDescriptor3()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor3(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor3(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}
		}
		if (!isValueChanged && null != readerProxDescriptor.getDescriptor4()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor4(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor4(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}
		}
		if (!isValueChanged && null != readerProxDescriptor.getDescriptor5()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor5(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor5(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}
		}
		if (!isValueChanged && null != readerProxDescriptor.getDescriptor6()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor6(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor6(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}	
		}
		if (!isValueChanged && null != readerProxDescriptor.getDescriptor7()) {
			if(null !=(descriptor = checkForCardTypeBleAndModifyIndicator(readerProxDescriptor.getDescriptor7(), indicatorOnOff))) {
				readerProxDescriptor.setDescriptor7(sargentProxDescriptorParser.parsePdtRecord(descriptor));
				isValueChanged=true;
			}	
		} 
		// With no BLE descriptor present, both the slots and the activity indicator stay as they
		// were.
		if(isValueChanged) {
			readerProxDescriptor.setActivityindicator(indicatorOnOff);
		}
		return readerProxDescriptor;
	} 

	/**
	 * Returns the decoded record with its indicator set to 1 or 0, or null when the bytes do not
	 * decode to a BLE card type. That includes null or empty bytes, which decode to a record with
	 * no card type.
	 */
	private static ProxDescriptorTableRecord checkForCardTypeBleAndModifyIndicator(byte[] byteArray, boolean indicatorOnOff) {
		ProxDescriptorTableRecord descriptor =null;
		descriptor  =decodeProxDescriptorFromCommand(byteArray);
		if(descriptor.getCardType() == ProxReaderCardType.PROXREADERCARDTYPE_BLE_H1030X)
		{
			if(indicatorOnOff) {
				descriptor.setShowIndicator(ONE);
			}
			else {
				descriptor.setShowIndicator(ZERO);
			}
			return descriptor;
		}
		return null;
	}
	/**
	 * Decodes all eight slots in order. Null slots decode to empty records, so together with
	 * records whose card type byte is unknown they are dropped by the filter. The remaining
	 * records keep their slot order but not their slot positions.
	 */
	public static List<ProxDescriptorTableRecord> getDescriptorMap(ReaderProxDescriptor proxDescriptorTable) {
		List<ProxDescriptorTableRecord>lst = new CopyOnWriteArrayList<>();
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor0()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor1()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor2()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor3()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor4()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor5()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor6()));
		lst.add(decodeProxDescriptorFromCommand(proxDescriptorTable.getDescriptor7()));
		// Filtering on card type is what removes both empty and undecodable slots. A record
		// holding other fields but no card type is dropped as well.
		lst.removeIf(x -> null == x.getCardType());
		return lst;
	}
	/**
	 * Decodes the built-in DESFire record. The result's slot number is whatever that record
	 * encodes, if anything.
	 */
	public static ProxDescriptorTableRecord addDesfireCard() {
		byte [] desCard =HexStringUtils.toByteArray(desfire_ev1_pac);
		
		return decodeProxDescriptorFromCommand(desCard);
	}
	/**
	 * Decodes the built-in SEOS record without changing its slot.
	 */
	public static ProxDescriptorTableRecord addSeosCard() {
		byte [] seosCard =HexStringUtils.toByteArray(seos_application);
		return decodeProxDescriptorFromCommand(seosCard);
	}
	/**
	 * Decodes both built-in records into slot 2 and discards the results, printing their hex text
	 * to standard output along the way.
	 */
	public static void main(String [] args) {
		getDesfireCardEV1_PAC(2);
		getSeosCardApplication(2);
	}
  /**
   * Like addDesfireCard, but prints the hex text and then sets the given slot. The setter runs
   * after decoding, so it overrides any slot number the built-in record carries.
   */
  public static ProxDescriptorTableRecord getDesfireCardEV1_PAC(int slot) {
    byte[] desCard = HexStringUtils.toByteArray(desfire_ev1_pac);
    System.out.println(desfire_ev1_pac);
    ProxDescriptorTableRecord record = decodeProxDescriptorFromCommand(desCard);
    record.setSlotNumber(slot);
    return record;
  }
  
  /**
   * SEOS counterpart of getDesfireCardEV1_PAC. The slot is likewise applied after decoding and
   * prints the hex text first.
   */
  public static ProxDescriptorTableRecord getSeosCardApplication(int slot) {
    byte[] seosCard = HexStringUtils.toByteArray(seos_application);
    System.out.println(seos_application);
    ProxDescriptorTableRecord record = decodeProxDescriptorFromCommand(seosCard);
    record.setSlotNumber(slot);
    return record;
  }

	/**
	 * Places the i-th encoded entry of the table into descriptor slot i. A null table gives a
	 * fresh ReaderProxDescriptor with nothing set, and slots beyond the table's size are left as
	 * the new object holds them.
	 */
	public static ReaderProxDescriptor convertToReaderProxDescriptor(AccessPointProxDescriptorDetails updatedProxDescriptorTable) {
		ReaderProxDescriptor readerProxDescriptor = new ReaderProxDescriptor();

		if (null == updatedProxDescriptorTable) {
			return readerProxDescriptor;
		}
		int i =0;
		// The counter advances for every entry, so a zero-length entry, for example from an
		// unsupported card type, still takes up its slot.
		for (byte[] data : updatedProxDescriptorTable.getPdtTable()) {
			switch (i) {
			case 0:
				readerProxDescriptor.setDescriptor0(data);
				break;
			case 1:
				readerProxDescriptor.setDescriptor1(data);
				break;
			case 2:
				readerProxDescriptor.setDescriptor2(data);
				break;

			case 3:
				readerProxDescriptor.setDescriptor3(data);
				break;
			case 4:
				readerProxDescriptor.setDescriptor4(data);
				break;
			case 5:
				readerProxDescriptor.setDescriptor5(data);
				break;
			case 6:
				readerProxDescriptor.setDescriptor6(data);
				break;
			case 7:
				readerProxDescriptor.setDescriptor7(data);
				break;
			// Entries after the eighth have no slot and are dropped without notice.
			default:
				break;
			}
			i+=1;
		}
		return readerProxDescriptor;
	}
}
