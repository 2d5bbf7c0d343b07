/*
 * Checks that the accessibility-based notification path forwards a chat notification to a
 * connected simulated band only when the stored notify source selects it. setUp resets the app
 * with SimulatedBand.initialApp, attaches the band and requires a successful connect and login.
 * tearDown closes the shared WristbandManager and detaches the band. The test installs a labelled
 * package and enables that app and content forwarding. It then feeds two events straight to the
 * service, one under each source value, and counts the notify commands the band received.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;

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
public class NotificationAcceReceiveTest {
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
     * Builds a notification-state event tagged with the posting package, carrying a Notification
     * whose extras hold the given title and text, as the service would get it from the system.
     */
    private static AccessibilityEvent posted(String packageName, String title, String text) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(notification);
        return event;
    }

    @Test
    public void withTheAccessibilitySourceANotificationReachesTheBand() {
        // The package is installed with a label because the band payload's first field is that
        // label.
        PackageInfo info = new PackageInfo();
        info.packageName = "jp.naver.line.android";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "LINE";
        shadowOf(context.getPackageManager()).installPackage(info);
        SPWristbandConfigInfo.setNotifyLineFlag(context, true);
        SPWristbandConfigInfo.setNotifyWithContentFlag(context, true);
        NotificationAcceReceive service = Robolectric.setupService(NotificationAcceReceive.class);

        // while the notification listener is the source, the accessibility service stays quiet
        SPWristbandConfigInfo.setNotifySource(context, 1);
        service.onAccessibilityEvent(posted("jp.naver.line.android", "Carol", "not this"));
        SPWristbandConfigInfo.setNotifySource(context, 2);
        service.onAccessibilityEvent(posted("jp.naver.line.android", "Carol", "see you"));

        SimulatedBand.Command command = band.awaitCommand(ApplicationLayer.CMD_NOTIFY, ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY);
        // The first byte names the app type. The rest is UTF-8 text of label, title, an empty
        // field and the message joined by colons, hence the doubled separator.
        assertEquals(ApplicationLayer.OTHER_NOTIFY_INFO_LINE, command.value[0]);
        assertEquals("LINE:Carol::see you", new String(command.value, 1, command.value.length - 1, StandardCharsets.UTF_8));
        int notifications = 0;
        for (SimulatedBand.Command received : band.getReceivedCommands()) {
            if (received.commandId == ApplicationLayer.CMD_NOTIFY && received.key == ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY) {
                notifications++;
            }
        }
        // Exactly one notify command shows that the event posted under source 1 was dropped.
        assertEquals(1, notifications);
    }
}
