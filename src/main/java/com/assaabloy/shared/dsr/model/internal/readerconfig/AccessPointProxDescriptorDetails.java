/*
 * A mutable holder for a prox descriptor table: the encoded slot list plus two BLE flags. The list
 * is stored and returned as given, not copied, so a change made to it by either side shows on
 * both.
 */
package com.assaabloy.shared.dsr.model.internal.readerconfig;

import java.util.List;

/**
 * A prox descriptor table ready for a door's reader: one encoded descriptor per slot, in slot
 * order, and whether the table has a BLE slot and that slot shows the activity indicator.
 */
public class AccessPointProxDescriptorDetails {

    /**
     * Null until setPdtTable is called.
     */
    private List<byte[]> pdtTable;

    private boolean bleCardType;

    /**
     * Only of interest when bleCardType is true; both flags default to false.
     */
    private boolean showIndicator;

    public List<byte[]> getPdtTable() {
        return pdtTable;
    }

    public void setPdtTable(List<byte[]> pdtTable) {
        this.pdtTable = pdtTable;
    }

    public boolean isBleCardType() {
        return bleCardType;
    }

    public void setBleCardType(boolean bleCardType) {
        this.bleCardType = bleCardType;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }
}
