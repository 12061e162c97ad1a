/*
 * Checks how UserTypeTranslator picks one lock user type from a set of authorization types, a user
 * flag and the target company. The cases fix the order of precedence among flags and types. They
 * also check the error raised when WAKEUP is combined with other types, and the system property
 * that changes how UAPM is read. That property is cleared in a finally block because it is
 * JVM-wide.
 */
package com.assaabloy.shared.dsr.sargent;

import static com.assaabloy.shared.dsr.model.internal.AuthorizationType.ACCESS;
import static com.assaabloy.shared.dsr.model.internal.AuthorizationType.ACCESS_OVERRIDE_DEADBOLT;
import static com.assaabloy.shared.dsr.model.internal.AuthorizationType.LIMITED_USE;
import static com.assaabloy.shared.dsr.model.internal.AuthorizationType.UAPM;
import static com.assaabloy.shared.dsr.model.internal.AuthorizationType.WAKEUP;
import static com.assaabloy.shared.dsr.sargent.r3.SerialNumber.TargetCompany.PERSONA;
import static com.assaabloy.shared.dsr.sargent.r3.SerialNumber.TargetCompany.SARGENT;
import static com.assaabloy.shared.dsr.sargent.r3.generated.UserType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.assaabloy.shared.dsr.exception.BadParameterException;
import com.assaabloy.shared.dsr.model.internal.AuthorizationType;
import com.assaabloy.shared.dsr.model.internal.UserFlag;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumber.TargetCompany;
import com.assaabloy.shared.dsr.sargent.r3.generated.UserType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UserTypeTranslatorTest {

    private static UserType translate(Set<AuthorizationType> types, UserFlag flag, TargetCompany company) {
        return UserTypeTranslator.translateAuthorizationTypesToUserType(types, flag, company);
    }

    @Test
    void authorizationTypesAndFlagsGiveTheUserTypesOfTheirComments() {
        assertEquals(USERTYPE_SUPERVISOR, translate(EnumSet.of(ACCESS_OVERRIDE_DEADBOLT), null, SARGENT));
        assertEquals(USERTYPE_USER, translate(EnumSet.of(ACCESS), null, SARGENT));
        assertEquals(USERTYPE_EXTENDED, translate(EnumSet.of(ACCESS), UserFlag.EXTENDED, SARGENT));
        // WAKEUP wins over the EXTENDED flag and gives a comm user.
        assertEquals(USERTYPE_COMM, translate(EnumSet.of(WAKEUP), UserFlag.EXTENDED, SARGENT));
        // SUSPENDED wins over every type, WAKEUP and ACCESS with UAPM included.
        assertEquals(USERTYPE_SUSPENDED, translate(EnumSet.of(WAKEUP), UserFlag.SUSPENDED, SARGENT));
        assertEquals(USERTYPE_SUSPENDED, translate(EnumSet.of(ACCESS, UAPM), UserFlag.SUSPENDED, SARGENT));
        assertEquals(USERTYPE_ONETIME, translate(EnumSet.of(LIMITED_USE), null, SARGENT));
        // LIMITED_USE stays one-time even under EXTENDED.
        assertEquals(USERTYPE_ONETIME, translate(EnumSet.of(LIMITED_USE), UserFlag.EXTENDED, SARGENT));
        // The deadbolt override outranks LIMITED_USE.
        assertEquals(USERTYPE_SUPERVISOR, translate(EnumSet.of(ACCESS_OVERRIDE_DEADBOLT, LIMITED_USE), null, SARGENT));
        // With no types the flag alone decides, and with neither types nor flag there is no user
        // type.
        assertEquals(USERTYPE_EXTENDED, translate(null, UserFlag.EXTENDED, SARGENT));
        assertNull(translate(null, null, SARGENT));
        // The list form maps each flag in order.
        assertEquals(List.of(USERTYPE_SUSPENDED, USERTYPE_EXTENDED),
                UserTypeTranslator.translate(List.of(UserFlag.SUSPENDED, UserFlag.EXTENDED)));
    }

    @Test
    void wakeupCannotBeCombinedWithOtherTypes() {
        Set<AuthorizationType> types = EnumSet.of(ACCESS, UAPM, WAKEUP);
        BadParameterException e = assertThrows(BadParameterException.class, () -> translate(types, null, SARGENT));
        // The message names the other types in set order, ACCESS then UAPM.
        assertEquals("Authorization type WAKEUP can't be combined with other type(s) : ACCESS, UAPM.", e.getMessage());
        // The call removes WAKEUP from the caller's set and leaves the other two.
        assertEquals(EnumSet.of(ACCESS, UAPM), types);
    }

    @Test
    void uapmGivesPassageOnSargentFirmwareUnlessInUnifiedMode() {
        assertEquals(USERTYPE_PASSAGE, translate(EnumSet.of(UAPM), null, SARGENT));
        // The PERSONA target reads UAPM as a plain user.
        assertEquals(USERTYPE_USER, translate(EnumSet.of(UAPM), null, PERSONA));
        // Unified mode makes SARGENT read UAPM the same way. The finally block clears the property
        // so no other test runs in this mode.
        System.setProperty("dsr.FWUnifiedMode", "true");
        try {
            assertEquals(USERTYPE_USER, translate(EnumSet.of(UAPM), null, SARGENT));
        } finally {
            System.clearProperty("dsr.FWUnifiedMode");
        }
    }
}
