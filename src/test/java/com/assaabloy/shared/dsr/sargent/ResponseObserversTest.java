/*
 * Drives a SargentDoorAgent with hand-made replies and checks what each kind of response observer
 * collects and when its wait ends. Each test builds an observer for a sent command and starts it
 * so the agent routes replies to it. It then calls handleReply as the inbound handler would, waits
 * with waitForCommand and reads getValue or getValues. The data and sent helpers give every reply
 * the sent command's code and sequence number 7. HID reader replies and lock records travel
 * through the same handleReply, so each must pass by observers meant for the other kind.
 */
package com.assaabloy.shared.dsr.sargent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.assaabloy.shared.dsr.exception.UnrecoverableDoorCommunicationException;
import com.assaabloy.shared.dsr.sargent.admin.R3ModeratorImpl;
import com.assaabloy.shared.dsr.sargent.asn.command.AsnCommand;
import com.assaabloy.shared.dsr.sargent.asn.command.HIDCommandType;
import com.assaabloy.shared.dsr.sargent.asn.command.ResponseAsnCommand;
import com.assaabloy.shared.dsr.sargent.hid.HIDReaderPresentationFrameBuilder;
import com.assaabloy.shared.dsr.sargent.r3.SerialNumberParser;
import com.assaabloy.shared.dsr.sargent.r3.command.Command;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandGetConfig;
import com.assaabloy.shared.dsr.sargent.r3.command.CommandQueryVersion;
import com.assaabloy.shared.dsr.sargent.r3.generated.CmdCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.ConfigItem;
import com.assaabloy.shared.dsr.sargent.r3.generated.ResponseType;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamCommand;
import com.assaabloy.shared.dsr.sargent.r3.generated.UpstreamField;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValue;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueByte;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ConfigParameterValueShort;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.EventLogRecordV2FieldParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.ProxDescriptorTableRecord;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.UpstreamDataFieldsParser;
import com.assaabloy.shared.dsr.sargent.r3.queryfield.sendexpect.SendExpectLogRecordParser;
import com.assaabloy.shared.dsr.sargent.r3.response.ErrorResponseException;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeError;
import com.assaabloy.shared.dsr.sargent.r3.response.ResponseCommandTypeHasdata;
import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;
import com.assaabloy.shared.dsr.sargent.repository.InMemoryDoorStore;
import com.assaabloy.shared.dsr.sargent.util.HexStringUtils;
import com.assaabloy.shared.dsr.util.DsrProperties;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The observers collect the replies the inbound handler hands to a door agent.
 */
class ResponseObserversTest {

    /**
     * JUnit builds a fresh test instance for each method, so each test gets its own agent with no
     * observers left over from another test.
     */
    private final SargentDoorAgent agent = new SargentDoorAgent("IT901S1234SH2AAA", 1L,
            SerialNumberParser.parseSerial("IT901S1234SH2AAA"), new R3ModeratorImpl(), new ResponseObserverFactory(),
            new SargentDoorAgentProperties(500, 500, 500, 500, 1), new DsrProperties(), new InMemoryDoorStore());

    private static ResponseCommandTypeHasdata data(Command sent, UpstreamCommand upstream, UpstreamDataField... fields) {
        // The command code and sequence number come from the sent command, so the reply answers
        // that command. The upstream command is passed separately, so a test can answer with a
        // different variant.
        return new ResponseCommandTypeHasdata(sent.getCommand(), sent.getSequenceNumber(), upstream, Arrays.asList(fields));
    }

    private static UpstreamDataField field(UpstreamField field, String hex) {
        // Hex text becomes the field's bytes; an empty string gives a field with no data.
        return new UpstreamDataField(field, HexStringUtils.toByteArray(hex));
    }

    private static Command sent(Command command) {
        // The fixed sequence number 7 is also what the error replies below carry, so they reach
        // the same observers.
        command.setSequenceNumber(7);
        return command;
    }

    @Test
    void logDumpObserversEndAtTheirLastRecord() throws Exception {
        Command dump = sent(new CommandQueryVersion());
        // The observer waits for DUMPEVENTLOG, yet the replies below come as DUMPEVENTLOGV2 and
        // are still collected.
        ResponseEventObserver<EventLogRecord> events = new ResponseEventObserver<>(agent, dump,
                UpstreamCommand.UPSTREAMCOMMAND_DUMPEVENTLOG, new EventLogRecordV2FieldParser());
        events.startObserving();
        agent.handleReply(data(dump, UpstreamCommand.UPSTREAMCOMMAND_DUMPEVENTLOGV2,
                field(UpstreamField.UPSTREAMFIELD_EVENTLOG_RECORD, "0201"), field(UpstreamField.UPSTREAMFIELD_EVENTLOG_EVENT, "01")));
        // A reply holding only the end-of-data field finishes the dump and adds no record.
        agent.handleReply(data(dump, UpstreamCommand.UPSTREAMCOMMAND_DUMPEVENTLOGV2,
                field(UpstreamField.UPSTREAMFIELD_EVENTLOG_ENDOFDATA, "")));
        assertTrue(events.waitForCommand(500));
        assertEquals(1, events.getValues().size());
        // "0201" is read low byte first: 0x0102 = 258.
        assertEquals(258, events.getValues().get(0).getRecordNumber());

        // Decodes only the first field of each reply and keeps only the latest record, so every
        // reply yields exactly one table slot.
        UpstreamDataFieldsParser<ProxDescriptorTableRecord> pdtParser = new UpstreamDataFieldsParser<>() {
            private ProxDescriptorTableRecord record;

            @Override
            public void loadFromByteArray(List<UpstreamDataField> fields) {
                record = SargentProxDescriptorParser.decodeProxDescriptorFromCommand(fields.get(0).getUpstreamData());
            }

            @Override
            public ProxDescriptorTableRecord getValue() {
                return record;
            }
        };
        ResponseEventObserverWithOkResponse<ProxDescriptorTableRecord> table = new ResponseEventObserverWithOkResponse<>(
                agent, dump, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG, pdtParser);
        table.startObserving();
        // The two SEOS templates for slots 6 and 7 are encoded for this firmware string, and each
        // encoded slot is sent back as its own QUERYCONFIG reply.
        for (byte[] descriptor : SargentProxDescriptorParser.parseProxDescriptorTable(Arrays.asList(
                SargentProxDescriptorParser.getSeosCardApplication(6), SargentProxDescriptorParser.getSeosCardApplication(7)),
                "3_0p06_cx_v2887", false).getPdtTable()) {
            agent.handleReply(data(dump, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG,
                    new UpstreamDataField(UpstreamField.UPSTREAMFIELD_CONFIGPARAMETER, descriptor)));
        }
        assertTrue(table.waitForCommand(500));
        // Decoding the replies again gives the slots in the order they were sent.
        assertEquals(Arrays.asList(6, 7), Arrays.asList(table.getValues().get(0).getSlotNumber(),
                table.getValues().get(1).getSlotNumber()));
    }

    @Test
    void configItemsAndSendExpectLogsAreCollected() throws ErrorResponseException {
        Command getConfig = sent(new CommandGetConfig(Arrays.asList(ConfigItem.CONFIGITEM_NVRAMDIRTY)));
        ResponseDataObserver<List<ConfigParameterValue>> config = agent.getResponseObserverFactory()
                .createResponseConfigItemDataObserver(agent, getConfig, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG);
        config.startObserving();
        // An HID reader reply passes the lock's observers by.
        agent.handleReply(new ResponseAsnCommand(new byte[] { 0, 0 }, new HIDCommandType((byte) 0x01)));
        ConfigParameterValue callback = new ConfigParameterValueByte(ConfigItem.CONFIGITEM_CALLBACKLATER, 3);
        // A one-byte item with value 3 and a two-byte item with 0x0C1E are sent as two config
        // parameter fields in one reply.
        ConfigParameterValue hm = new ConfigParameterValueShort(ConfigItem.CONFIGITEM_SCHEDULER_HM1, 0x0C1E);
        agent.handleReply(data(getConfig, UpstreamCommand.UPSTREAMCOMMAND_QUERYCONFIG,
                new UpstreamDataField(UpstreamField.UPSTREAMFIELD_CONFIGPARAMETER, callback.toByteArray()),
                new UpstreamDataField(UpstreamField.UPSTREAMFIELD_CONFIGPARAMETER, hm.toByteArray())));
        assertTrue(config.waitForCommand(500));
        // Values are compared through toString, in the order the fields arrived.
        assertEquals(Arrays.asList(callback.toString(), hm.toString()),
                Arrays.asList(config.getValue().get(0).toString(), config.getValue().get(1).toString()));

        Command log = sent(new CommandQueryVersion());
        // The send-expect observer collects each reply as a log record until one is marked end of
        // file.
        ResponseSendExpectObserver sendExpect = new ResponseSendExpectObserver(agent, log,
                UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION, new SendExpectLogRecordParser());
        sendExpect.startObserving();
        byte[] text = "OK".getBytes(StandardCharsets.ISO_8859_1);
        // Each field's data is itself an encoded field; here it is a data field holding the
        // ISO-8859-1 bytes of "OK".
        agent.handleReply(data(log, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION, new UpstreamDataField(
                UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_DATA, new UpstreamDataField(UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_DATA, text).toByteArray())));
        // The second reply nests an empty end-of-data field. It is still collected as the last
        // value and is flagged end of file.
        agent.handleReply(data(log, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION, new UpstreamDataField(
                UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_DATA, field(UpstreamField.UPSTREAMFIELD_SENDEXPECTLOG_ENDOFDATA, "").toByteArray())));
        assertTrue(sendExpect.waitForCommand(500));
        assertEquals(2, sendExpect.getValues().size());
        assertTrue(sendExpect.getValues().get(1).isEndOfFile());
    }

    @Test
    void errorRepliesReachTheWaiter() throws ErrorResponseException {
        Command query = sent(new CommandQueryVersion());
        ResponseDataObserver<String> ignoring = agent.getResponseObserverFactory()
                .createResponseStringDataObserverIgnoreBadparameterLen(agent, query, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION);
        ignoring.startObserving();
        // The ignoring observer treats BADPARAMETERLEN as no reply, so the wait runs its full 500
        // and returns false instead of throwing.
        agent.handleReply(new ResponseCommandTypeError(CmdCommand.CMD_QUERYVERSION, 7, ResponseType.RESPONSETYPE_BADPARAMETERLEN));
        assertFalse(ignoring.waitForCommand(500));

        // The same observer is started again, for the next error reply.
        ignoring.startObserving();
        agent.handleReply(new ResponseCommandTypeError(CmdCommand.CMD_QUERYVERSION, 7, ResponseType.RESPONSETYPE_NOSESSION));
        // An error that came before the wait ends it at once, also a wait with no timeout.
        ErrorResponseException error = assertThrows(ErrorResponseException.class,
                () -> assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ignoring.waitForCommand(0)));
        // assertTimeoutPreemptively rethrows the wait's exception, so assertThrows sees it; the
        // five-second limit only turns a wait that hangs into a failure. The caught exception
        // carries the NOSESSION reply.
        assertEquals(ResponseType.RESPONSETYPE_NOSESSION, error.getError().getResponseType());

        ResponseDataObserver<String> plain = agent.getResponseObserverFactory()
                .createResponseStringDataObserver(agent, query, UpstreamCommand.UPSTREAMCOMMAND_QUERYVERSION);
        plain.startObserving();
        // Without the ignore variant, the same BADPARAMETERLEN reply is not swallowed.
        agent.handleReply(new ResponseCommandTypeError(CmdCommand.CMD_QUERYVERSION, 7, ResponseType.RESPONSETYPE_BADPARAMETERLEN));
        // The agent's own waitForCommand turns the error into
        // UnrecoverableDoorCommunicationException.
        assertThrows(UnrecoverableDoorCommunicationException.class, () -> agent.waitForCommand(plain, 500, new ArrayList<>()));
        // Even though the wait threw, the agent afterwards counts no observers: neither the failed
        // one nor the earlier ones.
        assertEquals(0, agent.countObservers());
    }

    @Test
    void anHidReaderObserverLetsLockRecordsPassAndStillReadsItsReply() throws Exception {
        HIDCommandRequest request = new HIDCommandRequest(new byte[] { 0x01 });
        // A single TLV, tag 0x80 with value 0x05, makes the request body.
        request.addTlv((byte) 0x80, (byte) 0x05);
        byte[] frame = new HIDReaderPresentationFrameBuilder().buildFrame(request);
        ResponseHIDCommandObserver<HIDCommandResponse> hid = new ResponseHIDCommandObserver<>(agent,
                new AsnCommand(frame, new HIDCommandType((byte) 0x01)));
        hid.startObserving();
        // An unsolicited lock record without a sequence number arrives first; the HID observer
        // must neither take it nor be ended by it.
        agent.handleReply(new ResponseCommandTypeHasdata(CmdCommand.CMD_RESPONSE, Command.NO_SEQUENCE_NUMBER,
                UpstreamCommand.UPSTREAMCOMMAND_RMTEVENTLOGRECORDV2,
                Arrays.asList(field(UpstreamField.UPSTREAMFIELD_EVENTLOG_RECORD, "0100"))));
        // The same frame comes back as the reader's reply, so the response's first primitive TLV
        // carries the request's 0x05.
        agent.handleReply(new ResponseAsnCommand(frame, new HIDCommandType((byte) 0x01)));
        assertTrue(hid.waitForCommand(500));
        assertEquals("05", HexStringUtils.toHex(hid.getValue().getResponsePrimitiveTlvList().get(0).getValue()));
    }
}
