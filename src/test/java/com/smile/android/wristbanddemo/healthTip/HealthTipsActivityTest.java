/*
 * Serves health-tip articles from a local JSON file read by Bmob.initialize, then checks the tips
 * screen, its article page and sharing. Two heart-rate articles (type 1003) and one blood-pressure
 * article (type 1004) are stored. Opening the screen for 1003 must select the third page and list
 * both heart-rate articles. An item tap must start the content page with that article's url and
 * title, and the content page's share must carry the same title and link. After the screen is
 * destroyed, a band report of a blood-pressure module must leave the tab count at three.
 */
package com.smile.android.wristbanddemo.healthTip;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import cn.bmob.v3.Bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthTipsActivityTest {

    @Test
    public void heartRateTipsListTheCloudArticlesAndOpenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each format call fills the uid, the title's number and the url suffix with one value, so
        // the second row's url ends in a2.
        String article = "{\"type\":1003,\"uid\":\"%d\",\"title\":\"Resting heart rate %d\",\"description\":\"d\","
                + "\"source\":\"Clinic\",\"url\":\"http://127.0.0.1/a%d\",\"SmallPictureUrl\":\"http://127.0.0.1/p.png\",\"displayType\":\"1\"}";
        String rows = String.format(article, 1, 1, 1) + "," + String.format(article, 2, 2, 2)
                + ",{\"type\":1004,\"uid\":\"3\",\"title\":\"Blood pressure\",\"description\":\"d\",\"source\":\"s\","
                + "\"url\":\"u\",\"SmallPictureUrl\":\"p\",\"displayType\":\"1\"}";
        // The rows are written under the app's files directory before Bmob.initialize runs, so
        // they exist when the screen queries them.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bmob-wristbanddemo.json"))) {
            out.write(("{\"tables\":{\"Article\":[" + rows + "]}}").getBytes(StandardCharsets.UTF_8));
        }
        Bmob.initialize(app, "wristbanddemo");

        Intent intent = new Intent(app, HealthTipsActivity.class).putExtra("healthTipsDataType", 1003);
        ActivityController<HealthTipsActivity> screen = Robolectric.buildActivity(HealthTipsActivity.class, intent).setup();
        HealthTipsActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // sport, sleep and heart rate are present (blood pressure is not): 1003 opens the third page
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vpHealthTips)).getCurrentItem());
        ListView list = activity.findViewById(R.id.lvHrphealthTips);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second heart-rate article, checked below by its url and title.
        shadowOf(list).performItemClick(1);
        Intent content = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthTipsContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a2", content.getStringExtra("url"));
        assertTrue(content.getStringExtra("title").endsWith("2"));

        // the sleep page has no articles: it shows only its footer, and a tap on it opens nothing
        ListView sleep = activity.findViewById(R.id.lvSleephealthTips);
        assertEquals(1, sleep.getAdapter().getCount());
        shadowOf(sleep).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the article page shares its title and link
        HealthTipsContentActivity page = Robolectric.buildActivity(HealthTipsContentActivity.class, content).setup().get();
        page.findViewById(R.id.ivShareContentHt).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser intent does; the
        // subject and text are read from the inner one.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Resting heart rate 2", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/a2"));

        // once the screen is closed, the band's report of a blood pressure module no longer reaches it
        screen.pause().stop().destroy();
        // The flag byte combines the heart-rate and blood-pressure bits. The count stays at the
        // three tabs for sport, sleep and heart rate, so the destroyed screen added no
        // blood-pressure tab.
        FunctionModuleAnalysis.getInstance().modeheart((byte) (ApplicationLayer.KEY_MODE_HAS_HRP_YES | ApplicationLayer.KEY_MODE_HAS_BP), new byte[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tbHealthTips)).getTabCount());
    }
}
