// Stand-in for the band's AGPS receiver (the GNSS chip behind the band's AGPS control and data
// characteristics), for the simulated band. It answers each control frame the way AGPSManager
// expects (byte 1 echoes the command code, byte 2 is the status, 0x01 = accepted; byte 0 is not
// read by the app and is 0 here), takes the data frames that follow a WRITE_FLASH_CMD or a record
// header, checks every batch against the app's BCC frame (byte count and XOR) and asks for the
// batch again when they differ, and keeps what was written: the flash contents and the records.
package com.smile.android.wristbanddemo.standin;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class AgpsBand {

    private static final int ENABLE_NMEA = 0x01;
    private static final int DISABLE_NMEA = 0x02;
    private static final int AGPS_START = 0x03;
    private static final int ERASE_FLASH = 0x05;
    private static final int WRITE_FLASH_CMD = 0x07;
    private static final int BCC_CHECK = 0x17;
    private static final int SECTOR = 4096;

    /** Batch size (maxQueue) and largest packet the band offers in its AGPS_START answer. */
    private final int maxQueue;
    private final int payloadSize;

    private final Map<Integer, Byte> flash = new HashMap<>();
    private final Map<Integer, byte[]> records = new HashMap<>();
    private boolean started = false;
    private boolean predictEphemerisActive = false;

    // the transfer being received: a flash write (address >= 0) or a record of type recordType
    private int address = -1;
    private int recordType = -1;
    private int expected = 0;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream batch = new ByteArrayOutputStream();
    /** Set by a run to spoil the next batch once, as a radio error would. */
    private boolean corruptNextBatch = false;

    public AgpsBand(int maxQueue, int payloadSize) {
        this.maxQueue = maxQueue;
        this.payloadSize = payloadSize;
    }

    /** A frame written to the control characteristic; returns the notification to answer with. */
    public synchronized byte[] onControl(byte[] frame) {
        int code = frame[0] & 0xff;
        switch (code) {
            case ENABLE_NMEA:
            case DISABLE_NMEA:
                return answer(code, 1);
            case AGPS_START:
                started = true;
                return new byte[]{0, (byte) code, 1, (byte) maxQueue, (byte) (maxQueue >> 8),
                        (byte) payloadSize, (byte) (payloadSize >> 8), 15, 0};
            case ERASE_FLASH: {
                int sector = le32(frame, 2);
                int length = le32(frame, 6);
                for (int i = 0; i < length; i++) {
                    flash.put(sector + i, (byte) 0xff);
                }
                return answer(code, length == SECTOR ? 1 : 0);
            }
            case WRITE_FLASH_CMD:
                begin(le32(frame, 3), -1, le32(frame, 7));
                return answer(code, started ? 1 : 0);
            case BCC_CHECK:
                return checkBatch(le32(frame, 1), frame[5]);
            case 0x19:
                predictEphemerisActive = true;
                return answer(code, 1);
            case 0x1B:
                started = false;
                return answer(code, 1);
            case 0x18:
            case 0x1A:
                return answer(code, 1);
            default:
                // a record header: type, then the record length, 32-bit little-endian
                if (frame.length == 5) {
                    begin(-1, code, le32(frame, 1));
                    return answer(code, started ? 1 : 0);
                }
                return answer(code, 0);
        }
    }

    /** A packet written to the data characteristic. */
    public synchronized void onData(byte[] packet) {
        batch.write(packet, 0, packet.length);
    }

    public synchronized void corruptNextBatch() {
        corruptNextBatch = true;
    }

    /** The flash bytes from address on (0xff where erased, 0 where never written). */
    public synchronized byte[] readFlash(int address, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            Byte b = flash.get(address + i);
            bytes[i] = b == null ? 0 : b;
        }
        return bytes;
    }

    public synchronized byte[] getRecord(int type) {
        return records.get(type);
    }

    public synchronized boolean isPredictEphemerisActive() {
        return predictEphemerisActive;
    }

    private void begin(int address, int recordType, int length) {
        this.address = address;
        this.recordType = recordType;
        this.expected = length;
        received.reset();
        batch.reset();
    }

    private byte[] checkBatch(int count, byte xor) {
        byte[] bytes = batch.toByteArray();
        batch.reset();
        byte own = 0;
        for (byte b : bytes) {
            own ^= b;
        }
        if (corruptNextBatch) {
            corruptNextBatch = false;
            own ^= 0x5a;
        }
        if (bytes.length != count || own != xor) {
            int nextBatch = received.size() / maxQueue;
            return new byte[]{0, (byte) BCC_CHECK, 2, (byte) (nextBatch >> 24), (byte) (nextBatch >> 16),
                    (byte) (nextBatch >> 8), (byte) nextBatch};
        }
        received.write(bytes, 0, bytes.length);
        if (received.size() >= expected) {
            byte[] all = received.toByteArray();
            if (address >= 0) {
                for (int i = 0; i < all.length; i++) {
                    flash.put(address + i, all[i]);
                }
            } else {
                records.put(recordType, all);
            }
        }
        return answer(BCC_CHECK, 1);
    }

    private static byte[] answer(int code, int status) {
        return new byte[]{0, (byte) code, (byte) status};
    }

    private static int le32(byte[] frame, int offset) {
        return (frame[offset] & 0xff) | (frame[offset + 1] & 0xff) << 8 | (frame[offset + 2] & 0xff) << 16
                | (frame[offset + 3] & 0xff) << 24;
    }
}
