/*
 * Checks how SargentUserBuilder turns an internal User into a SargentUser for one door and one
 * firmware string. Each test builds its own User through the credential helper and calls build.
 * The builder's choices are seen only through the returned object or a thrown EntityException:
 * whether a past activation date is kept or moved to the present depends on the firmware, and the
 * credential count is limited.
 */
package com.assaabloy.shared.dsr.sargent.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.assaabloy.shared.dsr.exception.EntityException;
import com.assaabloy.shared.dsr.model.external.SargentUserStatus;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.CredentialFormat;
import com.assaabloy.shared.dsr.model.internal.CredentialValue;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.UserFlag;
import com.assaabloy.shared.dsr.model.internal.Validity;
import com.assaabloy.shared.dsr.sargent.model.SargentUser;

import java.util.Date;

import org.junit.jupiter.api.Test;

class SargentUserBuilderTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to put validity dates a day
     * either side of now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Callers pass null for whichever of number and text they don't use, so each credential
     * carries one kind of value and the tests can see which one the builder copies.
     */
    private static Credential credential(CredentialFormat format, Long number, String text, int facilityCode) {
        Credential credential = new Credential();
        credential.setFormat(format);
        credential.setFacilityCode(facilityCode);
        CredentialValue value = new CredentialValue();
        value.setIntValue(number);
        value.setStringValue(text);
        credential.setValue(value);
        return credential;
    }

    @Test
    void buildsAPendingUserFromCredentialsFirstFlagAndValidity() {
        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        Date tomorrow = new Date(System.currentTimeMillis() + DAY);
        User user = new User("u1");
        // Added first, so it must become the primary credential; the second becomes the auxiliary
        // one, and its numeric 99 comes back as the string "99".
        user.addCredential(credential(CredentialFormat.MAGNETIC_TRACK_2, null, "1234", 5));
        user.addCredential(credential(CredentialFormat.CS_CARD, 99L, null, 6));
        // Two flags are set, but only EXTENDED, the one added first, is expected on the built
        // user.
        user.getUserFlags().add(UserFlag.EXTENDED);
        user.getUserFlags().add(UserFlag.SUSPENDED);
        user.setTimeToLiveInSeconds(60);
        user.setCardholderId("holder");
        user.setValidity(new Validity(yesterday, tomorrow));

        // With this firmware the past activation date is kept as given, unlike with the firmwares
        // in the next test.
        SargentUser built = new SargentUserBuilder("door-1").build(user, "3_0p06_cx_v2887");
        assertEquals("door-1", built.getMiddlewareDoorId());
        assertEquals("u1", built.getUserId());
        assertEquals(CredentialFormat.MAGNETIC_TRACK_2, built.getPrimaryCredentialFormat());
        assertEquals("1234", built.getPrimaryCredentialValue());
        assertEquals(Integer.valueOf(5), built.getPrimaryFacilityCode());
        assertEquals(CredentialFormat.CS_CARD, built.getAuxCredentialFormat());
        assertEquals("99", built.getAuxCredentialValue());
        assertEquals(Integer.valueOf(6), built.getAuxFacilityCode());
        assertEquals(UserFlag.EXTENDED, built.getUserFlag());
        assertEquals(Integer.valueOf(60), built.getTimeToLiveInSeconds());
        assertEquals("holder", built.getCardholderId());
        assertEquals(SargentUserStatus.PENDING, built.getStatus());
        assertEquals(yesterday, built.getActivationDate());
        assertEquals(tomorrow, built.getExpirationDate());
    }

    @Test
    void firmwareWithoutActivationInThePastGetsThePresent() {
        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        User user = new User("u1");
        user.addCredential(credential(CredentialFormat.CS_CARD, 1L, null, 0));
        user.setValidity(new Validity(yesterday, null));
        // An older p06 build, a higher version on the p05 branch, an sx string and null all get
        // the present date, so a higher number alone (2900 on p05) is not enough.
        for (String firmware : new String[] {"3_0p06_cx_v2800", "3_0p05_cx_v2900", "sx_v1234", null}) {
            Date activation = new SargentUserBuilder("door-1").build(user, firmware).getActivationDate();
            // Allows one minute (60,000 ms) of slack: now or later passes, while yesterday,
            // 86,400,000 ms back, would fail. The firmware string is the failure message, so a
            // failing case names itself.
            assertFalse(activation.before(new Date(System.currentTimeMillis() - 60000)), firmware);
        }
    }

    @Test
    void refusesUsersWithoutOrWithMoreThanTwoCredentials() {
        SargentUserBuilder builder = new SargentUserBuilder("door-1");
        User none = new User("none");
        // A user with zero credentials is refused.
        assertThrows(EntityException.class, () -> builder.build(none, "sx_v1234"));
        User many = new User("many");
        // Three credentials with values 0, 1 and 2, one more than the primary and auxiliary slots
        // can hold, so build must throw.
        for (int i = 0; i < 3; i++) {
            many.addCredential(credential(CredentialFormat.CS_CARD, (long) i, null, 0));
        }
        assertThrows(EntityException.class, () -> builder.build(many, "sx_v1234"));
    }
}
