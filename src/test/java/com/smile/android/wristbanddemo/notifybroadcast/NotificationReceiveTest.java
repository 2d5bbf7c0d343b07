/*
 * Checks the notification listener path. Notifications are handed straight to
 * NotificationReceive.onNotificationPosted, and the simulated band's received commands show which
 * were forwarded and in what form. setUp resets the app, attaches the band and requires connect
 * and login; tearDown closes the shared WristbandManager and detaches the band. Per-app flags and
 * the content flag are stored with SPWristbandConfigInfo before the service is set up. Each
 * installed package's label becomes the first field of the forwarded text.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiveTest {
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

    /**
     * Registers a package with a non-localized label, which is the name the forwarded text starts
     * with.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Wraps a Notification with the given title and text extras in a StatusBarNotification for the
     * calling user, with id 1, no tag and the current time as its post time.
     */
    private static StatusBarNotification posted(String packageName, String title, String text) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aChosenAppReachesTheBandAndOneSwitchedOffDoesNot() {
        install("com.tencent.mm", "WeChat");
        install("com.tencent.mobileqq", "QQ");
        SPWristbandConfigInfo.setNotifyWechatFlag(context, true);
        SPWristbandConfigInfo.setNotifyQQFlag(context, false);
        SPWristbandConfigInfo.setNotifyWithContentFlag(context, true);
        NotificationReceive listener = Robolectric.setupService(NotificationReceive.class);

        // The switched-off app posts first; the count taken after the awaited command shows that
        // it produced no notify command.
        listener.onNotificationPosted(posted("com.tencent.mobileqq", "Bob", "hi"));
        listener.onNotificationPosted(posted("com.tencent.mm", "Alice", "hello"));

        SimulatedBand.Command command = band.awaitCommand(ApplicationLayer.CMD_NOTIFY, ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY);
        assertEquals(ApplicationLayer.OTHER_NOTIFY_INFO_WECHAT, command.value[0]);
        // Unlike the accessibility path, label, title and text follow the type byte joined by
        // single colons.
        assertEquals("WeChat:Alice:hello", new String(command.value, 1, command.value.length - 1, StandardCharsets.UTF_8));
        int notifications = 0;
        for (SimulatedBand.Command received : band.getReceivedCommands()) {
            if (received.commandId == ApplicationLayer.CMD_NOTIFY && received.key == ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY) {
                notifications++;
            }
        }
        assertEquals(1, notifications);
    }

    @Test
    public void aStyledTitleReachesTheBandAsItsText() {
        install("com.tencent.mm", "WeChat");
        SPWristbandConfigInfo.setNotifyWechatFlag(context, true);
        SPWristbandConfigInfo.setNotifyWithContentFlag(context, true);
        NotificationReceive listener = Robolectric.setupService(NotificationReceive.class);
        StatusBarNotification styled = posted("com.tencent.mm", null, "hello");
        // The title is first stored as a null String and then replaced by a SpannableString, so
        // the listener has to read it as a CharSequence and pass on its plain text.
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Alice"));

        listener.onNotificationPosted(styled);

        SimulatedBand.Command command = band.awaitCommand(ApplicationLayer.CMD_NOTIFY, ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY);
        assertEquals("WeChat:Alice:hello", new String(command.value, 1, command.value.length - 1, StandardCharsets.UTF_8));
    }
}
