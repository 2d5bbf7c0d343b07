/*
 * Turns the wristband's module report into stored feature flags and screen callbacks. Once initial
 * has registered this object with a new ApplicationLayer as its ModeHeart, each report reaches
 * modeheart. modeheart decodes heart-rate and blood-pressure support from keyId and, when keyId's
 * top three bits read 1, the feature bits from keyValues. Each feature bit is compared with the
 * flag kept by FunctionModuleManager, and the flag is rewritten and every registered Control told
 * only when the two differ, so a repeated identical report changes nothing. getInstance returns
 * null until initial has run, and screens join and leave through setControl and removeControl.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;

import java.util.ArrayList;

import static com.smile.android.wristbanddemo.utility.FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS;
import static com.smile.android.wristbanddemo.utility.FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE;

/**
 * 
 * @描述：功能模块的判断(先判断有没有获取模块字节，再判断之前是否获取过，判断的时候是为了有没有改变过，如果有改变过，在存储到默认值
 *                                       ,并通知界面更新)
 * 
 */
public class FunctionModuleAnalysis implements ApplicationLayer.ModeHeart {

	// Debugging
	private static final String TAG = "FunctionModuleAnalysis";
	/**
	 * Every Log call in this class is guarded by this flag, so setting it false silences them
	 * without touching the decoding.
	 */
	private static boolean D = true;
	
	public ApplicationLayer applicationLayer;
	
	/**
	 * Passed to every FunctionModuleManager read and write, so all stored flags go through this
	 * one context.
	 */
	private Context mContext;
	
	/**
	 * Set only by initial; each call replaces the previous object.
	 */
	private static FunctionModuleAnalysis sInstance;
	
	/**
	 * A Control stays registered until removeControl, which each screen calls when it is
	 * destroyed.
	 */
	private ArrayList<Control> controls = new ArrayList<Control>();
	private	Control control;
	
	/**
	 * 
	 * @描述：接口的回调
	 * 
	 */
	public class Control {

		/**
		 * All callbacks are empty, so a screen overrides only the ones it needs. Because Control
		 * is an inner class, it is created through an enclosing instance, for example
		 * getInstance().new Control(){...}. hasHrp, hasHrpBp and hasNull fire only when the stored
		 * heart-rate/blood-pressure pair changes, and the boolean callbacks carry the new state of
		 * one feature.
		 */
		public void hasHrp(){}
		
		public void hasHrpBp(){}
		
		public void hasNull(){}
		
		/**
		 * 
		 * @描述：查找手机的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasFindPhone(boolean value){}
		
		/**
		 * 
		 * @描述：勿扰模式的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasNoDisturb(boolean value){}
		
		/**
		 * 
		 * @描述：备忘录的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasMemorandum(boolean value){}
		
		/**
		 * 
		 * @描述：久坐时间设置的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasLongSitSet(boolean value){}
		
		/**
		 * 
		 * @描述：运动的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasExercise(boolean value){}
		
		/**
		 * 
		 * @描述：AGPS更新的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasAgpsUpdate(boolean value){}
		
		/**
		 * 
		 * @描述：微信运动的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasWeRun(boolean value){}
		
		/**
		 * 
		 * @描述：Strava运动的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasStrava(boolean value){}
		
		/**
		 * 
		 * @描述：肤色选择的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasSkinColorSelector(boolean value){}
		
		/**
		 * 
		 * @描述：放下手机的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasPutDownThePhone(boolean value){}
		
		/**
		 * 
		 * @描述：月经提醒的回调
		 * @param :@param value
		 * @return：void
		 */
		public void hasMenstrualFuntion(boolean value){}
		
	}
	
	/**
	 * 
	 * @return
	 * @描述：获取实例对象，在调用之前一定要先调用initial传入上下文
	 * @param :@return
	 * @return：FunctionModuleAnalysis
	 */
	public  static FunctionModuleAnalysis getInstance(){
		
		// Returns null until initial has been called at least once.
		return sInstance;
		
	}
	
	
	private FunctionModuleAnalysis(){}
	
	private FunctionModuleAnalysis(Context context){
		mContext = context;
		// The second constructor argument is null. Registering this object as the ModeHeart is
		// what routes module reports into modeheart.
		applicationLayer = new ApplicationLayer(mContext, null);
		applicationLayer.setModeHeart(this);
	}
	
	/**
	 * 
	 * @param context
	 * @描述：初始化该对象，初始化数据
	 * @param :@param context
	 * @return：void
	 */
	public static void initial(Context context){
		// Each call builds a fresh object with its own ApplicationLayer and an empty control list.
		// Controls registered on the previous instance stop receiving callbacks unless they
		// register again.
		sInstance = new FunctionModuleAnalysis(context);
	}
	
	/**
	 * 
	 * @param control
	 * @描述：在Activity中添加回调
	 * @param :@param control
	 * @return：void
	 */
	public void setControl(Control control){
		if(D){
			Log.e(TAG, "setControl");
		}
		// The contains check stops a screen that registers twice from getting every callback
		// twice. Callbacks run in registration order, synchronously inside modeheart.
		if(!controls.contains(control)){
			controls.add(control);
		}
	}

	public void removeControl(Control control){
		// Does nothing if the control was never added.
		controls.remove(control);
	}
	
	/**
	 * 
	 * @描述：对各模块的判断
	 * @param :@param keyId  低4位为模块号(5代表同时不支持心率、血压；4表示支持心率)，0x10位表示支持血压，高3位为1时表示带有功能字节
	 * @param :@param keyValues  值   keyValues[0]为4时，第一个字节 8bit置位依次为 查找手机 勿扰模式  手环时制设置，备忘录，
	 *                                                                       久坐时间设置，运动，AGPS更新，微信运动/Strava
	 *                                                              第二个字节1bit，2bit依此为肤色选择功能 放下手机功能
	 *                                                                      3bit,4bit依此为天气功能  月经提醒功能
	 * @return：void
	 */
	@Override
	public void modeheart(byte keyId, byte[] keyValues) {
		
		// keyValues[0] is read here before any length check, so every report must carry at least
		// one value byte.
		if(D)Log.e(TAG, "keyId = " + keyId + ",keyValues[0] = " + keyValues[0]);
	
		// Cleared on every report, before any decoding.
		FunctionModuleManager.setIsRequestModule(mContext, false);
		
		// Example: keyId 0x34 gives a low nibble of 4, 0x34 & 0x10 gives 16, and (0x34 >> 5) & 7
		// gives 1. That is a module number, the blood-pressure bit set, and function bytes
		// present.
		byte HrpByte = (byte) (keyId & 0x0f);
		
		byte BpByte = (byte) (keyId & 0x10);
		// keyId is a signed byte, so the shift sign-extends; the & 7 keeps only the three top
		// bits. For (byte)0xA4 = -92, -92 >> 5 is -3 and -3 & 7 is 5, matching bits 101.
		byte keyValues_8_10 =  (byte) ((keyId >> 5) &7);             //keyId的高3位，为1时表示带有功能字节


		if(D)Log.e(TAG, "HrpByte" + HrpByte + ",bpByte = " + BpByte);
		
		// If the low nibble matches none of the three branches, the stored heart-rate and
		// blood-pressure flags are left as they are and no callback fires.
		if(HrpByte == ApplicationLayer.KEY_MODE_HAS_HRP_NULL) {                              //无心率，无血压
			// Both flags are rewritten and hasNull sent once if either was stored as present; when
			// both are already absent nothing happens.
			if((FunctionModuleManager.getHrpModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS)
					|| (FunctionModuleManager.getBpModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS)) {
				FunctionModuleManager.setHrpModule(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				FunctionModuleManager.setBpModule(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasNull();
				}
				
				if(D) Log.e(TAG, " 无心率，无血压");
			}
		}else if(HrpByte == ApplicationLayer.KEY_MODE_HAS_HRP_YES && BpByte != ApplicationLayer.KEY_MODE_HAS_BP) {         //有心率，无血压
			// The stored pair is moved to heart rate present, blood pressure absent when heart
			// rate was stored absent or blood pressure was stored present.
			if(FunctionModuleManager.getHrpModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE 
					|| FunctionModuleManager.getBpModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS) {
				FunctionModuleManager.setHrpModule(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				FunctionModuleManager.setBpModule(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasHrp();
				}
			}
			if(D) Log.e(TAG, "有心率，无血压");
		}else if(HrpByte == ApplicationLayer.KEY_MODE_HAS_HRP_YES && BpByte == ApplicationLayer.KEY_MODE_HAS_BP) {				//有心率，有血压
			// Either flag stored as absent means the pair differs from both-present, so both are
			// set and hasHrpBp sent once.
			if(FunctionModuleManager.getHrpModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE 
					|| FunctionModuleManager.getBpModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE) {
				FunctionModuleManager.setHrpModule(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				FunctionModuleManager.setBpModule(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasHrpBp();
				}
			}
			if(D) Log.e(TAG, "有心率，有血压");
		}
		
		// Function bits are decoded only when the top three bits equal 1 and keyValues[0] is 4.
		// With top bits 1 but any other keyValues[0], the function flags keep their stored values.
		if(keyValues_8_10 == 1) {
			if(keyValues[0] == 4) {
				// A two-byte report has no second function byte, so zero is passed and every
				// second-byte feature is recorded as absent. Lengths other than 2 or 3 leave all
				// function flags unchanged.
				if(keyValues.length == 2) {
					if(D) Log.d(TAG, "keyValues[1] = " + keyValues[1]);
					judgmentByteOne(keyValues[1]);
					judgmentByteTwo((byte) 0);
				}else if(keyValues.length == 3) {
					if(D) Log.d(TAG, "keyValues[1] = " + keyValues[1] + ",keyValues[2] =" + keyValues[2]);
					judgmentByteOne(keyValues[1]);
					judgmentByteTwo(keyValues[2]);
					
				}
			
			}
			
		}else {                          //无，表示不支持
			// Any top-bit value other than 1, including 0, clears every feature from both bytes,
			// sending false callbacks for those that were stored as present.
			judgmentByteOne((byte) 0);
			judgmentByteTwo((byte) 0);
			
		}

	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentByteOne(byte keyValues){
		
		// Bits are read from the least significant up: 0x01 find phone, 0x02 no-disturb, 0x04 time
		// format, 0x08 memo, 0x10 long-sit, 0x20 exercise, 0x40 AGPS. 0x80 drives both WeRun and
		// Strava.
		judgmentFindPhone(keyValues);
		judgmentNoDisturb(keyValues);
		// The time-format flag is only stored; Control has no callback for it.
		judgmentTimeFormat(keyValues);
		judgmentMemorandum(keyValues);
		judgmentLongSitSet(keyValues);
		judgmentExercise(keyValues);
		judgmentAgpsUpdate(keyValues);
		// WeRun and Strava test the same 0x80 bit, so their stored flags always get the same value
		// here.
		judgmentWeRun(keyValues);          //微信运动
		judgmentStrava(keyValues);      //Strava
	

	}

	/**
	 * 
	 * @param keyValues
	 * @描述：判断第二个字节
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentByteTwo(byte keyValues){
	
			// Second-byte bits: 0x01 skin colour, 0x02 screen-on (stored as put-down-the-phone),
			// 0x04 weather, 0x08 menstrual reminder. Bits above 0x08 are ignored.
			judgmentSkinColorSelector(keyValues);
			judgmentScreenOn(keyValues);
			judgmentWeather(keyValues);
			judgmentMenstrual(keyValues);
		
	}
	
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节中的查找手机功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentFindPhone(byte keyValues){
		
		// Each judgment method follows this pattern: mask one bit, compare with the stored flag,
		// and only on a change write the new flag and notify every control. A stored value that is
		// neither HAS nor NONE is overwritten only in the direction it fails to match.
		if(((byte)(1 & keyValues)) == 1){
			
			if(FunctionModuleManager.getFindPhoneFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setFindPhoneFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasFindPhone(true);
				}
			}
			if(D) Log.e(TAG, "有查找手机功能");
		}else {
			
			if(FunctionModuleManager.getFindPhoneFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setFindPhoneFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasFindPhone(false);
				}
			}
			if(D) Log.e(TAG, "无查找手机功能");
		}
		
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节中的勿扰设置功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentNoDisturb(byte keyValues){
		
		if(((byte)(2 & keyValues)) == 2){
			
			if(FunctionModuleManager.getNoDisturbFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setNoDisturbFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasNoDisturb(true);
				}
			}
			if(D) Log.e(TAG, "有勿扰模式功能");
		}else {
			
			if(FunctionModuleManager.getNoDisturbFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setNoDisturbFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasNoDisturb(false);
				}
			}
			if(D) Log.e(TAG, "无勿扰模式功能");
		}
		
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节中的手环时制设置功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentTimeFormat(byte keyValues){
		
		// Stored only; no control is told about time-format support.
		if(((byte)(4 & keyValues)) == 4){
			
			if(FunctionModuleManager.getWristTimeFormatFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setWristTimeFormatFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
			}
			if(D) Log.e(TAG, "有手环时制设置功能");
			
		}else {
			
			if(FunctionModuleManager.getWristTimeFormatFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setWristTimeFormatFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
			}
			if(D) Log.e(TAG, "无手环时制设置功能");
			
		}
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节中的备忘录功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentMemorandum(byte keyValues){
		
		if(((byte)(8 & keyValues)) == 8){
			
			if(FunctionModuleManager.getMemorandumFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setMemorandumFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasMemorandum(true);
				}
			}
			if(D) Log.e(TAG, "有备忘录功能");
			
		}else {
			
			if(FunctionModuleManager.getMemorandumFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setMemorandumFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasMemorandum(false);
				}
			}
			if(D) Log.e(TAG, "无备忘录功能");
			
		}
		
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节中的久坐时间设置功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentLongSitSet(byte keyValues){
		
		if(((byte)(16 & keyValues)) == 16){
			
			if(FunctionModuleManager.getLongSitSetFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setLongSitSetFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasLongSitSet(true);
				}
			}
			if(D) Log.e(TAG, "有久坐起止时间设置");
			
		}else {
			
			if(FunctionModuleManager.getLongSitSetFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setLongSitSetFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasLongSitSet(false);
				}
			}
			if(D) Log.e(TAG, "无久坐起止时间设置");
			
		}
		
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第一个字节中的运动模块
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentExercise(byte keyValues){
		
		if(((byte)(32 & keyValues)) == 32){
			
			if(FunctionModuleManager.getExerciseModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setExerciseModule(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasExercise(true);
				}
			}
			if(D) Log.e(TAG, "有锻炼模块");
			
		}else {
			
			if(FunctionModuleManager.getExerciseModule(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setExerciseModule(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasExercise(false);
				}
			}
			if(D) Log.e(TAG, "无锻炼模块");
			
		}
		
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第1个字节中的AGPS更新功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentAgpsUpdate(byte keyValues){
		
		if(((byte)(64 & keyValues)) == 64){
			
			if(FunctionModuleManager.getAgpsUpdateFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setAgpsUpdateFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasAgpsUpdate(true);
				}
			}
			if(D) Log.e(TAG, "有AGPS更新模块");
		}else {
			
			if(FunctionModuleManager.getAgpsUpdateFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setAgpsUpdateFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasAgpsUpdate(false);
				}
			}
			if(D) Log.e(TAG, "无AGPS更新模块");
		}
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第1个字节中的微信功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentWeRun(byte keyValues) {
		
		// The byte is sign-extended before the &, so with bit 7 set the result is 128. Casting
		// that back to byte gives -128, which is why the test compares with -128 and not 128.
		// Example: (byte)0x80 is -128, 128 & -128 = 128, and (byte)128 = -128.
		if(((byte)(128 & keyValues)) == -128){
			
			if(FunctionModuleManager.getWeRunFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setWeRunFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasWeRun(true);
				}
			}
			if(D) Log.d(TAG, "有微信运动功能");
		}else {
			
			if(FunctionModuleManager.getWeRunFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setWeRunFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasWeRun(false);
				}
			}
			if(D) Log.d(TAG, "无微信运动功能");
			
		}
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第1个字节中是否有Strava功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentStrava(byte keyValues) {
		
		// Same mask and comparison as judgmentWeRun, so Strava support is always recorded exactly
		// when WeRun support is.
		if(((byte)(128 & keyValues)) == -128){
			
			if(FunctionModuleManager.getStravaFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setStravaFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasStrava(true);
				}
			}
			if(D) Log.d(TAG, "有微信运动功能");
		}else {
			
			if(FunctionModuleManager.getStravaFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setStravaFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasStrava(false);
				}
			}
			if(D) Log.d(TAG, "无微信运动功能");
			
		}
		
	}
	
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第2个字节中的天气功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentWeather(byte keyValues){
		
		// Weather support is only stored; Control has no weather callback.
		if(((byte)(4 & keyValues)) == 4){
			
			if(FunctionModuleManager.getWeatherFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setWeatherFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
			}
			if(D) Log.d(TAG, "有天气预报功能");
		}else {
			
			if(FunctionModuleManager.getWeatherFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setWeatherFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
			}
			if(D) Log.d(TAG, "无天气预报功能");
			
		}
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第2个字节中的亮屏功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentScreenOn(byte keyValues){
		
		// Bit 0x02 of the second byte is recorded through the put-down-the-phone setters and
		// reported through hasPutDownThePhone.
		if(((byte)(2 & keyValues)) == 2){
			
			if(FunctionModuleManager.getPutDownThePhoneFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setPutDownThePhoneFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasPutDownThePhone(true);
				}
			}
			if(D) Log.d(TAG, "有放下手机功能");
		}else {
			
			if(FunctionModuleManager.getPutDownThePhoneFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setPutDownThePhoneFunction(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasPutDownThePhone(false);
				}
			}
			if(D) Log.d(TAG, "无放下手机功能");
			
		}
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第2个字节中的肤色选择功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentSkinColorSelector(byte keyValues){
		
		// Bit 0x01 of the second byte is read with the getSkinColorSelectionFunction getter but
		// written with setSkinColorSelection.
		if(((byte)(1 & keyValues)) == 1){
			
			if(FunctionModuleManager.getSkinColorSelectionFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setSkinColorSelection(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasSkinColorSelector(true);
				}
			}
			if(D) Log.d(TAG, "有肤色选择功能");
		}else {
			
			if(FunctionModuleManager.getSkinColorSelectionFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setSkinColorSelection(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasSkinColorSelector(false);
				}
			}
			if(D) Log.d(TAG, "无肤色选择功能");
			
		}
		
	}
	
	/**
	 * 
	 * @param keyValues
	 * @描述：判断第2个字节中的月经提醒功能
	 * @param :@param keyValues
	 * @return：void
	 */
	private void judgmentMenstrual(byte keyValues){
		
		// Bit 0x08 of the second byte. A two-byte report always passes zero here, which records
		// the reminder as absent.
		if(((byte)(8 & keyValues)) == 8){
			
			if(FunctionModuleManager.getMenstrualFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_NONE){
				
				FunctionModuleManager.setMenstrualFuntion(mContext, DEFAULT_MODULE_OR_FUNCTION_HAS);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasMenstrualFuntion(true);
				}
			}
			if(D) Log.d(TAG, "有月经提醒功能");
		}else {
			
			if(FunctionModuleManager.getMenstrualFunction(mContext) == DEFAULT_MODULE_OR_FUNCTION_HAS){		
				FunctionModuleManager.setMenstrualFuntion(mContext, DEFAULT_MODULE_OR_FUNCTION_NONE);
				for(int i = 0 ;i < controls.size();i ++) {
					controls.get(i).hasMenstrualFuntion(false);
				}
			}
			if(D) Log.d(TAG, "无月经提醒功能");
			
		}
		
	}
	
}
