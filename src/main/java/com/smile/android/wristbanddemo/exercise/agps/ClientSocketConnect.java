/*
 * Fetches a fixed-size block of AGPS data over a plain TCP socket and writes it to a file under
 * the app cache directory. conntect sends a greeting until the server answers with the expected
 * 39-byte text, then sends one line with four position values. It then reads exactly WRITE_LENGTH
 * bytes and logs them in hex. A full block is written to the file, after which one end message is
 * read and logged. The method returns true only when the whole block arrived; timeouts and I/O
 * errors are logged and leave it false.
 */
package com.smile.android.wristbanddemo.exercise.agps;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ClientSocketConnect {

	// debugging TAG
	private static final String TAG = "ClientSocketConnect";
	private static final boolean D = true;
	
	// Construct a message sent to server
	public static final String send_msg= "Hello RTK server, I'm client\n";
	public static final String rev_msg = "Hello, RTK client, data sent begain ! \n";
	public static final String end_msg = "Hello, RTK client, data sent end ! \n";
	// handshake message length, end message length, length of data written to the local file
	public static final int REC_MES_LENGTH = 39;
	public static final int REC_END_LENGTH = 36;
	public static final int WRITE_LENGTH = 74836;
	
	private Context mContext;
	
	public ClientSocketConnect(Context context) {
		mContext = context;
	}
	
	public boolean conntect(String ip, int port, double mcc, double mnc,
            double lac, double cid) {
		int handsShieldSuccess = 0;
		Socket socket = null;
		FileOutputStream outputFile = null;
		PrintStream send=null;
		boolean transmitResult = false;
		try {
			socket = new Socket(ip, port);
			// Any single read that waits more than 10 seconds throws SocketTimeoutException, which
			// the first catch handles, so the method returns false.
			socket.setSoTimeout(10*1000);
			send = new PrintStream(socket.getOutputStream());		
			BufferedInputStream receive=new BufferedInputStream(socket.getInputStream());
			// If the 39 bytes read differ from rev_msg, the greeting is sent again and another 39
			// bytes are read.
			while(handsShieldSuccess == 0){
				send.print(send_msg);
				byte[] msg_byte = new byte[REC_MES_LENGTH];
				int got = 0;
				// A read can return fewer bytes than asked, so reads repeat until 39 have arrived;
				// a negative count means the peer closed, which becomes an IOException.
				while (got < REC_MES_LENGTH){
					int n = receive.read(msg_byte, got, REC_MES_LENGTH - got);
					if (n < 0){
						throw new IOException("connection closed during handshake");
					}
					got += n;
				}
				String msgString = new String(msg_byte);
				Log.d(TAG, msgString);
				if (msgString.equals(rev_msg)){
					// Each value is multiplied by 10^7 and truncated toward zero, for example
					// 22.5431234 becomes 225431234; magnitudes above about 214.7 exceed int range
					// and clamp to Integer.MAX_VALUE or MIN_VALUE.
					send.print("mcc = " + (int)(mcc * 10000000)  + ", mnc = " + (int)(mnc * 10000000) + ", lac = " + (int)(lac * 10000000) + ", cid = " + (int)(cid * 10000000) +" gnss_mode = 1 data_tpy = 8\r\n");	
					Log.d(TAG, "success connected");
					handsShieldSuccess = 1;
				}
			}		
			int k=0;
			int totalBytesRead = 0;
			byte[] ByteBuffer = new byte[WRITE_LENGTH];
			outputFile=new FileOutputStream(mContext.getCacheDir() + "test.bin");		
			while (k < WRITE_LENGTH){
				// End of stream stops the loop with k below WRITE_LENGTH, which sends control to
				// the failure branch below.
				totalBytesRead = receive.read(ByteBuffer, k,WRITE_LENGTH - k);	
				if (totalBytesRead < 0){
					Log.d(TAG, "something is wrong");
					break;
				}				
				k = k + totalBytesRead;
			}
			
			// log the received data in 20-byte chunks, then the last 12 bytes
			byte[] tmpAgps = new byte[20];
			int i = 0, j = 0;
			for (i = 0; i < ByteBuffer.length; i+=20){
				if (ByteBuffer.length - i >= 20){
					System.arraycopy(ByteBuffer, j*20, tmpAgps, 0, 20);
					j++;
					Log.d(TAG, "ByteAgps = " + StringByteTrans.byte2HexStr(tmpAgps));
					
				}
			}
			byte[] tmpbuf = new byte[12];
			System.arraycopy(ByteBuffer, ByteBuffer.length - 12, tmpbuf, 0, 12);
			Log.d(TAG, "ByteAgps = " + StringByteTrans.byte2HexStr(tmpbuf));
			
			
			Log.d(TAG,"offset = "+k);
			// The file is written only for a complete block; the end message is read with a single
			// read and only logged, so a missing or different end text still returns true.
			if (k == WRITE_LENGTH){
				Log.d(TAG,"data send success");
				outputFile.write(ByteBuffer);
				byte[] rev_end=new byte[REC_END_LENGTH];
				receive.read(rev_end);
				String end = new String(rev_end);
				System.out.println(end);
				if (end.equals(end_msg)){
					Log.d(TAG,"transmit success end");
				}
				transmitResult = true;
				
			}else {
				Log.d(TAG,"data send failed");
				transmitResult = false;
			}			
			outputFile.close();	
			socket.close();		
		} catch (java.net.SocketTimeoutException e){
			Log.d(TAG,"Time out, No response");
			e.printStackTrace();
		} catch (IOException e) {			
			Log.d(TAG,"IO exception, No response");
			e.printStackTrace();			
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			// Also runs on the exception paths, so the file and socket are closed even when the
			// handshake or download fails partway.
			if (outputFile != null){
				try {
					outputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return transmitResult;
	}  
}
