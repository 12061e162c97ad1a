/*
 * Holds a shared constant set of wireless security types that callers can test against.
 */
package com.assaabloy.shared.dsr.sargent;

import com.assaabloy.shared.dsr.model.internal.radioconfig.WirelessSecurityDisplayType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Door commands: here only which wireless security types take certificates in the radio, the
 * enterprise (802.1X) ones.
 */
public class DoorCommandsImpl {

    /**
     * Wrapped as unmodifiable so callers can test membership but cannot change the set. EnumSet
     * keeps the six types in enum declaration order and answers contains quickly. Any type not
     * listed here counts as not taking certificates.
     */
    public static final Collection<WirelessSecurityDisplayType> certSupportedSecurity = Collections.unmodifiableSet(
            EnumSet.of(WirelessSecurityDisplayType.WPA_ENTERPRISE_PEAP, WirelessSecurityDisplayType.WPA_2_ENTERPRISE_PEAP,
                    WirelessSecurityDisplayType.WPA_ENTERPRISE_EAP_TLS, WirelessSecurityDisplayType.WPA_2_ENTERPRISE_EAP_TLS,
                    WirelessSecurityDisplayType.WPA_ENTERPRISE_EAP_TTLS,
                    WirelessSecurityDisplayType.WPA_2_ENTERPRISE_EAP_TTLS));
}
