// Stand-in for the firmware FTP server that OtaFtpDialog browses: Apache FtpServer
// (org.apache.ftpserver:ftpserver-core) on 127.0.0.1, serving a local folder to one user.
// Test scope only; it also points FTPManager at itself through the wristband.ftp.* properties.
package com.smile.android.wristbanddemo.simulated;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

public class LocalFtpServer {
    private final FtpServer server;

    public LocalFtpServer(File homeDirectory, String user, String password) throws IOException, FtpException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser baseUser = new BaseUser();
        baseUser.setName(user);
        baseUser.setPassword(password);
        baseUser.setHomeDirectory(homeDirectory.getAbsolutePath());
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(baseUser);
        server = serverFactory.createServer();
        server.start();
        System.setProperty("wristband.ftp.host", "127.0.0.1");
        System.setProperty("wristband.ftp.port", String.valueOf(port));
        System.setProperty("wristband.ftp.user", user);
        System.setProperty("wristband.ftp.password", password);
    }

    public void stop() {
        server.stop();
    }
}
