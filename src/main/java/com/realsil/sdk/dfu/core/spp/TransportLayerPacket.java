package com.realsil.sdk.dfu.core.spp;

/**
 * One packet of the SPP DFU link: sync byte 0xAA, sequence number, payload length (2 bytes,
 * little-endian), payload (opcode as 2 bytes little-endian, then the parameters) and a checksum
 * byte, the low byte of the sum of all bytes before it.
 */
public class TransportLayerPacket {
    public static final byte SYNC = (byte) 0xAA;
    private static final int OVERHEAD = 5;

    private int seqNum;
    private int opcode;
    private byte[] payload;
    private byte[] parameters;
    private int packetLength;

    public static byte[] encode(int seqNum, short opcode, byte[] parameters) {
        int paramLength = parameters != null ? parameters.length : 0;
        byte[] payload = new byte[2 + paramLength];
        payload[0] = (byte) (opcode & 0xFF);
        payload[1] = (byte) ((opcode >> 8) & 0xFF);
        if (paramLength > 0) {
            System.arraycopy(parameters, 0, payload, 2, paramLength);
        }
        return encode(seqNum, payload);
    }

    public static byte[] encode(int seqNum, byte[] payload) {
        byte[] packet = new byte[OVERHEAD + payload.length];
        packet[0] = SYNC;
        packet[1] = (byte) seqNum;
        packet[2] = (byte) (payload.length & 0xFF);
        packet[3] = (byte) ((payload.length >> 8) & 0xFF);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        packet[packet.length - 1] = checksum(packet, packet.length - 1);
        return packet;
    }

    /**
     * Parses the packet at the start of data; null when data does not start with a whole, intact
     * packet.
     */
    public static TransportLayerPacket builderPacket(byte[] data) {
        if (data == null || data.length < OVERHEAD || data[0] != SYNC) {
            return null;
        }
        int length = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        if (length < 2 || data.length < OVERHEAD + length) {
            return null;
        }
        if (checksum(data, 4 + length) != data[4 + length]) {
            return null;
        }
        TransportLayerPacket packet = new TransportLayerPacket();
        packet.seqNum = data[1] & 0xFF;
        packet.payload = new byte[length];
        System.arraycopy(data, 4, packet.payload, 0, length);
        packet.opcode = (packet.payload[0] & 0xFF) | ((packet.payload[1] & 0xFF) << 8);
        packet.parameters = new byte[length - 2];
        System.arraycopy(packet.payload, 2, packet.parameters, 0, length - 2);
        packet.packetLength = OVERHEAD + length;
        return packet;
    }

    private static byte checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getParameters() {
        return parameters;
    }

    public int getPacketLength() {
        return packetLength;
    }
}
