/*
 * Frames and acknowledges data between the app and the band over GattLayer. sendData queues data;
 * the send thread takes one item at a time, wraps it in a numbered frame, cuts it into pieces for
 * the write thread and waits on mAckLock for the matching acknowledgement. The write thread writes
 * one piece at a time and waits on mWriteLock for GattLayer's write completion. receive joins
 * incoming pieces, queues an acknowledgement at the head of the write queue and hands new payloads
 * to the callback. A disconnect empties both queues and wakes the waiting sender.
 */
package com.smile.android.wristbanddemo.transportlayer;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.gattlayer.GattLayer;
import com.smile.android.wristbanddemo.gattlayer.GattLayerCallback;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Carries application data over GattLayer: each piece of data becomes one TransportLayerPacket
 * frame, cut into writes of the link's data length. The band acknowledges every frame; a frame
 * that is not acknowledged in time (or acknowledged with the error flag) is sent again, up to
 * MAX_SEND_TIMES in all. Frames from the band are joined from their pieces, checked and
 * acknowledged; a repeated frame (same sequence id) is acknowledged but not delivered twice.
 * One thread sends frames one after another, one thread does all GATT writes (acknowledgements
 * go before waiting frames, never between the pieces of one), so no caller and no GATT callback
 * waits on the link.
 */
public class TransportLayer {
    private static final String TAG = "TransportLayer";
    private static final boolean D = true;

    /**
     * Three bytes of each ATT write go to the opcode and handle, so a write carries MTU minus 3
     * bytes of data.
     */
    public static final int DEFAULT_DATA_LENGTH = GattLayer.DEFAULT_MTU - 3;
    private static final int ACK_TIMEOUT = 3000;
    private static final int WRITE_TIMEOUT = 3000;
    /**
     * Total attempts for one frame, the first send included.
     */
    private static final int MAX_SEND_TIMES = 3;

    private TransportLayerCallback mCallback;
    private GattLayer mGattLayer;

    /**
     * Bytes per GATT write. It is set by onDataLengthChanged on the GATT callback's thread and
     * read by the send thread, hence volatile.
     */
    private volatile int mDataLength = DEFAULT_DATA_LENGTH;
    /**
     * Next frame id, touched only by the send thread; it wraps at 16 bits to fit the header.
     */
    private int mSequenceId = 0;

    private final LinkedBlockingDeque<byte[]> mSendQueue = new LinkedBlockingDeque<>();
    // each entry is written whole: all pieces of one frame, or one acknowledgement
    private final LinkedBlockingDeque<byte[][]> mWriteQueue = new LinkedBlockingDeque<>();
    private Thread mSendThread;
    private Thread mWriteThread;

    private final Object mAckLock = new Object();
    /**
     * Id of the frame the sender is waiting on, or -1 when none; this field and the two flags
     * below are guarded by mAckLock.
     */
    private int mWaitAckSequenceId = -1;
    private boolean isAckReceived;
    private boolean isAckError;

    private final Object mWriteLock = new Object();
    private boolean isWriteDone;

    /**
     * Frame being joined from incoming pieces, null while the next piece must start a frame; it is
     * sized from that piece's header.
     */
    private byte[] mReceiveBuffer;
    private int mReceiveIndex;
    /**
     * Id of the last delivered frame, so a resent frame is acknowledged but not delivered twice;
     * -1 matches no 16-bit id.
     */
    private int mLastReceiveSequenceId = -1;

    public TransportLayer(Context context, TransportLayerCallback callback) {
        mCallback = callback;
        mGattLayer = new GattLayer(context, mGattCallback);
    }

    public boolean connect(String address) {
        // Only the first connect starts the threads; later calls find them running. The data
        // length goes back to the default until the link reports a new one.
        startThreads();
        mDataLength = DEFAULT_DATA_LENGTH;
        mLastReceiveSequenceId = -1;
        mReceiveBuffer = null;
        return mGattLayer.connect(address);
    }

    public void disconnect() {
        mGattLayer.disconnect();
    }

    public void close() {
        mGattLayer.close();
    }

    public void setDeviceName(String name) {
        mGattLayer.setDeviceName(name);
    }

    public void getDeviceName() {
        mGattLayer.getDeviceName();
    }

    /**
     * Queues the data; the result of sending it comes later through onDataSend. False when not
     * connected.
     */
    public boolean sendData(byte[] data) {
        // Returns false for no link, null or empty data; nothing is queued then, and no onDataSend
        // follows.
        if (!mGattLayer.isConnected() || data == null || data.length == 0) {
            return false;
        }
        mSendQueue.add(data);
        return true;
    }

    /**
     * Synchronized, so two connects at the same time cannot start two pairs of threads.
     */
    private synchronized void startThreads() {
        if (mSendThread != null) {
            return;
        }
        mSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        byte[] data = mSendQueue.take();
                        boolean result = sendFrame(data);
                        if (mCallback != null) {
                            mCallback.onDataSend(result, data);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "TransportLayerSend");
        // Daemon threads do not keep the process alive. Each blocks on take() and ends only when
        // interrupted.
        mSendThread.setDaemon(true);
        mSendThread.start();
        mWriteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Takes one whole entry and writes all of its pieces before looking at the
                        // queue again, so an acknowledgement added to the front waits until the
                        // current frame is fully written.
                        for (byte[] piece : mWriteQueue.take()) {
                            write(piece);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "TransportLayerWrite");
        mWriteThread.setDaemon(true);
        mWriteThread.start();
    }

    private boolean sendFrame(byte[] data) throws InterruptedException {
        // The id is fixed before the retries, so every attempt of one frame carries the same id
        // and the band can recognise a resend. After 65535 comes 0.
        int sequenceId = mSequenceId;
        mSequenceId = (mSequenceId + 1) & 0xFFFF;
        byte[] frame = TransportLayerPacket.prepareDataPacket(data, sequenceId);
        for (int time = 0; time < MAX_SEND_TIMES; time++) {
            if (!mGattLayer.isConnected()) {
                return false;
            }
            synchronized (mAckLock) {
                mWaitAckSequenceId = sequenceId;
                isAckReceived = false;
                isAckError = false;
            }
            // Pieces are cut again on each attempt from the current data length, which may have
            // changed. A 50-byte frame at length 20 gives (50 + 19) / 20 = 3 pieces of 20, 20 and
            // 10 bytes.
            int length = mDataLength;
            byte[][] pieces = new byte[(frame.length + length - 1) / length][];
            for (int i = 0; i < pieces.length; i++) {
                pieces[i] = new byte[Math.min(length, frame.length - i * length)];
                System.arraycopy(frame, i * length, pieces[i], 0, pieces[i].length);
            }
            mWriteQueue.addLast(pieces);
            synchronized (mAckLock) {
                long end = System.currentTimeMillis() + ACK_TIMEOUT;
                long left;
                // The time left is recomputed after each wake-up, so an early wake-up does not
                // restart the 3 s. The loop also ends on a disconnect, because the state callback
                // wakes this lock.
                while (!isAckReceived && mGattLayer.isConnected() && (left = end - System.currentTimeMillis()) > 0) {
                    mAckLock.wait(left);
                }
                // Cleared so an acknowledgement that arrives between attempts is ignored.
                mWaitAckSequenceId = -1;
                // An acknowledgement with the error flag means the band got the frame broken; it
                // counts as a failure, and the frame is sent again.
                if (isAckReceived && !isAckError) {
                    return true;
                }
            }
            Log.w(TAG, "frame " + sequenceId + " not acknowledged, time " + (time + 1));
        }
        return false;
    }

    private void write(byte[] piece) throws InterruptedException {
        synchronized (mWriteLock) {
            // Reset while mWriteLock is held. onDataSend needs the same lock, so a completion can
            // only land once wait releases it and cannot be lost between the write and the wait.
            isWriteDone = false;
            // When GattLayer refuses the write, no completion will come, so there is nothing to
            // wait for.
            if (!mGattLayer.sendData(piece)) {
                return;
            }
            long end = System.currentTimeMillis() + WRITE_TIMEOUT;
            long left;
            // Waits at most WRITE_TIMEOUT for the completion, and the loop absorbs early wake-ups.
            while (!isWriteDone && (left = end - System.currentTimeMillis()) > 0) {
                mWriteLock.wait(left);
            }
        }
    }

    private void receive(byte[] piece) {
        // With no frame in progress, this piece must start with a header.
        if (mReceiveBuffer == null) {
            TransportLayerPacket header = new TransportLayerPacket();
            if (!header.parseHeader(piece)) {
                Log.w(TAG, "piece without frame header dropped");
                return;
            }
            // Acknowledgements are bare headers and never open a buffer. One whose id differs from
            // the awaited id is dropped.
            if (header.isAck()) {
                synchronized (mAckLock) {
                    if (header.getSequenceId() == mWaitAckSequenceId) {
                        isAckReceived = true;
                        isAckError = header.isError();
                        mAckLock.notifyAll();
                    }
                }
                return;
            }
            // Holds the whole frame, header plus the payload length from the header, e.g. 8 + 300
            // = 308 bytes.
            mReceiveBuffer = new byte[TransportLayerPacket.HEADER_LENGTH + header.getLength()];
            mReceiveIndex = 0;
        }
        // Bytes past the end of the frame in the last piece are dropped, not kept for the next
        // frame.
        int length = Math.min(piece.length, mReceiveBuffer.length - mReceiveIndex);
        System.arraycopy(piece, 0, mReceiveBuffer, mReceiveIndex, length);
        mReceiveIndex += length;
        if (mReceiveIndex < mReceiveBuffer.length) {
            return;
        }
        byte[] frame = mReceiveBuffer;
        mReceiveBuffer = null;
        TransportLayerPacket packet = new TransportLayerPacket();
        // The buffer starts with the header already checked above, so this parse succeeds and
        // gives a packet for the full frame.
        packet.parseHeader(frame);
        boolean valid = packet.checkPayload(frame);
        // Every complete frame is answered, with the error flag when the CRC fails. addFirst puts
        // the answer ahead of frames waiting to be sent.
        mWriteQueue.addFirst(new byte[][]{TransportLayerPacket.prepareAckPacket(packet.getSequenceId(), !valid)});
        if (!valid) {
            Log.w(TAG, "frame " + packet.getSequenceId() + " broken");
            return;
        }
        // Only the latest id is remembered, so a resend of the last frame is caught, while an id
        // from further back would be delivered again.
        if (packet.getSequenceId() == mLastReceiveSequenceId) {
            if (D) Log.d(TAG, "frame " + packet.getSequenceId() + " repeated");
            return;
        }
        mLastReceiveSequenceId = packet.getSequenceId();
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(frame, TransportLayerPacket.HEADER_LENGTH, data, 0, data.length);
        if (mCallback != null) {
            mCallback.onDataReceive(data);
        }
    }

    private final GattLayerCallback mGattCallback = new GattLayerCallback() {
        @Override
        public void onConnectionStateChange(boolean isConnected, boolean isInDfu) {
            if (!isConnected) {
                // Queued data is dropped here without an onDataSend for it. notifyAll wakes a
                // sender waiting for an acknowledgement, which then sees the link is down.
                mSendQueue.clear();
                mWriteQueue.clear();
                synchronized (mAckLock) {
                    mAckLock.notifyAll();
                }
            }
            if (mCallback != null) {
                mCallback.onConnectionStateChange(isConnected, isInDfu);
            }
        }

        @Override
        public void onDataReceive(byte[] dataValue) {
            // Locked on the instance, so pieces are joined one at a time into the shared buffer.
            synchronized (TransportLayer.this) {
                receive(dataValue);
            }
        }

        @Override
        public void onDataSend(boolean isSuccess) {
            // Wakes the write thread whatever isSuccess says; a frame whose write failed gets no
            // acknowledgement and is resent by sendFrame.
            synchronized (mWriteLock) {
                isWriteDone = true;
                mWriteLock.notifyAll();
            }
        }

        @Override
        public void onDataLengthChanged(int mtuSize) {
            // The reported value becomes the piece length as given, used from the next cut in
            // sendFrame.
            mDataLength = mtuSize;
        }

        @Override
        public void onNameReceive(String name) {
            if (mCallback != null) {
                mCallback.onNameReceive(name);
            }
        }
    };
}
