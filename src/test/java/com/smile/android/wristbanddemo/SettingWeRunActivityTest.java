package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.smile.android.wristbanddemo.standin.WeatherCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingWeRunActivityTest {
    private WeatherCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new WeatherCloudServer().start();
        System.setProperty("bmob.cloud.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("bmob.cloud.url");
    }

    /** Opens the screen and waits until it shows either the QR code or the retry button. */
    private static SettingWeRunActivity open(String macAddress) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingWeRunActivity.class).putExtra("macAddress", macAddress);
        SettingWeRunActivity activity = Robolectric.buildActivity(SettingWeRunActivity.class, intent).setup().get();
        ImageView qr = activity.findViewById(R.id.ivQR);
        View retry = activity.findViewById(R.id.btnRetry);
        for (int i = 0; i < 100 && qr.getDrawable() == null && retry.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void theCloudTicketIsShownAsQrCodeAndARefusalOffersRetry() throws Exception {
        SettingWeRunActivity activity = open("AA:BB:CC:DD:EE:FF");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlContent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnRetry).getVisibility());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the bitmap width, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The ticket is looked up for the address without its colons, so the screen must strip
        // them before asking the cloud.
        assertEquals(server.ticket("AABBCCDDEEFF"), text);

        // the cloud refuses an address it cannot register
        SettingWeRunActivity refused = open("");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.btnRetry).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.rlContent).getVisibility());
    }
}
