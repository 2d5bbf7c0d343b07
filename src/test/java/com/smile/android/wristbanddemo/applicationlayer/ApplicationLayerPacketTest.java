/*
 * Feeds raw packets through the application layer's transport callback and checks how keys and
 * records are parsed and how alarm and timer packets are packed into bits. Received events are
 * collected in order by a callback that records sport, blood pressure, sync-end and login results.
 * A packet with no day totals is collected as the string "end".
 */
package com.smile.android.wristbanddemo.applicationlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLayerPacketTest {
    private final List<Object> events = new ArrayList<>();
    /**
     * The layer is built with a callback that appends each parsed packet or login result to
     * events, so the tests can assert by position.
     */
    private final ApplicationLayer layer = new ApplicationLayer(RuntimeEnvironment.getApplication(), new ApplicationLayerCallback() {
        @Override
        public void onSportDataCmdSportData(ApplicationLayerSportPacket packet) {
            events.add(packet);
        }

        @Override
        public void onSportDataCmdBpData(ApplicationLayerBpPacket packet) {
            events.add(packet);
        }

        @Override
        public void onSportDataCmdHistorySyncEnd(ApplicationLayerTodaySumSportPacket packet) {
            // A sync end that arrives without totals is stored as "end", so tests can tell it
            // apart from a parsed totals packet.
            events.add(packet == null ? "end" : packet);
        }

        @Override
        public void onBondCmdRequestLogin(byte login_result) {
            events.add(login_result);
        }
    });

    /**
     * Joins the given key packets into one byte array and wraps it as a single packet with the
     * command id. It then hands it to the transport callback as if it came from the band.
     */
    private void receive(byte commandId, byte[]... keys) {
        byte[] data = new byte[0];
        for (byte[] key : keys) {
            byte[] joined = new byte[data.length + key.length];
            System.arraycopy(data, 0, joined, 0, data.length);
            System.arraycopy(key, 0, joined, data.length, key.length);
            data = joined;
        }
        layer.mTransportCallback.onDataReceive(ApplicationLayerPacket.preparePacket(commandId, data));
    }

    @Test
    public void keysAreReadUntilOneDoesNotFit() {
        byte[] login = ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_LOGIN_RSP, new byte[]{0});
        byte[] second = ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_LOGIN_RSP, new byte[]{2});
        // A key packet is the key byte, a 0 byte, a length byte and then the value, so
        // KEY_LOGIN_RSP with value 0 gives 4, 0, 1, 0.
        assertArrayEquals(new byte[]{4, 0, 1, 0}, login);
        // two keys in one packet, then a key that claims 5 bytes but carries 1
        receive(ApplicationLayer.CMD_BOND_REG, login, second, new byte[]{ApplicationLayer.KEY_LOGIN_RSP, 0, 5, 1});
        // Only the two complete keys produce login events, and the second one carries result 2.
        assertEquals(2, events.size());
        assertEquals((byte) 2, events.get(1));
        // A null value gives a zero length and no value bytes.
        assertArrayEquals(new byte[]{ApplicationLayer.KEY_BOND_REQ, 0, 0},
                ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_BOND_REQ, null));
    }

    @Test
    public void recordPacketsNeedTheLengthTheirCountGives() {
        // 2024-03-15: year 24 in 7 bits, month 3 in 4, day 15 in 5
        byte[] sport = {0x30, 0x6F, 1, 37, 1, 9, 0x02, 0x08, 0x01, 0x7C, 0x01, 0x52, 0x08};
        receive(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_SPORTS_RUNNIG_RSP, sport));
        ApplicationLayerSportPacket packet = (ApplicationLayerSportPacket) events.get(0);
        assertEquals(2024, packet.getYear());
        assertEquals(3, packet.getMonth());
        assertEquals(15, packet.getDay());
        ApplicationLayerSportItemPacket item = packet.getSportItems().get(0);
        assertEquals(37, item.getOffset());
        // Step count and distance are read as two-byte big-endian values, 0x0208 = 520 and 0x017C
        // = 380. Calory takes the three bytes 01 52 08.
        assertEquals(520, item.getStepCount());
        assertEquals(380, item.getDistance());
        assertEquals(0x015208, item.getCalory());

        // count 2 with one item's bytes: nothing is taken
        ApplicationLayerBpPacket bp = new ApplicationLayerBpPacket();
        // The count says two items but only one item's bytes follow, so parseData returns false
        // and leaves the item list empty.
        assertFalse(bp.parseData(new byte[]{0x30, 0x6F, 2, 0x02, 0x58, 75, 121}));
        assertTrue(bp.getBpItems().isEmpty());
        assertTrue(bp.parseData(new byte[]{0x30, 0x6F, 1, 0x02, 0x58, 75, (byte) 200}));
        // 0x0258 is 600 minutes, and (byte) 200 is read back as 200, so the value byte is taken
        // unsigned.
        assertEquals(600, bp.getBpItems().get(0).getMinutes());
        assertEquals(200, bp.getBpItems().get(0).getHighValue());

        // the end of a history sync carries the day's totals only when they are all there
        receive(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_SPORTS_HIS_SYNC_END, null));
        assertEquals("end", events.get(1));
        // Four bytes, the date and two zeros, are too short for totals, so this is reported as a
        // plain end too.
        receive(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_SPORTS_HIS_SYNC_END, new byte[]{0x30, 0x6F, 0, 0}));
        assertEquals("end", events.get(2));
        receive(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_SPORTS_HIS_SYNC_END,
                new byte[]{0x30, 0x6F, 0, 0, 0x27, 0x10, 0, 0, 0, 100, 0, 1, 0, 0}));
        ApplicationLayerTodaySumSportPacket sum = (ApplicationLayerTodaySumSportPacket) events.get(3);
        // After the two date bytes and two zeros, each total is a four-byte big-endian value:
        // 0x2710 = 10000, 100, and 00 01 00 00 = 65536.
        assertEquals(10000, sum.getTotalStep());
        assertEquals(100, sum.getTotalDistance());
        assertEquals(65536, sum.getTotalCalory());
    }

    @Test
    public void alarmsAndTimeAreBitPacked() {
        ApplicationLayerAlarmPacket alarm = new ApplicationLayerAlarmPacket(2024, 3, 15, 7, 45, 2,
                (byte) (ApplicationLayer.REPETITION_MON | ApplicationLayer.REPETITION_FRI));
        byte[] data = alarm.getPacket();
        ApplicationLayerAlarmPacket parsed = new ApplicationLayerAlarmPacket();
        parsed.parseData(data);
        assertEquals(2024, parsed.getYear());
        assertEquals(3, parsed.getMonth());
        assertEquals(15, parsed.getDay());
        assertEquals(7, parsed.getHour());
        assertEquals(45, parsed.getMinute());
        assertEquals(2, parsed.getId());
        // The day flags come back as the OR of the Monday and Friday repetition constants, which
        // is 17.
        assertEquals(17, parsed.getDayFlags());
        // the memorandum header layout: 2024-03-15 07:45 id 2 gives 60 DE 7B 50
        assertArrayEquals(new byte[]{0x60, (byte) 0xDE, 0x7B, 0x50, 17}, data);
        // With the same date the first two bytes match the alarm. Then the hour 8 takes five bits,
        // the minute 45 takes six bits (101101) and the second 30 takes the last six bits
        // (011110), which gives 8B 5E.
        assertArrayEquals(new byte[]{0x60, (byte) 0xDE, (byte) 0x8B, 0x5E},
                new ApplicationLayerTimerPacket(2024, 3, 15, 8, 45, 30).getPacket());
    }
}
