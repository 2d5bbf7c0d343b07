package com.realsil.sdk.core.bluetooth.channel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.realsil.sdk.core.logger.ZLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One RFCOMM (serial port profile) link: connects on its own thread, passes every received chunk
 * to the registered callbacks and writes packets to the remote.
 */
public class SppChannelImpl {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 256;
    public static final int STATE_CONNECTED = 512;

    private static volatile SppChannelImpl instance;

    private final CopyOnWriteArrayList<IChannelCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final AtomicInteger mPendingAcks = new AtomicInteger();
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;
    private BluetoothDevice mDevice;
    private volatile int mState = STATE_DISCONNECTED;
    private int mConnectId;

    public static SppChannelImpl getInstance() {
        if (instance == null) {
            synchronized (SppChannelImpl.class) {
                if (instance == null) {
                    instance = new SppChannelImpl();
                }
            }
        }
        return instance;
    }

    public void connect(final BluetoothDevice device, IChannelCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        final int connectId;
        synchronized (this) {
            closeSocket();
            connectId = ++mConnectId;
        }
        mDevice = device;
        notifyState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (SppChannelImpl.this) {
                        if (connectId != mConnectId) {
                            socket.close();
                            return;
                        }
                        mSocket = socket;
                    }
                    socket.connect();
                    mOutputStream = socket.getOutputStream();
                    notifyState(STATE_CONNECTED);
                    readLoop(socket.getInputStream());
                } catch (IOException e) {
                    ZLogger.w(true, "spp connect failed: " + e);
                }
                synchronized (SppChannelImpl.this) {
                    if (connectId != mConnectId) {
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                ZLogger.w("close spp socket: " + e);
                            }
                        }
                        return;
                    }
                    closeSocket();
                }
                notifyState(STATE_DISCONNECTED);
            }
        }, "SppChannel").start();
    }

    private void readLoop(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            byte[] data = Arrays.copyOf(buffer, length);
            for (IChannelCallback callback : mCallbacks) {
                callback.onDataReceive(data);
            }
        }
    }

    private void notifyState(int state) {
        mState = state;
        for (IChannelCallback callback : mCallbacks) {
            callback.onConnectionStateChanged(mDevice, true, state);
        }
    }

    /**
     * Writes the packet. A packet sent with needAck counts as pending until the remote's
     * acknowledgement is reported through notifyAck().
     */
    public boolean sendPacket(byte[] data, boolean needAck) {
        if (mState != STATE_CONNECTED || mOutputStream == null) {
            ZLogger.w(true, "spp channel not connected");
            return false;
        }
        try {
            mOutputStream.write(data);
            mOutputStream.flush();
        } catch (IOException e) {
            ZLogger.e("spp write failed: " + e);
            return false;
        }
        if (needAck) {
            mPendingAcks.incrementAndGet();
        }
        return true;
    }

    public void notifyAck() {
        if (mPendingAcks.get() > 0) {
            mPendingAcks.decrementAndGet();
        }
    }

    public void disconnect() {
        closeSocket();
    }

    public void unregister(IChannelCallback callback) {
        mCallbacks.remove(callback);
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                ZLogger.w("close spp socket: " + e);
            }
            mSocket = null;
        }
        mOutputStream = null;
    }
}
