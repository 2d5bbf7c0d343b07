/*
 * Exercises TransportLayer against a SimulatedBand attached at a fixed address. setUp connects and
 * then waits up to 5 s for the callback to report the link. The callbacks append every delivered
 * packet and every send result to lists, and the tests poll those lists with
 * SimulatedBand.waitUntil. The first test checks outgoing framing (splitting into writes, header
 * fields, CRC, acknowledgement) and the joining of an incoming frame. The second turns
 * acknowledgements off to check resends and failure, then checks CRC rejection and the refusal of
 * empty data. tearDown closes the layer before detaching the band.
 */
package com.smile.android.wristbanddemo.transportlayer;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerKeyPacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerPacket;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransportLayerTest {
    private SimulatedBand band;
    private TransportLayer transportLayer;
    /**
     * Packets handed up by the layer, in arrival order, without their transport header.
     */
    private final List<byte[]> received = new ArrayList<>();
    /**
     * One entry per finished send: true once acknowledged, false after the resends run out.
     */
    private final List<Boolean> sendResults = new ArrayList<>();
    /**
     * Volatile so that a write from the callback's thread is seen by the waitUntil poll.
     */
    private volatile boolean connected;

    @Before
    public void setUp() {
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        transportLayer = new TransportLayer(RuntimeEnvironment.getApplication(), new TransportLayerCallback() {
            @Override
            public void onConnectionStateChange(boolean isConnected, boolean isInDfu) {
                connected = isConnected;
            }

            @Override
            public void onDataReceive(byte[] data) {
                received.add(data);
            }

            @Override
            public void onDataSend(boolean status, byte[] data) {
                sendResults.add(status);
            }
        });
        // A true return only means the connect was started; the link counts as up once the
        // callback sets connected.
        assertTrue(transportLayer.connect(SimulatedBand.ADDRESS));
        assertTrue(SimulatedBand.waitUntil(() -> connected, 5000));
    }

    @After
    public void tearDown() {
        transportLayer.close();
        band.detach();
    }

    /**
     * Wraps a notify key packet whose value counts up from zero, e.g. valueLength 3 gives {0, 1,
     * 2}; the byte cast wraps past 127.
     */
    private static byte[] command(byte key, int valueLength) {
        byte[] value = new byte[valueLength];
        for (int i = 0; i < valueLength; i++) {
            value[i] = (byte) i;
        }
        return ApplicationLayerPacket.preparePacket(ApplicationLayer.CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(key, value));
    }

    @Test
    public void framesAreSplitToTheLinkSizeAndAcknowledged() {
        // The 45-byte value plus its application and key headers makes the 50-byte payload named
        // below.
        byte[] data = command(ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY, 45);
        assertTrue(transportLayer.sendData(data));
        assertTrue(SimulatedBand.waitUntil(() -> sendResults.size() == 1, 5000));
        assertTrue(sendResults.get(0));

        // 8 header bytes + 50 payload bytes, in writes of at most 20 bytes (MTU 23)
        List<byte[]> pieces = band.getReceivedPieces();
        // 58 frame bytes split into 20 + 20 + 18.
        assertEquals(3, pieces.size());
        assertEquals(20, pieces.get(0).length);
        assertEquals(18, pieces.get(2).length);
        byte[] frame = band.getReceivedFrames().get(0);
        // Header layout as read here: byte 0 is the 0xAB marker, byte 1 the flags (0 for data),
        // bytes 2-3 the big-endian payload length, bytes 4-5 its big-endian CRC16, and the payload
        // from byte 8.
        assertEquals((byte) 0xAB, frame[0]);
        assertEquals(0, frame[1]);
        assertEquals(data.length, ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF));
        assertEquals(TransportLayerPacket.crc16(data, 0, data.length), ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF));
        assertArrayEquals(data, Arrays.copyOfRange(frame, 8, frame.length));
        // The band decodes the frame back to a command and gets the original 45-byte value.
        assertEquals(45, band.getReceivedCommands().get(0).value.length);

        // a frame from the band is joined from its pieces, delivered once and acknowledged
        byte[] value = new byte[40];
        Arrays.fill(value, (byte) 7);
        band.sendToApp(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_NOTIFY_SWITCH_RSP, value);
        assertTrue(SimulatedBand.waitUntil(() -> received.size() == 1, 5000));
        // The packet arrives whole, as one callback, even though the band sent it in pieces.
        assertArrayEquals(ApplicationLayerPacket.preparePacket(ApplicationLayer.CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(ApplicationLayer.KEY_SETTING_NOTIFY_SWITCH_RSP, value)),
                received.get(0));
        // The three data pieces are followed by a fourth: the app's acknowledgement of the band's
        // frame.
        assertTrue(SimulatedBand.waitUntil(() -> band.getReceivedPieces().size() == 4, 5000));
        byte[] ack = band.getReceivedPieces().get(3);
        // An acknowledgement is a bare header with FLAG_ACK in the flags byte.
        assertEquals(TransportLayerPacket.HEADER_LENGTH, ack.length);
        assertEquals(TransportLayerPacket.FLAG_ACK, ack[1]);
    }

    @Test
    public void unacknowledgedFramesAreSentThreeTimesThenFail() {
        // From here on the band never acknowledges, so every send has to time out.
        band.setAckFrames(false);
        assertTrue(transportLayer.sendData(command(ApplicationLayer.KEY_NOTIFY_IMCOMING_CALL, 2)));
        // The longer 15 s wait leaves room for the timed resends before the failure is reported.
        assertTrue(SimulatedBand.waitUntil(() -> sendResults.size() == 1, 15000));
        assertFalse(sendResults.get(0));
        List<byte[]> frames = band.getReceivedFrames();
        assertEquals(3, frames.size());
        // The resends repeat the first frame byte for byte.
        assertArrayEquals(frames.get(0), frames.get(2));

        // a broken frame is refused: its CRC no longer matches
        byte[] frame = frames.get(0).clone();
        // Flipping a payload bit keeps the length field valid, so the header still parses and only
        // the CRC check fails.
        frame[frame.length - 1] ^= 1;
        TransportLayerPacket packet = new TransportLayerPacket();
        assertTrue(packet.parseHeader(frame));
        assertFalse(packet.checkPayload(frame));
        // Empty data is refused at once with false.
        assertFalse(transportLayer.sendData(new byte[0]));
    }
}
