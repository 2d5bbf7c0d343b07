/*
 * Checks that UtilLanguage turns the phone locale into the band's language code, region included.
 */
package com.smile.android.wristbanddemo.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language code the band is set to follows the phone's locale (LanguageSetting). */
@RunWith(RobolectricTestRunner.class)
public class UtilLanguageTest {

    private byte codeFor(String qualifiers) {
        // Changing the qualifiers switches the locale before the code is read.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return UtilLanguage.getCurrentLanguage(RuntimeEnvironment.getApplication());
    }

    @Test
    public void localeMapsToBandLanguageCode() {
        assertEquals(1, codeFor("en-rUS"));
        assertEquals(2, codeFor("zh-rCN"));
        assertEquals(3, codeFor("zh-rTW"));
        assertEquals(4, codeFor("fr-rFR"));
        // The region decides: zh-rSG maps to none of the Chinese codes and falls back to 0.
        assertEquals(0, codeFor("zh-rSG"));
    }
}
