/*
 * Builds ordered lists of SendExpectConfigurationRecord steps that a caller runs against a radio
 * module. Each step names an action, an optional string to send and a timeout, and can pair up to
 * two expected replies with the action to take next. The public getScriptFor methods assemble
 * scripts for firmware upgrade, version and network queries, certificate replacement and network
 * reconfiguration. They branch on RadioModule between the plain at+ command set, the at+rsi_ set
 * used for REDPINE, and a POE record exchange. Fixed steps are built once in
 * initializeKnownCommands from the SendExpectInterfaceConfiguration and reused, while steps
 * carrying profile, host or certificate data are built per call.
 */
package com.assaabloy.shared.dsr.sargent.r3.command.netcomm.sendexpect;

import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_ABORT;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_BAUD_RATE;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_COMM_SESSION;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_CR_DISABLE;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_CR_TERM;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_DELAY_ONLY;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_DONE;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_INTERFACE_DOWN;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_INTERFACE_UP;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_NEXT;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_NONE;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_POWER_DISABLE;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_POWER_ENABLE;
import static com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction.NETCOMMSEXACTION_SEND_FILE;

import com.assaabloy.dsr.net.IPUtils;
import com.assaabloy.shared.dsr.model.dto.RadioCertificateEapType;
import com.assaabloy.shared.dsr.model.dto.RadioCertificateUpdateDetail;
import com.assaabloy.shared.dsr.model.internal.NetworkConfigurationsToBeChanged;
import com.assaabloy.shared.dsr.model.internal.NetworkProfile;
import com.assaabloy.shared.dsr.model.internal.radioconfig.WirelessSecurityDisplayType;
import com.assaabloy.shared.dsr.sargent.DoorCommandsImpl;
import com.assaabloy.shared.dsr.sargent.r3.RadioModule;
import com.assaabloy.shared.dsr.sargent.r3.generated.NetcommSexAction;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to interact with Firmware.
 */
public class SendExpectScriptService {

    /**
     * TLS_CA, TLS_CLIENT and TLS_KEY are the aliases CERT_ALIAS_LIST walks to build at+tcertdel
     * commands. AT_CERT_CA and AT_CERT_CLIENT spell the same names inside their own literals, so
     * renaming a constant here does not change those query strings.
     */
    public static final String TLS_CA = "TLS_CA";

    public static final String TLS_CLIENT = "TLS_CLIENT";

    public static final String TLS_KEY = "TLS_KEY";

    private static final int BYTE_FIELD_LENGHT = 2;

    /**
     * Mutable static list whose order sets the order of the three at+tcertdel steps in the
     * enterprise branches of prepareSecurityTypeDependentSendExpect; a change made to it at run
     * time reaches every later script built by any instance.
     */
    public static final List<String> CERT_ALIAS_LIST = new ArrayList<>(Arrays.asList(TLS_CA, TLS_CLIENT,
            TLS_KEY));

    /**
     * Certificate aliases used by the Redpine radio.
     */
    public static final List<String> CERT_ALIAS_LIST_REDPINE = new ArrayList<>(Arrays.asList("1", "17", "33", "49"));

    private static final Logger LOGGER = LogManager.getLogger(SendExpectScriptService.class);

    /**
     * Security types for which getScriptForOTANetworkConfigurationChange adds an at+weapconf=253
     * step. Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<WirelessSecurityDisplayType> enablePrfSupportedSecurityTypes = Arrays.asList(
            WirelessSecurityDisplayType.WPA_ENTERPRISE_EAP_TLS, WirelessSecurityDisplayType.WPA_ENTERPRISE_EAP_TTLS,
            WirelessSecurityDisplayType.WPA_2_ENTERPRISE_EAP_TLS, WirelessSecurityDisplayType.WPA_2_ENTERPRISE_EAP_TTLS);

    // Gainspan file name
    private static final String GS_1500_DIRECTORY_URL = "GS_1500{0}{1}{0}{2}";

    /**
     * Each of the four GS1500 image names is turned into a URL by getScriptForOTAUpgradeFor1500
     * and registered under a fixed file ordinal: WLAN file 7, app1 8, app2 9 and MAC file 13.
     */
    private static final String WLAN_FILE_GS1500 = "WFW-GS1500-REL.bin";

    private static final String MAC_FILE_GS1500 = "GS1500-MAC-REL.bin";

    private static final String APP_1_FILE_GS1500 = "s2w-app1.bin";

    private static final String APP_2_FILE_GS1500 = "s2w-app2.bin";

    private static final String AT_R1 = "at&r1";

    private static final String AT_WPA_PSK = "at+wpapsk=%1$s,%2$s"; // at+wpapsk=<SSID>,<passphrase>

    private static final String AT_WSEC = "AT+WSEC=%1$s"; // at+wsec=<param> // enable/disable encryption and set type

    private static final String AT_WWEP_1 = "at+wwep1=%1$s"; // at+wwep1 set wep key value

    /**
     * Filled with profile.getWepAuthMode() for both the WEP and the WPA personal profiles, so that
     * one value must suit all of those types.
     */
    private static final String AT_WAUTH = "AT+WAUTH=%1$s";

    private static final String AT_WAUTO = "at+wauto=%1$s,%2$s"; // at+wauto=<mode>,<SSID> (set profile)

    /**
     * Only the host and port vary; the leading 0,1 is fixed, and configCmdNetworkParams fills the
     * host slot with the raw ipAddress.
     */
    private static final String AT_NAUTO = "at+nauto=0,1,%1$s,%2$s"; // at+nauto=0,1,<remote_host>,<remote_port> set

    private static final String AT_ASYNCMSGFMT = "at+asyncmsgfmt=1"; // Enable asyncronous message

    private static final String AT_BDATA = "at+bdata=1"; // bulk mode data transfer(send more data at once)

    private static final String AT_W0 = "at&w0"; // Save settings as power-on profile

    /**
     * Used by the two count methods: a record counts as a radio command when its send string
     * contains this prefix in any case.
     */
    private static final String AT_PREFIX = "at+";

    /**
     * Day, month and four-digit year, then a comma and a 24-hour time, as sent by setTimeCommand.
     */
    private static final String GAINSPAN_DATETIME_FORMAT = "dd/MM/yyyy,HH:mm:ss";

    /**
     * commandExecutionResult requires this marker, in any case, in the whitespace-stripped reply
     * to an at+tcertadd= or at+weap= command.
     */
    private static final String NO_AT_COMMAND = "--NoATcommand--";

    private static final String FORWARD_SLASH = "/";

    private static final String COLON = ":";

    private static final String HTTP_PROTOCOL = "http://";

    private static final String HTTPS_PROTOCOL = "https://";

    /**
     * These prefixes are matched with a case-sensitive startsWith in commandExecutionResult, so an
     * upper-case command such as AT+WSEC falls through to the plain OK test. An at+weapconf=
     * command does not start with at+weap= and so also takes the plain OK test.
     */
    private static final String AT_TCERTDEL = "at+tcertdel=";

    private static final String AT_TCERTADD = "at+tcertadd=";

    private static final String AT_WEAP = "at+weap=";

    private static final String AT_WEAP_CONF = "at+weapconf=%1$s";

    /**
     * The ESC control character followed by W, sent by getCertSendDataCommand; the slot number
     * travels in the record's extra argument rather than in this string.
     */
    private static final String SEND_FILE_STRING = "\u001bW";

    private static final String SET_OTA_FWUP_CONF_FILE_URL = "at+sotafwupconf=%1$s,%2$s";

    /**
     * Followed directly by the SSID in connectToNetworkCommand, with no quoting or escaping.
     */
    private static final String AT_WA = "at+wa=";

    private static final String AT_VER = "at+ver=??";

    private static final String AT_NSTAT = "at+nstat=?";

    private static final String AT_CERT_CA = "at+certinfoget=TLS_CA";

    private static final String AT_CERT_CLIENT = "at+certinfoget=TLS_CLIENT";

    private static final String AT_SETTIME = "at+settime=";

    private static final String AT_SRV_VALIDATION = "at+srvvalidationen=";

    /**
     * Filled with an empty string for getScriptForOTAUpgrade, giving at+sotafwupstart, and with =7
     * for getScriptForOTAUpgradeFor1500, giving at+sotafwupstart=7.
     */
    private static final String START_OTA_FWUP = "at+sotafwupstart%1$s";

    private static final String SET_OTA_FWUP_CONF_PORT = "at+sotafwupconf=1,";

    private static final String SET_OTA_FWUP_CONF_SSL = "at+sotafwupconf=5,1";

    private static final String SET_OTA_FWUP_CONF_IP = "at+sotafwupconf=0,";

    private static final String SET_HTTP_CONF_KEEP_ALIVE = "at+httpconf=3,Keep-Alive";

    private static final String SET_HTTP_CONF_IP = "at+httpconf=11,";

    private static final String SET_HTTP_CONF_CONTENT_TYPE = "at+httpconf=7,application/x-www-form-urlencoded";

    private static final String SET_HTTP_CONF_USER_AGENT = "at+httpconf=20,Mozilla/4.0";

    /**
     * Expected replies paired with actions in most records. The default branch of
     * commandExecutionResult accepts OK anywhere in the reply, in any case.
     */
    private static final String OK = "OK";

    private static final String ERROR = "ERROR";

    /**
     * The reply the REDPINE firmware download records wait for, with the fixed TIMEOUT_60000
     * instead of a configured timeout.
     */
    private static final String RADIO_UPGRADE_SUCCESS = "Upgrade Success";

    private static final int TIMEOUT_60000 = 60000;

    /**
     * Banner radioUpCmd waits for after bringing the interface up; that record pairs the banner
     * with NEXT and its timeout with ABORT.
     */
    private static final String SERIAL2_WI_FI = "Serial2WiFi";

    private static final String AT_NDHCP_1 = "at+ndhcp=1";

    // Redpine
    private static final String REDPINE_FIRMWARE_UPGRADE = "at+rsi_httpota=0,";

    /**
     * Chosen over REDPINE_FIRMWARE_UPGRADE when the access point address contains a colon; both
     * take the comma-separated tail from constructUrlRedpine(String, String).
     */
    private static final String REDPINE_FIRMWARE_UPGRADE_IPV6 = "at+rsi_httpota6=0,";

    private static final String RSI_RESET = "at+rsi_reset";

    private static final String REDPINE_CERT_UPDATE = "at+rsi_cert=";

    /**
     * Appended after the alias to form a delete, for example at+rsi_cert=17,0,0,0; an add instead
     * carries alias, size and two empty fields.
     */
    private static final String REDPINE_CERT_DELETE_PARAM = ",0,0,0";

    private static final String IP_ADDRESS_CHANGE_REDPINE = "at+rsi_store_server_ip_port=0,%1$s,%2$s";

    private static final String IPV6_ADDRESS_CHANGE_REDPINE = "at+rsi_store_server_ipv6_port=0,%1$s,%2$s";

    private static final String RSI_CFGENABLE_RESET_CMD_REDPINE = "at+rsi_cfgenable=0";

    /**
     * Slots in order: param1, param2, a fixed value, the computed param3 from
     * rsiOperModeCmdRedpine, then param4, followed by fixed trailing values. The IPv6 form below
     * differs only in the fixed third value.
     */
    private static final String RSI_OPER_MODE_CMD_REDPINE
            = "at+rsi_opermode=%1$s,%2$s,2147484036,%3$s,%4$s,0,2147745792,0,0,65537";

    private static final String RSI_OPER_MODE_CMD_REDPINE_IPV6
            = "at+rsi_opermode=%1$s,%2$s,2147484040,%3$s,%4$s,0,2147745792,0,0,65537";

    private static final String RSI_BAND_CMD_REDPINE = "at+rsi_band=2";

    private static final String RSI_INIT_CMD_REDPINE = "at+rsi_init";

    private static final String RSI_ANTENNA_CMD_REDPINE = "at+rsi_antenna=1";

    private static final String RSI_SCAN_CMD_REDPINE = "at+rsi_scan=0,%1$s";

    private static final String RSI_PSK_CMD_REDPINE = "at+rsi_psk=1,%1$s";

    /**
     * SSID, then the security identifier string chosen per type in
     * prepareSecurityTypeDependentSendExpectForRedpine; the other fields are fixed.
     */
    private static final String RSI_JOIN_CMD_REDPINE = "at+rsi_join=%1$s,0,2,%2$s,2,1000,0,0";

    /**
     * Method name (PEAP, TLS or TTLS), then identity and password as passed; the MSCHAPV2 field is
     * fixed whatever the method.
     */
    private static final String RSI_EAP_CMD_REDPINE = "at+rsi_eap=%1$s,MSCHAPV2,%2$s,%3$s";

    private static final String RSI_IP_CONF_REDPINE = "at+rsi_ipconf=1";

    private static final String RSI_IPV6_CONF_REDPINE = "at+rsi_ipconf6=1";

    private static final String RSI_CFG_CMD_REDPINE = "at+rsi_cfgsave";

    private static final String RSI_CFGENABLE_CMD_REDPINE = "at+rsi_cfgenable=1";

    private static final String RSI_SET_REGION = "at+rsi_setregion=1,1";

    private static final int TIMEOUT_5000 = 5000;

    private static final int TIMEOUT_500 = 500;

    private static final int TIMEOUT_1000 = 1000;

    // Redpine opermode command parameters start

    private static final String OPERMODE_COMMAND_PARAM1_AES_TKIP = "0";

    /**
     * Param1 and param2 go in pairs: 0 and 518 for the personal types and NONE, 2 and 516 for
     * every enterprise type.
     */
    private static final String OPERMODE_COMMAND_PARAM1_PEAP_EAP = "2";

    private static final String OPERMODE_COMMAND_PARAM2_AES_TKIP = "518";

    private static final String OPERMODE_COMMAND_PARAM2_PEAP_EAP = "516";

    /**
     * Param4 is 3145728 for personal, NONE and PEAP profiles and 3145730 for EAP-TLS and EAP-TTLS
     * profiles.
     */
    private static final String OPERMODE_COMMAND_PARAM4_AES_TKIP_PEAP = "3145728";

    private static final String OPERMODE_COMMAND_PARAM4_EAP = "3145730";

    /**
     * Param3 starts at 2^31 and adds the antenna and DFS masks. The three values are distinct
     * single bits and each is added once at most, so the sum equals a bitwise OR.
     */
    private static final long OPERMODE_COMMAND_PARAM3_BASE_VALUE = 2147483648L;

    private static final long OPERMODE_COMMAND_PARAM3_DFS_MASK = 256L;

    private static final long OPERMODE_COMMAND_PARAM3_EXTERNAL_ANTENNA_MASK = 1048576L;

    // Redpine opermode command parameters end

    private SendExpectConfigurationRecord radioDownCmd;

    /**
     * radioUpCmd and the other record fields here are built once per instance in
     * initializeKnownCommands. The same object is placed in every script that needs it, sometimes
     * twice in one script, so a change to one of these records would show in all of them.
     */
    private SendExpectConfigurationRecord radioUpCmd;

    private SendExpectConfigurationRecord radioDownCmdForRedpine;

    private SendExpectConfigurationRecord radioUpCmdForRedpine;

    private SendExpectConfigurationRecord rsiIPv4ConfCmdForRedpine;

    private SendExpectConfigurationRecord rsiIPv6ConfCmdForRedpine;

    private SendExpectConfigurationRecord radioDhcpOn;

    private SendExpectConfigurationRecord delayExecutionCmd;

    private SendExpectConfigurationRecord delayExecutionCmdExtended;

    private SendExpectConfigurationRecord sendFileDelayCmd;

    private SendExpectConfigurationRecord sendFileDelayCmdForRedpine;

    private SendExpectConfigurationRecord radioHttpUserAgent;

    private SendExpectConfigurationRecord radioContentTypeCmd;

    private SendExpectConfigurationRecord sotaConfPort;

    private SendExpectConfigurationRecord radioKeepAliveCmd;

    private SendExpectConfigurationRecord firmwareUpgradeCmdStart;

    private SendExpectConfigurationRecord firmwareVersionCmd;

    private SendExpectConfigurationRecord nstatCmd;

    private SendExpectConfigurationRecord certificateCAInfoCmd;

    private SendExpectConfigurationRecord certificateClientInfoCmd;

    private SendExpectConfigurationRecord radioDownAfterFwUpgrade;

    private SendExpectConfigurationRecord comSessionCmd;

    /**
     * done closes the scripts that use neither doneRedpine nor poeDone; it pairs ERROR as an
     * expected reply and uses NETCOMMSEXACTION_NONE in its action slots, while doneRedpine and
     * poeDone put DONE in every slot.
     */
    private SendExpectConfigurationRecord done;

    private SendExpectConfigurationRecord doneRedpine;
    /*
     * Currently this command is only used for the 1500 module. If it is used for other modules as well, this instance
     * variable needs to be looked at again.
     */
    private SendExpectConfigurationRecord resetConfigurationCmd;

    private SendExpectConfigurationRecord enableAsyncNotifyCmd;

    private SendExpectConfigurationRecord enableBulkModeDataTransferCmd;

    private SendExpectConfigurationRecord savePrimaryProfileCmd;

    private SendExpectConfigurationRecord enableSSL;

    /**
     * Source of the timeouts, port, SSL flag and certificate directory. Values read in
     * initializeKnownCommands are fixed into the shared records when the instance is built, while
     * the URL and per-call builders read config again each time they run.
     */
    private SendExpectInterfaceConfiguration config;

    private SendExpectConfigurationRecord radioPowerDisableCmd;

    private SendExpectConfigurationRecord radioPowerEnableCmd;

    /**
     * Both reset records send at+rsi_reset and wait for Loading Done. This one allows 45000 and
     * follows a firmware download; redpineRadioResetRSI5000 allows 5000 and precedes a full
     * profile change.
     */
    private SendExpectConfigurationRecord redpineRadioResetRSI;

    private SendExpectConfigurationRecord redpineRadioResetRSI5000;

    private SendExpectConfigurationRecord redpineFirmwareVersionCmd;

    private SendExpectConfigurationRecord redpineNstatCmd;

    /**
     * Fixed 20000 wait used right after the REDPINE interface or power comes up, and again after
     * the firmware reset.
     */
    private SendExpectConfigurationRecord delayExecutionCmdExtended20000;

    private SendExpectConfigurationRecord radioPowerEnableCmd8000;

    /**
     * Closes each REDPINE certificate add, after the send-data step, with a CR_TERM action and a
     * 500 timeout.
     */
    private SendExpectConfigurationRecord certTermCmdForRedpine;

    // POE
    private SendExpectConfigurationRecord poeInterfaceUp;

    /**
     * The POE power steps differ only in timeouts: poePowerDisable 500 near the start of the
     * sequence and poePowerDisable1000 near its end; enable is 2500 at the start and 0 at the end.
     */
    private SendExpectConfigurationRecord poePowerDisable;

    private SendExpectConfigurationRecord poePowerDisable1000;

    private SendExpectConfigurationRecord poePowerEnable;

    private SendExpectConfigurationRecord poePowerEnable0;

    private SendExpectConfigurationRecord poeSendString1;

    private SendExpectConfigurationRecord poeSendString2;

    /**
     * poeSendString4 to poeSendString6 are fixed records sent after the port-and-address record
     * from getPoeSendString3; that third record has no field because its content depends on the
     * profile.
     */
    private SendExpectConfigurationRecord poeSendString4;
    private SendExpectConfigurationRecord poeSendString5;
    private SendExpectConfigurationRecord poeSendString6;
    private SendExpectConfigurationRecord poeDone;

    // Intel hex record header and leading data bytes sent before port and IP
    private static final String PRE_ACTION_INIT_BYTES = "20000010000005000000202D00000000000000004C080200571F";

    /**
     * Appended after the port and address bytes and before the checksum in getPoeSendString3; it
     * is part of the checksummed data.
     */
    private static final String PRE_ACTION_END_BYTES = "C5000000";

    /**
     * MessageFormat patterns: {0} is the forward slash and {1} the file name, so app.bin gives
     * GS_2011/app.bin.
     */
    private static final String GS_2011_DIRECTORY_URL = "GS_2011{0}{1}";

    private static final String REDPINE_DIRECTORY_URL = "REDPINE{0}{1}";

    private SendExpectConfigurationRecord configCmdNetworkParams(String ipAddress, int eacPort, String hostName,
            RadioModule gainspanModule) {

        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_NAUTO, ipAddress, eacPort),
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * Both IP change builders use a 1000 timeout and NETCOMMSEXACTION_NONE in every action slot,
     * so no reply in these records is tied to ABORT.
     */
    private SendExpectConfigurationRecord ipChangeCmdRedpine(String ipAddress, int eacPort) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(IP_ADDRESS_CHANGE_REDPINE, ipAddress, eacPort), TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK,
                NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord ipv6ChangeCmdRedpine(String ipAddress, int eacPort) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(IPV6_ADDRESS_CHANGE_REDPINE, ipAddress, eacPort), TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK,
                NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    /**
     * Sent before redpineRadioResetRSI5000 in a full profile change; its counterpart
     * rsiCfgenableRedpine, with value 1, comes after rsiCfgRedpine at the end.
     */
    private SendExpectConfigurationRecord rsiCfgenableResetCmdRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_CFGENABLE_RESET_CMD_REDPINE), TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK,
                NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    /**
     * Example: external antenna on and DFS on give param3 = 2147483648 + 1048576 + 256 =
     * 2148532480. A personal profile then yields
     * at+rsi_opermode=0,518,2147484036,2148532480,3145728,0,2147745792,0,0,65537. With both flags
     * off, param3 stays 2147483648.
     */
    private SendExpectConfigurationRecord rsiOperModeCmdRedpine(String param1, String param2, String param4,
            boolean externalAntennaFlag, boolean dfsEnabled, NetworkProfile profile) {
        // We must calculate param3: Start from 2147483648 (2^31)
        long param3 = OPERMODE_COMMAND_PARAM3_BASE_VALUE;

        // Add external antenna integer if needed
        if (externalAntennaFlag) {
            param3 += OPERMODE_COMMAND_PARAM3_EXTERNAL_ANTENNA_MASK;
        }

        // Add DFS integer if needed
        if (dfsEnabled) {
            param3 += OPERMODE_COMMAND_PARAM3_DFS_MASK;
        }

        // An address counts as IPv6 when it contains a colon, the same test every REDPINE branch
        // here uses; profile.getIpAddr() must not be null.
        if (profile.getIpAddr().contains(":")) {
            return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                    String.format(RSI_OPER_MODE_CMD_REDPINE_IPV6, param1, param2, param3, param4), TIMEOUT_1000,
                    NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);

        } else {
            return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                    String.format(RSI_OPER_MODE_CMD_REDPINE, param1, param2, param3, param4), TIMEOUT_1000,
                    NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
        }

    }

    /**
     * Like the other rsi builders, every action slot is NETCOMMSEXACTION_NONE. String.format with
     * no arguments returns the constant unchanged only while it holds no % sign.
     */
    private SendExpectConfigurationRecord rsiBandCmdRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(RSI_BAND_CMD_REDPINE),
                TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiSetRegionCmdRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(RSI_SET_REGION), TIMEOUT_1000,
                NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiInitCmdRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(RSI_INIT_CMD_REDPINE),
                TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiAntennaCmdRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(RSI_ANTENNA_CMD_REDPINE),
                TIMEOUT_500, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    /**
     * Scan and join get 5000, longer than the 1000 or 500 of the other rsi steps.
     */
    private SendExpectConfigurationRecord rsiScanCmdRedpine(String ssid) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(RSI_SCAN_CMD_REDPINE, ssid),
                TIMEOUT_5000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiPskCmdRedpine(String password) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(RSI_PSK_CMD_REDPINE, password),
                TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiEapCmdRedpine(String securityType, String eapAnonIdentity,
            String eapPassword) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_EAP_CMD_REDPINE, securityType, eapAnonIdentity, eapPassword), TIMEOUT_500,
                NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    /**
     * Example: ssid Office with identifier 2 gives at+rsi_join=Office,0,2,2,2,1000,0,0.
     */
    private SendExpectConfigurationRecord rsiJoinCmdRedpine(String ssid, String securityTypeIdentifier) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_JOIN_CMD_REDPINE, ssid, securityTypeIdentifier), TIMEOUT_5000, NETCOMMSEXACTION_NONE,
                OK, NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiCfgRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_CFG_CMD_REDPINE), TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE,
                ERROR, NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord rsiCfgenableRedpine() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_CFGENABLE_CMD_REDPINE), TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK,
                NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
    }

    /**
     * Select IP or host name for EAC port based on different gainspan image 1500/2011
     */
    private String getEacIp(String ipAddress, String hostName, RadioModule gainspanModule) {
        // GAINSPAN_1500 gets ipAddress; GAINSPAN_2011 gets hostName when it is not blank and
        // ipAddress otherwise. Any other module, null included, gets an empty string, since equals
        // on the constant returns false for null.
        String eacIp = "";
        if (RadioModule.GAINSPAN_1500.equals(gainspanModule)) {
            eacIp = ipAddress;
        } else if (RadioModule.GAINSPAN_2011.equals(gainspanModule)) {
            eacIp = StringUtils.isNotBlank(hostName) ? hostName : ipAddress;
        }
        return eacIp;
    }

    /**
     * The mode argument is fixed at 0, giving at+wauto=0,<ssid>; OK leads to NEXT, and ERROR and
     * timeout to ABORT, as in the other configCmd builders.
     */
    private SendExpectConfigurationRecord configCmdWirelessAuto(String ssid) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_WAUTO, 0, ssid),
                // 0= normal network connection
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    private SendExpectConfigurationRecord configCmdSsidDetails(String ssid, String passkey) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_WPA_PSK, ssid, passkey),
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * Receives profile.getSecurityType().getAuth() as AT+WSEC=<n>, and is the first step of
     * prepareSecurityTypeDependentSendExpect whatever the security type.
     */
    private SendExpectConfigurationRecord configCmdSecurityParam(int securityOrdinal) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_WSEC, securityOrdinal),
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    private SendExpectConfigurationRecord configCmdWwepPassKey(String passKey) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_WWEP_1, passKey),
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    private SendExpectConfigurationRecord configCmdWauthMode(int authMode) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_WAUTH, authMode),
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * getSotaConf and getHttpConf send the host as at+sotafwupconf=0,<host> and
     * at+httpconf=11,<host> with the fast timeout; both precede the file URL steps in
     * getScriptForOTAUpgrade and getScriptForOTAUpgradeFor1500.
     */
    private SendExpectConfigurationRecord getSotaConf(String hostIp) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, SET_OTA_FWUP_CONF_IP + hostIp,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    private SendExpectConfigurationRecord getHttpConf(String hostIp) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, SET_HTTP_CONF_IP + hostIp,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * Uses the network connect timeout instead of the configuration timeout.
     */
    private SendExpectConfigurationRecord connectToNetworkCommand(String ssid) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_WA + ssid,
                config.getNetworkConnectTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * The time is read when the script is built, not when the step is sent, so a script kept for a
     * while sends its build time.
     */
    private SendExpectConfigurationRecord setTimeCommand() {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_SETTIME + formattedCurrentDateTime(),
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * The boolean becomes the digit after at+srvvalidationen=, 1 for true and 0 for false.
     */
    private SendExpectConfigurationRecord cmdSrvValidation(boolean validateServerCert) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                AT_SRV_VALIDATION + (validateServerCert ? 1 : 0), config.getGeneralRadioCommandTimeout(),
                NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                // an ERROR response moves on to the next command
                NETCOMMSEXACTION_NEXT);
    }

    /**
     * Yields at+weapconf=254,1 or 254,0 with bypassError true, so an ERROR reply is paired with
     * NEXT.
     */
    private SendExpectConfigurationRecord cmdAnnomousIdentity(boolean useAnonIdentity) {
        return configCmdWeapConf("254," + (useAnonIdentity ? 1 : 0), true);
    }

    /**
     * fileName already carries its directory prefix, for example GS_1500/2.5/s2w-app1.bin, and
     * contructUrl adds protocol, host, port and certificate directory in front.
     */
    private SendExpectConfigurationRecord getSendExpectRecordForUrl(String fileName, String ip, int fileOrdinal) {
        String url = contructUrl(fileName, ip);
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(SET_OTA_FWUP_CONF_FILE_URL, fileOrdinal, url), config.getFastCommandTimeout(),
                NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR, NETCOMMSEXACTION_ABORT);
    }

    /**
     * Waits for Upgrade Success with a 60000 timeout and NONE in every action slot; the command is
     * at+rsi_httpota=0, followed by the tail from constructUrlRedpine.
     */
    private SendExpectConfigurationRecord getSendExpectRecordForUrlRedpine(String fileName, String ip) {
        String url = constructUrlRedpine(fileName, ip);
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, REDPINE_FIRMWARE_UPGRADE + url, TIMEOUT_60000,
                NETCOMMSEXACTION_NONE, RADIO_UPGRADE_SUCCESS, NETCOMMSEXACTION_NONE, ERROR,
                NETCOMMSEXACTION_NONE);
    }

    private SendExpectConfigurationRecord getSendExpectRecordForUrlRedpineIPV6(String fileName, String ip) {
        String url = constructUrlRedpine(fileName, ip);
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, REDPINE_FIRMWARE_UPGRADE_IPV6 + url,
                TIMEOUT_60000, NETCOMMSEXACTION_NONE, RADIO_UPGRADE_SUCCESS, NETCOMMSEXACTION_NONE, ERROR,
                NETCOMMSEXACTION_NONE);
    }

    private String constructUrlRedpine(String fileName, String hostIp) {
        return config.getPort() + ",,,," + hostIp + "," + contructRelativePathForRedpine(fileName, hostIp) + ",";
    }

    /**
     * Gives a leading slash, the certificate directory, a slash and the file name, with no
     * trailing slash.
     */
    private String contructRelativePathForRedpine(String fileName, String hostIp) {
        return FORWARD_SLASH + config.getCertificatePathDirectory() + FORWARD_SLASH + fileName;
    }

    private String contructUrl(String fileName, String hostIp) {
        String protocol = config.isSSLEnable() ? HTTPS_PROTOCOL : HTTP_PROTOCOL;
        return protocol + hostIp + COLON + config.getPort() + FORWARD_SLASH + config.getCertificatePathDirectory()
                + FORWARD_SLASH + fileName;
    }

    /**
     * config must be set before initializeKnownCommands, which reads it; this constructor supplies
     * a default SendExpectInterfaceConfiguration.
     */
    public SendExpectScriptService() {
        config = new SendExpectInterfaceConfiguration();
        initializeKnownCommands();
    }

    /**
     * The given configuration is kept as is; a null here makes initializeKnownCommands throw on
     * its first config call.
     */
    public SendExpectScriptService(SendExpectInterfaceConfiguration sendExpectInterfaceConfig) {
        config = sendExpectInterfaceConfig;
        initializeKnownCommands();
    }

    /**
     * Builds every fixed record from the current config; the values read here stay in those
     * records for the life of the instance even if config changes later.
     */
    private void initializeKnownCommands() {
        // radioDownCmd sends nothing, expects nothing and pairs its configured shutdown timeout
        // with NEXT.
        radioDownCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_INTERFACE_DOWN, null,
                config.getRadioShutdownTimeout(), NETCOMMSEXACTION_NEXT, null, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE);

        // Waits up to the radio start timeout for the SERIAL2_WI_FI banner.
        radioUpCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_INTERFACE_UP, null,
                config.getRadioStartTimeout(), NETCOMMSEXACTION_ABORT, SERIAL2_WI_FI, NETCOMMSEXACTION_NEXT, null,
                NETCOMMSEXACTION_NONE);

        // The REDPINE down and up steps use fixed 1000 and 8000 timeouts, each paired with NEXT,
        // and expect no banner.
        radioDownCmdForRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_INTERFACE_DOWN, null, TIMEOUT_1000,
                NETCOMMSEXACTION_NEXT, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        radioUpCmdForRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_INTERFACE_UP, null, 8000,
                NETCOMMSEXACTION_NEXT, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        // at+rsi_ipconf=1 or at+rsi_ipconf6=1, picked in getScriptForOTANetworkConfigurationChange
        // by whether the profile address has a colon.
        rsiIPv4ConfCmdForRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_IP_CONF_REDPINE), TIMEOUT_5000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE,
                ERROR, NETCOMMSEXACTION_NONE);
        rsiIPv6ConfCmdForRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(RSI_IPV6_CONF_REDPINE), TIMEOUT_5000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE,
                ERROR, NETCOMMSEXACTION_NONE);
        // Sent as at+ndhcp=1 in the getScriptForOTAUpgradeFor1500 tail, right after at+nauto.
        radioDhcpOn = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_NDHCP_1,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        // Delay-only steps send nothing; delayExecutionCmd and delayExecutionCmdExtended take
        // their lengths from config, while delayExecutionCmdExtended20000 is fixed.
        delayExecutionCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DELAY_ONLY, null,
                config.getFirmwareUpgradeDelayTime(), NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE);
        delayExecutionCmdExtended = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DELAY_ONLY, null,
                config.getFirmwareUpgradeDelayTimeExtended(), NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE);

        delayExecutionCmdExtended20000 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DELAY_ONLY, null, 20000,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);

        // Sends nothing and waits up to the send-file timeout for OK after the certificate bytes;
        // ERROR and timeout are paired with ABORT.
        sendFileDelayCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, null, config.getSendFileTimeout(),
                NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR, NETCOMMSEXACTION_ABORT);
                sendFileDelayCmdForRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DELAY_ONLY, null, 4000,
                        NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        radioHttpUserAgent = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, SET_HTTP_CONF_USER_AGENT,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        radioContentTypeCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, SET_HTTP_CONF_CONTENT_TYPE,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        // The port is concatenated into the string here, once, so a later change to config's port
        // does not reach this record.
        sotaConfPort = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                SET_OTA_FWUP_CONF_PORT + config.getPort(), config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK,
                NETCOMMSEXACTION_NEXT, ERROR, NETCOMMSEXACTION_ABORT);
        // Added as at+sotafwupconf=5,1 only when config.isSSLEnable() is true in
        // getScriptForOTAUpgrade.
        enableSSL = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, SET_OTA_FWUP_CONF_SSL,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        radioKeepAliveCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, SET_HTTP_CONF_KEEP_ALIVE,
                config.getFastCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        // Waits for FW-UP-SUCCESS or HW Crypto Boot, each paired with NEXT, and pairs the timeout
        // with ABORT; it sends the same string as firmwareUpgradeCmdStart with an empty argument.
        firmwareUpgradeCmdStart = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(START_OTA_FWUP, ""), config.getFirmwareUpgradeTimeout(), NETCOMMSEXACTION_ABORT,
                "FW-UP-SUCCESS", NETCOMMSEXACTION_NEXT, "HW Crypto Boot", NETCOMMSEXACTION_NEXT);
        // These query records pair both OK and ERROR with NEXT and the timeout with NONE, so no
        // reply to a query is tied to ABORT.
        firmwareVersionCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_VER,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_NEXT);
        nstatCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_NSTAT,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_NEXT);
        certificateCAInfoCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_CERT_CA,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_NEXT);
        certificateClientInfoCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_CERT_CLIENT,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_NEXT);

        // Wait time after firmware upgrade before the radio interface goes down
        radioDownAfterFwUpgrade = new SendExpectConfigurationRecord(NETCOMMSEXACTION_INTERFACE_DOWN, null,
                config.getRadioShutdownAfterFwUpgradeTimeout(), NETCOMMSEXACTION_NEXT, null, NETCOMMSEXACTION_NONE,
                null, NETCOMMSEXACTION_NONE);
        // Carries NETCOMMSEXACTION_COMM_SESSION with no send string and a zero timeout. It appears
        // near the end of the upgrade, certificate and network change scripts for the plain at+
        // command set and of the REDPINE network change script.
        comSessionCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_COMM_SESSION, null, 0,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        done = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DONE, null, 0, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
        resetConfigurationCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_R1,
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        enableAsyncNotifyCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_ASYNCMSGFMT,
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        enableBulkModeDataTransferCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_BDATA,
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
        savePrimaryProfileCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_W0,
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);

        // Power disable waits 1000, while the two enable steps wait 4000 or 8000 and pair the
        // timeout with ABORT.
        radioPowerDisableCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_DISABLE, null, TIMEOUT_1000,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        radioPowerEnableCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_ENABLE, null, 4000,
                NETCOMMSEXACTION_ABORT, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        radioPowerEnableCmd8000 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_ENABLE, null, 8000,
                NETCOMMSEXACTION_ABORT, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);

        // Redpine
        redpineRadioResetRSI = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, RSI_RESET, 45000,
                NETCOMMSEXACTION_NONE, "Loading Done", NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
        redpineRadioResetRSI5000 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, RSI_RESET, TIMEOUT_5000,
                NETCOMMSEXACTION_NONE, "Loading Done", NETCOMMSEXACTION_NONE, ERROR, NETCOMMSEXACTION_NONE);
        redpineFirmwareVersionCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, "at+rsi_fwversion?",
                TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR,
                NETCOMMSEXACTION_NONE);
        redpineNstatCmd = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, "at+rsi_nwparams?",
                TIMEOUT_1000, NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NONE, ERROR,
                NETCOMMSEXACTION_NONE);
        // DONE sits in the action slot and in every paired slot; poeDone is built the same way.
        doneRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DONE, null, 0, NETCOMMSEXACTION_DONE, null,
                NETCOMMSEXACTION_DONE, null, NETCOMMSEXACTION_DONE);
        certTermCmdForRedpine = new SendExpectConfigurationRecord(NETCOMMSEXACTION_CR_TERM, null, TIMEOUT_500,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);

        // POE
        poeInterfaceUp = new SendExpectConfigurationRecord(NETCOMMSEXACTION_INTERFACE_UP, null, 100,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);

        poePowerDisable = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_DISABLE, null, TIMEOUT_500,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        poePowerEnable = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_ENABLE, null, 2500,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        poePowerEnable0 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_ENABLE, null, 0,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        // 0xFF as byte
        poeSendString1 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, "yyy\u00FF", 0, NETCOMMSEXACTION_NONE,
                "0>", NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);

        // Sends S0 and lists S0 as the first expected reply and 9> as the second, both paired with
        // NONE; poeSendString6 does the same with 0> and 9>.
        poeSendString2 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, "S0", 0, NETCOMMSEXACTION_NONE, "S0",
                NETCOMMSEXACTION_NONE, "9>", NETCOMMSEXACTION_NONE);
        // Fixed colon-prefixed hex records ending with the 0xFF character, the same framing
        // getPoeSendString3 gives its computed record.
        poeSendString4 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                ":20002010000080000000000000000000000000000000000000000000000000000000000030\u00FF", 0,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        poeSendString5 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                ":200040104C0200001227000000000000C00000000000000000000000000000000000000049\u00FF", 0,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
        poeSendString6 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                ":1800601000000000000000000000000000000000000000000000000078:00000001FF\u00FF", 0,
                NETCOMMSEXACTION_NONE, "0>", NETCOMMSEXACTION_NONE, "9>",
                NETCOMMSEXACTION_NONE);
        // Adding the end of action to the end
        poeDone = new SendExpectConfigurationRecord(NETCOMMSEXACTION_DONE, null, 0, NETCOMMSEXACTION_DONE, null,
                NETCOMMSEXACTION_DONE, null, NETCOMMSEXACTION_DONE);
        poePowerDisable1000 = new SendExpectConfigurationRecord(NETCOMMSEXACTION_POWER_DISABLE, null, TIMEOUT_1000,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);

    }

    /**
     * An empty argument yields at+sotafwupstart and =7 yields at+sotafwupstart=7; replies are
     * paired as in the firmwareUpgradeCmdStart field.
     */
    private SendExpectConfigurationRecord firmwareUpgradeCmdStart(String firmwareStartNumber) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                String.format(START_OTA_FWUP, firmwareStartNumber), config.getFirmwareUpgradeTimeout(),
                NETCOMMSEXACTION_ABORT, "FW-UP-SUCCESS", NETCOMMSEXACTION_NEXT, "HW Crypto Boot",
                NETCOMMSEXACTION_NEXT);
    }

    /**
     * Sequence: interface down and up, a 20000 wait, and the HTTP download of
     * REDPINE/<firmwareFileName> waiting for Upgrade Success. It continues with a reset allowed
     * 45000, another 20000 wait, a version query, interface down and doneRedpine.
     */
    public List<SendExpectConfigurationRecord> getScriptForRadioFirmwareUpgradeRedpine(String ssid,
            String firmwareFileName, String accessPointIp) {
        // Host IP in the same subnet as the access point
        String hostIp = IPUtils.getHostIpInSameSubnet(accessPointIp);
        ArrayList<SendExpectConfigurationRecord> script = new ArrayList<SendExpectConfigurationRecord>();
        // A colon in the access point address selects the at+rsi_httpota6 download; the host
        // address derived from it goes into the URL either way.
        if (accessPointIp.contains(":")) {
            script.addAll(Arrays.asList(radioDownCmdForRedpine, radioUpCmdForRedpine, delayExecutionCmdExtended20000,
                    getSendExpectRecordForUrlRedpineIPV6(constructUrlRedpine(firmwareFileName), hostIp),
                    redpineRadioResetRSI, delayExecutionCmdExtended20000, redpineFirmwareVersionCmd, radioDownCmdForRedpine,
                    doneRedpine));
        } else {
            script.addAll(Arrays.asList(radioDownCmdForRedpine, radioUpCmdForRedpine, delayExecutionCmdExtended20000,
                    getSendExpectRecordForUrlRedpine(constructUrlRedpine(firmwareFileName), hostIp), redpineRadioResetRSI,
                    delayExecutionCmdExtended20000, redpineFirmwareVersionCmd, radioDownCmdForRedpine, doneRedpine));

        }
        return script;
    }

    /**
     * Order: user agent, HTTP host, content type, keep-alive, sota host, sota port and the file
     * URL under ordinal 7. Then come the optional SSL step, the start command, a version query,
     * the post-upgrade interface down, the com session and done.
     */
    public List<SendExpectConfigurationRecord> getScriptForOTAUpgrade(String ssid, String firmwareFileName,
            String accessPointIp) {

        // Host IP in the same subnet as the access point
        String hostIp = IPUtils.getHostIpInSameSubnet(accessPointIp);
        ArrayList<SendExpectConfigurationRecord> script = new ArrayList<SendExpectConfigurationRecord>();
        script.addAll(Arrays.asList(radioHttpUserAgent, getHttpConf(hostIp), radioContentTypeCmd, radioKeepAliveCmd,
                getSotaConf(hostIp), sotaConfPort, getSendExpectRecordForUrl(constructUrlGs2011Binaries(firmwareFileName),
                        hostIp, 7)));
        // enableSSL lands between the URL step and the start command; the URL itself already
        // switches to https through contructUrl when SSL is on.
        if (config.isSSLEnable()) {
            script.add(enableSSL);
        }
        LOGGER.info("SSL for radio firmware upgrade value : " + config.isSSLEnable());

        script.addAll(Arrays.asList(firmwareUpgradeCmdStart(""), firmwareVersionCmd, radioDownAfterFwUpgrade,
                comSessionCmd, done));

        return script;
    }

    /**
     * Builds the upgrade script for the GS1500 image set. It configures HTTP and four downloads,
     * starts the upgrade with =7, queries the version and resets with at&r1. Then it rebuilds the
     * network profile: security steps, certificates, at+wauto, at+nauto, at+ndhcp=1, async
     * messages, bulk data and the at&w0 save, ending with interface down, com session and done.
     */
    public List<SendExpectConfigurationRecord> getScriptForOTAUpgradeFor1500(String ssid, String firmwareVersion,
            String accessPointIp, NetworkProfile profile, List<RadioCertificateUpdateDetail> certificateList,
            RadioModule gainspanModule) {
        // Host IP in the same subnet as the access point
        String hostIp = IPUtils.getHostIpInSameSubnet(accessPointIp);
        List<SendExpectConfigurationRecord> finalList = new ArrayList<>();
        finalList.addAll(Arrays.asList(radioHttpUserAgent, getHttpConf(hostIp), radioContentTypeCmd, radioKeepAliveCmd,
                getSotaConf(hostIp), sotaConfPort,
                getSendExpectRecordForUrl(constructUrlGs1500Binaries(firmwareVersion, WLAN_FILE_GS1500), hostIp, 7),
                getSendExpectRecordForUrl(constructUrlGs1500Binaries(firmwareVersion, APP_1_FILE_GS1500), hostIp, 8),
                getSendExpectRecordForUrl(constructUrlGs1500Binaries(firmwareVersion, APP_2_FILE_GS1500), hostIp, 9),
                getSendExpectRecordForUrl(constructUrlGs1500Binaries(firmwareVersion, MAC_FILE_GS1500), hostIp, 13),
                firmwareUpgradeCmdStart("=7"), firmwareVersionCmd, resetConfigurationCmd));

        // Security steps are added before the certificate adds, so any at+tcertdel steps they hold
        // run before the at+tcertadd steps below.
        finalList.addAll(prepareSecurityTypeDependentSendExpect(profile, certificateList));

        // Add the supplied certificates
        List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
        // Here every supplied certificate is added whatever the security type, while
        // getScriptForOTANetworkConfigurationChange also checks
        // DoorCommandsImpl.certSupportedSecurity; a null list adds none.
        if (certificateList != null) {
            for (RadioCertificateUpdateDetail certRecord : certificateList) {
                addCertificateCommands.addAll(getCommandsForAddingCertificate(certRecord.getAliasInRadio(),
                        certRecord.getSize(), certRecord.getControllerSlot()));
            }
            finalList.addAll(addCertificateCommands);
        }

        // profile.getPort() is unboxed with intValue, so it must be non-null.
        finalList.addAll(
                Arrays.asList(configCmdWirelessAuto(profile.getSsid()),
                              configCmdNetworkParams(profile.getIpAddr(), profile.getPort().intValue(),
                                      profile.getHostName(), gainspanModule),
                              radioDhcpOn,
                              enableAsyncNotifyCmd,
                              enableBulkModeDataTransferCmd,
                              savePrimaryProfileCmd,
                              radioDownAfterFwUpgrade,
                              comSessionCmd,
                              done));

        return finalList;

    }

    /*
     * THis method is responsible to create enough send expects for security type dependent configuration and
     * certificate handling, sufficient to add the send expects after eac security configuration. This method returns a
     * list of commands after certificate deletion and security type configuration including security relatedp phase 2
     * authentications etc.
     */
    private List<SendExpectConfigurationRecord> prepareSecurityTypeDependentSendExpect(NetworkProfile profile,
            List<RadioCertificateUpdateDetail> certificateList) {

        // The AT+WSEC step comes first. Each type then adds a WEP key, a PSK, or, for enterprise
        // types, optional certificate deletes and one at+weapconf. Types not listed, such as NONE,
        // get only the AT+WSEC step.
        List<SendExpectConfigurationRecord> sendExpectList = new ArrayList<>();
        sendExpectList.add(configCmdSecurityParam(profile.getSecurityType().getAuth()));
        switch (profile.getSecurityType()) {
        case WEP_64:
            String passKey = profile.getPassKey();
            // A WEP-64 key is used as is only when it is exactly 10 hex digits; anything else,
            // such as a 5-character text key, goes through HexStringUtils.toHex. A null key skips
            // the conversion.
            if (passKey != null && !passKey.matches("^[0-9A-Fa-f]{10}+$")) {
                passKey = HexStringUtils.toHex(passKey);
            }
            sendExpectList.add(configCmdWauthMode(profile.getWepAuthMode()));
            sendExpectList.add(configCmdWwepPassKey(passKey));
            break;
        case WEP_128:
            passKey = profile.getPassKey();
            // Same rule for WEP-128 with 26 hex digits. passKey is declared in the WEP_64 case but
            // stays in scope for the whole switch, which is why this case assigns it without a
            // declaration.
            if (passKey != null && !passKey.matches("^[0-9A-Fa-f]{26}+$")) {
                passKey = HexStringUtils.toHex(passKey);
            }
            sendExpectList.add(configCmdWauthMode(profile.getWepAuthMode()));
            sendExpectList.add(configCmdWwepPassKey(passKey));
            break;
        case WPA_PERSONAL_AES:
        case WPA_PERSONAL_TKIP:
        case WPA_2_PERSONAL_AES:
        case WPA_2_PERSONAL_TKIP:
        case WPA_2_PERSONAL_AES_TKIP:
            // Personal WPA types send AT+WAUTH with the profile's WEP auth mode, then
            // at+wpapsk=<ssid>,<passkey>.
            sendExpectList.add(configCmdWauthMode(profile.getWepAuthMode()));
            sendExpectList.add(configCmdSsidDetails(profile.getSsid(), profile.getPassKey()));
            break;
        case WPA_2_ENTERPRISE_PEAP:
        case WPA_ENTERPRISE_PEAP:
            // Delete the existing certificates when certificates are supplied
            if (CollectionUtils.isNotEmpty(certificateList)) {
                // Deletes for the three TLS aliases are added only when certificates were
                // supplied; an empty or null list adds no at+tcertdel step.
                List<SendExpectConfigurationRecord> deleteCertificateCommands = new ArrayList<>();
                for (String certAlias : CERT_ALIAS_LIST) {
                    deleteCertificateCommands.add(getCertDeleteCommand(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommands);
            }
            // Inner method code for PEAP: 253 for auth=PAP, 6 for auth=EAP-GTC, and 26 for the
            // MSCHAPV2 and MD5 values and for anything unmatched.
            int innerAuth = 26;
            // A switch on a String throws NullPointerException for null, so PEAP and TTLS profiles
            // need a non-null phase-2 value.
            switch (profile.getEapPhase2()) {
            case "auth=PAP":
                innerAuth = 253;
                break;
            case "auth=MSCHAPV2":
            case "autheap=MD5":
            case "autheap=MSCHAPV2":
                innerAuth = 26;
                break;
            case "auth=EAP-GTC":
                innerAuth = 6;
                break;
            default:
                break;
            }
            // Example: user user1, password pw and phase 2 auth=PAP give
            // at+weapconf=25,253,user1,pw,1; bypassError false pairs ERROR with ABORT.
            String peapConf = "25," + innerAuth + "," + profile.getEapUsername() + "," + profile.getEapPassword() + ","
                    + "1";
            sendExpectList.add(configCmdWeapConf(peapConf, false));
            break;
        case WPA_2_ENTERPRISE_EAP_TLS:
        case WPA_ENTERPRISE_EAP_TLS:
            // Delete the existing certificates when certificates are supplied
            if (CollectionUtils.isNotEmpty(certificateList)) {
                List<SendExpectConfigurationRecord> deleteCertificateCommandsTLS = new ArrayList<>();
                for (String certAlias : CERT_ALIAS_LIST) {
                    deleteCertificateCommandsTLS.add(getCertDeleteCommand(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommandsTLS);
            }
            // EAP-TLS uses 26 as the second field whatever the phase 2 value; example
            // at+weapconf=13,26,user1,pw,1.
            String weapConf = "13," + 26 + "," + profile.getEapUsername() + "," + profile.getEapPassword() + ","
                    + "1";
            sendExpectList.add(configCmdWeapConf(weapConf, false));
            break;
        case WPA_2_ENTERPRISE_EAP_TTLS:
        case WPA_ENTERPRISE_EAP_TTLS:
            // Delete the existing certificates when certificates are supplied
            if (CollectionUtils.isNotEmpty(certificateList)) {
                List<SendExpectConfigurationRecord> deleteCertificateCommandsTLS = new ArrayList<>();
                for (String certAlias : CERT_ALIAS_LIST) {
                    deleteCertificateCommandsTLS.add(getCertDeleteCommand(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommandsTLS);
            }
            innerAuth = 26;
            switch (profile.getEapPhase2()) {
            case "auth=PAP":
                innerAuth = 253;
                break;
            case "auth=MSCHAPV2":
            case "autheap=MD5":
            case "autheap=MSCHAPV2":
                innerAuth = 26;
                break;
            default:
                // no need to set innerAuth as it is set by default to MSCHAPV2 as 26.
                break;
            }
            // EAP-TTLS has no EAP-GTC case and, unlike PEAP and EAP-TLS, no trailing ,1; example
            // at+weapconf=21,26,user1,pw.
            String eapTtlsConf = "21," + innerAuth + "," + profile.getEapUsername() + "," + profile.getEapPassword();
            sendExpectList.add(configCmdWeapConf(eapTtlsConf, false));
            break;
        default:
            break;
        }
        return sendExpectList;
    }

    private List<SendExpectConfigurationRecord> prepareSecurityTypeDependentSendExpectForRedpine(NetworkProfile profile,
            List<RadioCertificateUpdateDetail> certificateList) {

        // Each listed type ends with a scan of the SSID and a join. The join identifier is 1 for
        // WPA personal, 2 for WPA2 personal, 4 for WPA enterprise, 5 for WPA2 enterprise and 0 for
        // NONE; any other type gets an empty list.
        List<SendExpectConfigurationRecord> sendExpectList = new ArrayList<>();
        List<SendExpectConfigurationRecord> deleteCertificateCommands = new ArrayList<>();

        switch (profile.getSecurityType()) {
        // PSK types scan, set the key with at+rsi_psk=1,<passkey> and join; the key is sent as
        // given, with no hex conversion.
        case WPA_PERSONAL_AES:
        case WPA_PERSONAL_TKIP:
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiPskCmdRedpine(profile.getPassKey()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "1"));
            break;
        case WPA_2_PERSONAL_AES:
        case WPA_2_PERSONAL_TKIP:
        case WPA_2_PERSONAL_AES_TKIP:
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiPskCmdRedpine(profile.getPassKey()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "2"));
            break;
        // PEAP deletes the four certificate slots whether or not certificates were supplied, then
        // sets the EAP method before scanning and joining.
        case WPA_2_ENTERPRISE_PEAP:
            for (String certAlias : CERT_ALIAS_LIST_REDPINE) {
                deleteCertificateCommands.add(getCertDeleteCommandForRedpine(certAlias));
            }
            sendExpectList.addAll(deleteCertificateCommands);
            sendExpectList.add(rsiEapCmdRedpine("PEAP", profile.getEapUsername(), profile.getEapPassword()));
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "5"));
            break;
        case WPA_ENTERPRISE_PEAP:
            for (String certAlias : CERT_ALIAS_LIST_REDPINE) {
                deleteCertificateCommands.add(getCertDeleteCommandForRedpine(certAlias));
            }
            sendExpectList.addAll(deleteCertificateCommands);
            sendExpectList.add(rsiEapCmdRedpine("PEAP", profile.getEapUsername(), profile.getEapPassword()));
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "4"));
            break;
        case WPA_2_ENTERPRISE_EAP_TLS:
            // TLS and TTLS delete the four slots only when certificates are supplied, then send
            // at+rsi_eap before adding the new certificates, so every add follows the deletes.
            if (CollectionUtils.isNotEmpty(certificateList)) {
                for (String certAlias : CERT_ALIAS_LIST_REDPINE) {
                    deleteCertificateCommands.add(getCertDeleteCommandForRedpine(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommands);
            }

            sendExpectList.add(rsiEapCmdRedpine("TLS", profile.getEapUsername(), profile.getEapPassword()));

            // Each supplied alias is mapped to a slot string through
            // RadioCertificateEapType.getRadioCertificateEapTypeForRedpine, then gets add,
            // send-data and CR_TERM steps.
            if (CollectionUtils.isNotEmpty(certificateList)) {
                List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
                for (RadioCertificateUpdateDetail certRecord : certificateList) {
                    addCertificateCommands
                            .addAll(getCommandsForAddingCertificateForRedpine(
                                    RadioCertificateEapType.getRadioCertificateEapTypeForRedpine(certRecord.getAliasInRadio()),
                                    certRecord.getSize(), certRecord.getControllerSlot()));
                }

                sendExpectList.addAll(addCertificateCommands);
            }
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "5"));
            break;
        case WPA_ENTERPRISE_EAP_TLS:
            if (CollectionUtils.isNotEmpty(certificateList)) {
                for (String certAlias : CERT_ALIAS_LIST_REDPINE) {
                    deleteCertificateCommands.add(getCertDeleteCommandForRedpine(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommands);
            }

            sendExpectList.add(rsiEapCmdRedpine("TLS", profile.getEapUsername(), profile.getEapPassword()));

            if (CollectionUtils.isNotEmpty(certificateList)) {
                List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
                for (RadioCertificateUpdateDetail certRecord : certificateList) {
                    addCertificateCommands
                            .addAll(getCommandsForAddingCertificateForRedpine(
                                    RadioCertificateEapType.getRadioCertificateEapTypeForRedpine(certRecord.getAliasInRadio()),
                                    certRecord.getSize(), certRecord.getControllerSlot()));
                }

                sendExpectList.addAll(addCertificateCommands);
            }
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "4"));
            break;
        case WPA_2_ENTERPRISE_EAP_TTLS:
            if (CollectionUtils.isNotEmpty(certificateList)) {
                for (String certAlias : CERT_ALIAS_LIST_REDPINE) {
                    deleteCertificateCommands.add(getCertDeleteCommandForRedpine(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommands);
            }

            sendExpectList.add(rsiEapCmdRedpine("TTLS", profile.getEapUsername(), profile.getEapPassword()));

            if (CollectionUtils.isNotEmpty(certificateList)) {
                List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
                for (RadioCertificateUpdateDetail certRecord : certificateList) {
                    addCertificateCommands
                            .addAll(getCommandsForAddingCertificateForRedpine(
                                    RadioCertificateEapType.getRadioCertificateEapTypeForRedpine(certRecord.getAliasInRadio()),
                                    certRecord.getSize(), certRecord.getControllerSlot()));
                }

                sendExpectList.addAll(addCertificateCommands);
            }
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "5"));
            break;
        case WPA_ENTERPRISE_EAP_TTLS:
            if (CollectionUtils.isNotEmpty(certificateList)) {
                for (String certAlias : CERT_ALIAS_LIST_REDPINE) {
                    deleteCertificateCommands.add(getCertDeleteCommandForRedpine(certAlias));
                }
                sendExpectList.addAll(deleteCertificateCommands);
            }

            sendExpectList.add(rsiEapCmdRedpine("TTLS", profile.getEapUsername(), profile.getEapPassword()));

            if (CollectionUtils.isNotEmpty(certificateList)) {
                List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
                for (RadioCertificateUpdateDetail certRecord : certificateList) {
                    addCertificateCommands
                            .addAll(getCommandsForAddingCertificateForRedpine(
                                    RadioCertificateEapType.getRadioCertificateEapTypeForRedpine(certRecord.getAliasInRadio()),
                                    certRecord.getSize(), certRecord.getControllerSlot()));
                }

                sendExpectList.addAll(addCertificateCommands);
            }
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "4"));
            break;
        // An open network needs no key or EAP step, only scan and join with identifier 0.
        case NONE:
            sendExpectList.add(rsiScanCmdRedpine(profile.getSsid()));
            sendExpectList.add(rsiJoinCmdRedpine(profile.getSsid(), "0"));
            break;
        default:
            break;
        }

        return sendExpectList;
    }

    /**
     * Returns one at+rsi_opermode step, choosing param1, param2 and param4 by security type, or an
     * empty list for any type not listed.
     */
    private List<SendExpectConfigurationRecord> prepareSecurityTypeDependentOperModeCmdForRedpine(NetworkProfile profile,
            boolean externalAntennaFlag, boolean isDFSEnabled) {

        List<SendExpectConfigurationRecord> sendExpectList = new ArrayList<>();
        switch (profile.getSecurityType()) {
        case WPA_PERSONAL_AES:
        case WPA_PERSONAL_TKIP:
        case WPA_2_PERSONAL_AES:
        case WPA_2_PERSONAL_TKIP:
        case WPA_2_PERSONAL_AES_TKIP:
        case NONE:
            sendExpectList.add(rsiOperModeCmdRedpine(OPERMODE_COMMAND_PARAM1_AES_TKIP,
                    OPERMODE_COMMAND_PARAM2_AES_TKIP, OPERMODE_COMMAND_PARAM4_AES_TKIP_PEAP, externalAntennaFlag,
                    isDFSEnabled, profile));
            break;
        case WPA_2_ENTERPRISE_PEAP:
        case WPA_ENTERPRISE_PEAP:
            sendExpectList.add(rsiOperModeCmdRedpine(OPERMODE_COMMAND_PARAM1_PEAP_EAP,
                    OPERMODE_COMMAND_PARAM2_PEAP_EAP, OPERMODE_COMMAND_PARAM4_AES_TKIP_PEAP, externalAntennaFlag,
                    isDFSEnabled, profile));
            break;
        case WPA_2_ENTERPRISE_EAP_TLS:
        case WPA_ENTERPRISE_EAP_TLS:
        case WPA_2_ENTERPRISE_EAP_TTLS:
        case WPA_ENTERPRISE_EAP_TTLS:
            sendExpectList.add(rsiOperModeCmdRedpine(OPERMODE_COMMAND_PARAM1_PEAP_EAP,
                    OPERMODE_COMMAND_PARAM2_PEAP_EAP, OPERMODE_COMMAND_PARAM4_EAP, externalAntennaFlag, isDFSEnabled,
                    profile));
            break;
        default:
            break;
        }

        return sendExpectList;
    }

    /**
     * bypassError changes only the action paired with ERROR: NEXT when true, ABORT when false; OK
     * leads to NEXT either way.
     */
    private SendExpectConfigurationRecord configCmdWeapConf(String weapConf, boolean bypassError) {
        NetcommSexAction errorAction = bypassError ? NETCOMMSEXACTION_NEXT : NETCOMMSEXACTION_ABORT;
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, String.format(AT_WEAP_CONF, weapConf),
                config.getRadioConfigurationCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                errorAction);
    }

    /**
     * Example: version 2.5 and s2w-app1.bin give GS_1500/2.5/s2w-app1.bin.
     */
    private String constructUrlGs1500Binaries(String firmwareVersion, String fileName) {
        return MessageFormat.format(GS_1500_DIRECTORY_URL, FORWARD_SLASH, firmwareVersion, fileName);
    }

    /**
     * Returns a fixed-size list over the shared records, so add or remove on it throws; done
     * closes it without a com session.
     */
    public List<SendExpectConfigurationRecord> getScriptForRadioFirmwareVersion() {
        return Arrays.asList(firmwareVersionCmd, nstatCmd, certificateCAInfoCmd, certificateClientInfoCmd, done);
    }

    /**
     * Power-cycles the REDPINE radio: disable, enable with 8000, a 20000 wait, firmware version
     * and network parameter queries, disable again and doneRedpine.
     */
    public List<SendExpectConfigurationRecord> getScriptForRadioFirmwareVersionRedpine() {
        return Arrays.asList(radioPowerDisableCmd, radioPowerEnableCmd8000, delayExecutionCmdExtended20000,
                redpineFirmwareVersionCmd, redpineNstatCmd, radioPowerDisableCmd, doneRedpine);
    }

    /**
     * Certificate replacement script: restart the interface, query the version, set the clock,
     * delete every supplied alias, add every supplied certificate, then read back the CA and
     * client info. All deletes precede all adds, so no delete can remove a certificate just added
     * under the same alias.
     */
    public List<SendExpectConfigurationRecord> getScriptForCertificateUpdate(
            List<RadioCertificateUpdateDetail> radioCertificateUpdateCommands) {
        List<SendExpectConfigurationRecord> sendExpectRecords = new ArrayList<>();
        sendExpectRecords.add(radioDownCmd);
        sendExpectRecords.add(radioUpCmd);
        sendExpectRecords.add(firmwareVersionCmd);
        sendExpectRecords.add(setTimeCommand());

        List<SendExpectConfigurationRecord> deleteCertificateCommands = new ArrayList<>();
        List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
        // A null list throws NullPointerException here; an empty list yields the frame with no
        // delete or add steps.
        for (RadioCertificateUpdateDetail cert : radioCertificateUpdateCommands) {
            deleteCertificateCommands.add(getCertDeleteCommand(cert.getAliasInRadio()));
            addCertificateCommands
                    .addAll(getCommandsForAddingCertificate(cert.getAliasInRadio(), cert.getSize(), cert.getControllerSlot()));
        }

        sendExpectRecords.addAll(deleteCertificateCommands);
        sendExpectRecords.addAll(addCertificateCommands);
        sendExpectRecords.add(certificateCAInfoCmd);
        sendExpectRecords.add(certificateClientInfoCmd);

        sendExpectRecords.add(comSessionCmd);
        sendExpectRecords.add(done);
        return sendExpectRecords;
    }

    /**
     * Deletes slots 1, 17, 33 and 49 before any add, whatever was supplied, then adds each
     * supplied certificate and takes the interface down. It has no read-back or com session step.
     */
    public List<SendExpectConfigurationRecord> getScriptForCertificateUpdateForRedpine(
            List<RadioCertificateUpdateDetail> radioCertificateUpdateCommands) {
        List<SendExpectConfigurationRecord> sendExpectRecords = new ArrayList<>();
        sendExpectRecords.add(radioDownCmdForRedpine);
        sendExpectRecords.add(radioUpCmdForRedpine);
        sendExpectRecords.add(delayExecutionCmdExtended20000);

        List<SendExpectConfigurationRecord> deleteCertificateCommands = new ArrayList<>();
        // Deleting all 4 certs directly

        deleteCertificateCommands.add(getCertDeleteCommandForRedpine("1"));
        deleteCertificateCommands.add(getCertDeleteCommandForRedpine("17"));
        deleteCertificateCommands.add(getCertDeleteCommandForRedpine("33"));
        deleteCertificateCommands.add(getCertDeleteCommandForRedpine("49"));
        sendExpectRecords.addAll(deleteCertificateCommands);

        List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();

        // The alias stored for the radio is turned into a slot string before the add, and that
        // string is logged with the controller slot.
        for (RadioCertificateUpdateDetail cert : radioCertificateUpdateCommands) {
            String certificateAlias = RadioCertificateEapType.getRadioCertificateEapTypeForRedpine(cert.getAliasInRadio());
            LOGGER.info("Certificate Alias in case of Redpine is {} and slot {} ", certificateAlias,
                    cert.getControllerSlot());
            addCertificateCommands.addAll(getCommandsForAddingCertificateForRedpine(certificateAlias, cert.getSize(),
                    cert.getControllerSlot()));
        }
        sendExpectRecords.addAll(addCertificateCommands);

        sendExpectRecords.add(radioDownCmdForRedpine);

        sendExpectRecords.add(doneRedpine);
        return sendExpectRecords;
    }

    /**
     * Builds the whole getScriptForCertificateUpdate script and counts the records whose send
     * string contains at+ in any case; null send strings never match. One certificate gives 6:
     * at+ver, at+settime, at+tcertdel, at+tcertadd and two at+certinfoget. Each further
     * certificate adds 2, as the ESC W send step and the send-file wait do not count.
     */
    public int getComandListSizeForCertificates(List<RadioCertificateUpdateDetail> radioCertificateUpdateCommands) {
        int commandCount = 0;
        List<SendExpectConfigurationRecord> scriptForCertificateUpdate = getScriptForCertificateUpdate(
                radioCertificateUpdateCommands);
        for (Iterator<SendExpectConfigurationRecord> iterator = scriptForCertificateUpdate.iterator(); iterator.hasNext();) {
            SendExpectConfigurationRecord sendExpectConfigurationRecord = iterator.next();
            String sendString = sendExpectConfigurationRecord.getSendString();
            if (containsIgnoreCase(sendString, AT_PREFIX)) {
                commandCount++;
            }
        }
        return commandCount;
    }

    /**
     * Same count over the REDPINE script: the four fixed deletes plus one at+rsi_cert add per
     * certificate, so n certificates give 4 + n, since the send-data and CR_TERM steps have null
     * send strings.
     */
    public int getCommandListSizeForCertificatesForRedpine(List<RadioCertificateUpdateDetail> radioCertificateUpdateCommands) {
        int commandCount = 0;
        List<SendExpectConfigurationRecord> scriptForCertificateUpdate = getScriptForCertificateUpdateForRedpine(
                radioCertificateUpdateCommands);
        for (Iterator<SendExpectConfigurationRecord> iterator = scriptForCertificateUpdate.iterator(); iterator.hasNext();) {
            SendExpectConfigurationRecord sendExpectConfigurationRecord = iterator.next();
            String sendString = sendExpectConfigurationRecord.getSendString();
            if (containsIgnoreCase(sendString, AT_PREFIX)) {
                commandCount++;
            }
        }
        return commandCount;
    }

    /**
     * This method willGet the result of all execution of commands
     * 
     * @param cmd command
     * @param executionOutput execution output
     * @return boolean
     */
    public boolean commandExecutionResult(String cmd, String executionOutput) {
        // Judges a reply by the command's prefix after removing all whitespace, so line breaks
        // between markers do not matter; cmd and executionOutput must be non-null.
        boolean result = false;
        // Need to remove all the white spaces from the response
        String commandResponse = executionOutput.replaceAll("\\s+", "");
        // A delete passes on OK or ERROR, in line with getCertDeleteCommand, which also pairs
        // ERROR with NEXT.
        if (cmd.startsWith(AT_TCERTDEL)) {
            result = containsIgnoreCase(commandResponse, OK) || containsIgnoreCase(commandResponse, ERROR);
        }
        // AT+TCERTADD and AT+WEAP need exactly two OK and the no-AT-command marker
        else if (cmd.startsWith(AT_TCERTADD) || cmd.startsWith(AT_WEAP)) {
            // countMatches is case-sensitive while the marker test is not. Example: OK, a line
            // break, --NoATcommand--, a line break and OK strip to OK--NoATcommand--OK, which
            // holds exactly two OK and passes; a reply with three OK fails.
            result = StringUtils.countMatches(commandResponse, OK) == 2 && containsIgnoreCase(commandResponse,
                    NO_AT_COMMAND);

        } else if (cmd.startsWith(AT_CERT_CA) || cmd.startsWith(AT_CERT_CLIENT)) {
            // The certinfoget queries pass on OK or ERROR, as their records pair both with NEXT.
            result = containsIgnoreCase(commandResponse, OK) || containsIgnoreCase(commandResponse, ERROR);
        } else {
            // Any other command passes when OK appears anywhere, in any case.
            result = containsIgnoreCase(commandResponse, OK);
        }

        return result;
    }

    /**
     * Generate sendExpect records for certificates: add, send data and wait for the result (the delete is added
     * separately)
     * 
     * @param certificateAlias certificate alias
     * @param certificateSize certificate
     * @param slotNumber Slot number
     * @return list of SendExpectConfigurationRecord
     */
    private Collection<? extends SendExpectConfigurationRecord> getCommandsForAddingCertificate(
            String certificateAlias, int certificateSize, int slotNumber) {
        // Example: alias TLS_CA, size 1234 and slot 3 give at+tcertadd=TLS_CA,0,1234,0, then a
        // send-file step for slot 3, then the OK wait in sendFileDelayCmd.
        String addCommand = certificateAlias + ",0," + certificateSize + ",0";
        return Arrays.asList(getCertAddCommand(addCommand), getCertSendDataCommand(slotNumber), sendFileDelayCmd);
    }

    private Collection<? extends SendExpectConfigurationRecord> getCommandsForAddingCertificateForRedpine(
            String certificateAlias, int certificateSize, int slotNumber) {
        // The certificate alias is one of 1, 17, 33, 49
        String addCommand = certificateAlias + "," + certificateSize + ",,";
        // Example: slot string 17 and size 1234 give at+rsi_cert=17,1234,, then a send-file step
        // for the controller slot, then certTermCmdForRedpine.
        return Arrays.asList(getCertAddCommandForRedpine(addCommand), getCertSendDataCommandForRedpine(slotNumber),
                certTermCmdForRedpine);
    }

    /**
     * Unlike getCertSendDataCommand, this step carries no send string; both put the slot number in
     * the extra argument.
     */
    private SendExpectConfigurationRecord getCertSendDataCommandForRedpine(int slotNumber) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_SEND_FILE, null, 0, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, slotNumber);
    }

    private SendExpectConfigurationRecord getCertSendDataCommand(int slotNumber) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_SEND_FILE, SEND_FILE_STRING, 0, NETCOMMSEXACTION_NONE,
                null, NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, slotNumber);
    }

    private SendExpectConfigurationRecord getCertAddCommand(String addCommand) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_TCERTADD + addCommand,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_ABORT);
    }

    /**
     * The add is marked CR_DISABLE and pairs no reply with an action.
     */
    private SendExpectConfigurationRecord getCertAddCommandForRedpine(String addCommand) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_CR_DISABLE, REDPINE_CERT_UPDATE + addCommand,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE);
    }

    /**
     * The timeout is paired with ABORT, while both OK and ERROR lead to NEXT.
     */
    private SendExpectConfigurationRecord getCertDeleteCommand(String certificateAlias) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, AT_TCERTDEL + certificateAlias,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_ABORT, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_NEXT);
    }

    /**
     * Example: slot 33 gives at+rsi_cert=33,0,0,0; unlike getCertDeleteCommand, the timeout is
     * paired with NONE.
     */
    private SendExpectConfigurationRecord getCertDeleteCommandForRedpine(String certificateAlias) {
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE,
                REDPINE_CERT_UPDATE + certificateAlias + REDPINE_CERT_DELETE_PARAM,
                config.getGeneralRadioCommandTimeout(), NETCOMMSEXACTION_NONE, OK, NETCOMMSEXACTION_NEXT, ERROR,
                NETCOMMSEXACTION_NEXT);
    }

    /**
     * A new SimpleDateFormat per call means no formatter state is shared between threads; the JVM
     * default time zone applies.
     */
    private String formattedCurrentDateTime() {
        SimpleDateFormat df = new SimpleDateFormat(GAINSPAN_DATETIME_FORMAT);
        return df.format(new Date());
    }

    /**
     * StringUtils.containsIgnoreCase returns false when either argument is null, so records
     * without a send string never count in the count methods.
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        return StringUtils.containsIgnoreCase(str, searchStr);
    }

    // Gainspan 2011 files
    private String constructUrlGs2011Binaries(String fileName) {
        return MessageFormat.format(GS_2011_DIRECTORY_URL, FORWARD_SLASH, fileName);
    }

    // Redpine
    private String constructUrlRedpine(String fileName) {
        return MessageFormat.format(REDPINE_DIRECTORY_URL, FORWARD_SLASH, fileName);
    }

    /**
     * Poe Related commands
     */

    private SendExpectConfigurationRecord getPoeBaudRateCommand(int baudrate) {
        // The value goes in the extra argument; the POE script passes 1 near its start and 2 near
        // its end.
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_BAUD_RATE, null, 0, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE, baudrate);
    }

    /**
     * Swaps the low two bytes and drops anything above 16 bits. Example: 8080 is 0x1F90, which
     * becomes 0x901F, or 36895; formatted with %04X that is 901F.
     */
    public int ConvertToIntelEndian(int Data) {
        return ((Data & 0xFF) << 8) + ((Data & 0xFF00) >> 8);
    }

    /**
     * Sums byteCount pairs of hex digits and returns the two's complement of the low byte.
     * Example: 0102 with byteCount 2 sums to 3; 3 XOR 0xFF is 0xFC, plus 1 is 0xFD, returned as
     * FD. A low byte of 0 gives 0x100, which the final mask turns into 00.
     */
    private static String calculateCheckSum(String intelHexString, int byteCount) {
        int checksumValue = 0;
        for (int byteIndex = 0; byteIndex < byteCount; byteIndex++) {
            int startIndex = byteIndex * 2;
            // Math.min lets an odd-length string end with a one-digit final byte instead of
            // throwing; byteCount must not exceed the number of byte positions.
            int endIndex = Math.min(intelHexString.length(), startIndex + 2);
            String byteHex = intelHexString.substring(startIndex, endIndex);
            checksumValue += Integer.parseInt(byteHex, 16);
        }
        int checksumLSB = checksumValue & 0xFF;
        int onescomplement = checksumLSB ^ 0xFF;
        // Intel hex checksum is always one byte written as two hex digits
        return String.format("%02X", (onescomplement + 1) & 0xFF);
    }

    private SendExpectConfigurationRecord getPoeSendString3(Integer port, String ipAddress) {

        String[] ipArray = ipAddress.split("\\.");
        String ip = "";
        for (int i = 0; i < ipArray.length; i++) {
            String hexByte = Integer.toHexString(Integer.parseInt(ipArray[i]));
            // Pads single-digit values such as 1 to 01, so every octet takes exactly one byte.
            if (hexByte.length() == 1) {
                hexByte = "0" + hexByte;
            }
            ip = ip + hexByte;
        }

        String portNumber = "";
        // The port is written low byte first as four uppercase hex digits; port must be non-null
        // because it is unboxed.
        portNumber = String.format("%04X", ConvertToIntelEndian(port));

        String data = PRE_ACTION_INIT_BYTES + portNumber + ip.toUpperCase() + PRE_ACTION_END_BYTES;

        int len = data.length();

        // The checksum covers every full byte built so far, from the fixed leading bytes through
        // PRE_ACTION_END_BYTES, and the 0xFF character follows it.
        data = data + calculateCheckSum(data, len / 2) + "\u00FF";

        // The colon is added only after the checksum is computed, so it is not part of the summed
        // bytes.
        return new SendExpectConfigurationRecord(NETCOMMSEXACTION_NONE, COLON + data, 0, NETCOMMSEXACTION_NONE, null,
                NETCOMMSEXACTION_NONE, null, NETCOMMSEXACTION_NONE);
    }

    // Builds the script that changes the network configuration over the air
    public List<SendExpectConfigurationRecord> getScriptForOTANetworkConfigurationChange(NetworkProfile profile,
            String hostIp, List<RadioCertificateUpdateDetail> certificateList,
            NetworkConfigurationsToBeChanged networkConfiguration, RadioModule radioModule,
            boolean externalAntennaFlag) {
        // Branches on radioModule: REDPINE gets an rsi script, POE a record exchange for a host IP
        // change, and any other module the plain at+ command script. A POE request for anything
        // but HOSTIP returns an empty list.
        List<SendExpectConfigurationRecord> finalList = new ArrayList<>();
        // The REDPINE scripts begin with interface down, interface up and a 20000 wait.
        if (radioModule == RadioModule.REDPINE) {
            finalList.addAll(Arrays.asList(radioDownCmdForRedpine, radioUpCmdForRedpine, delayExecutionCmdExtended20000));
            // If change in only IP
            if (networkConfiguration == NetworkConfigurationsToBeChanged.HOSTIP) {
                // A host IP change rewrites only the stored server address and port, then runs the
                // com session and takes the interface down.
                if (profile.getIpAddr().contains(":")) {
                    finalList.addAll(
                            Arrays.asList(ipv6ChangeCmdRedpine(profile.getIpAddr(), profile.getPort().intValue()), comSessionCmd,
                                    radioDownCmdForRedpine, doneRedpine));

                } else {
                    finalList.addAll(Arrays.asList(ipChangeCmdRedpine(profile.getIpAddr(), profile.getPort().intValue()),
                            comSessionCmd, radioDownCmdForRedpine, doneRedpine));
                }
            } else {
                // complete profile change
                finalList.addAll(Arrays.asList(rsiCfgenableResetCmdRedpine(), redpineRadioResetRSI5000));
                // A full change runs, in order, the config and radio resets, opermode, band and
                // init, antenna and region steps when flagged, and the security steps. It then
                // sets the IP configuration and server address, saving with at+rsi_cfgsave before
                // at+rsi_cfgenable=1.
                finalList.addAll(
                        prepareSecurityTypeDependentOperModeCmdForRedpine(profile, externalAntennaFlag, profile.isEnableDFS()));
                finalList.addAll(Arrays.asList(rsiBandCmdRedpine(), rsiInitCmdRedpine()));

                // The same antenna flag also adds 1048576 to opermode param3.
                if (externalAntennaFlag) {
                    LOGGER.debug("Adding rsi antenna command.");
                    finalList.add(rsiAntennaCmdRedpine());
                }

                // Add additional commands if DFS is on
                if (profile.isEnableDFS()) {
                    // profile.isEnableDFS() also adds 256 to opermode param3, so both steps follow
                    // the same profile flag.
                    finalList.addAll(Arrays.asList(rsiSetRegionCmdRedpine()));
                }

                finalList.addAll(prepareSecurityTypeDependentSendExpectForRedpine(profile, certificateList));
                // If IPv6 is used
                if (profile.getIpAddr().contains(":")) {
                    // The colon test picks the IPv6 address setup and the IPv6 server store;
                    // either way the config is saved and enabled before the com session.
                    finalList.addAll(Arrays.asList(rsiIPv6ConfCmdForRedpine,
                            ipv6ChangeCmdRedpine(profile.getIpAddr(), profile.getPort().intValue()), rsiCfgRedpine(),
                            rsiCfgenableRedpine(), comSessionCmd, radioDownCmdForRedpine, doneRedpine));
                } else {
                    finalList.addAll(Arrays.asList(rsiIPv4ConfCmdForRedpine,
                            ipChangeCmdRedpine(profile.getIpAddr(), profile.getPort().intValue()), rsiCfgRedpine(),
                            rsiCfgenableRedpine(), comSessionCmd, radioDownCmdForRedpine, doneRedpine));
                }

            }
        } else if (radioModule == RadioModule.POE) {
            if (networkConfiguration == NetworkConfigurationsToBeChanged.HOSTIP) {
                // The POE order: interface up, baud value 1, power off and on, two fixed strings,
                // the port-and-address record, three fixed records, baud value 2, power off and on
                // again, and poeDone. Port must be non-null and the address dotted IPv4.
                finalList.addAll(Arrays.asList(poeInterfaceUp, getPoeBaudRateCommand(1),
                        poePowerDisable, poePowerEnable, poeSendString1, poeSendString2,
                        getPoeSendString3(profile.getPort(), profile.getIpAddr()), poeSendString4, poeSendString5,
                        poeSendString6, getPoeBaudRateCommand(2), poePowerDisable1000,
                        poePowerEnable0,
                        poeDone));

            }
        } else {
            // The remaining modules begin with the four HTTP configuration steps, using the hostIp
            // argument as given.
            finalList.addAll(Arrays.asList(radioHttpUserAgent, getHttpConf(hostIp), radioContentTypeCmd, radioKeepAliveCmd));
            // A host IP change sends at+nauto and the saving steps without touching security or
            // at+wauto; unlike getScriptForOTAUpgradeFor1500 it has no at+ndhcp=1 step.
            if (networkConfiguration == NetworkConfigurationsToBeChanged.HOSTIP) {
                finalList.addAll(
                        Arrays.asList(configCmdNetworkParams(profile.getIpAddr(), profile.getPort().intValue(),
                                profile.getHostName(), radioModule),
                                enableAsyncNotifyCmd,
                                enableBulkModeDataTransferCmd,
                                savePrimaryProfileCmd, radioDownAfterFwUpgrade, comSessionCmd, done));
            } else {
                // For a full change the security steps come first, so their certificate deletes
                // precede the adds below.
                finalList.addAll(prepareSecurityTypeDependentSendExpect(profile, certificateList));

                // add certificates
                List<SendExpectConfigurationRecord> addCertificateCommands = new ArrayList<>();
                // Certificates are added only for a non-null list and a security type in
                // DoorCommandsImpl.certSupportedSecurity.
                if (certificateList != null
                        && DoorCommandsImpl.certSupportedSecurity.contains(profile.getSecurityType())) {
                    for (RadioCertificateUpdateDetail certRecord : certificateList) {
                        addCertificateCommands
                                .addAll(getCommandsForAddingCertificate(certRecord.getAliasInRadio(), certRecord.getSize(),
                                        certRecord.getControllerSlot()));
                    }
                    finalList.addAll(addCertificateCommands);
                }

                // PRF is set with at+weapconf=253,1 or 253,0 only for the four EAP-TLS and
                // EAP-TTLS types in enablePrfSupportedSecurityTypes and only on GAINSPAN_1500 or
                // GAINSPAN_2011; an ERROR reply is paired with ABORT.
                if (enablePrfSupportedSecurityTypes.contains(profile.getSecurityType())
                        && (radioModule == RadioModule.GAINSPAN_1500 || radioModule == RadioModule.GAINSPAN_2011)) {

                    if (profile.isEnablePRF()) {
                        finalList.add(configCmdWeapConf("253,1", false));
                    } else {
                        finalList.add(configCmdWeapConf("253,0", false));
                    }
                }

                // The tail sets at+wauto for the SSID and at+nauto for the server, enables async
                // messages and bulk data, and saves with at&w0. It then takes the interface down
                // and runs the com session before done.
                finalList.addAll(
                        Arrays.asList(configCmdWirelessAuto(profile.getSsid()),
                                configCmdNetworkParams(profile.getIpAddr(), profile.getPort().intValue(),
                                        profile.getHostName(), radioModule),
                                enableAsyncNotifyCmd,
                                enableBulkModeDataTransferCmd,
                                savePrimaryProfileCmd, radioDownAfterFwUpgrade, comSessionCmd, done));
            }
        }
        return finalList;
    }
}
