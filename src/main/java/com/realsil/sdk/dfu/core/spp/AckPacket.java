package com.realsil.sdk.dfu.core.spp;

/**
 * Acknowledgement of the SPP DFU link: opcode 0x0000 followed by the acknowledged opcode (2
 * bytes, little-endian) and a status byte, 0 meaning accepted.
 */
public class AckPacket {
    private final int toAckId;
    private final int status;

    private AckPacket(int toAckId, int status) {
        this.toAckId = toAckId;
        this.status = status;
    }

    /**
     * Builds the payload acknowledging the given opcode.
     */
    public static byte[] encode(int toAckId, byte status) {
        return new byte[]{0x00, 0x00, (byte) (toAckId & 0xFF), (byte) ((toAckId >> 8) & 0xFF), status};
    }

    /**
     * Reads the parameters of a received acknowledgement (what follows its opcode).
     */
    public static AckPacket builder(byte[] parameters) {
        if (parameters == null || parameters.length < 3) {
            return null;
        }
        return new AckPacket((parameters[0] & 0xFF) | ((parameters[1] & 0xFF) << 8), parameters[2] & 0xFF);
    }

    public int getToAckId() {
        return toAckId;
    }

    public int getStatus() {
        return status;
    }
}
