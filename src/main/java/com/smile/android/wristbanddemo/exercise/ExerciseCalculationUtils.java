/*
 * Turns wristband exercise packets into stored session rows, totals each finished session, and
 * supplies display helpers, track-smoothing filters and WGS84/GCJ-02 coordinate conversion. Each
 * per-sport calc*Data method reads the packet's data type and exercise code, then resolves the
 * session id from its cache or from GlobalGreenDAO. Begin packets go to calcBeginData. Batches of
 * track points, heart rates or sport info pass through a cross-day date correction and are saved
 * one row each. End packets go to calcEndData, which sums the stored rows on a new thread and
 * writes them back to the statistic row. The single shared instance keeps the session cache, heart
 * counter, altitude baseline and debounce state between calls, and data packets whose code matches
 * no cached or stored session are rejected with false.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBadmintonPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBallPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBasketballPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseBikeNoGpsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseClimbNoGpsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseClimbPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseFootballPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseIndoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseOutdoorCyclePacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseOutdoorRunPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseRunNoGpsPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseTennisPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseWalkPacket;
import com.smile.android.wristbanddemo.applicationlayer.ExerciseYogaPacket;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.exercise.bean.BeginBean;
import com.smile.android.wristbanddemo.exercise.bean.EndBean;
import com.smile.android.wristbanddemo.exercise.bean.HrpBean;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.exercise.bean.SportInfoBean;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseHrpData;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 负责计算手环发送的数据包,并将计算后的数据存入数据库
 *
 */
public class ExerciseCalculationUtils {
	// ********************************CONST*********************************
	private final static String TAG = "CalculationUtils";
	/**
	 * Because this is a compile-time true, every if (D) log in the class runs; the unguarded Log.e
	 * and Log.i calls run regardless of it.
	 */
	private static final boolean D = true;
	public final static double RUN_WALK_K = 0.8214;// 走路的常数
	public final static double RUN_RUN_K = 1.036;// 跑步的常数
	/**
	 * Multiplied into the calorie estimate in calcCurOutdoorCycleShow.
	 */
	public final static double RUN_CYCLING_K = 0.6142;// 骑行的常数
	/**
	 * Created on the first getInstance call and then kept in this static field, so every caller
	 * shares one set of session and filter state.
	 */
	private static ExerciseCalculationUtils calculationUtils = null;// 计算数据类的实例

	/**
	 * Reset when calcBeginData starts a new session, so calcHrData averages over that session's
	 * calls.
	 */
	private int hrCounter = 0;// 记录收到的hr数据个数
	/**
	 * -1 means no earlier sample in this session. The first call to calcAltitudeData only records
	 * the baseline, and a reading of exactly -1 starts the baseline over.
	 */
	private double calcOldAltitude = -1;// 记录上一次海拔数据
	/**
	 * Taken once when the instance is built; every load and save of statistic, point, heart rate
	 * and sport-info rows goes through it.
	 */
	private GlobalGreenDAO mGlobalGreenDAO = GlobalGreenDAO.getInstance();// 数据库操作实例
	/**
	 * Context from the first getInstance call; used for preference reads and writes, the stride
	 * and weight values, and the Play services check.
	 */
	private Context context = null;// 上下文

	/**
	 * Code of the session last begun or last fed with data, or -1 after an end packet; paired with
	 * lastExerciseId so repeated packets of one session skip the database lookup.
	 */
	private int lastExerciseCode = -1;
	/**
	 * Row id matching lastExerciseCode; -1 means nothing is cached, which forces the dispatchers
	 * to look the session up by code.
	 */
	private long lastExerciseId = -1;

	// 单例模式,私有构造
	private ExerciseCalculationUtils(Context context) {
		this.context = context;
	}

	/**
	 * Lazily builds the singleton. The context argument only matters on the first call; later
	 * calls return the existing instance and ignore the one passed.
	 */
	public static ExerciseCalculationUtils getInstance(Context context) {
		if (calculationUtils == null)
			calculationUtils = new ExerciseCalculationUtils(context);
		return calculationUtils;
	}

	/**
	 * 根据上一次的历史高程情况计算出需要显示的数据
	 *
	 * @param altitude
	 *            此次高程
	 * @param upClimb
	 *            总上升高度
	 * @param cutDown
	 *            总减少高度
	 * @param sumClimb
	 *            总运动高度
	 * @return List中0为总上升高度，1为总下降高度，2运动总高度
	 */
	public List calcAltitudeData(double altitude, double upClimb, double cutDown, double sumClimb) {
		// A calcOldAltitude of -1 means no baseline, so the first call returns the totals
		// unchanged. Example with all totals 0 and readings 100, 105, 102: the first call stores
		// 100 and returns 0, 0, 0. The second adds 5 to upClimb and sumClimb. The third, fed 5, 0,
		// 5 back, adds 3 to cutDown and takes 3 from sumClimb, giving 5, 3, 2. Callers must pass
		// back the totals they received, because only the baseline is kept here.
		if (calcOldAltitude != -1) {
			if (altitude > calcOldAltitude) {
				upClimb += altitude - calcOldAltitude;
			} else if (altitude < calcOldAltitude) {
				cutDown += calcOldAltitude - altitude;
			}
			// sumClimb is the signed net change, so a descent lowers it and it can go below zero.
			sumClimb += altitude - calcOldAltitude;
		}
		calcOldAltitude = altitude;
		// A raw list of boxed Doubles in fixed positions: 0 total rise, 1 total drop, 2 net
		// change.
		List list = new ArrayList();
		list.add(0, upClimb);
		list.add(1, cutDown);
		list.add(2, sumClimb);
		return list;
	}

	/**
	 * 计算手环返回的平均心率
	 *
	 * @param hrData
	 *            手环返回的实时心率值
	 * @param sumHr
	 *            总心率值
	 * @param maxHr
	 *            最大心率值
	 * @param averHr
	 *            平均心率值
	 * @return 平均心率
	 */
	public int calcHrData(int hrData, int sumHr, int maxHr, int averHr) {
		// 计算平均心率
		hrCounter++;
		// sumHr is used as the previous running average, weighted by the number of samples before
		// this one, and integer division drops the fraction. Example: on the third call (hrCounter
		// 3) with sumHr 80 and hrData 92, the result is (160 + 92) / 3 = 84. maxHr plays no part,
		// the averHr argument is simply overwritten, and hrCounter restarts at 0 in calcBeginData.
		averHr = (sumHr * (hrCounter - 1) + hrData) / hrCounter;

		return averHr;
	}

	/**
	 * 根据传入的运动时间间隔以及两个点之间的距离计算运动速度(公式可根据实际需求修正)
	 *
	 * @param unitTime
	 *            运动时间间隔
	 * @param distance1
	 *            第一个计算点
	 * @param distance2
	 *            第二个计算点
	 * @return 速度
	 */
	public double calcSpeed1(int unitTime, double distance1, double distance2) {
		// Divides the gap between the two distances by the interval and multiplies by 3. The int
		// interval is promoted to double, so a zero interval gives Infinity or NaN rather than an
		// exception. Example: 30 and 20 over 10 gives 3.0.
		return ((distance1 - distance2) / unitTime) * 3;
	}

	/**
	 * 根据运动总时间以及两点距离差计算出平均速度(公式如果有修改地方 可以在此修改)
	 *
	 * @param totalTime
	 *            总运动时间
	 * @param distance1
	 *            第一个数
	 * @param distance2
	 *            第二个数
	 * @return 平均速度，距离差为0时返回0
	 */
	public double calcSpeed(int totalTime, double distance1, double distance2) {
		// The result is time per distance scaled by 16, the reverse direction of speed1Tospeed,
		// which turns such a value back with 16 / x. Example: totalTime 600 with distances 1500
		// and 500 gives 600 / 1000 × 16 = 9.6.
		double averSpeed = 0.0;
		double totleDistance = distance1 - distance2;
		// Equal distances skip the division and return 0.0.
		if (totleDistance != 0)
			averSpeed = totalTime / (totleDistance) * 16;
		return averSpeed;
	}

	/**
	 * 根据传入的运动时间间隔以及两个点之间的距离计算运动速度(公式可根据实际需求修正)
	 *
	 * @param maxSpeed
	 *            最大速度
	 * @param averSpeed
	 *            平均速度
	 * @param theLastSpeed
	 *            最后一秒钟速度
	 * @param unitTime
	 *            运动时间间隔
	 * @param distance2
	 *            最近一个点的数据
	 * @return 0为速度; 1为最大速度; 2为平均速度;速度结果封装后的List
	 */
	public List calcSpeed1Data(double maxSpeed, double averSpeed, double theLastSpeed, int unitTime, double distance2) {
		// The instant value comes from the latest distance alone: distance2 / unitTime × 3, so 12
		// over 4 gives 9.0.
		double speed = (distance2 / unitTime) * 3;
		double idxMax;
		double idxAver;

		// Slot 1 receives whichever of maxSpeed and averSpeed is larger; maxSpeed 8 with averSpeed
		// 6 gives 8.
		if (maxSpeed > averSpeed)
			idxMax = maxSpeed;
		else
			idxMax = averSpeed;
		// Slot 2 receives whichever of maxSpeed and theLastSpeed is smaller; maxSpeed 8 with
		// theLastSpeed 5 gives 5.
		if (maxSpeed < theLastSpeed)
			idxAver = maxSpeed;
		else
			idxAver = theLastSpeed;
		List list = new ArrayList();
		list.add(0, speed);
		list.add(1, idxMax);
		list.add(2, idxAver);
		return list;
	}

	/**
	 * 根据运动总时间以及总距离计算出速度(公式如果有关修改地方 可以在此修改)
	 *
	 * @param maxSpeed
	 *            最大速度
	 * @param averSpeed
	 *            平均速度
	 * @param lastSpeed
	 *            最后一个速度
	 * @param totalTime
	 *            总的时间
	 * @param totalDistance
	 *            总的距离
	 * @return 0为速度; 1为最大速度; 2为平均速度;速度结果封装后的List
	 */
	public List calcSpeedData(double maxSpeed, double averSpeed, double lastSpeed, int totalTime, double totalDistance) {
		// The cast makes the division floating point. There is no zero check here, so
		// totalDistance 0 gives Infinity, or NaN when totalTime is 0 too. Example: 900 over 1500 ×
		// 16 = 9.6.
		double speed = ((double) totalTime / totalDistance) * 16;
		double idxMax;
		double idxAver;

		// The slot choices match calcSpeed1Data: the larger of maxSpeed and averSpeed, then the
		// smaller of maxSpeed and lastSpeed.
		if (maxSpeed > averSpeed)
			idxMax = maxSpeed;
		else
			idxMax = averSpeed;

		if (maxSpeed < lastSpeed)
			idxAver = maxSpeed;
		else
			idxAver = lastSpeed;

		List list = new ArrayList();
		list.add(0, speed);
		list.add(1, idxMax);
		list.add(2, idxAver);
		return list;
	}

	/**
	 * 总高度低于0的显示方式命名合法化
	 *
	 * @param data 高度变化值
	 * @return 带正负号的高度字符串
	 */
	public String showAltitudeChange(int data) {
		// -1 is taken as no value and shown as +0; other values get an explicit sign. Examples: 12
		// gives +12, 0 gives +0 and -7 gives -7.
		if (data != -1) {
			if (data >= 0)
				return "+" + data;
			else
				return "-" + Math.abs(data);
		} else
			return "+0";
	}

	/**
	 * 配速数据命名合法化
	 *
	 * @param strFormat
	 *            字符转换格式方式
	 * @param calcSpeed
	 *            计算速度数据
	 * @return 格式化后的配速
	 */
	public static String showStrPace(String strFormat, double calcSpeed) {
		// The whole part is minutes, and the fraction times 60, truncated, is seconds. Example:
		// 5.75 gives 5 and 45, and 5.999 gives 5 and 59. strFormat must hold two integer
		// placeholders in that order.
		int speedMinute = (int) calcSpeed;
		int speedSecond = (int) ((calcSpeed - speedMinute) * 60);
		Log.d(TAG, "calcSpeed = " + calcSpeed + "," + "speedMinute = " + speedMinute + "," + "speedSecond = " + speedSecond);
		return String.format(strFormat, speedMinute, speedSecond);
	}

	/**
	 * 运动秒数转时间
	 *
	 * @param numTime       需要转换的秒数(总共的秒数)
	 * @return HH:mm:ss格式的时间，超过100小时返回00:00:00
	 */
	public String showTimeCount(long numTime) {
		// The input is seconds. It is converted to milliseconds so that the hour, minute and
		// second steps below all divide by millisecond units.
		numTime = numTime * 1000;
		Log.w(TAG, "numTime = " + numTime);

		// Anything from 100 hours up would need three hour digits, so it collapses to 00:00:00.
		if (numTime >= (100 * 60 * 60 * 1000)) return "00:00:00";

		// Example: 3725 seconds is 3,725,000 ms. That gives 1 hour with 125,000 ms left, then 2
		// minutes, then 5 seconds, shown as 01:02:05.
		long totalHour = numTime / (60 * 60 * 1000);
		String strHour = String.valueOf(totalHour);
		// Prefixing 0 and keeping the last two characters pads single digits: 1 becomes 01 and 12
		// stays 12.
		strHour = "0" + strHour;
		int start = strHour.length() - 2;
		int end = strHour.length();
		strHour = strHour.substring(start, end);
		numTime = numTime - totalHour * (60 * 60 * 1000);

		long totalMinute = numTime / (60 * 1000);
		String strMinute = String.valueOf(totalMinute);
		strMinute = "0" + strMinute;
		start = strMinute.length() - 2;
		end = strMinute.length();
		strMinute = strMinute.substring(start, end);
		numTime = numTime - totalMinute * (60 * 1000);

		long totalSecond = numTime / 1000;// 总共多少秒
		String strSecond = String.valueOf(totalSecond);
		strSecond = "0" + strSecond;
		System.out.println("sec=" + strSecond);
		start = strSecond.length() - 2;
		end = strSecond.length();
		strSecond = strSecond.substring(start, end);// 截取后两位

		String strTime = strHour + ":" + strMinute + ":" + strSecond;
		if (D)
			Log.w(TAG, "strTime = " + strTime);
		return strTime;
	}

	/**
	 * 根据经纬度计算两点之间的距离
	 *
	 * @param p1
	 *            起点经纬度
	 * @param p2
	 *            终点经纬度
	 * @return 距离（米）
	 */
	public double getDistance(LatLng p1, LatLng p2) {
		// Uses the spherical law of cosines: the angle between the two points is multiplied by a
		// 6371 km radius and then converted to metres. optimalPointByLimitingFilter uses it to
		// turn neighbouring points into speeds.
		double EARTH_RADIUS = 6371;// 地球半径
		double radLat1 = (p1.latitude * (Math.PI / 180.0D));
		double radLat2 = (p2.latitude * (Math.PI / 180.0D));
		double radLng1 = (p1.longitude * (Math.PI / 180.0D));
		double radLng2 = (p2.longitude * (Math.PI / 180.0D));
		double s = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.cos(radLng2 - radLng1));
		s = s * EARTH_RADIUS;
		s = s * 1000; // 单位m
		return s;
	}

	/**
	 * 室内跑步数据计算
	 * @param packet 数据包
	 */
	public boolean calcIndoorRunData(ExerciseIndoorRunPacket packet){
        // Routes an indoor run packet by data type. There is no track point case, so a -13 packet
        // lands in default and is only logged. Every path returns true except a missing session or
        // a duplicate begin.
        if(D)
            Log.d(TAG, "calcIndoorRunData");
        byte dataType = packet.getmDataType();
        int exerciseCode = packet.getmExerciseCode();
        // Reuses the cached id when this packet's code matches the last session seen. Otherwise
        // the database is asked by code, and -1 is treated as no such session.
        long exerciseId = -1;
        if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
        	exerciseId = lastExerciseId;
        else
        	exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
        // 数据类型：-15开始，-14结束，-13轨迹点，-12心率，-11运动信息
        switch(dataType){
            case -15:
            	// Only the first BeginBean is used. The result of calcBeginData, which is false
            	// for a duplicate session, becomes the return value, and the id looked up above
            	// plays no part.
            	BeginBean beginBean = packet.getBeginBeans().get(0);
            	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_INDOOR);
            case -14:
            	if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				// Clearing the cache before calcEndData sends the next packet with this code back
				// to the database. calcEndData works on its own thread, so the totals may not be
				// written yet when this method returns.
				lastExerciseCode = -1;
				lastExerciseId = -1;
            	EndBean endBean = packet.getEndBeans().get(0);
            	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_INDOOR, exerciseId);
            	break;
            case -12:
				if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				// Caching here lets the following batches of the same session skip the lookup.
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				// Each batch must hold at least one bean, since the date correction reads its
				// first element. The beans are corrected in place and then saved one row each, in
				// list order.
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
            	for(int i = 0; i < hrpBeans.size(); i++){
            		HrpBean hrpBean = hrpBeans.get(i);
            		calcHrpData(hrpBean, exerciseId);
            	}
            	break;
            case -11:
				if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
            	// Sport-info beans get the same cross-day date correction before each is stored as
            	// its own row.
            	List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
            	for(int i = 0; i < sportInfoBeans.size(); i++){
                    SportInfoBean sportInfoBean = sportInfoBeans.get(i);
                    calcSportInfoData(sportInfoBean, exerciseId);
                }
            	break;
            default:
                if(D)
                	Log.e(TAG, "dataType error");
		}
		return true;
	}

	/**
	 * 室外跑步数据计算
	 * @param packet 数据包
	 */
	public boolean calcOutdoorRunData(ExerciseOutdoorRunPacket packet){
        // Routes an outdoor run packet, the variant that carries track points. Data cases return
        // true. An end packet breaks out of the switch and reaches return false after calcEndData
        // has been started, and unknown types also return false.
        if(D)
            Log.w(TAG, "calcOutdoorRunData");
        byte dataType = packet.getmDataType();
        int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		 // Same cache-or-lookup resolution as the other dispatchers; a code change always triggers
		 // a fresh query.
		 if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			 exerciseId = lastExerciseId;
		else
			 exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
        switch(dataType){
            case -15:
            	BeginBean beginBean = packet.getBeginBeans().get(0);
            	// The session is recorded with the RUNNING type, which calcEndData later totals
            	// with track-point distance.
            	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_RUNNING);
            case -14:
				if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				// The end packet clears the cache before the background totalling starts.
				lastExerciseCode = -1;
				lastExerciseId = -1;
            	EndBean endBean = packet.getEndBeans().get(0);
            	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_RUNNING, exerciseId);
            	break;
            case -13:
				if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				// Track points go through calculatePointErrorTime. Each is then saved with flags 1
				// to 5 kept as they are and any other flag stored as 0.
				List<PointBean> pointBeans = calculatePointErrorTime(packet.getPointBeans(), exerciseId);
                for(int i = 0; i < pointBeans.size(); i++){
                    PointBean pointBean = pointBeans.get(i);
                    calcPointData(pointBean, exerciseId);
                }
				return true;
			case -12:
				if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				// Heart rate samples are corrected and saved here in the same way as for the other
				// dispatchers.
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
            	for(int i = 0; i < hrpBeans.size(); i++){
            		HrpBean hrpBean = hrpBeans.get(i);
            		calcHrpData(hrpBean, exerciseId);
            	}
            	return true;
            case -11:
				if (exerciseId == -1) {
					if(D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
            	for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
            	return true;
		}
		return false;
	}

	/**
	 * 骑行数据计算
	 * @param packet 数据包
	 */
	public boolean calcOutdoorCycleData(ExerciseOutdoorCyclePacket packet){
        // Routes an outdoor cycling packet. Only heart rate batches return true. Begin returns the
        // calcBeginData result, and end and track point batches break to the final false after
        // their work is done. Sport-info packets, case -11, are neither stored nor counted, so
        // cycling totals come from points alone.
        if(D)
            Log.d(TAG, "calcOutdoorCycleData");
        byte dataType = packet.getmDataType();
        int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
        switch(dataType){
            case -15:
            	BeginBean beginBean = packet.getBeginBeans().get(0);
            	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_BIKE);
            case -14:
				if (exerciseId == -1) {
					Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
            	EndBean endBean = packet.getEndBeans().get(0);
            	// The BIKE type makes calcEndData take distance, duration, maximum speed and climb
            	// from the stored track points.
            	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_BIKE, exerciseId);
            	break;
            case -13:
				if (exerciseId == -1) {
					Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				// The points are redated across midnight when needed and then stored one row each.
				List<PointBean> pointBeans = calculatePointErrorTime(packet.getPointBeans(), exerciseId);
                for(int i = 0; i < pointBeans.size(); i++){
                    PointBean pointBean = pointBeans.get(i);
                    calcPointData(pointBean, exerciseId);
                }
				break;
			case -12:
                if (exerciseId == -1) {
                    Log.e(TAG, "该次锻炼不存在");
                    return false;
                }
                lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
                List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
                return true;
            case -11://TODO 骑行数据如何处理？
                break;
            default:
                break;
        }
		return false;
	}
	
	/**
	 * 爬升数据计算
	 * @param packet 数据包
	 */
	public boolean calcClimbData(ExerciseClimbPacket packet) {
		// Routes a climb packet that may carry points, heart rate and sport info. Every path
		// returns true except a missing session or a duplicate begin.
		if(D)
            Log.w(TAG, "calcOutdoorRunData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch(dataType){
		case -15:
			BeginBean beginBean = packet.getBeginBeans().get(0);
        	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_CLIMB);
        case -14:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = -1;
			lastExerciseId = -1;
			EndBean endBean = packet.getEndBeans().get(0);
        	// For the CLIMB type, calcEndData sums distance from sport-info rows, not from the
        	// stored points.
        	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_CLIMB, exerciseId);
			break;
        case -13:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			// Points are stored for this type even though the end totals do not read them.
			List<PointBean> pointBeans = calculatePointErrorTime(packet.getPointBeans(), exerciseId);
			for (int i = 0; i < pointBeans.size(); i++) {
				PointBean pointBean = pointBeans.get(i);
				calcPointData(pointBean, exerciseId);
			}
			break;
        case -12:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
			for (int i = 0; i < hrpBeans.size(); i++) {
				HrpBean hrpBean = hrpBeans.get(i);
				calcHrpData(hrpBean, exerciseId);
			}
			break;
		case -11:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
			for(int i = 0; i < sportInfoBeans.size(); i++){
				SportInfoBean sportInfoBean = sportInfoBeans.get(i);
				calcSportInfoData(sportInfoBean, exerciseId);
			}
			break;
		default:
			break;
        }
		return true;
	}
	
	/**
	 * 走路数据计算
	 * @param packet 数据包
	 */
	public boolean calcWalkData(ExerciseWalkPacket packet) {
		// Routes a walk packet without the debug log the other dispatchers write. Data batches
		// return true, while an end packet and unknown types reach the final false.
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch(dataType){
		case -15:
			BeginBean beginBean = packet.getBeginBeans().get(0);
        	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_WALK);
        case -14:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = -1;
			lastExerciseId = -1;
			EndBean endBean = packet.getEndBeans().get(0);
        	// WALK shares calcEndData's sport-info totalling path with climbing and the no-GPS
        	// types.
        	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_WALK, exerciseId);
			break;
        case -13:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			// Stored track points for walking serve the map and display helpers, not the end
			// totals.
			List<PointBean> pointBeans = calculatePointErrorTime(packet.getPointBeans(), exerciseId);
			for (int i = 0; i < pointBeans.size(); i++) {
				PointBean pointBean = pointBeans.get(i);
				calcPointData(pointBean, exerciseId);
			}
			return true;
        case -12:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
			for (int i = 0; i < hrpBeans.size(); i++) {
				HrpBean hrpBean = hrpBeans.get(i);
				calcHrpData(hrpBean, exerciseId);
			}
			return true;
		case -11:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
			for(int i = 0; i < sportInfoBeans.size(); i++){
				SportInfoBean sportInfoBean = sportInfoBeans.get(i);
				calcSportInfoData(sportInfoBean, exerciseId);
			}
			return true;
		default:
			break;
        }
		return false;
	}

	/**
	 * 足球数据计算
	 * @param packet 数据包
	 */
	public boolean calcFootballData(ExerciseFootballPacket packet) {
		// Football follows the same route as calcIndoorRunData. Without track points, -13 only
		// logs, and the result is true unless the session is missing or the begin is a duplicate.
		if (D)
			Log.d(TAG, "calcIndoorRunData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if (exerciseCode == lastExerciseCode && lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch (dataType) {
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_FOOTBALL);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// FOOTBALL is in the same calcEndData group as indoor running, which sums
				// distance, steps and calories from sport-info rows.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_FOOTBALL, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				// Heart rate batches must be non-empty; each sample becomes one row for this
				// session.
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				if (D)
					Log.e(TAG, "dataType error");
				break;
		}
		return true;
	}
	
	/**
	 * 篮球数据计算
	 * @param packet 数据包
	 */
	public boolean calcBasketballData(ExerciseBasketballPacket packet) {
		// Same routing as the football and indoor run dispatchers, with sessions stored under the
		// basketball type.
		if (D)
			Log.d(TAG, "calcIndoorRunData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if (exerciseCode == lastExerciseCode && lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch (dataType) {
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_BASKETBALL);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// The end totals come from sport-info and heart rate rows only.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_BASKETBALL, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				if (D)
					Log.e(TAG, "dataType error");
				break;
		}
		return true;
	}
	
	/**
	 * 网球数据计算
	 * @param packet 数据包
	 */
	public boolean calcTennisData(ExerciseTennisPacket packet) {
		// Tennis packets follow the indoor-style route: begin, end, heart rate and sport info,
		// with any other type just logged.
		if (D)
			Log.d(TAG, "calcIndoorRunData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if (exerciseCode == lastExerciseCode && lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch (dataType) {
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_TENNIS);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// TENNIS is totalled in calcEndData's indoor group.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_TENNIS, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				if (D)
					Log.e(TAG, "dataType error");
				break;
		}
		return true;
	}
	
	/**
	 * 羽毛球数据计算
	 * @param packet 数据包
	 */
	public boolean calcBadmintonData(ExerciseBadmintonPacket packet) {
		// Badminton packets use the same indoor-style routing, stored under the badminton type.
		if (D)
			Log.d(TAG, "calcIndoorRunData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if (exerciseCode == lastExerciseCode && lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch (dataType) {
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_BADMINTON);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// BADMINTON is totalled in calcEndData's indoor group, like tennis and football.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_BADMINTON, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				if (D)
					Log.e(TAG, "dataType error");
				break;
		}
		return true;
	}
	
	/**
	 * 瑜伽数据计算
	 * @param packet 数据包
	 */
	public boolean calcYogaData(ExerciseYogaPacket packet) {
		// Yoga packets follow the same route as the indoor sports, with no track points.
		if (D)
			Log.d(TAG, "calcYogaData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if (exerciseCode == lastExerciseCode && lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch (dataType) {
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_YOGA);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// YOGA falls in calcEndData's indoor group, so distance and steps still come from
				// whatever sport-info rows were stored.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_YOGA, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				if (D)
					Log.e(TAG, "dataType error");
				break;
		}
		return true;
	}
	
	/**
	 * 球类数据计算
	 * @param packet 数据包
	 */
	public boolean calcBallData(ExerciseBallPacket packet) {
		// Routes packets of the general ball type with the same indoor-style switch; true unless
		// the session is missing or the begin is a duplicate.
		if (D)
			Log.d(TAG, "calcBallData");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if (exerciseCode == lastExerciseCode && lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch (dataType) {
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_BALL);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// In calcEndData this type reaches the indoor group, and its debug label comes
				// from that group's default branch.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_BALL, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for(int i = 0; i < hrpBeans.size(); i++){
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				if (D)
					Log.e(TAG, "dataType error");
				break;
		}
		return true;
	}
	
	/**
	 * 无GPS室外跑步数据计算
	 * @param packet 数据包
	 */
	public boolean calcRunNoGps(ExerciseRunNoGpsPacket packet) {
		// Routes a run packet that carries no track points: begin, end, heart rate and sport info
		// only, with unknown types ignored silently. Every path returns true except a missing
		// session or a duplicate begin.
		if(D)
            Log.w(TAG, "calcRunNoGps");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch(dataType){
		case -15:
			BeginBean beginBean = packet.getBeginBeans().get(0);
        	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_RUN_NO_GPS);
        case -14:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = -1;
			lastExerciseId = -1;
			EndBean endBean = packet.getEndBeans().get(0);
        	// RUN_NO_GPS shares calcEndData's sport-info totalling path with walking and climbing.
        	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_RUN_NO_GPS, exerciseId);
			break;
        case -12:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
			for (int i = 0; i < hrpBeans.size(); i++) {
				HrpBean hrpBean = hrpBeans.get(i);
				calcHrpData(hrpBean, exerciseId);
			}
			break;
		case -11:
			if (exerciseId == -1) {
				if (D)
					Log.e(TAG, "该次锻炼不存在");
				return false;
			}
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
			for(int i = 0; i < sportInfoBeans.size(); i++){
				SportInfoBean sportInfoBean = sportInfoBeans.get(i);
				calcSportInfoData(sportInfoBean, exerciseId);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 无GPS室外骑行数据计算
	 * @param packet 数据包
	 */
	public boolean calcBikeNoGps(ExerciseBikeNoGpsPacket packet) {
		// This no-GPS cycling route stores sport-info rows, unlike calcOutdoorCycleData, and
		// calcEndData totals distance for it from those rows.
		if(D)
            Log.d(TAG, "calcBikeNoGps");
        byte dataType = packet.getmDataType();
        int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
        switch(dataType){
            case -15:
            	BeginBean beginBean = packet.getBeginBeans().get(0);
            	return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_BIKE_NO_GPS);
            case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
            	EndBean endBean = packet.getEndBeans().get(0);
            	// With this type the end totals include steps and stride, but no climb.
            	calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_BIKE_NO_GPS, exerciseId);
            	break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for (int j = 0; j < hrpBeans.size(); j++) {
					HrpBean hrpBean = hrpBeans.get(j);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
            default:
                break;
        }
		return true;
	}
	
	/**
	 * 无GPS爬山数据计算
	 * @param packet 数据包
	 */
	public boolean calcClimbNoGps(ExerciseClimbNoGpsPacket packet) {
		// Routes a no-GPS climb packet: begin, end, heart rate and sport info, true unless the
		// session is missing or the begin is a duplicate.
		if(D)
            Log.w(TAG, "calcClimbNoGps");
		byte dataType = packet.getmDataType();
		int exerciseCode = packet.getmExerciseCode();
		long exerciseId = -1;
		if(exerciseCode == lastExerciseCode  &&  lastExerciseId != -1)
			exerciseId = lastExerciseId;
		else
			exerciseId = mGlobalGreenDAO.getExerciseStatisticDataIdByExerciseCode(exerciseCode);
		switch(dataType){
			case -15:
				BeginBean beginBean = packet.getBeginBeans().get(0);
				return calcBeginData(beginBean, exerciseCode, Constants.LOCATION_EXERCISE_TYPE_CLIMB_NO_GPS);
			case -14:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = -1;
				lastExerciseId = -1;
				EndBean endBean = packet.getEndBeans().get(0);
				// CLIMB_NO_GPS is totalled like CLIMB, from sport-info rows.
				calcEndData(endBean, Constants.LOCATION_EXERCISE_TYPE_CLIMB_NO_GPS, exerciseId);
				break;
			case -12:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<HrpBean> hrpBeans = calculateHrpErrorTime(packet.getHrpBeans(), exerciseId);
				for (int i = 0; i < hrpBeans.size(); i++) {
					HrpBean hrpBean = hrpBeans.get(i);
					calcHrpData(hrpBean, exerciseId);
				}
				break;
			case -11:
				if (exerciseId == -1) {
					if (D)
						Log.e(TAG, "该次锻炼不存在");
					return false;
				}
				lastExerciseCode = exerciseCode;
				lastExerciseId = exerciseId;
				List<SportInfoBean> sportInfoBeans = calculateSportInfoErrorTime(packet.getSportInfoBeans(), exerciseId);
				for(int i = 0; i < sportInfoBeans.size(); i++){
					SportInfoBean sportInfoBean = sportInfoBeans.get(i);
					calcSportInfoData(sportInfoBean, exerciseId);
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * 处理锻炼起始信息包数据并存入数据库
	 * 
	 * @param beginBean 起始信息
	 * @param exerciseCode 锻炼代号
	 * @param exerciseType 锻炼类型
	 * @return 保存成功返回true，重复锻炼返回false
	 */
	private boolean calcBeginData(BeginBean beginBean, int exerciseCode, int exerciseType){
		// Creates the statistic row for a new session. On success it primes the cache and resets
		// the per-session counters.
		if(D)
			Log.w(TAG, "calcBeginData");
		int mYear = beginBean.getmYear();
        int mMonth = beginBean.getmMonth();
        int mDay = beginBean.getmDay();
        int mMinute = beginBean.getmMinute();
        int mSecond = beginBean.getmSecond();
        // mMinute counts minutes of the day and is split here into hour and minute, so 615 becomes
        // 10:15. The other row types build their timestamps the same way.
        long startTime = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
        String userName = SPWristbandConfigInfo.getUserId(context);
        Date obtainTime = UtilDate.getCurDate();
    	// Without a stored user id, the phone state string becomes the id and is saved, so later
    	// sessions on this phone use the same one.
    	if(userName == null){
    		userName = SPWristbandConfigInfo.getPhoneState(context);
    		SPWristbandConfigInfo.setUserId(context, userName);
    	}
    	if(D)
			Log.w(TAG, "calcBeginData,userName = " + userName + ",exerciseCode = " + exerciseCode + ",exerciseType = "
					+ exerciseType + ",startTime = " + startTime);
		Log.e("DataBase", "mGlobalGreenDAO.saveStartExerciseStatisticData(new ExerciseStatisticData(" + lastExerciseId + "," + userName + "," + exerciseCode +
				",Constants.LOCATION_EXERCISE_TYPE_RUNNING,Constants.LOCATION_EXERCISE_SOURCE_BRACELET," + startTime +
				",0,0,0,0,0,0,0,0,0,0,0,new Date()));");
    	// A null id leaves the key to the database. startTime is passed in two places, and every
    	// numeric total starts at 0 until calcEndData overwrites it.
    	ExerciseStatisticData exerciseStatisticData = new ExerciseStatisticData(null, userName, exerciseCode, exerciseType,
              	Constants.LOCATION_EXERCISE_SOURCE_BRACELET, startTime, startTime, 0, 0, 0, 0, 0.0, 0.0, 0, 0, 0, 0, obtainTime);
    	long exerciseId = mGlobalGreenDAO.saveStartExerciseStatisticData(exerciseStatisticData);
    	
    	if(D)
			Log.w(TAG, "calcBeginData:mYear = " + mYear + ",month = " + mMonth + ",mDay = " + mDay +
					",mMinute = " + mMinute + ",mSecond = " + mSecond + ",exerciseType = " + exerciseType + ",exerciseId = " + exerciseId);
		
		// -2表示重复的锻炼
		if (exerciseId != -2){
			// A saved session becomes the cached one, the heart counter restarts and the altitude
			// baseline is cleared. A duplicate, -2, leaves the cache as it was and returns false.
			lastExerciseCode = exerciseCode;
			lastExerciseId = exerciseId;
			hrCounter = 0;
			calcOldAltitude = -1;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 计算处理锻炼结束信息包数据并存入数据库
	 * 
	 * @param endBean 结束信息
	 * @param exerciseType 锻炼类型
	 * @param exerciseId 锻炼id
	 */
	private void calcEndData(EndBean endBean, int exerciseType, long exerciseId){
		// Totals a finished session from its stored rows and writes the totals onto the statistic
		// row. All work runs on a new thread, so this method returns at once, and endBean and the
		// other arguments are read later from that thread. An exerciseType not listed in the
		// switch ends the thread without writing anything.
		if(D)
			Log.w(TAG, "calcEndData,exerciseId=" + exerciseId);
		new Thread(new Runnable() {// 新开线程，防止调用线程被阻塞
			@Override
			public void run() {
				int mYear = endBean.getmYear();
		        int mMonth = endBean.getmMonth();
		        int mDay = endBean.getmDay();
		        int mMinute = endBean.getmMinute();
		        int mSecond = endBean.getmSecond();
		        if(D)
					Log.w(TAG, "calcEndData:mYear = " + mYear + ",month = " + mMonth + ",mDay = " + mDay +
							",mMinute = " + mMinute + ",mSecond = " + mSecond + ",exerciseType = " + exerciseType + ",exerciseId = " + exerciseId);
		        // The default stride is the saved preference, rounded. Types that count steps
		        // replace it when they have more than one sport-info row, while cycling, type 3,
		        // keeps this preference value.
		        int strideLen = Math.round(SPWristbandConfigInfo.getStride2(context));//步幅（CM）
		        // This may be replaced by correctEndTime when the last stored heart sample is more
		        // than 22 seconds away.
		        long endTime = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
		        Date obtainTime = UtilDate.getCurDate();
				int totalDuration = 0; // 总时间
				int totalDistance = 0; // 总距离
				int totalStep = 0; // 总步数
				int totalCalories = 0; // 总卡路里
				int totalClimb = 0; // 总爬升
				double maxSpeed = 0;
				double averSpeed = 0;
				int maxHrp = 0;
				int averHrp = 0;
				// The label lets each group leave the outer switch with break start and fall
				// through to the common save below.
				start:switch (exerciseType) {
					case 1:  // 室内跑步
					case 6:  // 足球
					case 7:  // 篮球
					case 8:  // 网球
					case 9:  // 羽毛球
					case 10: // 瑜伽
					case 11: // 球类
					{
						List<ExerciseSportInfoData> exerciseSportInfoDatas = mGlobalGreenDAO.loadExerciseSportInfoDataByExerciseId(exerciseId);
						// Needs at least two rows. The first row's distance, steps and calories
						// count, but duration only comes from the gap between each later row and
						// the one before it, and rows flagged 4 add nothing. Example: rows at 100,
						// 160 and 220 with the last flagged 4 give a duration of 60.
						if(exerciseSportInfoDatas != null && exerciseSportInfoDatas.size() > 1){
							totalDistance += exerciseSportInfoDatas.get(0).getDistance();
							totalStep += exerciseSportInfoDatas.get(0).getSteps();
							totalCalories += exerciseSportInfoDatas.get(0).getCalories();
							for(int i = 1; i < exerciseSportInfoDatas.size(); i++){
								ExerciseSportInfoData exerciseSportInfoData1 = exerciseSportInfoDatas.get(i - 1);
								ExerciseSportInfoData exerciseSportInfoData2 = exerciseSportInfoDatas.get(i);
								if(exerciseSportInfoData2.getFlag() != 4){ // 4为结束标识
									totalDuration += (int) (exerciseSportInfoData2.getTimeStamp() - exerciseSportInfoData1.getTimeStamp());
									totalDistance += exerciseSportInfoData2.getDistance();
									totalStep += exerciseSportInfoData2.getSteps();
									totalCalories += exerciseSportInfoData2.getCalories();
								}
							}
							// Stride in centimetres is metres × 100 / steps with integer division,
							// so 1200 m over 1600 steps gives 75.
							if (totalDistance != 0 && totalStep != 0)
								strideLen = totalDistance * 100 / totalStep; // 单位CM
							else
								strideLen = 0;
						}

						List<ExerciseHrpData> exerciseHrpDatas = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
						if(exerciseHrpDatas != null && exerciseHrpDatas.size() > 1){
							// The end time is checked against the last heart sample, which is the
							// last element of the list as loaded.
							endTime = correctEndTime(endTime, exerciseHrpDatas.get(exerciseHrpDatas.size() - 1));
							// Both values start from the first sample, and maxHrp ends as the
							// largest value in the list.
							maxHrp = exerciseHrpDatas.get(0).getHrpValue();
							averHrp = exerciseHrpDatas.get(0).getHrpValue();
							for (int i = 0; i < exerciseHrpDatas.size(); i++) {
								ExerciseHrpData exerciseHrpData = exerciseHrpDatas.get(i);
								if (exerciseHrpData.getHrpValue() > maxHrp)
									maxHrp = exerciseHrpData.getHrpValue();
								// Each pass sets averHrp to (averHrp × n − first + current) / n,
								// where first is the first sample. The division is on ints, so the
								// fraction is dropped before Math.round. Example with samples 70,
								// 80, 90: the value goes 70, then 70, then 220 / 3 = 73, then 239
								// / 3 = 79.
								averHrp = Math.round((averHrp * exerciseHrpDatas.size() - exerciseHrpDatas.get(0).getHrpValue() + exerciseHrpData.getHrpValue()) / exerciseHrpDatas.size());
							}
						}
						// typeName only labels the debug log.
						String typeName;
						switch (exerciseType) {
							case 1:
								typeName = "indoor";
								break;
							case 6:
								typeName = "football";
								break;
							case 7:
								typeName = "basketball";
								break;
							case 8:
								typeName = "tennis";
								break;
							case 9:
								typeName = "badminton";
								break;
							case 10:
								typeName = "yoga";
								break;
							default:
								typeName = "ball";
								break;
						}
						if(D)
							Log.w(TAG, "calcEndData,type " + typeName + ",totalDuration = " + totalDuration + ",totalDistance = " + totalDistance + ",totalStep = " +
									totalStep + ",totalCalories = " + totalCalories + ",stride = " + strideLen + ",maxHrp = " + maxHrp +
									",averHrp = " + averHrp);
						break start;
					}
					case 2: // 户外跑步
					{
						// 通过轨迹点计算距离
						List<ExercisePointData> exercisePointDatas = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
						double pointDistance = 0;
						// Each segment is measured with the map library's DistanceUtil. A segment
						// ending at a point flagged 4 is skipped, so a break in the track adds no
						// distance, and an empty list leaves the distance at 0.
						if (exercisePointDatas != null && !exercisePointDatas.isEmpty()) {
							for (int i = 1; i < exercisePointDatas.size(); i++) {
								ExercisePointData exercisePointData1 = exercisePointDatas.get(i - 1);
								ExercisePointData exercisePointData2 = exercisePointDatas.get(i);
								if (exercisePointData2.getSpecialPoint() != 4) {
									double distanceTmp = DistanceUtil.getDistance(
											new com.baidu.mapapi.model.LatLng(exercisePointData1.getLatitude(), exercisePointData1.getLongitude()),
											new com.baidu.mapapi.model.LatLng(exercisePointData2.getLatitude(), exercisePointData2.getLongitude()));
									// Segments are summed in double and truncated to whole metres
									// once, after the loop.
									pointDistance += distanceTmp;
								}
							}
						}
						totalDistance = (int) pointDistance;
						Log.w("devtester", "RUNNING 通过轨迹点计算距离 = " + totalDistance);

						// For outdoor running, sport-info rows give steps, calories, duration and
						// maximum speed, while their own distance values are not added to
						// totalDistance.
						List<ExerciseSportInfoData> exerciseSportInfoDatas = mGlobalGreenDAO.loadExerciseSportInfoDataByExerciseId(exerciseId);
						if (exerciseSportInfoDatas != null && exerciseSportInfoDatas.size() > 1) {
							if (D)
								Log.w(TAG, "exerciseSportInfoDatas.get(0).getTimeStamp() = " + exerciseSportInfoDatas.get(0).getTimeStamp());
							totalStep += exerciseSportInfoDatas.get(0).getSteps();
							totalCalories += exerciseSportInfoDatas.get(0).getCalories();
							for (int i = 1; i < exerciseSportInfoDatas.size(); i++) {
								if (D)
									Log.w(TAG, "exerciseSportInfoDatas.get(" + i + ").getTimeStamp() = " + exerciseSportInfoDatas.get(i).getTimeStamp());
								ExerciseSportInfoData exerciseSportInfoData1 = exerciseSportInfoDatas.get(i - 1);
								ExerciseSportInfoData exerciseSportInfoData2 = exerciseSportInfoDatas.get(i);
								// A row flagged 4 only gets speed 0 on the loaded object; this
								// loop passes only the first row to saveExerciseSportInfoData.
								if (exerciseSportInfoData2.getFlag() == 4) {
									exerciseSportInfoDatas.get(i).setSpeed(0.0);
								} else {
									int period = (int) (exerciseSportInfoData2.getTimeStamp() - exerciseSportInfoData1.getTimeStamp());
									totalDuration += period;
									totalStep += exerciseSportInfoData2.getSteps();
									totalCalories += exerciseSportInfoData2.getCalories();
									if (D)
										Log.w(TAG, "RUNNING，目前为止计算得到的duration = " + totalDuration + ",totalDistance = " + totalDistance);
									// Per-row speed in m/s, from the row's own distance over its
									// period. A zero period gives no speed.
									double tmpSpeed = exerciseSportInfoData2.getDistance() / (double) period;
									if (period != 0 && tmpSpeed > maxSpeed)
										maxSpeed = tmpSpeed;
									// The first row is reset to speed 0 and saved again for every
									// row not flagged 4. It therefore ends stored with speed 0
									// whenever at least one such row exists.
									ExerciseSportInfoData firstSportInfoData = exerciseSportInfoDatas.get(0);
									firstSportInfoData.setSpeed(0.0);
									mGlobalGreenDAO.saveExerciseSportInfoData(firstSportInfoData);
								}
							}
							// The average is in metres per second, from track distance over summed
							// duration, computed in double. 3000 m over 1200 s gives 2.5, while
							// zero duration gives Infinity, or NaN with zero distance.
							averSpeed = totalDistance / (double) totalDuration;
							// Stride here combines the track distance with the sport-info steps.
							if (totalDistance != 0 && totalStep != 0)
								strideLen = totalDistance * 100 / totalStep; // 单位CM
							else
								strideLen = 0;
						}

						// Heart rate handling is identical to the indoor group: end-time check,
						// maximum, then the running average.
						List<ExerciseHrpData> exerciseHrpDatas = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
						if(exerciseHrpDatas != null && exerciseHrpDatas.size() > 1){
							endTime = correctEndTime(endTime, exerciseHrpDatas.get(exerciseHrpDatas.size() - 1));
							maxHrp = exerciseHrpDatas.get(0).getHrpValue();
							averHrp = exerciseHrpDatas.get(0).getHrpValue();
							for (int i = 0; i < exerciseHrpDatas.size(); i++) {
								ExerciseHrpData exerciseHrpData = exerciseHrpDatas.get(i);
								if (exerciseHrpData.getHrpValue() > maxHrp)
									maxHrp = exerciseHrpData.getHrpValue();
								averHrp = Math.round((averHrp * exerciseHrpDatas.size() - exerciseHrpDatas.get(0).getHrpValue() + exerciseHrpData.getHrpValue()) / exerciseHrpDatas.size());
							}
						}
						if(D)
							Log.w(TAG, "calcEndData,type run,maxSpeed = " + maxSpeed + ",totalDuration = " + totalDuration + ",totalDistance = " +
									totalDistance + ",totalStep = " + totalStep + ",totalCalories = " + totalCalories + ",MaxSpeed = " + maxSpeed +
									",averSpeed = " + averSpeed + ",stride = " + strideLen + ",maxHrp = " + maxHrp + ",averHrp = " + averHrp);
						break start;
					}
					case 3: // 户外骑行
					{
						// All cycling totals come from track points, and at least two points are
						// needed.
						List<ExercisePointData> exercisePointDatas1 = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
						double pointDistance = 0;
						if(exercisePointDatas1 != null && exercisePointDatas1.size() > 1){
							// maxSpeed starts from the first point's stored speed field; each
							// segment's distance over time can then replace it.
							maxSpeed = exercisePointDatas1.get(0).getSpeed();
							for (int i = 1; i < exercisePointDatas1.size(); i++) {
								ExercisePointData exercisePointData1 = exercisePointDatas1.get(i - 1);
								ExercisePointData exercisePointData2 = exercisePointDatas1.get(i);
								if(exercisePointData2.getSpecialPoint() != 4){
									double distanceTmp = DistanceUtil.getDistance(
											new com.baidu.mapapi.model.LatLng(exercisePointData1.getLatitude(), exercisePointData1.getLongitude()),
											new com.baidu.mapapi.model.LatLng(exercisePointData2.getLatitude(), exercisePointData2.getLongitude()));// 单位：M
									pointDistance += distanceTmp;
									// Distance sums in double and is truncated after every
									// segment, so totalDistance holds the running sum in whole
									// metres.
									totalDistance = (int) pointDistance;
									// Duration only counts segments whose end point is not flagged
									// 4.
									totalDuration += (int) (exercisePointData2.getTimeStamp() - exercisePointData1.getTimeStamp());
									if (D)
										Log.w(TAG, "BIKE，duration = " + totalDuration + ",totalDistance = " + totalDistance);
									double tmpSpeed = distanceTmp / (double) (exercisePointData2.getTimeStamp() - exercisePointData1.getTimeStamp());
									// Written as !(max > tmp), so an equal tmpSpeed also becomes
									// the maximum. Points that share a timestamp give no speed.
									if (exercisePointData2.getTimeStamp() != exercisePointData1.getTimeStamp() && !(maxSpeed > tmpSpeed)) {
										maxSpeed = tmpSpeed;
									}
									// Only rises count toward climb, so altitudes 100, 108, 104,
									// 110 give 8 + 6 = 14.
									int tmpClimb = exercisePointData2.getAltitude() - exercisePointData1.getAltitude();
									if(tmpClimb > 0)
										totalClimb += tmpClimb;
								}
							}
							// Calories come from the weight preference and the whole-metre
							// distance, truncated. Example: weight 60 and 3000 m give 60 × 3000 ×
							// 10 / 2 / 4.1859 / 3, about 71669.
							totalCalories = (int) (SPWristbandConfigInfo.getWeight2(context) * totalDistance * 10.0f / 2.0f / 4.1859f / 3.0f);
							// Average speed stays 0 when no time elapsed.
							if(totalDuration != 0){
								averSpeed = totalDistance / (double) totalDuration;
							}
						}
						// Heart rate values are taken as in the other groups.
						List<ExerciseHrpData> exerciseHrpDatas1 = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
						if(exerciseHrpDatas1 != null  &&  exerciseHrpDatas1.size() > 1){
							endTime = correctEndTime(endTime, exerciseHrpDatas1.get(exerciseHrpDatas1.size() - 1));
							maxHrp = exerciseHrpDatas1.get(0).getHrpValue();
							averHrp = exerciseHrpDatas1.get(0).getHrpValue();
							for(int i = 0; i < exerciseHrpDatas1.size(); i++){
								ExerciseHrpData exerciseHrpData = exerciseHrpDatas1.get(i);
								if(exerciseHrpData.getHrpValue() > maxHrp)
									maxHrp = exerciseHrpData.getHrpValue();
								averHrp = Math.round((averHrp * exerciseHrpDatas1.size() - exerciseHrpDatas1.get(0).getHrpValue() + exerciseHrpData.getHrpValue()) / exerciseHrpDatas1.size());
							}
						}
						if(D)
							Log.w(TAG, "骑行啊：calcEndData,type cycle,maxSpeed = " + maxSpeed + ",totalDistance = " + totalDistance + ",totalDuration = " +
									totalDuration + ",totalCalories = " + totalCalories + ",totalClimb = " + totalClimb + ",maxHrp = " +
									maxHrp + ",averHrp =" + averHrp);
						break start;
					}
					case 4:  // 爬山
					case 5:  // 走路
					case 12: // 无GPS跑步
					case 13: // 无GPS骑行
					case 14: // 无GPS爬山
					{
						// progressTag and the typeName below only label log lines; all five types
						// share the same totals.
						String progressTag;
						if (exerciseType == 5)
							progressTag = "Walk";
						else if (exerciseType == 4 || exerciseType == 14)
							progressTag = "CLIMB";
						else
							progressTag = "RUNNING，";
						List<ExerciseSportInfoData> exerciseSportInfoDatas = mGlobalGreenDAO.loadExerciseSportInfoDataByExerciseId(exerciseId);
						if (exerciseSportInfoDatas != null && exerciseSportInfoDatas.size() > 1) {
							if (D)
								Log.w(TAG, "exerciseSportInfoDatas.get(0).getTimeStamp() = " + exerciseSportInfoDatas.get(0).getTimeStamp());
							// Distance here comes from the sport-info rows, first row included,
							// not from track points.
							totalDistance += exerciseSportInfoDatas.get(0).getDistance();
							totalStep += exerciseSportInfoDatas.get(0).getSteps();
							totalCalories += exerciseSportInfoDatas.get(0).getCalories();
							for (int i = 1; i < exerciseSportInfoDatas.size(); i++) {
								if (D)
									Log.w(TAG, "exerciseSportInfoDatas.get(" + i + ").getTimeStamp() = " + exerciseSportInfoDatas.get(i).getTimeStamp());
								ExerciseSportInfoData exerciseSportInfoData1 = exerciseSportInfoDatas.get(i - 1);
								ExerciseSportInfoData exerciseSportInfoData2 = exerciseSportInfoDatas.get(i);
								if (exerciseSportInfoData2.getFlag() == 4) {
									exerciseSportInfoDatas.get(i).setSpeed(0.0);
								} else {
									int period = (int) (exerciseSportInfoData2.getTimeStamp() - exerciseSportInfoData1.getTimeStamp());
									totalDuration += period;
									totalDistance += exerciseSportInfoData2.getDistance();
									totalStep += exerciseSportInfoData2.getSteps();
									totalCalories += exerciseSportInfoData2.getCalories();
									if (D)
										Log.w(TAG, progressTag + "目前为止计算得到的duration = " + totalDuration + ",totalDistance = " + totalDistance);
									// Per-row speed is that row's distance over its gap, and a
									// zero gap never sets the maximum.
									double tmpSpeed = exerciseSportInfoData2.getDistance() / (double) period;
									if (period != 0 && tmpSpeed > maxSpeed)
										maxSpeed = tmpSpeed;
									ExerciseSportInfoData firstSportInfoData = exerciseSportInfoDatas.get(0);
									firstSportInfoData.setSpeed(0.0);
									mGlobalGreenDAO.saveExerciseSportInfoData(firstSportInfoData);
								}
							}
							// Same double-precision average as outdoor running, now using the
							// sport-info distance.
							averSpeed = totalDistance / (double) totalDuration;
							if (totalDistance != 0 && totalStep != 0)
								strideLen = totalDistance * 100 / totalStep; // 单位CM
							else
								strideLen = 0;
						}

						List<ExerciseHrpData> exerciseHrpDatas = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
						if(exerciseHrpDatas != null && exerciseHrpDatas.size() > 1){
							endTime = correctEndTime(endTime, exerciseHrpDatas.get(exerciseHrpDatas.size() - 1));
							maxHrp = exerciseHrpDatas.get(0).getHrpValue();
							averHrp = exerciseHrpDatas.get(0).getHrpValue();
							for (int i = 0; i < exerciseHrpDatas.size(); i++) {
								ExerciseHrpData exerciseHrpData = exerciseHrpDatas.get(i);
								if (exerciseHrpData.getHrpValue() > maxHrp)
									maxHrp = exerciseHrpData.getHrpValue();
								averHrp = Math.round((averHrp * exerciseHrpDatas.size() - exerciseHrpDatas.get(0).getHrpValue() + exerciseHrpData.getHrpValue()) / exerciseHrpDatas.size());
							}
						}
						// This branch only changes the debug message; no climb is computed for any
						// type in this group.
						if (exerciseType == 13) {
							if(D)
								Log.w(TAG, "骑行啊：calcEndData,type cycle no gps,maxSpeed = " + maxSpeed + ",totalDistance = " + totalDistance +
										",totalDuration = " + totalDuration + ",totalCalories = " + totalCalories + ",totalClimb = 0,maxHrp = " +
										maxHrp + ",averHrp =" + averHrp);
						} else {
							String typeName;
							if (exerciseType == 4)
								typeName = "climb";
							else if (exerciseType == 5)
								typeName = "walk";
							else if (exerciseType == 12)
								typeName = "run no gps";
							else
								typeName = "climb no gps";
							if(D)
								Log.w(TAG, "calcEndData,type " + typeName + ",maxSpeed = " + maxSpeed + ",totalDuration = " + totalDuration +
										",totalDistance = " + totalDistance + ",totalStep = " + totalStep + ",totalCalories = " + totalCalories +
										",MaxSpeed = " + maxSpeed + ",averSpeed = " + averSpeed + ",stride = " + strideLen + ",maxHrp = " +
										maxHrp + ",averHrp = " + averHrp);
						}
						break start;
					}
					default:
						return;
				}

				// Common save for every listed type: the statistic row is reloaded, and if it is
				// gone nothing is written.
				Log.e("DataBase", "此处应添加一个结束标识的数据存储");
				ExerciseStatisticData exerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
				if (exerciseStatisticData == null)
					return;
				// All totals are overwritten, including zeros for values a type does not compute:
				// totalClimb for every type but cycling, and totalStep for cycling.
				exerciseStatisticData.setEndTime(endTime);
				exerciseStatisticData.setTotalDuration(totalDuration);
				exerciseStatisticData.setTotalDistance(totalDistance);
				exerciseStatisticData.setTotalCalories(totalCalories);
				exerciseStatisticData.setTotalStep(totalStep);
				exerciseStatisticData.setMaxSpeed(maxSpeed);
				exerciseStatisticData.setAverSpeed(averSpeed);
				exerciseStatisticData.setStride(strideLen);
				exerciseStatisticData.setMaxHrp(maxHrp);
				exerciseStatisticData.setAverHrp(averHrp);
				exerciseStatisticData.setTotalClimb(totalClimb);
				exerciseStatisticData.setObtainTime(obtainTime);
				mGlobalGreenDAO.saveEndExerciseStatisticData(exerciseStatisticData);
				// The stored exercise id preference is reset to -1 once the session is closed.
				SPWristbandConfigInfo.setExerciseExerciseId(context, -1L);
			}
		}).start();
	}
	
	/**
	 * 处理采集点的数据并存入数据库
	 * 
	 * @param pointBean 采集点数据
	 * @param exerciseId 锻炼id
	 */
	private boolean calcPointData(PointBean pointBean, long exerciseId){
		// Turns one track point bean into an ExercisePointData row for the session. The method
		// always returns true.
		if(D)
			Log.w(TAG, "calcPointData");
		int mYear = pointBean.getmYear();
        int mMonth = pointBean.getmMonth();
        int mDay = pointBean.getmDay();
        int mMinute = pointBean.getmMinute();
        int mSecond = pointBean.getmSecond();
        byte mFlag = pointBean.getmFlag();
        int mAltitude = pointBean.getmAltitude();
        int mSpeed = pointBean.getmSpeed();
        double mLON = pointBean.getmLON();
        double mLAT = pointBean.getmLAT();
        if(D)
        	Log.w(TAG, "calcPointData:mYear = " + mYear + ",mMonth = " + mMonth + ",mDay = " +
        			mDay + "mMinute = " + mMinute + ",mSecond = " + mSecond + ",exerciseId = " + exerciseId);

        // The same minute-of-day split as in calcBeginData is used, so the stored timestamp lines
        // up with the other row types.
        long timeStamp = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
        int pointFlag;
        // Flags 1 to 5 are kept as they are and any other byte becomes 0. calcEndData and the
        // display helpers skip segments that end at a point flagged 4.
        switch(mFlag){
        	case 1:
        		pointFlag = 1;
        		break;
        	case 2:
        		pointFlag = 2;
        		break;
        	case 3:
        		pointFlag = 3;
        		break;
        	case 4:
        		pointFlag = 4;
        		break;
        	case 5:
        		pointFlag = 5;
        		break;
        	default:
        		pointFlag = 0;
        		break;
        }
        Date obtrainTime = UtilDate.getCurDate();
      if(D)
          Log.w(TAG, "calcPointData,exerciseId = " + exerciseId + ",timeStamp = " + timeStamp + ",mLON = " + mLON + ",mLAT = " + mLAT + ",mAltitude = " + mAltitude + ",mSpeed = " +
          		mSpeed + ",flag = " + (int) mFlag);
      Log.e("DataBase", "mGlobalGreenDAO.saveExercisePointData(new ExercisePointData(null," + exerciseId + "," + timeStamp + "," + mLON + "," +
                mLAT + "," + mAltitude + "," + mSpeed + ",Constants.LOCATION_FLAG_NORMAL,new Date()));");
      // A null id leaves the key to the database. The obtain time is the phone's current date at
      // processing, not the point's own time.
      ExercisePointData exercisePointData = new ExercisePointData(null, exerciseId, timeStamp, mLON, mLAT, mAltitude, mSpeed, pointFlag, obtrainTime);
      mGlobalGreenDAO.saveExercisePointData(exercisePointData);
      return true;
    }

	/**
	 * 处理运动信息包内容并存入数据库
	 *
	 * @param sportInfoBean
	 *            运动信息数据
	 * @param exerciseId
	 *            锻炼id
	 */
	private boolean calcSportInfoData(SportInfoBean sportInfoBean, long exerciseId){
		// Stores one sport-info bean as a row holding its step, distance and calorie counts for
		// that interval. The method always returns true.
		if(D)
			Log.w(TAG, "calcSportInfoData");
		int mYear = sportInfoBean.getmYear();
        int mMonth = sportInfoBean.getmMonth();
        int mDay = sportInfoBean.getmDay();
        int mMinute = sportInfoBean.getmMinute();
        int mSecond = sportInfoBean.getmSecond();
        byte mFlag = sportInfoBean.getmFlag();
        int mStep = sportInfoBean.getmStep();
        int mDistance = sportInfoBean.getmDistance();
        int mCalories = sportInfoBean.getmCalories();
        // Speed is always stored as 0 here. calcEndData only ever sets speeds to 0 as well, on the
        // first row and on rows flagged 4.
        double mSpeed = 0;
        if(D)
			Log.w(TAG, "calcSportInfoData,exerciseId = " + exerciseId + ",mYear = " + mYear + ",mMonth = " + mMonth + ",mDay = " +
        			mDay + ",mSecond = " + mSecond + ",mStep = " + mStep + ",mDistance = " + mDistance + ",mCalories = " + mCalories + ",mSpeed = " + mSpeed);
        
        long timeStamp = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
        int pointFlag;
        // Only flags 1 to 4 survive; 5, which track points keep, becomes 0 for sport info.
        switch(mFlag){
        	case 1:
        		pointFlag = 1;
        		break;
        	case 2:
        		pointFlag = 2;
        		break;
        	case 3:
        		pointFlag = 3;
        		break;
        	case 4:
        		pointFlag = 4;
        		break;
        	default:
        		pointFlag = 0;
        		break;
        }
        Date obtrainTime = UtilDate.getCurDate();
      Log.e("DataBase", "mGlobalGreenDAO.saveExerciseSportInfoData(new ExerciseSportInfoData(null," + exerciseId + "," +
                timeStamp + ",Constants.LOCATION_FLAG_NORMAL," + mStep + "," + mDistance + "," + mCalories + "," + mSpeed + "," +
                "new Date()));");
      ExerciseSportInfoData exerciseSportInfoData = new ExerciseSportInfoData(null, exerciseId, timeStamp, pointFlag, mStep, mDistance, mCalories, mSpeed, obtrainTime);
      mGlobalGreenDAO.saveExerciseSportInfoData(exerciseSportInfoData);
      return true;
	}
	
	/**
	 * 处理心率数据包并存入数据库
	 * 
	 * @param hrpBean 心率数据
	 * @param exerciseId 锻炼id
	 */
	private boolean calcHrpData(HrpBean hrpBean, long exerciseId){
		// Stores one heart rate sample under the session id; the flag rule matches the one for
		// sport info.
		if(D)
			Log.w(TAG, "calcHrpData");
		int mYear = hrpBean.getmYear();
        int month = hrpBean.getmMonth();
        int mDay = hrpBean.getmDay();
        int mMinute = hrpBean.getmMinute();
        int mSecond = hrpBean.getmSecond();
        byte mFlag = hrpBean.getmFlag();
        int mHrpValue = hrpBean.getmHrpValue();

        // The timestamp uses the same minute-of-day split, so correctEndTime can compare it with
        // the end time in seconds.
        long timeStamp = UtilDate.getSpecialTimestampsByDate(mYear, month, mDay, mMinute / 60, mMinute % 60, mSecond);
        int pointFlag;
        switch(mFlag){
        	case 1:
        		pointFlag = 1;
        		break;
        	case 2:
        		pointFlag = 2;
        		break;
        	case 3:
        		pointFlag = 3;
        		break;
        	case 4:
        		pointFlag = 4;
        		break;
        	default:
        		pointFlag = 0;
        		break;
        }
        Date obtrainTime = UtilDate.getCurDate();
      if(D)
        Log.w(TAG, "calcHrpData,exerciseId = " + exerciseId + ",timeStamp = " + timeStamp + ",flag = " + pointFlag + ",mHrpValue = " + mHrpValue);
      ExerciseHrpData exerciseHrpData = new ExerciseHrpData(null, exerciseId, timeStamp, pointFlag, mHrpValue, obtrainTime);
      mGlobalGreenDAO.saveExerciseHrpData(exerciseHrpData);
      return true;
	}

	/**
	 * 数据平滑滤波
	 * 
	 * @param list 轨迹点数据
	 */
	public void optimalPointBySavitzkyGolay(List<Map<String, Object>> list) {
		// 5点的三次平滑
		int RANGE_POINT_LEN = 5;
		// Smooths LAT and then LON in place with a five-point window, and each map must hold a
		// Double under both keys. Values are written back as they are computed, so later windows
		// already read smoothed neighbours: point 1 uses the new point 0, and each centre uses the
		// two centres before it.
		int size = list.size();
		// Fewer than five points leave the list untouched, since the edge formulas reach four
		// positions in.
		if (size < RANGE_POINT_LEN)
			return;
		int last = size - 1;
		// 窗边缘模型（3次多项式）
		list.get(0).put("LAT", ((Double) list.get(0).get("LAT") * 3 + (Double) list.get(1).get("LAT") * 2
				+ (Double) list.get(2).get("LAT") - (Double) list.get(4).get("LAT")) / 5);
		list.get(1).put("LAT", ((Double) list.get(0).get("LAT") * 4 + (Double) list.get(1).get("LAT") * 3
				+ (Double) list.get(2).get("LAT") * 2 + (Double) list.get(3).get("LAT")) / 10);
		// Interior points get the plain mean of themselves and two neighbours on each side.
		for (int iCenter = 2; iCenter <= size - 3; iCenter++)
			list.get(iCenter).put("LAT", ((Double) list.get(iCenter - 2).get("LAT") + (Double) list.get(iCenter - 1).get("LAT")
					+ (Double) list.get(iCenter).get("LAT") + (Double) list.get(iCenter + 1).get("LAT") + (Double) list.get(iCenter + 2).get("LAT")) / 5);
		// The last two points use mirror-image edge weights, counting back from the end.
		list.get(last - 1).put("LAT", ((Double) list.get(last).get("LAT") * 4 + (Double) list.get(last - 1).get("LAT") * 3
				+ (Double) list.get(last - 2).get("LAT") * 2 + (Double) list.get(last - 3).get("LAT")) / 10);
		list.get(last).put("LAT", ((Double) list.get(last).get("LAT") * 3 + (Double) list.get(last - 1).get("LAT") * 2
				+ (Double) list.get(last - 2).get("LAT") - (Double) list.get(last - 4).get("LAT")) / 5);

		list.get(0).put("LON", ((Double) list.get(0).get("LON") * 3 + (Double) list.get(1).get("LON") * 2
				+ (Double) list.get(2).get("LON") - (Double) list.get(4).get("LON")) / 5);
		list.get(1).put("LON", ((Double) list.get(0).get("LON") * 4 + (Double) list.get(1).get("LON") * 3
				+ (Double) list.get(2).get("LON") * 2 + (Double) list.get(3).get("LON")) / 10);
		for (int iCenter = 2; iCenter <= size - 3; iCenter++)
			list.get(iCenter).put("LON", ((Double) list.get(iCenter - 2).get("LON") + (Double) list.get(iCenter - 1).get("LON")
					+ (Double) list.get(iCenter).get("LON") + (Double) list.get(iCenter + 1).get("LON") + (Double) list.get(iCenter + 2).get("LON")) / 5);
		list.get(last - 1).put("LON", ((Double) list.get(last).get("LON") * 4 + (Double) list.get(last - 1).get("LON") * 3
				+ (Double) list.get(last - 2).get("LON") * 2 + (Double) list.get(last - 3).get("LON")) / 10);
		list.get(last).put("LON", ((Double) list.get(last).get("LON") * 3 + (Double) list.get(last - 1).get("LON") * 2
				+ (Double) list.get(last - 2).get("LON") - (Double) list.get(last - 4).get("LON")) / 5);
	}

	/**
	 * 限幅滤波，去掉速度超过上限的点
	 * 
	 * @param list 轨迹点数据
	 * @param filterType 限幅类型
	 */
	public void optimalPointByLimitingFilter(List<Map<String, Object>> list, int filterType) {
		// 限幅滤波（速度超过上限则舍弃）
        List<Double> minklist = new ArrayList<Double>();
		// Needs three points. Speeds are distance in metres, from getDistance, over the TimeStamp
		// difference, with one value per neighbouring pair.
		if (list.size() < 3)
			return;
		// Type 2 uses RUNSPEED, type 3 uses BIKESPEED and anything else uses MAXSPEED.
		int limitMAX_speed = MAXSPEED;
		switch (filterType) {
		case RANGE_FILTER_TYPE_RUN:
			limitMAX_speed = RUNSPEED;
			break;
		case RANGE_FILTER_TYPE_BIKE:
			limitMAX_speed = BIKESPEED;
			break;
		default:
			break;
		}
		for (int i = 0; i < list.size() - 1; i++) {
			double lat1 = (Double) list.get(i).get("LAT");
			double lon1 = (Double) list.get(i).get("LON");
			double lat2 = (Double) list.get(i + 1).get("LAT");
			double lon2 = (Double) list.get(i + 1).get("LON");
			LatLng latlon1 = new LatLng(lat1, lon1);
			LatLng latlon2 = new LatLng(lat2, lon2);
			double distance = getDistance(latlon1, latlon2);
			long TimeStamp1 = (Long) list.get(i).get("TimeStamp");
			long TimeStamp2 = (Long) list.get(i + 1).get("TimeStamp");
			// TimeStamp must be a Long. Equal stamps make the double division give Infinity, which
			// exceeds any limit, or NaN for identical positions, which never does.
			int i_time = (int) (TimeStamp2 - TimeStamp1);
			double speed = distance / i_time;
			minklist.add(speed);
		}
		// A pair over the limit is handled three ways. If it is the first pair and the second is
		// normal, point 0 is dropped. If it is the last pair and the previous one is normal, the
		// last point is dropped. If the next pair is also high, the point they share, j + 1, is
		// dropped. Example: speeds 3, 40, 45, 4 with limit 10 remove point 2. Speeds are not
		// recomputed after a removal.
		for (int j = 0; j < minklist.size(); j++) {
			if (minklist.get(j) > limitMAX_speed) {
				if (j == 0 && minklist.get(j + 1) <= limitMAX_speed) {
					list.remove(0);
				} else if (j == minklist.size() - 1 && minklist.get(minklist.size() - 2) <= limitMAX_speed) {
					list.remove(list.size() - 1);
				} else if (j < minklist.size() - 1 && minklist.get(j + 1) > limitMAX_speed) {
					list.remove(j + 1);
				}
			}
		}
	}

	/**
	 * 数据平滑获取低滤波(均值中值滤波+一阶滞后滤波)
	 * 
	 * @param list 轨迹点数据
	 */
	public void optimalPointByAverageMedianFilteringAlgorithm(List<Map<String, Object>> list) {
		// Replaces each point with the trimmed mean of its window, then passes it through the
		// first-order lag against the last kept point. The point is dropped if either coordinate
		// moves by 1 or more.
		if(D)
			Log.d(TAG, "optimalPointByAverageMedianFilteringAlgorithm");
		// Lists of three points or fewer are left unchanged.
		if (list.size() <= 3)
			return;
		int minMaxRemoveNum = 5;// 最大窗子
		double befor_LAT = (Double) list.get(0).get("LAT");// 上一个点的纬度
		double befor_LON = (Double) list.get(0).get("LON");// 上一个点的经度
		// 均值中值滤波
		for (int i = 0; i < list.size(); i++) {
			// Windows are read from the list as it is being rewritten, so positions before i
			// already hold filtered values.
			double[] lat_Datas = windowDataSelection(WIN_TYPE_LAT, // 类型
					list, // 数据源
					i, // 当前i位置
					minMaxRemoveNum);// 窗大小
			double[] lon_Datas = windowDataSelection(WIN_TYPE_LON, list, i, minMaxRemoveNum);
			// A null window skips the point without changing it or the lag baseline.
			if (lat_Datas == null)
				continue;
			double lat_len = averageMedianFilteringAlgorithm(lat_Datas);
			if (lon_Datas == null)
				continue;
			double lon_len = averageMedianFilteringAlgorithm(lon_Datas);
			list.get(i).put("LAT", lat_len);
			list.get(i).put("LON", lon_len);
			// 一阶滞后滤波
			lat_len = firstOrderLagAlgorithm((Double) list.get(i).get("LAT"), befor_LAT);
			// The lag result only becomes the new baseline, and the point keeps the trimmed mean
			// just stored. Removing the point and stepping i back makes the next point take this
			// index.
			if (Math.abs(lat_len - befor_LAT) < 1) {
				befor_LAT = lat_len;
			} else {
				list.remove(list.get(i));
				i--;
				continue;
			}
			lon_len = firstOrderLagAlgorithm((Double) list.get(i).get("LON"), befor_LON);
			if (Math.abs(lon_len - befor_LON) < 1) {
				befor_LON = lon_len;
			} else {
				list.remove(list.get(i));
				i--;
			}
		}
		// Ten or more points lose their first and last, the points whose windows were cut
		// shortest.
		if (list.size() >= 10) {
			list.remove(0);
			list.remove(list.size() - 1);
		}
	}

	/**
	 * 数据平滑获取低滤波(中值滤波)
	 * 
	 * @param list 轨迹点数据
	 */
	public void optimalPointByMedianFilter(List<Map<String, Object>> list) {
		// Replaces each coordinate with the median of its window of up to five points, reading
		// already-replaced values for earlier positions.
		if(D)
			Log.d(TAG, "optimalPointByMedianAlgorithm");
		if (list.size() <= 0)
			return;
		int minMaxRemoveNum = 5;// 最大窗子
		// 中值滤波
		for (int i = 0; i < list.size(); i++) {
			double[] lat_Datas = windowDataSelection(WIN_TYPE_LAT, list, i, minMaxRemoveNum);
			double[] lon_Datas = windowDataSelection(WIN_TYPE_LON, list, i, minMaxRemoveNum);
			double lat_len = medianAlgorithm(lat_Datas);
			double lon_len = medianAlgorithm(lon_Datas);
			list.get(i).put("LAT", lat_len);
			list.get(i).put("LON", lon_len);
		}
		// As in the averaging filter, long lists drop their two end points after filtering.
		if (list.size() >= 10) {
			list.remove(0);
			list.remove(list.size() - 1);
		}
	}

	/**
	 * 数据防抖滤波
	 * @param list 轨迹点数据
	 */
	public void optimalPointByDebounceFilter(List<Map<String, Object>> list){
		if(D)
			Log.d(TAG, "optimalPointByDebounceFilter");
		// Runs LAT and then LON. Each pass starts from that coordinate of the first point with the
		// counter at 0, so the two passes do not affect each other.
		if (list.size() <= 0)
			return;
		// 防抖滤波
		debounceValue = (Double)list.get(0).get("LAT");
		debounceCounter = 0;
		for (int i = 0; i < list.size(); i++) {
			// Each output is the held value, which only changes once new readings have differed
			// from it more than five times in a row.
			double lat_len = debounceAlgorithm((Double) list.get(i).get("LAT"));
			list.get(i).put("LAT", lat_len);
		}
		debounceValue = (Double)list.get(0).get("LON");
		debounceCounter = 0;
        for(int i = 0; i < list.size(); i++){
            double lon_len = debounceAlgorithm((Double) list.get(i).get("LON"));
            list.get(i).put("LON", lon_len);
        }
	}
	
	/**
	 * 数据一阶滞后滤波
	 * @param list 轨迹点数据
	 */
	public void optimalPointByFirstOrderLagFilter(List<Map<String, Object>> list){
		// Lag-filters LAT over the whole list, then LON over the points that remain. A point is
		// dropped when its blended value moves by 1 or more from the last kept one.
		if(D)
			Log.d(TAG, "optimalPointByDebounceFilter");
		if (list.size() <= 2)
			return;
		// 一阶滞后滤波
		double befor_LAT = (Double) list.get(0).get("LAT");// 上一个点的纬度
		// Point 0 always survives, since blending a value with itself returns it unchanged, so the
		// list is never empty when the LON pass starts.
		for (int i = 0; i < list.size(); i++) {
			double lat_len = firstOrderLagAlgorithm((Double) list.get(i).get("LAT"), befor_LAT);
			if (Math.abs(lat_len - befor_LAT) < 1) {
				befor_LAT = lat_len;
				list.get(i).put("LAT", lat_len);
			} else {
				// Removing the point and stepping i back makes the next point take this index, and
				// the baseline stays at the last kept value.
				list.remove(list.get(i));
				i--;
			}
		}
		// The LON baseline is the first point as it stands after the LAT pass.
		double befor_LON = (Double) list.get(0).get("LON");// 上一个点的经度
		for (int i = 0; i < list.size(); i++) {
			double lon_len = firstOrderLagAlgorithm((Double) list.get(i).get("LON"), befor_LON);
			if (Math.abs(lon_len - befor_LON) < 1) {
				befor_LON = lon_len;
				list.get(i).put("LON", lon_len);
			} else {
				list.remove(list.get(i));
				i--;
			}
		}
	}

	// 防抖实现
	double debounceValue;// 避免抖动值
	/**
	 * Held value and count of differing readings for debounceAlgorithm. They are shared by all
	 * callers of this instance and reset by optimalPointByDebounceFilter at the start of each
	 * coordinate pass.
	 */
	int debounceCounter = 0;// 连续不同值的次数

	/**
	 * Example with held value 1.0: six readings of 1.1 return 1.0 five times, then 1.1 on the
	 * sixth. A reading equal to the held value resets the count, and differing readings count even
	 * if they differ from each other.
	 */
	public double debounceAlgorithm(double data) {
		if (debounceValue != data) {
			debounceCounter++;
			if (debounceCounter > 5) { // 超过5次则视为当前状态有效
				debounceCounter = 0;
				debounceValue = data;
			}
		} else {
			debounceCounter = 0;
		}
		return debounceValue;
	}

	/**
	 * 去掉最大值和最小值后的平均值（数据不超过2个时直接取平均值）
	 * 
	 * @param windowData 窗数据
	 * @return 平均值
	 */
	private double averageMedianFilteringAlgorithm(double[] windowData) {
		// Trimmed mean: sorts the window in place and averages all but the smallest and largest
		// values. Example: 5, 1, 3, 9, 2 sorts to 1, 2, 3, 5, 9 and gives 10 / 3 ≈ 3.33.
		double sum = 0;
		int dataLen = windowData.length;
		// Two values or fewer are averaged directly, and an empty array gives 0 / 0, which is NaN.
		if (dataLen <= 2) {
			for (int i = 0; i < dataLen; i++) {
				sum += windowData[i];
			}
			return sum / dataLen;
		}
		bubbleSort(windowData);// 冒泡排序
		for (int i = 1; i < dataLen - 1; i++) {
			sum += windowData[i];
		}
		sum /= (dataLen - 2);
		return sum;
	}

	/**
	 * 中值（数据个数为偶数时取平均值）
	 * 
	 * @param windowData 窗数据
	 * @return 中值
	 */
	private double medianAlgorithm(double[] windowData) {
		// Odd-length windows are sorted in place and the middle value is returned, so 4, 1, 7
		// gives 4. An even-length window returns the plain mean of all its values instead.
		double sum = 0;
		int dataLen = windowData.length;
		if (dataLen == 0) { // 没有数据不可计算
			return 0;
		}
		if (dataLen % 2 == 0) {
			for (int i = 0; i < dataLen; i++) {
				sum += windowData[i];
			}
			return sum / dataLen;
		}
		bubbleSort(windowData);// 冒泡排序
		return windowData[(windowData.length - 1) / 2];
	}

	/**
	 * 窗数据的对应选择
	 * 
	 * @param type
	 *            窗类型（纬度/经度）
	 * @param list
	 *            数据源操作目标
	 * @param curPosition
	 *            当前对应位置
	 * @param windowSize
	 *            对应窗大小
	 * @return 窗数据，无法选取时返回null
	 */
	private double[] windowDataSelection(int type, List<Map<String, Object>> list, int curPosition, int windowSize) {
		// Builds an odd-length window centred on curPosition and shrinks it near either end so it
		// stays centred. With 8 points and windowSize 5: position 0 gives [0], 1 gives [0..2], 2
		// gives [0..4], 5 gives [3..7], 6 gives [5..7] and 7 gives [7].
		double[] windowData = null;
		int startPosition;
		if (curPosition <= (windowSize - 1) / 2) { // 算出当前数据的start位置
			windowData = new double[2 * curPosition + 1];
			for (int i = 0; i < windowData.length; i++) {
				// In a short list the start-side window can run past the end, and then null is
				// returned.
				if (i >= list.size())
					return null;
				if (type == WIN_TYPE_LAT) {
					windowData[i] = (Double) list.get(i).get("LAT");
				} else if (type == WIN_TYPE_LON) {
					windowData[i] = (Double) list.get(i).get("LON");
				} else {
					// A type other than WIN_TYPE_LAT or WIN_TYPE_LON returns null.
					return null;
				}
			}
		} else if (list.size() - 1 - curPosition <= (windowSize - 1) / 2) {
			// On the end side, the radius is the number of points after curPosition.
			windowData = new double[(list.size() - 1 - curPosition) * 2 + 1];
			startPosition = curPosition - (list.size() - 1 - curPosition);
			for (int i = startPosition; i < list.size(); i++) {
				if (type == WIN_TYPE_LAT) {
					windowData[i - startPosition] = (Double) list.get(i).get("LAT");
				} else if (type == WIN_TYPE_LON) {
					windowData[i - startPosition] = (Double) list.get(i).get("LON");
				} else {
					return null;
				}
			}
		} else {
			// Away from both ends the full windowSize is taken, starting (windowSize − 1) / 2
			// before the centre.
			windowData = new double[windowSize];
			startPosition = curPosition - (windowSize - 1) / 2;
			for (int i = startPosition; i < curPosition + (windowSize - 1) / 2 + 1; i++) {
				if (i >= list.size())
					return null;
				if (type == WIN_TYPE_LAT) {
					windowData[i - startPosition] = (Double) list.get(i).get("LAT");
				} else if (type == WIN_TYPE_LON) {
					windowData[i - startPosition] = (Double) list.get(i).get("LON");
				} else {
					return null;
				}
			}
		}
		return windowData;
	}

	/**
	 * 冒泡排序
	 * 
	 * @param a 待排序数组
	 */
	private void bubbleSort(double[] a) {
		// 每一趟，都将最大的数放在数组的尾部 依次对前（N-i）个数字进行相邻两个数的比较
		for (int i = 1; i < a.length; i++) {
			// Sorts ascending in place; after pass i, the largest i values sit at the end.
			for (int j = 0; j < a.length - i; j++) {
				if (a[j] > a[j + 1]) { // 如果前面的数大，则交换两个数
					double tmp = a[j];
					a[j] = a[j + 1];
					a[j + 1] = tmp;
				}
			}
		}
	}
	
	/**
	 * 室内跑步显示信息计算
	 * @param statisticDatas 统计数据
	 * @param sportInfoDatas 运动信息数据
	 * @return 显示信息
	 */
	public IndoorRunShowBean calcCurIndoorShow(List<ExerciseStatisticData> statisticDatas, List<ExerciseSportInfoData> sportInfoDatas){
		// Live indoor-run figures from sport-info rows. Unlike calcEndData, the first row's
		// distance, steps and calories are not counted. Each later row not flagged 4 adds its own
		// values and the gap since the row before.
		int calories = 0;
		int averageFrequency = 0;
        int steps = 0;
        int duration = 0;
        int distance = 0;
		if(sportInfoDatas != null && sportInfoDatas.size() > 1){
			for (int j = 1; j < sportInfoDatas.size(); j++) {
				ExerciseSportInfoData d1 = sportInfoDatas.get(j - 1);
				ExerciseSportInfoData d2 = sportInfoDatas.get(j);
				if(d2.getFlag() != 4){
					duration += (int) (d2.getTimeStamp() - d1.getTimeStamp());
					distance += d2.getDistance();
                    calories += d2.getCalories();
                    steps += d2.getSteps();
				}
			}
			// Cadence uses the summed steps, times 60 over the summed seconds.
			// For example, 180 steps over 120 s gives 90.
			if (duration != 0)
				averageFrequency = (int) (steps * 60 / duration);
		}
		// The source falls back to 1 when there is no statistic row.
		int exerciseSource = 1;// 默认来源
        if (statisticDatas != null && statisticDatas.size() != 0)
            exerciseSource = statisticDatas.get(0).getExerciseSource();
		IndoorRunShowBean showBean = new IndoorRunShowBean(distance, duration, averageFrequency, steps, calories, exerciseSource);
		return showBean;
	}
	
	/**
	 * Inner class, so an instance needs an enclosing ExerciseCalculationUtils; it only carries the
	 * values calcCurIndoorShow computed.
	 */
	class IndoorRunShowBean{
		private int distance;
		private int duration;
		private int frequency;
		private int steps;
		private int calories;
		private int exerciseSource;

		public IndoorRunShowBean(int distance, int duration, int frequency, int steps, int calories, int exerciseSource) {
			super();
			this.distance = distance;
			this.duration = duration;
			this.frequency = frequency;
			this.steps = steps;
			this.calories = calories;
			this.exerciseSource = exerciseSource;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getFrequency() {
			return frequency;
		}

		public void setFrequency(int frequency) {
			this.frequency = frequency;
		}

		public int getSteps() {
			return steps;
		}

		public void setSteps(int steps) {
			this.steps = steps;
		}

		public int getCalories() {
			return calories;
		}

		public void setCalories(int calories) {
			this.calories = calories;
		}

		public int getExerciseSource() {
			return exerciseSource;
		}

		public void setExerciseSource(int exerciseSource) {
			this.exerciseSource = exerciseSource;
		}
	}
	
	/**
	 * 户外跑步显示信息计算
	 * @param statistic 统计数据
	 * @param datas 运动信息数据
	 * @return 显示信息
	 */
	public OutdoorRunShowBean calcCurOutdoorRunShow(List<ExerciseStatisticData> statistic, List<ExerciseSportInfoData> datas){
		// Same row summing as calcCurIndoorShow, without cadence.
		int step = 0;
		int cal = 0;
		int dis = 0;
		int duration = 0;
		if(datas != null  &&  datas.size() > 1){
			for (int j = 1; j < datas.size(); j++) {
				ExerciseSportInfoData d1 = datas.get(j - 1);
				ExerciseSportInfoData d2 = datas.get(j);
				if(d2.getFlag() != 4){
					duration += (int) (d2.getTimeStamp() - d1.getTimeStamp());
					dis += d2.getDistance();
					cal += d2.getCalories();
					step += d2.getSteps();
				}
			}
		}
		// The statistic list must hold at least one row, since its first source is read without a
		// check.
		int temp = statistic.get(0).getExerciseSource();
		OutdoorRunShowBean bean = new OutdoorRunShowBean(dis, duration, step, cal, temp);
		return bean;
	}
	
	/**
	 * Holder for the outdoor run figures, created only through an enclosing instance.
	 */
	class OutdoorRunShowBean{
		private int distance;
		private int duration;
		private int steps;
		private int calories;
		private int exerciseSource;
		
		public OutdoorRunShowBean(int distance, int duration, int steps, int calories, int exerciseSource) {
			super();
			this.distance = distance;
			this.duration = duration;
			this.steps = steps;
			this.calories = calories;
			this.exerciseSource = exerciseSource;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getSteps() {
			return steps;
		}

		public void setSteps(int steps) {
			this.steps = steps;
		}

		public int getCalories() {
			return calories;
		}

		public void setCalories(int calories) {
			this.calories = calories;
		}

		public int getExerciseSource() {
			return exerciseSource;
		}

		public void setExerciseSource(int exerciseSource) {
			this.exerciseSource = exerciseSource;
		}
	}
	
	/**
	 * 户外骑车显示的信息
	 * @param statistic 统计数据
	 * @param datas 轨迹点数据
	 * @return 显示信息
	 */
	public OutdoorCycleShowBean calcCurOutdoorCycleShow(List<ExerciseStatisticData> statistic, List<ExercisePointData> datas){
		// Live cycling figures from track points, skipping segments that end at a point flagged 4.
		int dis = 0;
		int cal = 0;
		int duration = 0;
		int speed = 0;
		if(datas != null  &&  datas.size() > 1){
			for (int j = 1; j < datas.size(); j++) {
				ExercisePointData d1 = datas.get(j - 1);
				ExercisePointData d2 = datas.get(j);
				if(d2.getSpecialPoint() != 4){
					double lat1 = d1.getLatitude();
					double lon1 = d1.getLongitude();
					double lat2 = d2.getLatitude();
					double lon2 = d2.getLongitude();
					double tmp = DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(lat1, lon1),
							new com.baidu.mapapi.model.LatLng(lat2, lon2));
					// dis is an int, so the compound assignment truncates the running sum after
					// each add: two segments of 2.7 m total 4.
					dis += tmp;
					duration += (int) (d2.getTimeStamp() - d1.getTimeStamp());
				}
			}
			// Speed is the last point's stored value, not derived from distance and time.
			speed = datas.get(datas.size() - 1).getSpeed();
			// Calories are weight × whole metres × RUN_CYCLING_K × 1000, truncated to int.
			cal = (int) (SPWristbandConfigInfo.getWeight2(context) * dis * RUN_CYCLING_K * 1000);
		}
		// As in the run version, the statistic list must hold at least one row.
		int temp = statistic.get(0).getExerciseSource();
		OutdoorCycleShowBean bean = new OutdoorCycleShowBean(dis, duration, speed, cal, temp);
		return bean;
	}
	
	/**
	 * Holder for the cycling figures; speed is the int stored on the last point.
	 */
	class OutdoorCycleShowBean{
		private int distance;
		private int duration;
		private int speed;
		private int calories;
		private int exerciseSource;
		
		public OutdoorCycleShowBean(int distance, int duration, int speed, int calories, int exerciseSource) {
			super();
			this.distance = distance;
			this.duration = duration;
			this.speed = speed;
			this.calories = calories;
			this.exerciseSource = exerciseSource;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		
		public int getCalories() {
			return calories;
		}

		public void setCalories(int calories) {
			this.calories = calories;
		}

		public int getExerciseSource() {
			return exerciseSource;
		}

		public void setExerciseSource(int exerciseSource) {
			this.exerciseSource = exerciseSource;
		}
	}
	
	/**
	 * 当前跑步地图显示
	 * @param curPoints 运动信息数据
	 * @return 时长与距离
	 */
	public RunMapDataBean calcCurRunMapDataShow(List<ExerciseSportInfoData> curPoints){
		// Duration and distance for the run map, using the same flag-4 rule and skipping the first
		// row's distance.
		int distance = 0;
		int duration = 0;
		if(curPoints != null  &&  curPoints.size() > 1){
			for (int j = 1; j < curPoints.size(); j++) {
				ExerciseSportInfoData d1 = curPoints.get(j - 1);
				ExerciseSportInfoData d2 = curPoints.get(j);
				if(d2.getFlag() != 4){
					duration += (int) (d2.getTimeStamp() - d1.getTimeStamp());
					distance += d2.getDistance();
				}
			}
		}
		
		RunMapDataBean mapDataBean = new RunMapDataBean(duration, distance);
		return mapDataBean; 
	}
	
	/**
	 * Holder for the run map's two figures.
	 */
	class RunMapDataBean{
		private int duration;
		private int distance;
		
		public RunMapDataBean(int duration, int distance) {
			super();
			this.duration = duration;
			this.distance = distance;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}
		
	}
	
	/**
	 * 当前骑行地图显示
	 * @param curPoints 轨迹点数据
	 * @return 时长与速度
	 */
	public CycleMapDataBean calcCurCycleMapDataShow(List<ExercisePointData> curPoints){
		// Cycling map figures: elapsed time from point gaps, skipping gaps that end at a point
		// flagged 4, and the last point's stored speed.
		int speed = 0;
		int duration = 0;
		if(curPoints != null  &&  curPoints.size() > 1){
			for (int j = 1; j < curPoints.size(); j++) {
				ExercisePointData d1 = curPoints.get(j - 1);
				ExercisePointData d2 = curPoints.get(j);
				if(d2.getSpecialPoint() != 4)
					duration += (int) (d2.getTimeStamp() - d1.getTimeStamp());
			}
			speed = curPoints.get(curPoints.size() - 1).getSpeed();
		}
		CycleMapDataBean bean = new CycleMapDataBean(duration, speed);
		return bean;
	}
	
	/**
	 * Holder for the cycling map's two figures.
	 */
	class CycleMapDataBean{
		private int duration;
		private int speed;
		
		public CycleMapDataBean(int duration, int speed) {
			super();
			this.duration = duration;
			this.speed = speed;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}
		
	}
	
	/**
	 * 获取当前轨迹的折线图
	 * @param curPoints 轨迹点数据
	 * @return 百度地图坐标列表（不含最后一个点）
	 */
	public List<com.baidu.mapapi.model.LatLng> calcCurTrajectoryBaiduMapShow(List<ExercisePointData> curPoints){
		// Points in Baidu map coordinates for a polyline. The loop stops one short, so the last
		// point is left out and a single point yields an empty list.
		List<com.baidu.mapapi.model.LatLng> lstLatLngs = new ArrayList<com.baidu.mapapi.model.LatLng>();
		if (curPoints != null && curPoints.size() != 0) {
			for (int j = 0; j < curPoints.size()-1; j++) {
				//创建经纬度
				double dLatitude = curPoints.get(j).getLatitude();//纬度
				double dLongitude = curPoints.get(j).getLongitude();//经度
				lstLatLngs.add(new com.baidu.mapapi.model.LatLng(dLatitude, dLongitude));
			}
		}
		return lstLatLngs;
	}
	/**
	 * Same as the Baidu version but builds Google Maps LatLng objects, also leaving out the last
	 * point.
	 */
	public List<LatLng> calcCurTrajectoryGoogleMapShow(List<ExercisePointData> curPoints){
		List<LatLng> lstLatLngs = new ArrayList<LatLng>();
		if (curPoints != null && curPoints.size() != 0) {
			for (int j = 0; j < curPoints.size()-1; j++) {
				//创建经纬度
				double dLatitude = curPoints.get(j).getLatitude();//纬度
				double dLongitude = curPoints.get(j).getLongitude();//经度
				lstLatLngs.add(new LatLng(dLatitude, dLongitude));
			}
		}
		return lstLatLngs;
	}
	
	
	/* 以下是GPS(WGS84)与GCJ-02坐标的转换方法 */
	public double transformLat(double x, double y) {
		// Latitude offset term for the GCJ-02 shift. x is longitude minus 105 and y is latitude
		// minus 35, and transform scales the result into degrees.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}
	/**
	 * Longitude counterpart of transformLat, using the same x and y offsets.
	 */
	public double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
	/**
	 * Adds the GCJ-02 shift to a WGS84 point, and points outside the outOfChina box come back
	 * unchanged. The raw offsets are turned into degrees with the ellipsoid constants a and ee:
	 * latitude by the meridian radius of curvature, and longitude by the parallel radius at that
	 * latitude.
	 */
	public double[] transform(double lat, double lon) {
		 if (outOfChina(lat, lon)) {
			return new double[] { lat, lon };
		 }
		 double dLat = transformLat(lon - 105.0, lat - 35.0);
		 double dLon = transformLon(lon - 105.0, lat - 35.0);
		 double radLat = lat / 180.0 * pi;
		 double magic = Math.sin(radLat);
		 magic = 1 - ee * magic * magic;
		 double sqrtMagic = Math.sqrt(magic);
		 dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		 dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		 double mgLat = lat + dLat;
		 double mgLon = lon + dLon;
		 return new double[] { mgLat, mgLon };
	}
	/**
	 * Same computation as transform, under the name that states the direction.
	 */
	public double[] gps84_To_Gcj02(double lat, double lon) {
		 if (outOfChina(lat, lon)) {
			return new double[] { lat, lon };
		 }
		 double dLat = transformLat(lon - 105.0, lat - 35.0);
		 double dLon = transformLon(lon - 105.0, lat - 35.0);
		 double radLat = lat / 180.0 * pi;
		 double magic = Math.sin(radLat);
		 magic = 1 - ee * magic * magic;
		 double sqrtMagic = Math.sqrt(magic);
		 dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		 dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		 double mgLat = lat + dLat;
		 double mgLon = lon + dLon;
		 return new double[] { mgLat, mgLon };
	}
	/**
	 * Approximate inverse: the GCJ-02 input is shifted forward once and reflected, giving 2 ×
	 * input − shifted. Since the shift varies slowly with position, the result lands close to the
	 * WGS84 point, and a point outside the box maps to itself.
	 */
	public double[] gcj02_To_Gps84(double lat, double lon) {
		 double[] gps = transform(lat, lon);
		 double lontitude = lon * 2 - gps[1];
		 double latitude = lat * 2 - gps[0];
		 return new double[] { latitude, lontitude };
	}
	/**
	 * Turns a time-per-distance figure back into speed with 16 / speed1: 9.6 gives about 1.67, and
	 * 0 gives Infinity.
	 */
	public double speed1Tospeed(double speed1){
		  return 1/(speed1 * 1.00)*16;
	}

	
	/**
	 * True only when Play services report SUCCESS; any other status gives false.
	 */
	public boolean isGoogleMapUseful(){
		int iRet = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (iRet == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}
	
	/**
	 * Weights the new value 0.6 and the previous one 0.4, so data 10 with previous 20 gives 14.
	 */
	public double firstOrderLagAlgorithm(double data, double befor){
		return data * 0.6 + befor * 0.4;
	}
	
	/**
	 * These are public static and not final, so a change from anywhere alters every later
	 * coordinate conversion.
	 */
	public static double pi = 3.14159265358979324;// π
	public static double x_pi = 52.35987755982988;// π * 3000 / 180
	public static double a = 6378245.0; // 长半轴
	public static double ee = 0.00669342162296594323; // 偏心率的平方
	
	// 定义几个范围约定常量值
	private final int MAXSPEED = 30;// 最大速度
	private final int RUNSPEED = 10;// 跑步为主
	private final int BIKESPEED = 20;// 骑行为主
	/**
	 * Passing 1 matches no case in optimalPointByLimitingFilter, so it uses the MAXSPEED default
	 * like any unlisted value.
	 */
	public final byte RANGE_FILTER_TYPE_LIMIT = 1;// 运动权重类型限幅
	public final byte RANGE_FILTER_TYPE_RUN = 2;// 运动权重类型
	public final byte RANGE_FILTER_TYPE_BIKE = 3;// 运动权重类型
    /**
     * Selectors for windowDataSelection; any other value makes it return null.
     */
    private int WIN_TYPE_LAT = 1;// 窗类型-纬度
    private int WIN_TYPE_LON = 2;// 窗类型-经度

	/**
	 * 判断点是否在国外
	 * @param lat 纬度
	 * @param lon 经度
	 * @return 不在国内返回true
	 */
	public boolean outOfChina(double lat, double lon) {
		 // A rectangular longitude and latitude test. Values exactly on a bound count as inside.
		 if (lon < 72.004 || lon > 137.8347) {
			return true;
		 }
		 if (lat < 0.8293 || lat > 55.8271) {
			return true;
		 }
		 return false;
	}

	/**
	 * 校正传进来的终止时间点
	 * @param endTime 终止时间
	 * @param lastHrpTime 最后一个心率数据
	 * @return 与心率时间相差超过22秒时返回心率时间，否则返回终止时间
	 */
	private long correctEndTime(long endTime, ExerciseHrpData lastHrpTime){
		// Timestamps are in seconds, as the × 1000 before Calendar.setTimeInMillis in the date
		// corrections shows. Example: an end time of 1000 with a last heart sample at 1030 gives
		// 1030, while a sample at 1015 keeps 1000.
		long hrpTimestamp = lastHrpTime.getTimeStamp();
		if(Math.abs(endTime - hrpTimestamp) > 22)
			return hrpTimestamp;
		else 
			return endTime;
	}
	
	/**
	 * Redates beans whose date jumps a day ahead of the one before. Each bean is compared with a
	 * reference: the previous bean, or for the first bean a stored or start time. The list must be
	 * non-empty.
	 */
	private List<PointBean> calculatePointErrorTime(List<PointBean> pointBeanList, long exerciseId) {
		List<PointBean> list = new ArrayList<PointBean>();
		List<ExercisePointData> dbList = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
		PointBean tmpPre = pointBeanList.get(0);
		// The reference for the first bean is the newest stored point of this session, else the
		// session start time, else the bean itself.
		long libTimeStamp = 0;
		if (dbList != null && dbList.size() > 0)
			libTimeStamp = dbList.get(dbList.size() - 1).getTimeStamp(); // 数据库内部的时间点
		for (int i = 0; i < pointBeanList.size(); i++) {
			PointBean tmp = pointBeanList.get(i);
			int mYear = tmp.getmYear();
			int mMonth = tmp.getmMonth();
			int mDay = tmp.getmDay();
			int mMinute = tmp.getmMinute();
			int mSecond = tmp.getmSecond();
			long timeStamp = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
			
			// 跨天计算处理
			int tmpPrevmYear = tmpPre.getmYear();
			int tmpPrevmMonth = tmpPre.getmMonth();
			int tmpPrevmDay = tmpPre.getmDay();
			int tmpPrevmMinute = tmpPre.getmMinute();
			int tmpPrevmSecond = tmpPre.getmSecond();
			long tempTimeStamp2;
			if (i == 0) {
				if (libTimeStamp == 0) {
					ExerciseStatisticData exerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
					if (exerciseStatisticData != null)
						tempTimeStamp2 = exerciseStatisticData.getStartTime();
					else
						tempTimeStamp2 = UtilDate.getSpecialTimestampsByDate(tmpPrevmYear, tmpPrevmMonth, tmpPrevmDay, tmpPrevmMinute / 60, tmpPrevmMinute % 60, tmpPrevmSecond);
				} else {
					tempTimeStamp2 = libTimeStamp;
				}
				Calendar mCalendar = Calendar.getInstance();
				// Only the year, month (plus 1, since Calendar counts from 0) and day of the
				// reference replace the previous-date fields, read in the default time zone.
				mCalendar.setTimeInMillis(tempTimeStamp2 * 1000);
				tmpPrevmYear = mCalendar.get(Calendar.YEAR);
				tmpPrevmMonth = mCalendar.get(Calendar.MONTH) + 1;
				tmpPrevmDay = mCalendar.get(Calendar.DATE);
				if(D)
					Log.i(TAG, "calculateHrpErrorTime:tempTimeStamp2=" + tempTimeStamp2);
			} else {
				tempTimeStamp2 = UtilDate.getSpecialTimestampsByDate(tmpPrevmYear, tmpPrevmMonth, tmpPrevmDay, tmpPrevmMinute / 60, tmpPrevmMinute % 60, tmpPrevmSecond);
			}
			// Hours between bean and reference are truncated, so the test needs at least 23 whole
			// hours. Example: with a reference of 23:50 on the 10th and a bean stamped 23:55 on
			// the 11th, the gap is 24 hours on a different day, so the bean is redated to the 10th
			// at 23:55.
			long temp = (timeStamp - tempTimeStamp2) / (3600);
			if (temp > 22) {
				boolean isLessHour = (tmpPrevmDay != mDay) ? true : false;
				if (isLessHour) {
					tmp.setmYear(tmpPrevmYear);
					tmp.setmMonth(tmpPrevmMonth);
					tmp.setmDay(tmpPrevmDay);
				}
			}
			// Beans are changed in place and the same objects are returned in order; a corrected
			// bean becomes the reference for the next one.
			list.add(i, tmp);
			tmpPre = tmp;
		}
		return list;
	}
	
	/**
	 * Same cross-day correction as calculatePointErrorTime, with stored sport-info rows giving the
	 * first reference.
	 */
	private List<SportInfoBean> calculateSportInfoErrorTime(List<SportInfoBean> sportInfoBeanList, long exerciseId){
		List<SportInfoBean> list = new ArrayList<SportInfoBean>();
		List<ExerciseSportInfoData> dbList = mGlobalGreenDAO.loadExerciseSportInfoDataByExerciseId(exerciseId);
		SportInfoBean tmpPre = sportInfoBeanList.get(0);
		long libTimeStamp = 0;
		if (dbList != null && dbList.size() > 0)
			libTimeStamp = dbList.get(dbList.size() - 1).getTimeStamp(); // 数据库内部的时间点
		for (int i = 0; i < sportInfoBeanList.size(); i++) {
			SportInfoBean tmp = sportInfoBeanList.get(i);
			int mYear = tmp.getmYear();
			int mMonth = tmp.getmMonth();
			int mDay = tmp.getmDay();
			int mMinute = tmp.getmMinute();
			int mSecond = tmp.getmSecond();
			long timeStamp = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
			
			// 跨天计算处理
			int tmpPrevmYear = tmpPre.getmYear();
			int tmpPrevmMonth = tmpPre.getmMonth();
			int tmpPrevmDay = tmpPre.getmDay();
			int tmpPrevmMinute = tmpPre.getmMinute();
			int tmpPrevmSecond = tmpPre.getmSecond();
			long tempTimeStamp2;
			if (i == 0) {
				if (libTimeStamp == 0) {
					ExerciseStatisticData exerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
					if (exerciseStatisticData != null)
						tempTimeStamp2 = exerciseStatisticData.getStartTime();
					else
						tempTimeStamp2 = UtilDate.getSpecialTimestampsByDate(tmpPrevmYear, tmpPrevmMonth, tmpPrevmDay, tmpPrevmMinute / 60, tmpPrevmMinute % 60, tmpPrevmSecond);
				} else {
					tempTimeStamp2 = libTimeStamp;
				}
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(tempTimeStamp2 * 1000);
				tmpPrevmYear = mCalendar.get(Calendar.YEAR);
				tmpPrevmMonth = mCalendar.get(Calendar.MONTH) + 1;
				tmpPrevmDay = mCalendar.get(Calendar.DATE);
				if(D)
					Log.i(TAG, "calculateHrpErrorTime:tempTimeStamp2=" + tempTimeStamp2);
			} else {
				tempTimeStamp2 = UtilDate.getSpecialTimestampsByDate(tmpPrevmYear, tmpPrevmMonth, tmpPrevmDay, tmpPrevmMinute / 60, tmpPrevmMinute % 60, tmpPrevmSecond);
			}
			// The same 23-whole-hour and different-day rule decides whether the bean is redated.
			long temp = (timeStamp - tempTimeStamp2) / (3600);
			if (temp > 22) {
				boolean isLessHour = (tmpPrevmDay != mDay) ? true : false;
				if (isLessHour) {
					tmp.setmYear(tmpPrevmYear);
					tmp.setmMonth(tmpPrevmMonth);
					tmp.setmDay(tmpPrevmDay);
				}
			}
			list.add(i, tmp);
			tmpPre = tmp;
		}
		return list;
	}
	
	/**
	 * 跨天问题兼容处理（22个小时以上的进行判断）
	 * @param hrpBeans 心率数据
	 * @param exerciseId 锻炼id
	 * @return 跨天兼容处理过的心率数据
	 */
	private List<HrpBean> calculateHrpErrorTime(List<HrpBean> hrpBeans, long exerciseId){
		// Same correction as for points and sport info, with the newest stored heart sample as the
		// first reference.
		List<HrpBean> list = new ArrayList<HrpBean>();
		List<ExerciseHrpData> dbList = mGlobalGreenDAO.loadExerciseHrpDataByExerciseId(exerciseId);
		HrpBean tmpPre = hrpBeans.get(0);
		long tempTimeStamp = 0;
		if (dbList != null && dbList.size() > 0)
			tempTimeStamp = dbList.get(dbList.size() - 1).getTimeStamp(); // 数据库内部的时间点
		Log.i(TAG, "calculateHrpErrorTime:tempTimeStamp1=" + tempTimeStamp);
		for (int i = 0; i < hrpBeans.size(); i++) {
			HrpBean tmp = hrpBeans.get(i);
			int mYear = tmp.getmYear();
			int mMonth = tmp.getmMonth();
			int mDay = tmp.getmDay();
			int mMinute = tmp.getmMinute();
			int mSecond = tmp.getmSecond();
			long timeStamp = UtilDate.getSpecialTimestampsByDate(mYear, mMonth, mDay, mMinute / 60, mMinute % 60, mSecond);
			
			// 跨天计算处理
			int tmpPrevmYear = tmpPre.getmYear();
			int tmpPrevmMonth = tmpPre.getmMonth();
			int tmpPrevmDay = tmpPre.getmDay();
			int tmpPrevmMinute = tmpPre.getmMinute();
			int tmpPrevmSecond = tmpPre.getmSecond();
			long tempTimeStamp2;
			if (i == 0) {
				if (tempTimeStamp == 0) {
					ExerciseStatisticData exerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
					if (exerciseStatisticData != null)
						tempTimeStamp2 = exerciseStatisticData.getStartTime();
					else 
						tempTimeStamp2 = UtilDate.getSpecialTimestampsByDate(tmpPrevmYear, tmpPrevmMonth, tmpPrevmDay, tmpPrevmMinute / 60, tmpPrevmMinute % 60, tmpPrevmSecond);
				} else {
					tempTimeStamp2 = tempTimeStamp;
				}
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(tempTimeStamp2 * 1000);
				tmpPrevmYear = mCalendar.get(Calendar.YEAR);
				tmpPrevmMonth = mCalendar.get(Calendar.MONTH) + 1;
				tmpPrevmDay = mCalendar.get(Calendar.DATE);
				if(D)
					Log.i(TAG, "calculateHrpErrorTime:tempTimeStamp2=" + tempTimeStamp2);
			} else {
				tempTimeStamp2 = UtilDate.getSpecialTimestampsByDate(tmpPrevmYear, tmpPrevmMonth, tmpPrevmDay, tmpPrevmMinute / 60, tmpPrevmMinute % 60, tmpPrevmSecond);
			}
			// Only the date fields change; hour, minute and second of the bean stay as sent.
			long temp = (timeStamp - tempTimeStamp2) / (3600);
			if (temp > 22) {
				boolean isLessHour = (tmpPrevmDay != mDay) ? true : false;
				if (isLessHour) {
					tmp.setmYear(tmpPrevmYear);
					tmp.setmMonth(tmpPrevmMonth);
					tmp.setmDay(tmpPrevmDay);
				}
			}
			list.add(i, tmp);
			tmpPre = tmp;
		}
		return list;
	}

}
