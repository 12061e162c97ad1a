package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.generated.CredentialCtrlConfigItem;
import com.assaabloy.shared.dsr.sargent.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a credential-controller configuration command:
 * {@code [length counting itself][CredentialCtrlConfigItem ordinal]}.
 */
public class CredentialCtrlConfigParameterValue {

    private static final int LENGTH = 2;

    private final CredentialCtrlConfigItem item;

    public CredentialCtrlConfigParameterValue(CredentialCtrlConfigItem item) {
        this.item = item;
    }

    public CredentialCtrlConfigItem getCredentialCtrlConfigItem() {
        return item;
    }

    public byte[] toByteArray() {
        return new byte[] { LENGTH, (byte) item.ordinal() };
    }

    /**
     * Reads items written one after the other by {@link #toByteArray()}.
     *
     * @throws IllegalArgumentException for a length that is too short or runs past the data, or
     *                                  an unknown item
     */
    public static List<CredentialCtrlConfigParameterValue> unmarshallList(byte[] data) {
        List<CredentialCtrlConfigParameterValue> values = new ArrayList<>();
        int length;
        for (int i = 0; i < data.length; i += length) {
            length = ByteUtils.unsignedByteToInt(data[i]);
            if (length < LENGTH || length > data.length - i) {
                throw new IllegalArgumentException("Invalid credential controller item length " + length);
            }
            CredentialCtrlConfigItem item = CredentialCtrlConfigItem.intToEnum(ByteUtils.unsignedByteToInt(data[i + 1]));
            if (item == null) {
                throw new IllegalArgumentException("Unknown credential controller item " + data[i + 1]);
            }
            values.add(new CredentialCtrlConfigParameterValue(item));
        }
        return values;
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
