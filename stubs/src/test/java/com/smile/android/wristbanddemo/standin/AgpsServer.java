// Stand-in for the AGPS data server the app downloads from (AGPSTransFragment / SettingAGPSActivity,
// address 203.0.113.2:80 by default, pointed here by the system properties "agps.server.address"
// and "agps.server.port"). Started by runs and tests only, on 127.0.0.1. It speaks the exchange
// ClientSocketConnect expects: the client's greeting is answered with the "data sent begin" line,
// the client's position line is read and kept, then the bytes the run gave are sent, followed by
// the "data sent end" line.
package com.smile.android.wristbanddemo.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgpsServer {

    private static final String GREETING = "Hello RTK server, I'm client\n";
    private static final String BEGIN = "Hello, RTK client, data sent begain ! \n";
    private static final String END = "Hello, RTK client, data sent end ! \n";

    private final ServerSocket serverSocket;
    private volatile byte[] data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves {@code data} to every client until {@link #close()}. */
    public AgpsServer(byte[] data) throws IOException {
        this.data = data;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "AgpsServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Replaces the bytes sent to the next clients. */
    public void setData(byte[] data) {
        this.data = data;
    }

    /** The position lines the clients sent, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                if (!GREETING.equals(readLine(in))) {
                    continue;
                }
                out.write(BEGIN.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                requests.add(readLine(in));
                out.write(data);
                out.write(END.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                socket.shutdownOutput();
                while (in.read() >= 0) {
                    // wait until the client closes
                }
            } catch (IOException e) {
                // a client gone early, or the server closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return new String(line.toByteArray(), StandardCharsets.US_ASCII);
    }
}
