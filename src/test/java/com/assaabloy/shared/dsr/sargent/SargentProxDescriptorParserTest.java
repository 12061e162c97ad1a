/*
 * Checks SargentProxDescriptorParser, which encodes prox descriptor records into one byte array
 * per reader slot and decodes such arrays back into records. The tests encode a table, convert it
 * to a ReaderProxDescriptor, decode its descriptors again and compare the results by toString.
 * They also feed hand-written byte arrays straight to the decoder. The traced bytes show the slot
 * layout: each item is a two-byte little-endian length counting the whole item, a one-byte type,
 * then the data.
 */
package com.assaabloy.shared.dsr.sargent;

import static com.assaabloy.shared.dsr.sargent.SargentProxDescriptorParser.*;
import static com.assaabloy.shared.dsr.sargent.model.ProxReaderCardType.*;
import static com.assaabloy.shared.dsr.sargent.model.ProxReaderDiversificationAlgorithm.*;
import static com.assaabloy.shared.dsr.sargent.model.ProxReaderCommunicationMode.*;
import static com.assaabloy.shared.dsr.sargent.model.ProxReaderCardDataType.*;
import static com.assaabloy.shared.dsr.sargent.model.ProxReaderAuthenticationMode.*;
import static com.assaabloy.shared.dsr.sargent.model.ProxReaderAuthenticationAlgorithm.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.exception.FirmwareException;
import com.assaabloy.shared.dsr.model.internal.readerconfig.AccessPointProxDescriptorDetails;
import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;
import com.assaabloy.shared.dsr.sargent.model.ProxReaderCardType;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ProxDescriptorTableRecord;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

class SargentProxDescriptorParserTest {

    /**
     * With this firmware string the show-indicator flag is encoded; with the 3_0p04 string below
     * it is not.
     */
    private static final String FIRMWARE = "3_0p06_cx_v2900";

    /**
     * Builds a record with only slot and card type set; every other field stays unset.
     */
    private static ProxDescriptorTableRecord record(int slot, ProxReaderCardType type) {
        ProxDescriptorTableRecord r = new ProxDescriptorTableRecord();
        r.setSlotNumber(slot);
        r.setCardType(type);
        return r;
    }

    /**
     * A fully set DESFire record. Each call returns a new record, so a test can change one copy
     * while another stays as the expected value.
     */
    private static ProxDescriptorTableRecord desfire() {
        ProxDescriptorTableRecord r = record(0, PROXREADERCARDTYPE_MIFARE_DESFIRE_EV1);
        r.setCardDataType(PROXREADERCARDDATATYPE_FILE_DATA);
        r.setApplicationId("F51234");
        r.setAuthenticationMode(PROXREADERAUTHENTICATIONMODE_ISO);
        r.setAuthenticationAlgorithm(PROXREADERAUTHENTICATIONALGORITHM_AES_128);
        r.setKeyOid("0A0B0C0D");
        r.setKeyNumber(2);
        r.setDiversificationAlgorithm(PROXREADERDIVERSIFICATIONALGORITHM_AES_128);
        r.setCommunicationMode(PROXREADERCOMMUNICATIONMODE_ENCIPHERED);
        r.setFileNumber(1);
        r.setFileOffset(272);
        r.setFileLength(200);
        r.setMaskBegin(3);
        r.setMaskCount(26);
        r.setShiftDirection(1);
        r.setShiftCount(4);
        r.setReverse(0);
        r.setSpecial(2);
        return r;
    }

    @Test
    void tableEncodesToSlotsAndDecodesBackFieldForField() throws FirmwareException {
        ProxDescriptorTableRecord iclass = record(1, PROXREADERCARDTYPE_ICLASS_H1030X);
        iclass.setCardDataType(PROXREADERCARDDATATYPE_PACS);
        iclass.setForceSentinel(1);
        ProxDescriptorTableRecord ble = record(2, PROXREADERCARDTYPE_BLE_H1030X);
        ble.setS37BitAddSentinel(0);
        ble.setShowIndicator(1);
        ProxDescriptorTableRecord piv = record(3, PROXREADERCARDTYPE_PIV);
        piv.setSpecial(5);
        piv.setPivFields("1-2-3");
        piv.setShowIndicator(1);
        List<ProxDescriptorTableRecord> table = List.of(desfire(), iclass, ble, piv);

        AccessPointProxDescriptorDetails details = parseProxDescriptorTable(table, FIRMWARE, false);
        // Both flags come from the table: the BLE record sets the BLE card type, and the BLE and
        // PIV records ask for the indicator.
        assertTrue(details.isBleCardType());
        assertTrue(details.isShowIndicator());
        String desfireHex = HexStringUtils.toHex(details.getPdtTable().get(0));
        // Application id F51234 is written low byte first and padded to four bytes: length 0x0007,
        // type 0x05, data 34 12 F5 00.
        assertTrue(desfireHex.contains("070005" + "3412F500"), desfireHex);
        // File offset 272 = 0x0110 and file length 200 = 0x00C8 each take a five-byte item: 05 00,
        // then type 0E or 0F, then the value low byte first.
        assertTrue(desfireHex.contains("05000E1001" + "05000FC800"), desfireHex);

        ReaderProxDescriptor reader = convertToReaderProxDescriptor(details);
        // The four records fill descriptors 0 to 3, so the fifth stays null.
        assertNull(reader.getDescriptor4());
        List<ProxDescriptorTableRecord> decoded = getDescriptorMap(reader);
        assertEquals(4, decoded.size());
        assertEquals(desfire().toString(), decoded.get(0).toString());
        assertEquals(iclass.toString(), decoded.get(1).toString());
        // Decoding gives the BLE record a force sentinel of 2 it was never given, so the expected
        // copy gets it before the compare.
        ble.setForceSentinel(2);
        assertEquals(ble.toString(), decoded.get(2).toString());
        // The PIV slot is checked only for its special and indicator values.
        assertEquals(5, decoded.get(3).getSpecial());
        assertEquals(1, decoded.get(3).getShowIndicator());

        // Old firmware: no indicator, BLE gets the 37-bit sentinel 2, MIFARE Plus is left empty.
        ProxDescriptorTableRecord plus = record(4, PROXREADERCARDTYPE_MIFARE_PLUS_S);
        details = parseProxDescriptorTable(List.of(ble, plus), "3_0p04_cx_v1800", false);
        assertFalse(details.isShowIndicator());
        // The BLE record was set to 37-bit sentinel 0, but the older firmware encodes 2.
        assertEquals(2, decodeProxDescriptorFromCommand(details.getPdtTable().get(0)).getS37BitAddSentinel());
        // MIFARE Plus still takes a place in the table, as an empty array.
        assertEquals(0, details.getPdtTable().get(1).length);

        // The reader profile keeps every field, the diversification vector too; what follows it still decodes.
        ProxDescriptorTableRecord full = desfire();
        full.setDiversificationVector("00112233");
        details = parseProxDescriptorTable(List.of(full), FIRMWARE, true);
        assertEquals(desfire().toString(), decodeProxDescriptorFromCommand(details.getPdtTable().get(0)).toString());
    }

    @Test
    void activityIndicatorChangesTheFirstBleSlotOnly() throws FirmwareException {
        ProxDescriptorTableRecord ble = record(1, PROXREADERCARDTYPE_BLE_H1030X);
        ble.setShowIndicator(0);
        ProxDescriptorTableRecord secondBle = record(3, PROXREADERCARDTYPE_BLE_H1030X);
        secondBle.setShowIndicator(0);
        // Slots 0 to 3 hold DESFire, the first BLE card, a low-frequency card and a second BLE
        // card; both BLE slots have the indicator off.
        ReaderProxDescriptor reader = convertToReaderProxDescriptor(parseProxDescriptorTable(
                List.of(desfire(), ble, record(2, PROXREADERCARDTYPE_LF_H1030X), secondBle), FIRMWARE, false));
        byte[] desfireSlot = reader.getDescriptor0();
        byte[] secondBleSlot = reader.getDescriptor3();

        turnOnOffActivityIndicator(reader, true);
        assertEquals(1, decodeProxDescriptorFromCommand(reader.getDescriptor1()).getShowIndicator());
        // assertSame shows the other slots keep the very same arrays; only descriptor 1, the first
        // BLE slot, is rebuilt.
        assertSame(desfireSlot, reader.getDescriptor0());
        assertSame(secondBleSlot, reader.getDescriptor3());
        turnOnOffActivityIndicator(reader, false);
        // Turning the indicator off writes 0 back into the same slot.
        assertEquals(0, decodeProxDescriptorFromCommand(reader.getDescriptor1()).getShowIndicator());
    }

    @Test
    void templatesDecodeToTheirCards() {
        ProxDescriptorTableRecord desfire = addDesfireCard();
        assertEquals(PROXREADERCARDTYPE_MIFARE_DESFIRE_EV1, desfire.getCardType());
        assertEquals(PROXREADERCARDDATATYPE_FILE_DATA, desfire.getCardDataType());
        assertEquals(PROXREADERAUTHENTICATIONALGORITHM_AES_128, desfire.getAuthenticationAlgorithm());
        assertEquals(PROXREADERDIVERSIFICATIONALGORITHM_AES_128, desfire.getDiversificationAlgorithm());
        assertEquals("000000", desfire.getKeyOid());
        assertEquals(0, desfire.getFileLength());
        assertEquals(0, desfire.getSpecial());
        ProxDescriptorTableRecord seos = addSeosCard();
        assertEquals(PROXREADERCARDTYPE_SEOS_H1030_X, seos.getCardType());
        assertEquals(PROXREADERCARDDATATYPE_PACS, seos.getCardDataType());
        assertEquals(2, seos.getForceSentinel());
        // The template helpers take the slot number as their argument.
        assertEquals(5, getDesfireCardEV1_PAC(5).getSlotNumber());
        assertEquals(PROXREADERCARDTYPE_SEOS_H1030_X, getSeosCardApplication(5).getCardType());
        // main runs with no arguments; the test only needs it to finish without throwing.
        main(new String[0]);
    }

    @Test
    void badItemLengthsEndOrSkipDecoding() {
        // Slot 5, then an item of length 2: decoding stops there.
        assertNull(decode("04000005" + "02000107").getCardType());
        // An item running past the end stops decoding too.
        assertNull(decode("04000005" + "09000107").getCardType());
        // An unknown item type is skipped by its length.
        ProxDescriptorTableRecord skipped = decode("05007FAABB" + "04000107");
        // The 0x7F item counts five bytes (05 00, type 7F, AA BB), so skipping it lands on the
        // card type item that follows.
        assertEquals(PROXREADERCARDTYPE_BLE_H1030X, skipped.getCardType());
        // Null input gives an empty record, not an exception.
        assertNull(decodeProxDescriptorFromCommand(null).getSlotNumber());
    }

    private static ProxDescriptorTableRecord decode(String hex) {
        // Turns the hex into bytes and decodes them as one slot.
        return decodeProxDescriptorFromCommand(HexStringUtils.toByteArray(hex));
    }
}
