/*
 * Downloads firmware files from an FTP server and lists its folders, reporting each download step
 * to a listener on the calling thread. Each public call opens its own client with connect(), logs
 * in, switches to passive binary mode and closes the client before returning, so no connection or
 * state is kept between calls. For one download the listener gets a connect result first, then
 * percent updates while bytes arrive, and then one success or failure report.
 */
package com.smile.android.wristbanddemo.utility;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Lists and downloads firmware files on the FTP server. The server is set by the system
 * properties wristband.ftp.host (default 127.0.0.1), wristband.ftp.port (21),
 * wristband.ftp.user (anonymous) and wristband.ftp.password (empty).
 * Download steps reported to the listener: "ftp连接成功" (connected), "ftp文件正在下载" with the
 * percent done, "ftp文件下载成功" (done), or "ftp连接失败" / "ftp文件下载失败" on failure.
 */
public class FTPManager {
    public static final String STEP_CONNECTED = "ftp连接成功";
    public static final String STEP_DOWNLOADING = "ftp文件正在下载";
    public static final String STEP_SUCCESS = "ftp文件下载成功";
    public static final String STEP_CONNECT_FAILED = "ftp连接失败";
    public static final String STEP_DOWNLOAD_FAILED = "ftp文件下载失败";

    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    /**
     * Checks the server's greeting code before logging in. Any IOException from connecting,
     * logging in or setting the mode disconnects the socket before it is rethrown, so the caller
     * gets either a logged-in client or an exception.
     */
    private FTPClient connect() throws IOException {
        FTPClient client = new FTPClient();
        client.setConnectTimeout(10000);
        try {
            client.connect(System.getProperty("wristband.ftp.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("wristband.ftp.port", "21")));
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())
                    || !client.login(System.getProperty("wristband.ftp.user", "anonymous"),
                    System.getProperty("wristband.ftp.password", ""))) {
                client.disconnect();
                throw new IOException("ftp login refused: " + client.getReplyString());
            }
            // Passive mode makes the client open the data connection itself. Binary type keeps the
            // firmware bytes from being changed by ASCII line-ending conversion.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            try {
                client.disconnect();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return client;
    }

    /**
     * Each step ignores its own failure, so disconnect still runs when logout fails.
     */
    private static void close(FTPClient client) {
        try {
            client.logout();
        } catch (IOException ignored) {
        }
        try {
            client.disconnect();
        } catch (IOException ignored) {
        }
    }

    public List<FTPFile> listFiles(String remotePath) throws IOException {
        FTPClient client = connect();
        try {
            // Arrays.asList wraps the returned array in a fixed-size list.
            return Arrays.asList(client.listFiles(remotePath));
        } finally {
            close(client);
        }
    }

    /**
     * Downloads remotePath + fileName into localPath + fileName (both paths end with "/").
     */
    public void downloadSingleFile(String remotePath, String localPath, String fileName,
                                   DownLoadProgressListener listener) {
        FTPClient client;
        try {
            client = connect();
        } catch (IOException e) {
            // When the connection fails the listener is called once, with 0 and a null file, and
            // nothing more follows.
            listener.onDownLoadProgress(STEP_CONNECT_FAILED, 0, null);
            return;
        }
        listener.onDownLoadProgress(STEP_CONNECTED, 0, null);
        File localFile = new File(localPath, fileName);
        try {
            FTPFile[] remoteFiles = client.listFiles(remotePath + fileName);
            // When the listing does not return exactly one entry the size is -1, and every
            // progress report then carries 0 percent.
            long size = remoteFiles.length == 1 ? remoteFiles[0].getSize() : -1;
            File dir = localFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The local file is opened only when the server returned a stream, so a missing remote
            // file does not create or truncate it. Both streams are closed before
            // completePendingCommand, which commons-net needs before it can read the transfer's
            // final reply.
            try (InputStream in = client.retrieveFileStream(remotePath + fileName);
                 OutputStream out = in == null ? null : new FileOutputStream(localFile)) {
                if (in == null) {
                    throw new IOException("no such file: " + remotePath + fileName);
                }
                byte[] buffer = new byte[4096];
                long done = 0;
                long lastPercent = -1;
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                    done += length;
                    // With a size of 10000, reads of 4096, 4096 and 1808 bytes give 40, 81 and 100
                    // percent. A report is sent only when the percent changes.
                    long percent = size > 0 ? done * 100 / size : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onDownLoadProgress(STEP_DOWNLOADING, percent, localFile);
                    }
                }
            }
            // Reads the server's closing reply for the transfer. A negative reply turns into a
            // download failure even after every byte has arrived.
            if (!client.completePendingCommand()) {
                throw new IOException("transfer not completed: " + client.getReplyString());
            }
            listener.onDownLoadProgress(STEP_SUCCESS, 100, localFile);
        } catch (IOException e) {
            // Failures after the connection succeeded pass the local file, which may hold the
            // bytes written so far.
            listener.onDownLoadProgress(STEP_DOWNLOAD_FAILED, 0, localFile);
        } finally {
            close(client);
        }
    }
}
