/*
 * Checks that an SMS broadcast reaches the simulated band as a message notification carrying the
 * sender and text, and only while the SMS switch is on. The test builds its own SMS-DELIVER PDU,
 * broadcasts it to the app's package as SMS_RECEIVED and counts the notify commands the band
 * received. setUp resets the app, attaches the band and requires connect and login; tearDown
 * closes WristbandManager and detaches the band.
 */
package com.smile.android.wristbanddemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private Context context;
    private SimulatedBand band;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        assertTrue(band.connectAndLogin());
    }

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    /** A GSM SMS-DELIVER PDU from a national number with a 7-bit text. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                     // no service centre
        pdu.write(0x04);                     // SMS-DELIVER
        // The address length counts digits, not bytes: 11 for an 11-digit sender.
        pdu.write(sender.length());
        pdu.write(0x81);                     // national number
        // Digits are stored two per byte, so an odd-length number gets an F filler; an 11-digit
        // sender becomes 12 digits and 6 bytes.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is swapped before it is parsed as hex, putting the first digit in the low
            // nibble: "13" becomes 0x31.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                     // protocol
        pdu.write(0x00);                     // 7-bit alphabet
        pdu.write(new byte[]{0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0x00}, 0, 7);   // time stamp
        // The user data length counts characters, not bytes.
        pdu.write(text.length());
        // Packs 7-bit characters into octets, low bits first. Each character is ORed in above the
        // bits still pending, and every full byte is written out. An 11-character text gives 77
        // bits: 9 bytes come from the loop and one more holds the last 5 bits.
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xff);
        }
        return pdu.toByteArray();
    }

    private void receive(String sender, String text) {
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(context.getPackageName());
        intent.putExtra("pdus", new Object[]{deliverPdu(sender, text)});
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anSmsReachesTheBandWithItsSenderWhileTheSwitchIsOn() {
        SPWristbandConfigInfo.setNotifyWithContentFlag(context, true);
        SPWristbandConfigInfo.setNotifySmsFlag(context, false);
        receive("13800138000", "Not for the band");
        SPWristbandConfigInfo.setNotifySmsFlag(context, true);
        receive("13800138000", "Meet at six");

        SimulatedBand.Command command = band.awaitCommand(ApplicationLayer.CMD_NOTIFY, ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY);
        assertEquals(ApplicationLayer.OTHER_NOTIFY_INFO_MESSAGE, command.value[0]);
        // After the type byte come the sender and the text, joined by a single colon.
        assertEquals("13800138000:Meet at six", new String(command.value, 1, command.value.length - 1, StandardCharsets.UTF_8));
        int notifications = 0;
        for (SimulatedBand.Command received : band.getReceivedCommands()) {
            if (received.commandId == ApplicationLayer.CMD_NOTIFY && received.key == ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY) {
                notifications++;
            }
        }
        assertEquals(1, notifications);
    }
}
