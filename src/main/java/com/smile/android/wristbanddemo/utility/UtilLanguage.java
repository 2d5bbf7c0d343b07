/*
 * Turns the locale of the context's current configuration into a one-byte language code.
 * getCurrentLanguage runs the is* predicates in a fixed order and returns the code of the first
 * one that matches, or 0 when none does. Each predicate reads the locale afresh from the context's
 * resources and tests only its language part, except the two Chinese checks, which also test the
 * country. Codes 1 to 30 follow the order of the if-chain, and Chinese gets two codes, 2 and 3,
 * split by country and, on newer platforms, by script.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class UtilLanguage {

	private static final String TAG = "UtilLanguage";
	private static final boolean D = true;
	
	/**
	 * Package-private and static, with no caching, so a locale change shows up on the next call.
	 * Example: fr_FR fails isEn and both Chinese checks, then matches isFr and yields 4. zh_TW
	 * lands in the empty branch and keeps the default 3. ko_KR matches nothing and yields 0.
	 */
	static byte getCurrentLanguage(Context context) {
		// 3 is kept for traditional Chinese (zh_TW, or zh_CN with the Hant script)
		byte currentLanguage = 3;
		if(isEn(context)) {
			currentLanguage = 1;
		} else if(isZh_rCN(context)) {
			// The SDK test comes first so the short-circuit || keeps Locale.getScript, which
			// exists from API 21, from running on older platforms, where every zh_CN locale
			// becomes 2. From API 21 on, a zh_CN locale whose script is Hant skips this assignment
			// and keeps 3. For example, zh_Hant_CN on API 24 gives 3, while plain zh_CN, with an
			// empty script, gives 2.
			if((Build.VERSION.SDK_INT < 21) ||
					!(context.getResources().getConfiguration().locale.getScript().equals("Hant"))) {
				currentLanguage = 2;
			}
		} else if(isZh_rTW(context)) {

		} else if(isFr(context)) {
			currentLanguage = 4;
		} else if(isIt(context)) {
			currentLanguage = 5;
		} else if(isEs(context)) {
			currentLanguage = 6;
		} else if(isPt(context)) {
			currentLanguage = 7;
		} else if(isDe(context)) {
			currentLanguage = 8;
		} else if(isRu(context)) {
			currentLanguage = 9;
		} else if(isHu(context)) {
			currentLanguage = 10;
		} else if(isSv(context)) {
			currentLanguage = 11;
		} else if(isDa_rDK(context)) {
			currentLanguage = 12;
		} else if(isNb(context)) {
			currentLanguage = 13;
		} else if(isNl(context)) {
			currentLanguage = 14;
		} else if(isFi(context)) {
			currentLanguage = 15;
		} else if(isPl(context)) {
			currentLanguage = 16;
		} else if(isEl(context)) {
			currentLanguage = 17;
		} else if(isIn(context)) {
			currentLanguage = 18;
		} else if(isBn(context)) {
			currentLanguage = 19;
		} else if(isMs(context)) {
			currentLanguage = 20;
		} else if(isTh(context)) {
			currentLanguage = 21;
		} else if(isVi(context)) {
			currentLanguage = 22;
		} else if(isJa(context)) {
			currentLanguage = 23;
		} else if(isTr(context)) {
			currentLanguage = 24;
		} else if(isCs(context)) {
			currentLanguage = 25;
		} else if(isRo(context)) {
			currentLanguage = 26;
		} else if(isSk(context)) {
			currentLanguage = 27;
		} else if(isBg(context)) {
			currentLanguage = 28;
		} else if(isAr(context)) {
			currentLanguage = 29;
		} else if(isIw(context)) {
			currentLanguage = 30;
		} else {
			// unsupported language
			currentLanguage = 0;
		}
		
		// D is a constant true, so every call logs the chosen code at error level.
		if(D) Log.e(TAG, "currentLanguage = " + currentLanguage);
		
		return currentLanguage;
	}
	
	public static boolean isEn(Context mContext) {
		// Only the language part is compared, so en_US, en_GB and any other English region all
		// match.
		return mContext.getResources().getConfiguration().locale.getLanguage().endsWith("en");
	}
	
	/**
	 * getCurrentLanguage does not call this; it matches a Chinese locale whatever its country or
	 * script.
	 */
	public static boolean isZh(Context mContext) {
		return mContext.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
	}
	
	/**
	 * Needs both language zh and country CN, and logs both values on every call;
	 * getCurrentLanguage calls it for every non-English locale.
	 */
	public static boolean isZh_rCN(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = context.getResources().getConfiguration().locale.getCountry();
		if(D) Log.e(TAG, "isZh_rCN,language = " + language + ",country = " + country);
		return language.endsWith("zh") && country.endsWith("CN");
	}
	
	/**
	 * Same test as isZh_rCN but with country TW. A zh locale with another country, such as zh_HK,
	 * matches neither check and ends at 0, since no later predicate matches zh.
	 */
	public static boolean isZh_rTW(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = context.getResources().getConfiguration().locale.getCountry();
		if(D) Log.e(TAG, "isZh_rTW,language = " + language + ",country = " + country);
		return language.endsWith("zh") && country.endsWith("TW");
	}
	
	public static boolean isFr(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("fr");
	}
	
	public static boolean isIt(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("it");
	}
	
	public static boolean isEs(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("es");
	}
	
	public static boolean isPt(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("pt");
	}
	
	public static boolean isDe(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("de");
	}
	
	public static boolean isRu(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("ru");
	}
	
	public static boolean isHu(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("hu");
	}
	
	public static boolean isSv(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("sv");
	}
	
	/**
	 * Only the language is tested, so da with any country matches, the _rDK in the name
	 * notwithstanding.
	 */
	public static boolean isDa_rDK(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("da");
	}
	
	public static boolean isNb(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("nb");
	}
	
	public static boolean isNl(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("nl");
	}
	
	public static boolean isFi(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("fi");
	}
	
	public static boolean isPl(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("pl");
	}
	
	public static boolean isEl(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("el");
	}
	
	public static boolean isIn(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("in");
	}
	
	public static boolean isBn(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("bn");
	}
	
	public static boolean isMs(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("ms");
	}
	
	public static boolean isTh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("th");
	}
	
	public static boolean isVi(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("vi");
	}
	
	public static boolean isJa(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("ja");
	}
	
	public static boolean isTr(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("tr");
	}
	
	public static boolean isCs(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("cs");
	}
	
	public static boolean isRo(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("ro");
	}
	
	public static boolean isSk(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("sk");
	}
	
	public static boolean isBg(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("bg");
	}
	
	public static boolean isAr(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("ar");
	}
	
	public static boolean isIw(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().endsWith("iw");
	}

}
