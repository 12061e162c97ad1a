/*
 * Checks the AT-command scripts SendExpectScriptService builds for Gainspan, Redpine and PoE
 * radios, and how it judges a radio's reply. The scripts cover firmware upgrades, version and
 * certificate queries, and network changes for each security type. steps() turns each script into
 * one string per record, so a whole script can be compared with a list literal. The shared HTTP
 * and SAVE lists and the fixed values from profile() and certs() let the expected lists be built
 * from parts. All cases share one service built with no interface configuration; one upgrade case
 * builds a second service with SSL enabled.
 */
package com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect;

import static com.assaabloy.shared.dsr.model.internal.NetworkConfigurationsToBeChanged.*;
import static com.assaabloy.shared.dsr.model.internal.radioconfig.WirelessSecurityDisplayType.*;
import static com.assaabloy.shared.dsr.sargent.r3.RadioModule.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.assaabloy.shared.dsr.model.dto.RadioCertificateUpdateDetail;
import com.assaabloy.shared.dsr.model.internal.NetworkConfigurationsToBeChanged;
import com.assaabloy.shared.dsr.model.internal.NetworkProfile;
import com.assaabloy.shared.dsr.model.internal.radioconfig.WirelessSecurityDisplayType;
import com.assaabloy.shared.dsr.sargent.r3.RadioModule;
import com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SendExpectScriptServiceTest {

    /**
     * Four HTTP settings that open every Gainspan upgrade and Gainspan network-change script
     * below; gainspanSecurity asserts they fill indices 0 to 3.
     */
    private static final List<String> HTTP = List.of("at+httpconf=20,Mozilla/4.0", "at+httpconf=11,127.0.0.1",
            "at+httpconf=7,application/x-www-form-urlencoded", "at+httpconf=3,Keep-Alive");
    /**
     * Closing steps of the Gainspan network-change and 1500 upgrade scripts; together with the
     * wauto and nauto steps before them they make up the last eight entries that gainspanSecurity
     * cuts off.
     */
    private static final List<String> SAVE = List.of("at+asyncmsgfmt=1", "at+bdata=1", "at&w0", "INTERFACE_DOWN",
            "COMM_SESSION", "DONE");

    private final SendExpectScriptService service = new SendExpectScriptService();

    /**
     * A record with a send string is shown as that string. Otherwise it is shown as its action's
     * enum name with the 17-character NETCOMMSEXACTION_ prefix cut off, plus ":n" when the action
     * parameter is not 0. SEND_FILE records always take the second form, even if they carry a send
     * string, so the file number shows, as in "SEND_FILE:3".
     */
    private static List<String> steps(List<SendExpectConfigurationRecord> script) {
        List<String> steps = new ArrayList<>();
        for (SendExpectConfigurationRecord r : script) {
            boolean plain = r.getSendString() != null && r.getAction() != NetcommSexAction.NETCOMMSEXACTION_SEND_FILE;
            steps.add(plain ? r.getSendString() : r.getAction().name().substring(17)
                    + (r.getActionParameter() != 0 ? ":" + r.getActionParameter() : ""));
        }
        return steps;
    }

    /**
     * Runs the network-change script and flattens it; hostIp and certs pass through unchanged, so
     * cases can pass null for either.
     */
    private List<String> change(NetworkProfile p, String hostIp, List<RadioCertificateUpdateDetail> certs,
            NetworkConfigurationsToBeChanged what, RadioModule module, boolean antenna) {
        return steps(service.getScriptForOTANetworkConfigurationChange(p, hostIp, certs, what, module, antenna));
    }

    /**
     * Concatenates the lists in order; each element is cast to String, so a list holding anything
     * else fails with ClassCastException.
     */
    private static List<String> join(List<?>... parts) {
        List<String> all = new ArrayList<>();
        for (List<?> part : parts) {
            part.forEach(p -> all.add((String) p));
        }
        return all;
    }

    /**
     * Every profile has port 9000, SSID Net, pass key secret, EAP user u and EAP password p. That
     * is why the expected commands read "at+wpapsk=Net,secret", "...,u,p..." and "...,9000"; cases
     * change only the fields they test.
     */
    private static NetworkProfile profile(WirelessSecurityDisplayType type, String ip) {
        NetworkProfile p = new NetworkProfile();
        p.setSecurityType(type);
        p.setIpAddr(ip);
        p.setPort(9000);
        p.setSsid("Net");
        p.setPassKey("secret");
        p.setEapUsername("u");
        p.setEapPassword("p");
        p.setEapPhase2("auth=PAP");
        return p;
    }

    /**
     * The i-th alias gets 1024 / (i + 1) and 3 + i, so the first is (1024, 3) and the second (512,
     * 4). These values appear in the scripts as the size in tcertadd or rsi_cert and as the
     * SEND_FILE parameter.
     */
    private static List<RadioCertificateUpdateDetail> certs(String... aliases) {
        List<RadioCertificateUpdateDetail> certs = new ArrayList<>();
        for (int i = 0; i < aliases.length; i++) {
            certs.add(new RadioCertificateUpdateDetail(aliases[i], 1024 / (i + 1), 3 + i));
        }
        return certs;
    }

    @Test
    void radioFirmwareUpgradesDownloadFromThisMachine() {
        assertEquals(join(HTTP, List.of("at+sotafwupconf=0,127.0.0.1", "at+sotafwupconf=1,8080",
                "at+sotafwupconf=7,http://127.0.0.1:8080/radio/GS_2011/fw.bin", "at+sotafwupstart", "at+ver=??",
                "INTERFACE_DOWN", "COMM_SESSION", "DONE")),
                steps(service.getScriptForOTAUpgrade("Net", "fw.bin", "127.0.0.5")));

        SendExpectInterfaceConfiguration ssl = new SendExpectInterfaceConfiguration();
        ssl.setSSLEnable(true);
        List<String> secure = steps(new SendExpectScriptService(ssl).getScriptForOTAUpgrade("Net", "f", "127.0.0.5"));
        assertEquals(List.of("at+sotafwupconf=7,https://127.0.0.1:8080/radio/GS_2011/f", "at+sotafwupconf=5,1",
                "at+sotafwupstart"), secure.subList(6, 9));

        // The 1500 path adds the version, 2.5. Four images go to slots 7, 8, 9 and 13, and the
        // start command names slot 7.
        String url = ",http://127.0.0.1:8080/radio/GS_1500/2.5/";
        // After the upgrade, the 1500 script also rewrites the network from the profile. WPA2
        // personal gives WSEC=8 and the PSK, and the CA certificate is uploaded as file 3 even for
        // personal security. The script ends with DHCP on and the SAVE steps.
        assertEquals(join(HTTP, List.of("at+sotafwupconf=0,127.0.0.1", "at+sotafwupconf=1,8080",
                "at+sotafwupconf=7" + url + "WFW-GS1500-REL.bin",
                "at+sotafwupconf=8" + url + "s2w-app1.bin",
                "at+sotafwupconf=9" + url + "s2w-app2.bin",
                "at+sotafwupconf=13" + url + "GS1500-MAC-REL.bin", "at+sotafwupstart=7",
                "at+ver=??", "at&r1", "AT+WSEC=8", "AT+WAUTH=0", "at+wpapsk=Net,secret",
                "at+tcertadd=TLS_CA,0,1024,0", "SEND_FILE:3", "NONE", "at+wauto=0,Net", "at+nauto=0,1,127.0.0.1,9000",
                "at+ndhcp=1"), SAVE),
                steps(service.getScriptForOTAUpgradeFor1500("Net", "2.5", "127.0.0.5",
                        profile(WPA_2_PERSONAL_AES, "127.0.0.1"), certs("TLS_CA"), GAINSPAN_1500)));

        // The Redpine upgrade has none of the HTTP or SAVE steps. It restarts the interface, sends
        // one rsi_httpota command holding port 8080, host and path, resets the radio, and reads
        // the firmware version.
        List<String> redpine = List.of("INTERFACE_DOWN", "INTERFACE_UP", "DELAY_ONLY",
                "at+rsi_httpota=0,8080,,,,127.0.0.1,/radio/REDPINE/rs.rps,", "at+rsi_reset", "DELAY_ONLY",
                "at+rsi_fwversion?", "INTERFACE_DOWN", "DONE");
        assertEquals(redpine, steps(service.getScriptForRadioFirmwareUpgradeRedpine("Net", "rs.rps", "127.0.0.5")));
    }

    /**
     * The case is skipped, not failed, where no network interface holds ::1. Entry 3 follows
     * INTERFACE_DOWN, INTERFACE_UP and DELAY_ONLY. An IPv6 host switches the command to
     * rsi_httpota6 and writes the address in Java's uncompressed form, with no %scope suffix.
     */
    @Test
    void anIpv6HostAddressIsSentWithoutItsInterfaceScope() throws Exception {
        assumeTrue(NetworkInterface.getByInetAddress(InetAddress.getByName("::1")) != null, "no IPv6 loopback");
        assertEquals("at+rsi_httpota6=0,8080,,,,0:0:0:0:0:0:0:1,/radio/REDPINE/rs.rps,",
                steps(service.getScriptForRadioFirmwareUpgradeRedpine("Net", "rs.rps", "::1")).get(3));
    }

    @Test
    void firmwareVersionAndCertificateScripts() {
        assertEquals(List.of("at+ver=??", "at+nstat=?", "at+certinfoget=TLS_CA", "at+certinfoget=TLS_CLIENT", "DONE"),
                steps(service.getScriptForRadioFirmwareVersion()));
        assertEquals(List.of("POWER_DISABLE", "POWER_ENABLE", "DELAY_ONLY", "at+rsi_fwversion?", "at+rsi_nwparams?",
                "POWER_DISABLE", "DONE"), steps(service.getScriptForRadioFirmwareVersionRedpine()));

        List<String> gainspan = steps(service.getScriptForCertificateUpdate(certs("TLS_CA", "TLS_KEY")));
        // Entry 3 is removed by index, after checking its prefix, because its at+settime value
        // depends on the clock.
        assertTrue(gainspan.remove(3).startsWith("at+settime="));
        // Every alias is deleted before any is added. Each add takes three steps: tcertadd with
        // the size, SEND_FILE with the file number, then NONE.
        assertEquals(List.of("INTERFACE_DOWN", "INTERFACE_UP", "at+ver=??", "at+tcertdel=TLS_CA", "at+tcertdel=TLS_KEY",
                "at+tcertadd=TLS_CA,0,1024,0", "SEND_FILE:3", "NONE", "at+tcertadd=TLS_KEY,0,512,0", "SEND_FILE:4",
                "NONE", "at+certinfoget=TLS_CA", "at+certinfoget=TLS_CLIENT", "COMM_SESSION", "DONE"), gainspan);
        // 8 matches the two deletes plus three steps for each of the two certificates.
        assertEquals(8, service.getComandListSizeForCertificates(certs("TLS_CA", "TLS_KEY")));

        // Redpine clears four certificate slots up front, then sends each certificate in three
        // steps, ending with CR_TERM instead of NONE. TLS_CA goes as type 1 and TLS_KEY as type
        // 33.
        assertEquals(List.of("INTERFACE_DOWN", "INTERFACE_UP", "DELAY_ONLY", "at+rsi_cert=1,0,0,0",
                "at+rsi_cert=17,0,0,0", "at+rsi_cert=33,0,0,0", "at+rsi_cert=49,0,0,0", "at+rsi_cert=1,1024,,",
                "SEND_FILE:3", "CR_TERM", "at+rsi_cert=33,512,,", "SEND_FILE:4", "CR_TERM", "INTERFACE_DOWN", "DONE"),
                steps(service.getScriptForCertificateUpdateForRedpine(certs("TLS_CA", "TLS_KEY"))));
        // 6 matches three steps for each of the two certificates, without the four clearing steps.
        // An alias the Redpine script has no type for is rejected with IllegalArgumentException.
        assertEquals(6, service.getCommandListSizeForCertificatesForRedpine(certs("TLS_CA", "TLS_KEY")));
        assertThrows(IllegalArgumentException.class,
                () -> service.getScriptForCertificateUpdateForRedpine(certs("TLS_OTHER")));
    }

    /**
     * Runs a Gainspan 2011 profile change and checks the HTTP opening and the eight closing steps.
     * It returns only the security steps between them, which is what the next case compares.
     */
    private List<String> gainspanSecurity(NetworkProfile p, List<RadioCertificateUpdateDetail> certs) {
        List<String> all = change(p, "127.0.0.1", certs, PROFILE, GAINSPAN_2011, false);
        assertEquals(HTTP, all.subList(0, 4));
        assertEquals(join(List.of("at+wauto=0,Net", "at+nauto=0,1,127.0.0.1,9000"), SAVE),
                all.subList(all.size() - 8, all.size()));
        return all.subList(4, all.size() - 8);
    }

    @Test
    void gainspanNetworkChangePerSecurityFamily() {
        // A HOSTIP change keeps the HTTP opening and the SAVE close but writes only the nauto step
        // between them.
        assertEquals(join(HTTP, List.of("at+nauto=0,1,127.0.0.1,9000"), SAVE),
                change(profile(NONE, "127.0.0.1"), "127.0.0.1", null, HOSTIP, GAINSPAN_2011, false));
        assertEquals(List.of("AT+WSEC=1"), gainspanSecurity(profile(NONE, "127.0.0.1"), null));
        NetworkProfile wep = profile(WEP_64, "127.0.0.1");
        wep.setWepAuthMode(1);
        assertEquals(List.of("AT+WSEC=2", "AT+WAUTH=1", "at+wwep1=736563726574"), gainspanSecurity(wep, null));
        // Personal security gets no certificate steps on Gainspan 2011 even when a certificate is
        // passed, unlike the 1500 upgrade above.
        assertEquals(List.of("AT+WSEC=64", "AT+WAUTH=0", "at+wpapsk=Net,secret"),
                gainspanSecurity(profile(WPA_2_PERSONAL_AES_TKIP, "127.0.0.1"), certs("TLS_CA")));
        // PEAP first deletes all three certificates, then configures EAP, and only then uploads
        // the CA certificate passed in.
        assertEquals(List.of("AT+WSEC=32", "at+tcertdel=TLS_CA", "at+tcertdel=TLS_CLIENT", "at+tcertdel=TLS_KEY",
                "at+weapconf=25,253,u,p,1", "at+tcertadd=TLS_CA,0,1024,0", "SEND_FILE:3", "NONE"),
                gainspanSecurity(profile(WPA_2_ENTERPRISE_PEAP, "127.0.0.1"), certs("TLS_CA")));
        NetworkProfile tls = profile(WPA_ENTERPRISE_EAP_TLS, "127.0.0.1");
        tls.setEnablePRF(true);
        // EAP-TLS with PRF enabled ends with weapconf=253,1. The TTLS profile below, which does
        // not set PRF, gives 253,0 and also drops the trailing 1 from its first weapconf.
        assertEquals(List.of("AT+WSEC=16", "at+weapconf=13,26,u,p,1", "at+weapconf=253,1"),
                gainspanSecurity(tls, null));
        NetworkProfile ttls = profile(WPA_2_ENTERPRISE_EAP_TTLS, "127.0.0.1");
        ttls.setEapPhase2("auth=EAP-GTC");
        assertEquals(List.of("AT+WSEC=32", "at+weapconf=21,26,u,p", "at+weapconf=253,0"),
                gainspanSecurity(ttls, new ArrayList<>()));
    }

    @Test
    void redpineAndPoeNetworkChange() {
        List<String> head = List.of("INTERFACE_DOWN", "INTERFACE_UP", "DELAY_ONLY");
        List<String> reset = join(head, List.of("at+rsi_cfgenable=0", "at+rsi_reset"));
        List<String> tail = List.of("at+rsi_cfgsave", "at+rsi_cfgenable=1", "COMM_SESSION", "INTERFACE_DOWN", "DONE");
        // A Redpine HOSTIP change with hostIp null still stores ::1, so the address comes from the
        // profile. Full profile changes sit between rsi_cfgenable=0 with rsi_reset and a tail of
        // rsi_cfgsave and rsi_cfgenable=1.
        assertEquals(join(head, List.of("at+rsi_store_server_ipv6_port=0,::1,9000", "COMM_SESSION", "INTERFACE_DOWN",
                "DONE")), change(profile(NONE, "::1"), null, null, HOSTIP, REDPINE, false));

        // Only this case sets DFS and passes antenna true, and only it has the rsi_antenna and
        // rsi_setregion steps; the EAP-TLS case below sets neither and has neither step.
        NetworkProfile personal = profile(WPA_2_PERSONAL_AES, "127.0.0.1");
        personal.setEnableDFS(true);
        assertEquals(join(reset, List.of("at+rsi_opermode=0,518,2147484036,2148532480,3145728,0,2147745792,0,0,65537",
                "at+rsi_band=2",
                "at+rsi_init", "at+rsi_antenna=1", "at+rsi_setregion=1,1", "at+rsi_scan=0,Net", "at+rsi_psk=1,secret",
                "at+rsi_join=Net,0,2,2,2,1000,0,0", "at+rsi_ipconf=1", "at+rsi_store_server_ip_port=0,127.0.0.1,9000"),
                tail), change(personal, null, null, PROFILE, REDPINE, true));

        // Redpine EAP-TLS clears the four certificate slots, sets the EAP credentials and uploads
        // the single CA (size 900, file 5) before scanning. Its IPv6 profile address switches both
        // ipconf and the server store to their IPv6 commands.
        List<RadioCertificateUpdateDetail> redpineCerts = List.of(new RadioCertificateUpdateDetail("TLS_CA", 900, 5));
        assertEquals(join(reset, List.of("at+rsi_opermode=2,516,2147484040,2147483648,3145730,0,2147745792,0,0,65537",
                "at+rsi_band=2",
                "at+rsi_init", "at+rsi_cert=1,0,0,0", "at+rsi_cert=17,0,0,0", "at+rsi_cert=33,0,0,0",
                "at+rsi_cert=49,0,0,0", "at+rsi_eap=TLS,MSCHAPV2,u,p", "at+rsi_cert=1,900,,", "SEND_FILE:5", "CR_TERM",
                "at+rsi_scan=0,Net", "at+rsi_join=Net,0,2,4,2,1000,0,0", "at+rsi_ipconf6=1",
                "at+rsi_store_server_ipv6_port=0,::1,9000"), tail),
                change(profile(WPA_ENTERPRISE_EAP_TLS, "::1"), null, redpineCerts, PROFILE, REDPINE, false));
        // WEP is no type the Redpine script knows: no opermode, no join.
        assertEquals(join(reset, List.of("at+rsi_band=2", "at+rsi_init",
                "at+rsi_ipconf=1", "at+rsi_store_server_ip_port=0,127.0.0.1,9000"), tail),
                change(profile(WEP_64, "127.0.0.1"), null, null, PROFILE, REDPINE, false));

        // POE answers only HOSTIP: a PROFILE change gives an empty script. Steps 7 to 9 are not
        // checked. The script opens at baud rate 1 with a power cycle and ends at baud rate 2 with
        // another.
        NetworkProfile poe = profile(NONE, "127.0.0.1");
        poe.setPort(8080);
        List<String> poeSteps = change(poe, null, null, HOSTIP, POE, false);
        assertEquals(List.of("INTERFACE_UP", "BAUD_RATE:1", "POWER_DISABLE", "POWER_ENABLE", "yyy\u00FF", "S0",
                ":20000010000005000000202D00000000000000004C080200571F901F7F000001C5000000BE\u00FF"),
                poeSteps.subList(0, 7));
        assertEquals(List.of("BAUD_RATE:2", "POWER_DISABLE", "POWER_ENABLE", "DONE"), poeSteps.subList(10, 14));
        assertTrue(change(poe, null, null, PROFILE, POE, false).isEmpty());
    }

    /**
     * Replies are judged per command. A certificate delete accepts ERROR but not other text. A
     * certificate add needs an OK after the --NoATcommand-- marker as well as before it.
     * certinfoget accepts ERROR, and a version query fails on ERROR.
     */
    @Test
    void commandExecutionResultJudgesReplies() {
        assertTrue(service.commandExecutionResult("at+tcertdel=TLS_CA", "\r\nERROR\r\n"));
        assertFalse(service.commandExecutionResult("at+tcertdel=TLS_CA", "busy"));
        assertTrue(service.commandExecutionResult("at+tcertadd=TLS_CA,0,1024,0", "OK\r\n--NoATcommand--\r\nOK"));
        assertFalse(service.commandExecutionResult("at+tcertadd=TLS_CA,0,1024,0", "OK\r\n--NoATcommand--"));
        assertTrue(service.commandExecutionResult("at+certinfoget=TLS_CLIENT", "ERROR"));
        assertTrue(service.commandExecutionResult("at+ver=??", "Version 2.5 O K"));
        assertFalse(service.commandExecutionResult("at+ver=??", "ERROR"));
    }
}
