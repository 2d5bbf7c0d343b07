/*
 * Translates between app-level wristband operations and the byte packets exchanged through a
 * TransportLayer. Each outgoing method builds a key packet from a key id and an optional payload
 * with ApplicationLayerKeyPacket.preparePacket, nests it in a command packet with
 * ApplicationLayerPacket.preparePacket, logs the bytes as hex and hands them to the transport,
 * returning the transport's boolean result. Incoming buffers reach the anonymous
 * TransportLayerCallback, which parses each one into a single command id and a list of key
 * packets. It dispatches every key, first by command and then by key id, to a typed parser and on
 * to the ApplicationLayerCallback given at construction. Two static hooks, TackCamera and
 * ModeHeart, receive photo and module events outside that callback and are shared by every
 * instance.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.greendao.bean.MapLocation;
import com.smile.android.wristbanddemo.transportlayer.TransportLayer;
import com.smile.android.wristbanddemo.transportlayer.TransportLayerCallback;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.StringByteTrans;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ApplicationLayer {

    private static final boolean D = true;
    private static final String TAG = "ApplicationLayer";

    /**
     * BOND_FAIL_TIMEOUT and BOND_RSP_ERROR share the value 1, so a received status byte of 1
     * cannot tell them apart by value alone; BOND_RSP_SUCCESS is 0.
     */
    public static final byte BOND_FAIL_TIMEOUT = 1;
    public static final byte BOND_RSP_ERROR = 1;
    public static final byte BOND_RSP_SUCCESS = 0;
    /**
     * These enable/disable bytes become the one-byte payloads of the single and continuous HRP/BP
     * request methods, picked from a boolean argument; the disable value is 0 and the enable value
     * is 1 in each pair.
     */
    public static final byte BP_CONTINUE_REQ_MODE_DISABLE = 0;
    public static final byte BP_CONTINUE_REQ_MODE_ENABLE = 1;
    public static final byte BP_SINGLE_REQ_MODE_DISABLE = 0;
    public static final byte BP_SINGLE_REQ_MODE_ENABLE = 1;
    /**
     * Call notify modes come in pairs where each enable value is odd and its disable value is the
     * next even number, e.g. ENABLE_QQ 3 with DISABLE_QQ 4 and ENABLE_SKYPE 19 with DISABLE_SKYPE
     * 20; ON 1 and OFF 2 start the series.
     */
    public static final byte CALL_NOTIFY_MODE_DISABLE_FACEBOOK = 14;
    public static final byte CALL_NOTIFY_MODE_DISABLE_LINE = 10;
    public static final byte CALL_NOTIFY_MODE_DISABLE_QQ = 4;
    public static final byte CALL_NOTIFY_MODE_DISABLE_SKYPE = 20;
    public static final byte CALL_NOTIFY_MODE_DISABLE_SMS = 8;
    public static final byte CALL_NOTIFY_MODE_DISABLE_TWITTER = 18;
    public static final byte CALL_NOTIFY_MODE_DISABLE_WECHAT = 6;
    public static final byte CALL_NOTIFY_MODE_DISABLE_WHATSAPP = 16;
    public static final byte CALL_NOTIFY_MODE_DISABLE_WITH_CONTENT = 12;
    public static final byte CALL_NOTIFY_MODE_ENABLE_FACEBOOK = 13;
    public static final byte CALL_NOTIFY_MODE_ENABLE_LINE = 9;
    public static final byte CALL_NOTIFY_MODE_ENABLE_QQ = 3;
    public static final byte CALL_NOTIFY_MODE_ENABLE_SKYPE = 19;
    public static final byte CALL_NOTIFY_MODE_ENABLE_SMS = 7;
    public static final byte CALL_NOTIFY_MODE_ENABLE_TWITTER = 17;
    public static final byte CALL_NOTIFY_MODE_ENABLE_WECHAT = 5;
    public static final byte CALL_NOTIFY_MODE_ENABLE_WHATSAPP = 15;
    public static final byte CALL_NOTIFY_MODE_ENABLE_WITH_CONTENT = 11;
    public static final byte CALL_NOTIFY_MODE_OFF = 2;
    public static final byte CALL_NOTIFY_MODE_ON = 1;
    public static final byte CAMERA_CONTROL_APP_IN_BACK = 1;
    public static final byte CAMERA_CONTROL_APP_IN_FORE = 0;
    /**
     * Command ids are the first level of dispatch in onDataReceive, and key ids only have meaning
     * under their command, so numbers repeat across groups: KEY_BOND_REQ, KEY_SPORTS_REQ and
     * KEY_UPDATE_REQUEST are all 1.
     */
    public static final byte CMD_BOND_REG = 3;
    public static final byte CMD_CTRL = 7;
    public static final byte CMD_DUMP_STACK = 8;
    public static final byte CMD_EXERCISE = 48;
    public static final byte CMD_FACTORY_TEST = 6;
    public static final byte CMD_IMAGE_UPDATE = 1;
    public static final byte CMD_LOG = 10;
    /**
     * CMD_Menstrual_date and CMD_SPORTS_DATA are both 5. A Java switch allows only one case label
     * per value, so every received packet with command 5 takes the CMD_SPORTS_DATA branch, and
     * MenstrualCmdDataRequest also sends under CMD_SPORTS_DATA.
     */
    public static final byte CMD_Menstrual_date = 5;
    public static final byte CMD_NOTIFY = 4;
    public static final byte CMD_SETTING = 2;
    public static final byte CMD_SPORTS_DATA = 5;
    public static final byte CMD_TEST_FLASH = 9;
    public static final byte DEBUG_LOG_TYPE_CONFIG_DATA = 49;
    public static final int DEBUG_LOG_TYPE_MAX_CNT = 6;
    public static final byte DEBUG_LOG_TYPE_MODULE_APP = 1;
    public static final byte DEBUG_LOG_TYPE_MODULE_LOWERSTACK = 2;
    public static final byte DEBUG_LOG_TYPE_MODULE_UPSTACK = 3;
    public static final byte DEBUG_LOG_TYPE_SLEEP_DATA = 17;
    public static final byte DEBUG_LOG_TYPE_SPORT_DATA = 33;
    /**
     * LED selectors for FACCmdEnableLed. ENABLE_ALL is -1, which is 0xFF as an unsigned byte, and
     * acts as a sentinel that sends the LED key with no payload instead of a selector byte.
     */
    public static final byte FAC_LED_CONTROL_ENABLE_0 = 0;
    public static final byte FAC_LED_CONTROL_ENABLE_1 = 1;
    public static final byte FAC_LED_CONTROL_ENABLE_2 = 2;
    public static final byte FAC_LED_CONTROL_ENABLE_ALL = -1;
    public static final byte FIRST_VALUE_VERSION_NUMBER_1 = 4;
    public static final byte HRP_CONTINUE_REQ_MODE_DISABLE = 0;
    public static final byte HRP_CONTINUE_REQ_MODE_ENABLE = 1;
    public static final byte HRP_SINGLE_REQ_MODE_DISABLE = 0;
    public static final byte HRP_SINGLE_REQ_MODE_ENABLE = 1;
    /**
     * Of the bond-group keys, onDataReceive handles only KEY_BOND_RSP and KEY_LOGIN_RSP; the
     * request and unbond keys are used only for sending.
     */
    public static final byte KEY_BOND_REQ = 1;
    public static final byte KEY_BOND_RSP = 2;
    /**
     * In the control group, PHOTO_RSP, FIND_PHONE_START and FIND_PHONE_STOP are handled on
     * receive. APP_REQ, FIND_PHONE_FINDED and PUTDOWN_THE_PHONE are used only for sending.
     */
    public static final byte KEY_CTRL_APP_REQ = 17;
    public static final byte KEY_CTRL_DOUBLE_CLICK_RSP = 3;
    public static final byte KEY_CTRL_FIND_PHONE_FINDED = 19;
    public static final byte KEY_CTRL_FIND_PHONE_START = 2;
    public static final byte KEY_CTRL_FIND_PHONE_STOP = 18;
    public static final byte KEY_CTRL_PHOTO_RSP = 1;
    public static final byte KEY_CTRL_PUTDOWN_THE_PHONE = 20;
    /**
     * Exercise keys 4 through 17 each pick a sport-specific packet parser in the CMD_EXERCISE
     * branch of onDataReceive, while 1 is the outgoing request and 2 and 3 mark the start and end
     * of a sync.
     */
    public static final byte KEY_EXERCISE_DATA_BADMINTON = 12;
    public static final byte KEY_EXERCISE_DATA_BALL = 14;
    public static final byte KEY_EXERCISE_DATA_BASKETBALL = 10;
    public static final byte KEY_EXERCISE_DATA_BIKE_NO_GPS = 16;
    public static final byte KEY_EXERCISE_DATA_CLIMB = 7;
    public static final byte KEY_EXERCISE_DATA_CLIMB_NO_GPS = 17;
    public static final byte KEY_EXERCISE_DATA_FOOTBALL = 9;
    public static final byte KEY_EXERCISE_DATA_INDOOR_RUN = 4;
    public static final byte KEY_EXERCISE_DATA_OUTDOOR_CYCLE = 6;
    public static final byte KEY_EXERCISE_DATA_OUTDOOR_RUN = 5;
    public static final byte KEY_EXERCISE_DATA_REQ = 1;
    public static final byte KEY_EXERCISE_DATA_RUN_NO_GPS = 15;
    public static final byte KEY_EXERCISE_DATA_SYNC_BEG = 2;
    public static final byte KEY_EXERCISE_DATA_SYNC_END = 3;
    public static final byte KEY_EXERCISE_DATA_TENNIS = 11;
    public static final byte KEY_EXERCISE_DATA_WALK = 8;
    public static final byte KEY_EXERCISE_DATA_YOGA = 13;
    /**
     * The *_OLD factory keys (LED 50, motor 49) sit apart from the current LED 5 and motor 6; only
     * KEY_FAC_TEST_LED, KEY_FAC_TEST_MOTO, the super-key pair and the sensor request are sent by
     * this class.
     */
    public static final byte KEY_FAC_TEST_BUTTON_TEST = 33;
    public static final byte KEY_FAC_TEST_CHAR_REQ = 3;
    public static final byte KEY_FAC_TEST_CHAR_RSP = 4;
    public static final byte KEY_FAC_TEST_ECHO_REQ = 1;
    public static final byte KEY_FAC_TEST_ECHO_RSP = 2;
    public static final byte KEY_FAC_TEST_ENTER_SPUER_KEY = 16;
    public static final byte KEY_FAC_TEST_FLAG_RSP = 12;
    public static final byte KEY_FAC_TEST_LEAVE_SPUER_KEY = 17;
    public static final byte KEY_FAC_TEST_LED = 5;
    public static final byte KEY_FAC_TEST_LED_OLD = 50;
    public static final byte KEY_FAC_TEST_MOTO = 6;
    public static final byte KEY_FAC_TEST_MOTO_OLD = 49;
    public static final byte KEY_FAC_TEST_READ_SN = 8;
    public static final byte KEY_FAC_TEST_READ_TEST_FLAG = 11;
    public static final byte KEY_FAC_TEST_SENSOR_DATA_REQ = 13;
    public static final byte KEY_FAC_TEST_SENSOR_DATA_RSP = 14;
    public static final byte KEY_FAC_TEST_SN_RSP = 9;
    public static final byte KEY_FAC_TEST_WRITE_SN = 7;
    public static final byte KEY_FAC_TEST_WRITE_TEST_FLAG = 10;
    public static final byte KEY_LOGIN_REQ = 3;
    public static final byte KEY_LOGIN_RSP = 4;
    /**
     * In the log group the outgoing request KEY_LOG_REQ (4) has a higher number than its reply
     * KEY_LOG_RSP (3), unlike the bond and setting groups where the reply follows the request.
     */
    public static final byte KEY_LOG_END = 6;
    public static final byte KEY_LOG_FUNC_CLOSE = 2;
    public static final byte KEY_LOG_FUNC_OPEN = 1;
    public static final byte KEY_LOG_REQ = 4;
    public static final byte KEY_LOG_RSP = 3;
    public static final byte KEY_LOG_START = 5;
    public static final byte KEY_MODE_HAS_BP = 16;
    public static final byte KEY_MODE_HAS_HRP_NULL = 5;
    public static final byte KEY_MODE_HAS_HRP_YES = 4;
    public static final byte KEY_MODE_IS_VERSION_CONTROL = 1;
    /**
     * Only KEY_NOTIFY_END_CALL is handled on receive under CMD_NOTIFY; the incoming-call, accept,
     * reject and other-notify keys are used for sending.
     */
    public static final byte KEY_NOTIFY_END_CALL = 5;
    public static final byte KEY_NOTIFY_IMCOMING_CALL = 1;
    public static final byte KEY_NOTIFY_IMCOMING_CALL_ACC = 2;
    public static final byte KEY_NOTIFY_IMCOMING_CALL_REJ = 3;
    public static final byte KEY_NOTIFY_INCOMING_OTHER_NOTIFY = 4;
    /**
     * Setting keys mostly come as SET, REQ, RSP triples numbered one apart, e.g. turn-over-wrist
     * 42/43/44, no-disturb 71/72/73 and time format 74/75/76; the alarm list uses 3/4 and
     * memorandum replies use 8, 9 and 10 after request 7.
     */
    public static final byte KEY_SETTING_ALARM = 2;
    public static final byte KEY_SETTING_GET_ALARM_LIST_REQ = 3;
    public static final byte KEY_SETTING_GET_ALARM_LIST_RSP = 4;
    public static final byte KEY_SETTING_INCOMING_CALL_LIST = 36;
    public static final byte KEY_SETTING_INCOMING_ON_OFF = 37;
    public static final byte KEY_SETTING_LANGUAGE = 69;
    public static final byte KEY_SETTING_LEFT_RIGHT_HAND_NOTIFY = 34;
    public static final byte KEY_SETTING_LOST_MODE = 32;
    public static final byte KEY_SETTING_MEMORANDUM = 6;
    public static final byte KEY_SETTING_MEMORANDUM_REQ = 7;
    public static final byte KEY_SETTING_MEMORANDUM_RSP_BEGIN = 9;
    public static final byte KEY_SETTING_MEMORANDUM_RSP_DATA = 8;
    public static final byte KEY_SETTING_MEMORANDUM_RSP_END = 10;
    public static final byte KEY_SETTING_MODULE = 46;
    public static final byte KEY_SETTING_NOTIFY_SWITCH_REQ = 40;
    public static final byte KEY_SETTING_NOTIFY_SWITCH_RSP = 41;
    public static final byte KEY_SETTING_NO_DISTURB_REQ = 72;
    public static final byte KEY_SETTING_NO_DISTURB_RSP = 73;
    public static final byte KEY_SETTING_NO_DISTURB_SET = 71;
    public static final byte KEY_SETTING_PHONE_OS = 35;
    public static final byte KEY_SETTING_SIT_TOOLONG_NOTIFY = 33;
    public static final byte KEY_SETTING_SIT_TOOLONG_SWITCH_REQ = 38;
    public static final byte KEY_SETTING_SIT_TOOLONG_SWITCH_RSP = 39;
    public static final byte KEY_SETTING_STEP_TARGET = 5;
    public static final byte KEY_SETTING_TIMER = 1;
    public static final byte KEY_SETTING_TURN_OVER_WRIST_REQ = 43;
    public static final byte KEY_SETTING_TURN_OVER_WRIST_RSP = 44;
    public static final byte KEY_SETTING_TURN_OVER_WRIST_SET = 42;
    public static final byte KEY_SETTING_UNIT = 77;
    public static final byte KEY_SETTING_USER_PROFILE = 16;
    public static final byte KEY_SETTING_WEATHER = 70;
    public static final byte KEY_SETTING_WRISTBAND_TIME_FORMAT_REQ = 75;
    public static final byte KEY_SETTING_WRISTBAND_TIME_FORMAT_RSP = 76;
    public static final byte KEY_SETTING_WRISTBAND_TIME_FORMAT_SET = 74;
    /**
     * HRP and BP sports keys mirror each other at an offset of 6: single request 13/19, continue
     * set 14/20, data reply 15/21, device cancel 16/22, params get 17/23 and params reply 18/24.
     */
    public static final byte KEY_SPORTS_BP_CONTINUE_PARAMS_GET = 23;
    public static final byte KEY_SPORTS_BP_CONTINUE_PARAMS_RSP = 24;
    public static final byte KEY_SPORTS_BP_CONTINUE_SET = 20;
    public static final byte KEY_SPORTS_BP_DATA_RSP = 21;
    public static final byte KEY_SPORTS_BP_DEVICE_CANCEL_READ_BP = 22;
    public static final byte KEY_SPORTS_BP_SINGLE_REQ = 19;
    public static final byte KEY_SPORTS_DATA_LAST_SYNC = 10;
    public static final byte KEY_SPORTS_DATA_SYNC = 6;
    public static final byte KEY_SPORTS_DATA_TODAY_SYNC = 9;
    public static final byte KEY_SPORTS_HIS_SYNC_BEG = 7;
    public static final byte KEY_SPORTS_HIS_SYNC_END = 8;
    public static final byte KEY_SPORTS_HRP_CONTINUE_PARAMS_GET = 17;
    public static final byte KEY_SPORTS_HRP_CONTINUE_PARAMS_RSP = 18;
    public static final byte KEY_SPORTS_HRP_CONTINUE_SET = 14;
    public static final byte KEY_SPORTS_HRP_DATA_RSP = 15;
    public static final byte KEY_SPORTS_HRP_DEVICE_CANCEL_READ_HRP = 16;
    public static final byte KEY_SPORTS_HRP_SINGLE_REQ = 13;
    public static final byte KEY_SPORTS_MAP_LOCATION_RSP = 25;
    public static final byte KEY_SPORTS_REQ = 1;
    public static final byte KEY_SPORTS_RUNNIG_RSP = 2;
    public static final byte KEY_SPORTS_RUNNIG_RSP_MORE = 4;
    public static final byte KEY_SPORTS_SLEEP_RSP = 3;
    public static final byte KEY_SPORTS_SLEEP_SET_RSP = 5;
    public static final byte KEY_SUP_BOND_KEY = 6;
    public static final byte KEY_SUP_BOND_KEY_RSP = 7;
    public static final byte KEY_UNBOND = 5;
    public static final byte KEY_UPDATE_REQUEST = 1;
    public static final byte KEY_UPDATE_RESPONSE = 2;
    public static final byte KEY_UPDATE_RESPONSE_ERR = 1;
    public static final byte KEY_UPDATE_RESPONSE_OK = 0;
    public static final byte KEY_mentrual_rencently_date = 26;
    /**
     * Language codes are sent as the single payload byte of SettingCmdLanguageSetting;
     * LANGUAGE_DEFAULT is 0 and the others run from 1 to 30 with no gaps.
     */
    public static final byte LANGUAGE_AR = 29;
    public static final byte LANGUAGE_BG = 28;
    public static final byte LANGUAGE_BN = 19;
    public static final byte LANGUAGE_CS = 25;
    public static final byte LANGUAGE_DA_RDK = 12;
    public static final byte LANGUAGE_DE = 8;
    public static final byte LANGUAGE_DEFAULT = 0;
    public static final byte LANGUAGE_EL = 17;
    public static final byte LANGUAGE_EN = 1;
    public static final byte LANGUAGE_ES = 6;
    public static final byte LANGUAGE_FI = 15;
    public static final byte LANGUAGE_FR = 4;
    public static final byte LANGUAGE_HU = 10;
    public static final byte LANGUAGE_IN = 18;
    public static final byte LANGUAGE_IT = 5;
    public static final byte LANGUAGE_IW = 30;
    public static final byte LANGUAGE_JA = 23;
    public static final byte LANGUAGE_MS = 20;
    public static final byte LANGUAGE_NB = 13;
    public static final byte LANGUAGE_NL = 14;
    public static final byte LANGUAGE_PL = 16;
    public static final byte LANGUAGE_PT = 7;
    public static final byte LANGUAGE_RO = 26;
    public static final byte LANGUAGE_RU = 9;
    public static final byte LANGUAGE_SK = 27;
    public static final byte LANGUAGE_SV = 11;
    public static final byte LANGUAGE_TH = 21;
    public static final byte LANGUAGE_TR = 24;
    public static final byte LANGUAGE_VI = 22;
    public static final byte LANGUAGE_ZH_RCN = 2;
    public static final byte LANGUAGE_ZH_RTW = 3;
    /**
     * These values are compared with the status byte that onDataReceive passes to
     * onBondCmdRequestLogin.
     */
    public static final byte LOGIN_LOSS_LOGIN_INFO = 2;
    public static final byte LOGIN_RSP_ERROR = 1;
    public static final byte LOGIN_RSP_SUCCESS = 0;
    public static final byte LONG_SIT_CONTROL_DISABLE = 0;
    public static final byte LONG_SIT_CONTROL_ENABLE = 1;
    public static final byte LOW_POWER = 3;
    /**
     * Notify switch values are single bits, but CALL and WAHTSAPP share 1, QQ and TWITTER share 2,
     * and SKYPE and WECHAT share 4, so a bit value alone does not name one app.
     */
    public static final byte NOTIFY_SWITCH_SETTING_CALL = 1;
    public static final byte NOTIFY_SWITCH_SETTING_FACEBOOK = 64;
    public static final byte NOTIFY_SWITCH_SETTING_LINE = 16;
    public static final byte NOTIFY_SWITCH_SETTING_MESSAGE = 8;
    public static final byte NOTIFY_SWITCH_SETTING_OTHER = 32;
    public static final byte NOTIFY_SWITCH_SETTING_QQ = 2;
    public static final byte NOTIFY_SWITCH_SETTING_SKYPE = 4;
    public static final byte NOTIFY_SWITCH_SETTING_TWITTER = 2;
    public static final byte NOTIFY_SWITCH_SETTING_VERSION_0 = 3;
    public static final byte NOTIFY_SWITCH_SETTING_VERSION_1 = 4;
    public static final byte NOTIFY_SWITCH_SETTING_WAHTSAPP = 1;
    public static final byte NOTIFY_SWITCH_SETTING_WECHAT = 4;
    public static final byte NO_DISTURB_IS_REPEAT_DISABLE = 0;
    public static final byte NO_DISTURB_IS_REPEAT_ENABLE = 1;
    public static final byte NO_DISTURB_REQ_MODE_DISABLE = 0;
    public static final byte NO_DISTURB_REQ_MODE_ENABLE = 1;
    /**
     * Values below 64 are single bits from 1 to 32. WHATSAPP 65, TWITTER 66 and SKYPE 68 carry the
     * 0x40 flag, which the two-argument NotifyCmdOtherNotifyInfoSetting turns into a zero byte
     * followed by the low six bits, e.g. 68 is sent as 0x00 0x04.
     */
    public static final byte OTHER_NOTIFY_INFO_FACEBOOK = 32;
    public static final byte OTHER_NOTIFY_INFO_LINE = 8;
    public static final byte OTHER_NOTIFY_INFO_MESSAGE = 4;
    public static final byte OTHER_NOTIFY_INFO_OTHER = 16;
    public static final byte OTHER_NOTIFY_INFO_QQ = 1;
    public static final byte OTHER_NOTIFY_INFO_SKYPE = 68;
    public static final byte OTHER_NOTIFY_INFO_TWITTER = 66;
    public static final byte OTHER_NOTIFY_INFO_WECHAT = 2;
    public static final byte OTHER_NOTIFY_INFO_WHATSAPP = 65;
    /**
     * These are negative Java bytes, so -15 through -11 are 0xF1 through 0xF5 when read as
     * unsigned; compare them as bytes, not against ints read with & 0xff.
     */
    public static final byte PARAM_EXERCISE_DATA_BEGIN = -15;
    public static final byte PARAM_EXERCISE_DATA_END = -14;
    public static final byte PARAM_EXERCISE_DATA_HRP = -12;
    public static final byte PARAM_EXERCISE_DATA_POINT = -13;
    public static final byte PARAM_EXERCISE_DATA_SPORT_INFO = -11;
    /**
     * Flags and instructions share the same numbers for begin 1, end 2, stop 3 and restart 4; the
     * flag set adds normal 0 and km 5.
     */
    public static final byte PARAM_EXERCISE_FLAG_BEGIN = 1;
    public static final byte PARAM_EXERCISE_FLAG_END = 2;
    public static final byte PARAM_EXERCISE_FLAG_KM = 5;
    public static final byte PARAM_EXERCISE_FLAG_NORMAL = 0;
    public static final byte PARAM_EXERCISE_FLAG_RESTART = 4;
    public static final byte PARAM_EXERCISE_FLAG_STOP = 3;
    public static final byte PARAM_EXERCISE_INSTRUCTION_BEGIN = 1;
    public static final byte PARAM_EXERCISE_INSTRUCTION_END = 2;
    public static final byte PARAM_EXERCISE_INSTRUCTION_RESTART = 4;
    public static final byte PARAM_EXERCISE_INSTRUCTION_STOP = 3;
    public static final byte PARAM_EXERCISE_STATE_EXERCISE = 2;
    public static final byte PARAM_EXERCISE_STATE_NOT = 0;
    public static final byte PARAM_EXERCISE_STATE_REST = 3;
    public static final byte PARAM_EXERCISE_STATE_SEARCH = 1;
    public static final byte PARAM_EXERCISE_TYPE_INDOOR_RUN = 1;
    public static final byte PARAM_EXERCISE_TYPE_OUTDOOR_CYCLE = 3;
    public static final byte PARAM_EXERCISE_TYPE_OUTDOOR_RUN = 2;
    /**
     * Unit byte for SettingCmdUnitSetting, e.g. PARAM_UNIT_METRIC sends a payload of 0x01.
     */
    public static final byte PARAM_UNIT_INCH = 2;
    public static final byte PARAM_UNIT_METRIC = 1;
    /**
     * OS byte for SettingCmdPhoneOSSetting, which always follows it with a zero byte.
     */
    public static final byte PHONE_OS_ANDROID = 2;
    public static final byte PHONE_OS_IOS = 1;
    /**
     * Level bytes passed as the payload of CtrlInstructionsPutDownThePhone.
     */
    public static final byte PUTDOWN_THE_PHONE_FIRST_LEVEL = 1;
    public static final byte PUTDOWN_THE_PHONE_SECOND_LEVEL = 2;
    public static final byte PUTDOWN_THE_PHONE_THIRD_LEVEL = 3;
    /**
     * Weekday repeat bits run from Monday 1 to Sunday 64, and REPETITION_ALL is 127, the OR of all
     * seven (1+2+4+8+16+32+64); for example Monday, Wednesday and Friday give 1|4|16 = 21.
     */
    public static final byte REPETITION_ALL = 127;
    public static final byte REPETITION_FRI = 16;
    public static final byte REPETITION_MON = 1;
    public static final byte REPETITION_NULL = 0;
    public static final byte REPETITION_SAT = 32;
    public static final byte REPETITION_SUN = 64;
    public static final byte REPETITION_THU = 8;
    public static final byte REPETITION_TUES = 2;
    public static final byte REPETITION_WED = 4;
    /**
     * Second-value entries are single-bit masks, and several pairs share a bit (1, 2, 4, 8 and
     * -128). -128 is the top bit 0x80 as a signed byte, so masking a byte with it yields a
     * negative int when the bit is set, and only a test against != 0 detects it.
     */
    public static final byte SECOND_VALUE_AGPS_UPDATE = 64;
    public static final byte SECOND_VALUE_EXERCISE = 32;
    public static final byte SECOND_VALUE_FIND_PHONE = 1;
    public static final byte SECOND_VALUE_LONG_SIT_SET = 16;
    public static final byte SECOND_VALUE_MEMORANDUM = 8;
    public static final byte SECOND_VALUE_MENSTRUAL_SELECT = 8;
    public static final byte SECOND_VALUE_NO_DISTURB = 2;
    public static final byte SECOND_VALUE_PUT_DOWN_THE_PHONE = 2;
    public static final byte SECOND_VALUE_SKIN_COLOR_SELECT = 1;
    public static final byte SECOND_VALUE_STRAVA = -128;
    public static final byte SECOND_VALUE_WEATHER = 4;
    public static final byte SECOND_VALUE_WE_RUN = -128;
    public static final byte SECOND_VALUE_WRISTBAND_TIME_FORMAT = 4;
    /**
     * Sex is a boolean here, with true meaning man.
     */
    public static final boolean SEX_MAN = true;
    public static final boolean SEX_WOMAN = false;
    /**
     * Sleep modes are ints, unlike the byte constants around them.
     */
    public static final int SLEEP_MODE_START_DEEP_SLEEP = 2;
    public static final int SLEEP_MODE_START_SLEEP = 1;
    public static final int SLEEP_MODE_START_WAKE = 3;
    public static final byte SPORT_DATA_SYNC_MODE_DISABLE = 0;
    public static final byte SPORT_DATA_SYNC_MODE_ENABLE = 1;
    public static final byte SUCCESS = 0;
    public static final byte SUPER_KEY_FAIL = 2;
    public static final byte TURN_OVER_WRIST_CONTROL_DISABLE = 0;
    public static final byte TURN_OVER_WRIST_CONTROL_ENABLE = 1;
    public static final byte UPDATE_RESPONSE_ERRCODE = 1;
    /**
     * Time format byte for SettingCmdWristBandTimeFormatSetting; the reply's first byte is passed
     * unchanged to onWristBandTimeFormatSettingReceive for comparison with these values.
     */
    public static final byte WRISTBAND_TIME_FORMAT_12 = 1;
    public static final byte WRISTBAND_TIME_FORMAT_24 = 2;

    /**
     * Receives connection state, send status, the device name and every parsed packet. It is never
     * null-checked, so the constructor argument must be non-null.
     */
    private ApplicationLayerCallback mCallback;
    /**
     * Read only by MenstrualCmdDataRequest, which uses it to load stored values through SPUtils.
     */
    private Context mContext;
    /**
     * Package-private. Every send and all connection control go through it, and it reports back
     * through mTransportCallback.
     */
    TransportLayer mTransportLayer;

    /**
     * mTransportCallback is a field initializer, which Java runs before the constructor body, so
     * it is already assigned when it is handed to the new TransportLayer here.
     */
    public ApplicationLayer(Context context, ApplicationLayerCallback callback) {
        Log.d(TAG, "initial");
        mCallback = callback;
        mContext = context;
        mTransportLayer = new TransportLayer(context, mTransportCallback);
    }

    /**
     * Returns whatever the transport reports for starting the connection; later state changes come
     * back through onConnectionStateChange and are forwarded to mCallback.
     */
    public boolean connect(String address) {
        Log.d(TAG, "connect with: " + address);
        return mTransportLayer.connect(address);
    }

    public void close() {
        Log.d(TAG, "close()");
        mTransportLayer.close();
    }

    /**
     * Delegates to the transport like close(); what separates the two is decided inside
     * TransportLayer.
     */
    public void disconnect() {
         mTransportLayer.disconnect();
    }

    /**
     * Device name set and get go straight to the transport rather than through the packet format.
     * The result of getDeviceName arrives in onNameReceive, which forwards it to mCallback.
     */
    public void setDeviceName(String string) {
        Log.d(TAG, "set name, name: " + string);
        mTransportLayer.setDeviceName(string);
    }

    public void getDeviceName() {
        Log.d(TAG, "getDeviceName");
        mTransportLayer.getDeviceName();
    }


    /**
     * Hook run when the band sends KEY_CTRL_PHOTO_RSP. onDataReceive calls it directly, and
     * mCallback is never told about that key.
     */
    public interface TackCamera {
        void play();
    }

    /**
     * Static, so one hook is shared by all ApplicationLayer instances, and assigning it through
     * this in startCamera replaces the hook for every instance.
     */
    static TackCamera tackCamera;

    /**
     * A null argument is ignored, so an existing hook stays in place; no method in this class
     * clears it.
     */
    public void startCamera(TackCamera tackCamera) {
        if (tackCamera != null) {
            this.tackCamera = tackCamera;
        }
    }


    //发送请求OTA
    //update command, 1

    public boolean UpdateCmdRequestEnterOtaMode() {
        // Sends the update request key with no payload. The band's KEY_UPDATE_RESPONSE reply is
        // handed to onUpdateCmdRequestEnterOtaMode as its first two payload bytes, to be compared
        // with KEY_UPDATE_RESPONSE_OK/ERR.
        Log.d(TAG, "UpdateCmdRequestEnterOtaMode");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_IMAGE_UPDATE,
                ApplicationLayerKeyPacket.preparePacket(KEY_UPDATE_REQUEST, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);
    }

    //setting command, 2

    public boolean SettingCmdTimeSetting(int year, int month, int day,
                                         int hour, int min, int sec) {
        // The six fields are encoded by ApplicationLayerTimerPacket; this method passes them on
        // without any range check.
        Log.d(TAG, "SettingCmdTimeSetting, year: " + year + month + ", day: "
                + day + ", hour: " + hour + ", min: " + min + ", sec: " + sec);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_TIMER,
                        new ApplicationLayerTimerPacket(year, month, day,
                                hour, min, sec).getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The band accepts at most eight alarms in one packet.
     */
    public boolean SettingCmdAlarmsSetting(ApplicationLayerAlarmsPacket packet) {
        Log.d(TAG, "SettingCmdAlarmSetting");

        byte[] data = null;
        // A null or empty packet sends the alarm key with no payload, more than eight alarms
        // returns false without sending anything (for example nine alarms), and one to eight
        // alarms send the packet's bytes.
        if (packet == null || packet.size() == 0) {
            data = null;
        } else if (packet.size() > 8) {
            return false;
        } else {
            data = packet.getPacket();
        }


        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_ALARM, data));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * getPacket is called unconditionally, so the memorandum packet must be non-null.
     */
    public boolean SettingCmdMemorandumDataSetting(ApplicationLayerMemorandumPacket packet) {
        Log.d(TAG, "SettingCmdMemorandumDataSetting");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_MEMORANDUM, packet.getPacket()));
        Log.e(TAG, "SettingCmdMemorandumDataSetting,appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The reply, KEY_SETTING_GET_ALARM_LIST_RSP, is parsed into a new ApplicationLayerAlarmsPacket
     * and delivered to onSettingCmdRequestAlarmList.
     */
    public boolean SettingCmdRequestAlarmList() {
        Log.d(TAG, "SettingCmdRequestAlarmList");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_GET_ALARM_LIST_REQ, null));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * Replies come back as separate begin, data and end keys. Begin and end reach the callback
     * with no payload, while each data key is parsed on its own and reported as null if parsing
     * fails.
     */
    public boolean SettingCmdRequestMemorandum() {
        Log.d(TAG, "SettingCmdRequestMemorandum");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_MEMORANDUM_REQ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * getPacket is called unconditionally, so the profile packet must be non-null.
     */
    public boolean SettingCmdUserSetting(ApplicationLayerUserPacket packet) {
        Log.d(TAG, "SettingCmdUserSetting");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_USER_PROFILE, packet.getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * The mode is sent as a single payload byte with no check of its value.
     */
    public boolean SettingCmdLostModeSetting(byte mode) {
        Log.d(TAG, "SettingCmdLostModeSetting, mode: " + mode);


        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_LOST_MODE, new byte[]{mode}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n" + ", length: "
                + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * Conversion of the long step count into payload bytes, including any narrowing, is done by
     * ApplicationLayerStepPacket.
     */
    public boolean SettingCmdStepTargetSetting(long step) {
        Log.d(TAG, "SettingCmdStepTargetSetting, step: " + step);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_STEP_TARGET,
                        new ApplicationLayerStepPacket(step).getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n,"
                + " length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * The packet must be non-null. The current value is read back with
     * SettingCmdRequestLongSitSetting, whose reply reaches onSettingCmdRequestLongSit as raw bytes
     * rather than as this packet type.
     */
    public boolean SettingCmdLongSitSetting(ApplicationLayerSitPacket packet) {
        Log.d(TAG, "SettingCmdLongSitSetting");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_SIT_TOOLONG_NOTIFY, packet.getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * The hand selection is sent as one unchecked payload byte.
     */
    public boolean SettingCmdLeftRightSetting(byte mode) {
        Log.d(TAG, "SettingCmdLeftRightSetting, mode: " + mode);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_LEFT_RIGHT_HAND_NOTIFY, new byte[]{mode}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n,"
                + " length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The payload is always two bytes, the OS value followed by a fixed zero, e.g.
     * PHONE_OS_ANDROID gives 0x02 0x00.
     */
    public boolean SettingCmdPhoneOSSetting(byte mode) {
        Log.d(TAG, "SettingCmdPhoneOSSetting, mode: " + mode);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_PHONE_OS,
                        new byte[]{mode, 0}));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n,"
                + " length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * Goes out under KEY_SETTING_INCOMING_ON_OFF as one payload byte, not under
     * KEY_SETTING_INCOMING_CALL_LIST.
     */
    public boolean SettingCmdCallNotifySetting(byte mode) {
        Log.d(TAG, "SettingCmdCallNotifySetting, mode: " + mode);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_INCOMING_ON_OFF, new byte[]{mode}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }


    /**
     * The reply, KEY_SETTING_SIT_TOOLONG_SWITCH_RSP, is passed unparsed to
     * onSettingCmdRequestLongSit.
     */
    public boolean SettingCmdRequestLongSitSetting() {
        Log.d(TAG, "SettingCmdRequestLongSitSetting");


        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_SIT_TOOLONG_SWITCH_REQ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    public boolean SettingCmdRequestCameraSetting(ApplicationLayerCameraPacket packet) {
        Log.i("moop", "相机数据包准备在这里发送");
        Log.i("moop", "相机指令已经发送");

        byte[] appData ={};
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);

        return mTransportLayer.sendData(appData);

    }

    public boolean closeCameraSetting(ApplicationLayerCameraPacket packet) {
        Log.i("moop", "退出相机发送指令");
        Log.d(TAG, "SettingCmdRequestCameraSetting");

        byte[] appData ={};
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * The reply, KEY_SETTING_NOTIFY_SWITCH_RSP, is passed to onSettingCmdRequestNotifySwitch as
     * raw key bytes, so decoding the switch bits is left to the callback.
     */
    public boolean SettingCmdRequestNotifySwitchSetting() {
        Log.d(TAG, "SettingCmdRequestNotifySwitchSetting");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_NOTIFY_SWITCH_REQ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    //抬手亮屏
    public boolean SettingCmdTurnOverWristSetting(boolean enable) {

        // true becomes payload 0x01 and false becomes 0x00. The read-back in onDataReceive treats
        // only 0x01 as enabled.
        Log.d(TAG, "SettingCmdTurnOverWristSetting, enable: " + enable);
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_TURN_OVER_WRIST_SET,
                        new byte[]{enable ? TURN_OVER_WRIST_CONTROL_ENABLE : TURN_OVER_WRIST_CONTROL_DISABLE}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The reply's first byte is turned into a boolean and passed to onTurnOverWristSettingReceive.
     */
    public boolean SettingCmdRequestTurnOverWristSetting() {

        Log.d(TAG, "SettingCmdRequestTurnOverWristSetting");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_TURN_OVER_WRIST_REQ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The packet must be non-null. The same packet class parses the KEY_SETTING_NO_DISTURB_RSP
     * reply, so its encoding and decoding have to stay in step.
     */
    public boolean SettingCmdNoDisturbSetting(ApplicationLayerNoDisturbPacket packet) {
        Log.d(TAG, "SettingCmdNoDisturbSetting");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_NO_DISTURB_SET, packet.getPacket()));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * The reply is parsed into a new ApplicationLayerNoDisturbPacket before it reaches
     * onNoDisturbSettingReceive.
     */
    public boolean SettingCmdRequestNoDisturbSetting() {

        Log.d(TAG, "SettingCmdRequestNoDisturbSetting");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_NO_DISTURB_REQ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * Goes out under CMD_CTRL rather than CMD_SETTING, with the level as the only payload byte,
     * e.g. PUTDOWN_THE_PHONE_SECOND_LEVEL sends 0x02.
     */
    public boolean CtrlInstructionsPutDownThePhone(byte level) {
        Log.d(TAG, "CtrlInstructionsPutDownThePhone");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_CTRL,
                ApplicationLayerKeyPacket.preparePacket(KEY_CTRL_PUTDOWN_THE_PHONE, new byte[]{level}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);


    }

    /**
     * The status byte is sent unchecked, e.g. WRISTBAND_TIME_FORMAT_24 gives a payload of 0x02.
     */
    public boolean SettingCmdWristBandTimeFormatSetting(byte status) {
        Log.d(TAG, "SettingCmdWristBandTimeFormatSetting, byte: " + status);
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_WRISTBAND_TIME_FORMAT_SET,
                        new byte[]{status}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The reply's first byte reaches onWristBandTimeFormatSettingReceive unchanged.
     */
    public boolean SettingCmdRequestWristBandTimeFormatSetting() {
        Log.d(TAG, "SettingCmdRequestWristBandTimeFormatSetting");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_WRISTBAND_TIME_FORMAT_REQ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }


    /**
     * Unit is sent as one unchecked byte, normally PARAM_UNIT_METRIC or PARAM_UNIT_INCH.
     */
    public boolean SettingCmdUnitSetting(byte value) {
        Log.d(TAG, "SettingCmdUnitSetting,unitValue = " + value);
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_UNIT, new byte[]{value}));
        Log.e(TAG, "SettingCmdUnitSetting,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * Language is sent as one unchecked byte from the LANGUAGE_* values.
     */
    public boolean SettingCmdLanguageSetting(byte value) {
        Log.d(TAG, "SettingCmdLanguage");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_LANGUAGE, new byte[]{value}));
        Log.e(TAG, "SettingCmdLanguage,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }


    /**
     * getPacket is called unconditionally, so the weather packet must be non-null; unlike most
     * senders this one logs only the final bytes.
     */
    public boolean settingCmdWeatherSetting(ApplicationLayerWeatherPacket applicationLayerCameraPacket) {
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING, ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_WEATHER, applicationLayerCameraPacket.getPacket()));
        Log.e(TAG, "settingCmdWeatherSetting,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, " + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The CMD_SETTING receive branch has no case for KEY_SETTING_MODULE, so a reply carrying that
     * key is logged as unknown.
     */
    public boolean SettingCmdRequestModule() {
        Log.d(TAG, "SettingCmdRequestModule");
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SETTING,
                ApplicationLayerKeyPacket.preparePacket(KEY_SETTING_MODULE, null));
        Log.e(TAG, "SettingCmdRequestModule,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }


    //bond command, 3

    public boolean BondCmdRequestBond(String string) {
        // The user id is converted with StringByteTrans.Str2Bytes and placed in a fixed 32-byte
        // field.
        Log.d(TAG, "BondCmdRequestBond, user id: " + string);
        byte[] value = StringByteTrans.Str2Bytes(string);
        // new byte[32] starts zero-filled, so short ids are padded with trailing zeros and long
        // ones are cut. A 10-byte id fills bytes 0-9 and leaves 10-31 zero, while a 40-byte id
        // keeps only its first 32 bytes, so ids that differ only after byte 32 produce identical
        // packets.
        byte[] keyValue = new byte[32];
        if (value.length > 32) {
            System.arraycopy(value, 0, keyValue, 0, 32);
        } else {
            System.arraycopy(value, 0, keyValue, 0, value.length);
        }
        Log.e(TAG, "keyValue: " + StringByteTrans.byte2HexStr(keyValue));

        // The reply, KEY_BOND_RSP, passes its first payload byte to onBondCmdRequestBond for
        // comparison with the BOND_* codes.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_BOND_REG,
                ApplicationLayerKeyPacket.preparePacket(KEY_BOND_REQ, keyValue));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean BondCmdRequestLogin(String string) {
        // Uses the same 32-byte pad-or-truncate layout as BondCmdRequestBond, but under
        // KEY_LOGIN_REQ. The reply's first byte is compared with the LOGIN_RSP_* codes.
        Log.d(TAG, "BondCmdRequestLogin, user id: " + string);
        byte[] value = StringByteTrans.Str2Bytes(string);
        byte[] keyValue = new byte[32];
        if (value.length > 32) {
            System.arraycopy(value, 0, keyValue, 0, 32);
        } else {
            System.arraycopy(value, 0, keyValue, 0, value.length);
        }
        Log.e(TAG, "keyValue: " + StringByteTrans.byte2HexStr(keyValue));

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_BOND_REG,
                ApplicationLayerKeyPacket.preparePacket(KEY_LOGIN_REQ, keyValue));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean BondCmdRequestRemoveBond() {
        Log.d(TAG, "BondCmdRequestRemoveBond()");
        // The payload is one explicit zero byte rather than null, so the unbond key always carries
        // data.
        byte[] keyValue = new byte[1];

        Log.e(TAG, "keyValue: " + StringByteTrans.byte2HexStr(keyValue));

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_BOND_REG,
                ApplicationLayerKeyPacket.preparePacket(KEY_UNBOND, keyValue));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);

        return mTransportLayer.sendData(appData);
    }

    //notify command, 4

    public boolean NotifyCmdCallNotifyInfoSetting() {
        // Sends the incoming-call key with no payload; the overload below sends the same key with
        // caller-supplied display bytes.
        Log.d(TAG, "NotifyCmdCallNotifyInfoSetting");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(KEY_NOTIFY_IMCOMING_CALL, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }



    /**
     * byte_show is passed through unchanged as the key payload, so its encoding is the caller's
     * responsibility.
     */
    public boolean NotifyCmdCallNotifyInfoSetting(byte[] byte_show) {
        Log.d(TAG, "NotifyCmdCallNotifyInfoSetting with byte[],byte_show = " + StringByteTrans.byte2HexStr(byte_show));

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(KEY_NOTIFY_IMCOMING_CALL, byte_show));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * Accept and reject are sent as payload-free keys under CMD_NOTIFY.
     */
    public boolean NotifyCmdCallAcceptNotifyInfoSetting() {
        Log.d(TAG, "NotifyCmdCallAcceptNotifyInfoSetting");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(KEY_NOTIFY_IMCOMING_CALL_ACC, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    public boolean NotifyCmdCallRejectNotifyInfoSetting() {
        Log.d(TAG, "NotifyCmdCallRejectNotifyInfoSetting");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(KEY_NOTIFY_IMCOMING_CALL_REJ, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }

    /**
     * Sends info as a single byte without the 0x40 rewriting done by the two-argument overload,
     * e.g. 68 goes out as 0x44.
     */
    public boolean NotifyCmdOtherNotifyInfoSetting(byte info) {
        Log.d(TAG, "NotifyCmdOtherNotifyInfoSetting, info: " + info);


        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(KEY_NOTIFY_INCOMING_OTHER_NOTIFY,
                        new byte[]{info}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);

    }


    /**
     * content.length is read unconditionally, so content must be non-null; an empty array sends
     * only the header byte or bytes.
     */
    public boolean NotifyCmdOtherNotifyInfoSetting(byte info, byte[] content) {
        Log.e(TAG, "NotifyCmdOtherNotifyInfoSetting, info: " + info);
        byte[] keyValue = null;
        // With the 0x40 bit clear, the payload is info followed by the content, e.g.
        // OTHER_NOTIFY_INFO_QQ (1) with two content bytes gives 0x01, c0, c1.
        if ((info & 0x40) == 0) {
            keyValue = new byte[content.length + 1];
            keyValue[0] = info;
            for (int i = 0; i < content.length; i++) {
                keyValue[i + 1] = content[i];
            }
        } else {
            // With the 0x40 bit set, the payload is a leading zero, then info & 0x3f (which also
            // drops 0x80), then the content. For example WHATSAPP 65 (0x41) gives 0x00 0x01
            // followed by the content, two bytes longer than the content.
            keyValue = new byte[content.length + 2];
            keyValue[0] = 0x00;
            keyValue[1] = (byte) (info & 0x3f);
            Log.e(TAG, "keyValue[1] = " + keyValue[1]);
            for (int i = 0; i < content.length; i++) {
                keyValue[i + 2] = content[i];
            }
        }
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_NOTIFY,
                ApplicationLayerKeyPacket.preparePacket(KEY_NOTIFY_INCOMING_OTHER_NOTIFY, keyValue));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    //sport command, 5

    public boolean SportDataCmdRequestData() {
        // Replies arrive under CMD_SPORTS_DATA as running, sleep, more-data and history begin/end
        // keys, each handled in the sports branch of onDataReceive.
        Log.d(TAG, "SportDataCmdRequestData");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_REQ, null));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The mode is one payload byte, normally SPORT_DATA_SYNC_MODE_ENABLE or DISABLE.
     */
    public boolean SportDataCmdSyncSetting(byte mode) {
        Log.d(TAG, "SportDataCmdSyncSetting, mode: " + mode);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_DATA_SYNC, new byte[]{mode}));


        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * getPacket is called unconditionally, so the today packet must be non-null.
     */
    public boolean SportDataCmdSyncToday(ApplicationLayerTodaySportPacket packet) {
        Log.d(TAG, "SportDataCmdSyncToday");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_DATA_TODAY_SYNC,
                        packet.getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * getPacket is called unconditionally, so the recent packet must be non-null.
     */
    public boolean SportDataCmdSyncRecently(ApplicationLayerRecentlySportPacket packet) {
        Log.d(TAG, "SportDataCmdSyncRecently");

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_DATA_LAST_SYNC,
                        packet.getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * A single heart-rate result arrives as KEY_SPORTS_HRP_DATA_RSP and is parsed into
     * ApplicationLayerHrpPacket. A band-side cancel arrives as
     * KEY_SPORTS_HRP_DEVICE_CANCEL_READ_HRP.
     */
    public boolean SportDataCmdHrpSingleRequest(boolean enable) {
        Log.d(TAG, "SportDataCmdHrpSingleRequest, enable: " + enable);

        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_HRP_SINGLE_REQ,
                        new byte[]{enable ? HRP_SINGLE_REQ_MODE_ENABLE : HRP_SINGLE_REQ_MODE_DISABLE}));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean SportDataCmdHrpContinueSet(boolean enable, int interval) {
        Log.d(TAG, "SportDataCmdHrpContinueRequest, enable: " + enable +
                ", interval: " + interval);

        // (byte) interval keeps only the low 8 bits, so 300 is sent as 44. The params reply is
        // read back with & 0xff, so only values 0 to 255 survive the round trip, e.g. 200 is sent
        // as 0xC8 and read back as 200.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_HRP_CONTINUE_SET,
                        new byte[]{enable ? HRP_CONTINUE_REQ_MODE_ENABLE : HRP_CONTINUE_REQ_MODE_DISABLE, (byte) interval}));


        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    /**
     * The reply, KEY_SPORTS_HRP_CONTINUE_PARAMS_RSP, is split into an enable flag from byte 0 and
     * an unsigned interval from byte 1.
     */
    public boolean SportDataCmdHrpContinueParamRequest() {
        Log.d(TAG, "SportDataCmdHrpContinueParamRequest");


        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_HRP_CONTINUE_PARAMS_GET,
                        null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean SportDataCmdBpSingleRequest(boolean enable) {
        Log.d(TAG, "SportDataCmdHrpSingleRequest, enable: " + enable);

        // Mirrors the single HRP request, but with the BP key and BP mode bytes; its result
        // arrives as KEY_SPORTS_BP_DATA_RSP.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_BP_SINGLE_REQ,
                        new byte[]{enable ? BP_SINGLE_REQ_MODE_ENABLE : BP_SINGLE_REQ_MODE_DISABLE}));

        Log.e(TAG, "SportDataCmdBpSingleRequest,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean SportDataCmdBpContinueSet(boolean enable, int interval) {
        Log.d(TAG, "SportDataCmdHrpContinueRequest, enable: " + enable +
                ", interval: " + interval);

        // The interval is narrowed to its low 8 bits exactly as in SportDataCmdHrpContinueSet.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_BP_CONTINUE_SET,
                        new byte[]{enable ? BP_CONTINUE_REQ_MODE_ENABLE : BP_CONTINUE_REQ_MODE_DISABLE, (byte) interval}));


        Log.e(TAG, "SportDataCmdBpContinueSet,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean SportDataCmdBpContinueParamRequest() {
        Log.d(TAG, "SportDataCmdHrpContinueParamRequest");


        // The reply, KEY_SPORTS_BP_CONTINUE_PARAMS_RSP, is decoded the same way as the HRP params
        // reply.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_SPORTS_BP_CONTINUE_PARAMS_GET,
                        null));
        Log.e(TAG, "SportDataCmdBpContinueParamRequest,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }


    public boolean CtrlDataFindPhoneFinded() {
        Log.d(TAG, "CtrlDataFindPhoneFindedSend");


        // Payload-free control key that answers a KEY_CTRL_FIND_PHONE_START received from the
        // band.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_CTRL,
                ApplicationLayerKeyPacket.preparePacket(KEY_CTRL_FIND_PHONE_FINDED,
                        null));
        Log.e(TAG, "CtrlDataFindPhoneFinded,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }


    public boolean ExerciseCmdDataRequest() {
        Log.d(TAG, "ExerciseCmdDataRequest");
        // Replies are handled in the CMD_EXERCISE branch of onDataReceive: sync begin and end
        // markers plus one sport-specific key per record.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_EXERCISE,
                ApplicationLayerKeyPacket.preparePacket(KEY_EXERCISE_DATA_REQ,
                        null));
        Log.e(TAG, "ExerciseCmdDataRequest,appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean MenstrualCmdDataRequest() {
        Log.d(TAG, "ExerciseCmdDataRequest");
        // If nothing is stored, the default start date is today formatted as yyyy-MM-dd.
        String data = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String MenstrualStartDate =(String)SPUtils.getValue(mContext,"MenstrualStartDate",data);
        // The stored value must be three dash-separated integers, or the parsing below throws.
        // Integer.valueOf accepts leading zeros, so a month part of "07" becomes 7.
        String[] strings = MenstrualStartDate.split("-");
        int MenstrualYear = Integer.valueOf(strings[0]);
        int MenstrualMouth = Integer.valueOf(strings[1]);
        int MenstrualDay = Integer.valueOf(strings[2]);
        // The defaults are reminder 0, 7 continuing days and a 28-day cycle; the casts assume any
        // stored values have the same types as these defaults.
        int MenstrualRemindOpen = (int)SPUtils.getValue(mContext,"MenstrualRemindOpen",0);
        Log.i(TAG, "是否开启月经提醒：" + MenstrualRemindOpen);
        int MenstrualContinueDays = (int)SPUtils.getValue(mContext,"MenstrualContinueDays",7);
        int MenstrualCyclePeriod = (int)SPUtils.getValue(mContext,"MenstrualCyclePeriod",28);

        // The packet constructor takes cycle period before continue days, the reverse of the order
        // they are read above. It is sent under CMD_SPORTS_DATA with key 26.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_SPORTS_DATA,
                ApplicationLayerKeyPacket.preparePacket(KEY_mentrual_rencently_date,
                        new ApplicationLayerMenstualPacket(MenstrualYear,MenstrualMouth,MenstrualDay,MenstrualRemindOpen,MenstrualCyclePeriod,MenstrualContinueDays).getPacket()));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }
    
    //fac command, 6

    public boolean FACCmdEnableLed(byte key) {
        Log.d(TAG, "FACCmdEnableLed");
        byte[] appData;
        // Any selector other than FAC_LED_CONTROL_ENABLE_ALL is sent as one byte, e.g.
        // FAC_LED_CONTROL_ENABLE_2 gives 0x02, while ENABLE_ALL sends the LED key with no payload.
        if (key != FAC_LED_CONTROL_ENABLE_ALL) {
            appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                    ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_LED, new byte[]{key}));
        } else {
            appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                    ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_LED, null));
        }

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean FACCmdEnableVibrate() {
        Log.d(TAG, "FACCmdEnableVibrate");
        // The motor test key is sent with no payload.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
        ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_MOTO, null));


        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean FACCmdRequestSensorData() {
        Log.d(TAG, "FACCmdRequestSensorData");
        // The reply, KEY_FAC_TEST_SENSOR_DATA_RSP, is parsed into ApplicationLayerFacSensorPacket
        // and delivered to onFACCmdSensorData.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_SENSOR_DATA_REQ, null));

        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean FACCmdEnterTestMode(byte[] key) {
        Log.d(TAG, "FACCmdEnterTestMode");
        byte[] appData;
        // A null key sends the super-key command with no payload, a non-null key of any length
        // other than 32 returns false without sending, and a 32-byte key is copied into a new
        // array before it is packed.
        if (key != null ) {
            if (key.length != 32) {
                Log.d(TAG, "The length is not right.");
                return false;
            }

            byte[] keyValue = new byte[32];

            System.arraycopy(key, 0, keyValue, 0, 32);

            appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                    ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_ENTER_SPUER_KEY,
                            keyValue));
        } else {
            appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                    ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_ENTER_SPUER_KEY,
                            null));
        }


        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean FACCmdExitTestMode(byte[] key) {
        Log.d(TAG, "FACCmdExitTestMode");

        byte[] appData;
        // Same rules as FACCmdEnterTestMode (null means no payload, exactly 32 bytes otherwise),
        // but under the leave key.
        if (key != null ) {
            if (key.length != 32) {
                Log.d(TAG, "The length is not right.");
                return false;
            }

            byte[] keyValue = new byte[32];

            System.arraycopy(key, 0, keyValue, 0, 32);

            appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                    ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_LEAVE_SPUER_KEY,
                            keyValue));
        } else {
            appData = ApplicationLayerPacket.preparePacket(CMD_FACTORY_TEST,
                    ApplicationLayerKeyPacket.preparePacket(KEY_FAC_TEST_LEAVE_SPUER_KEY,
                            null));
        }


        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    //control command, 7

    public boolean ControlCmdCameraControl(byte code) {
        Log.d(TAG, "ControlCmdCameraControl, cmd: " + code);
        // The code is one payload byte under KEY_CTRL_APP_REQ, e.g. CAMERA_CONTROL_APP_IN_BACK
        // sends 0x01.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_CTRL,
                ApplicationLayerKeyPacket.preparePacket(KEY_CTRL_APP_REQ, new byte[]{code}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    //log command, 10
    public boolean LogCmdOpenLog(byte[] data) {
        Log.d(TAG, "LogCmdOpenLog");
        byte[] appData;
        // A non-null array is copied first, so the key packet receives a separate array from the
        // caller's; null sends the open key with no payload.
        if(data != null) {
            byte[] keyValue = new byte[data.length];
            System.arraycopy(data, 0, keyValue, 0, data.length);
            appData = ApplicationLayerPacket.preparePacket(CMD_LOG,
                    ApplicationLayerKeyPacket.preparePacket(KEY_LOG_FUNC_OPEN, keyValue));
        } else {
            appData = ApplicationLayerPacket.preparePacket(CMD_LOG,
                    ApplicationLayerKeyPacket.preparePacket(KEY_LOG_FUNC_OPEN, null));
        }
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean LogCmdCloseLog() {
        Log.d(TAG, "LogCmdCloseLog");
        // Payload-free close key; nothing in onDataReceive answers it.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_LOG,
                ApplicationLayerKeyPacket.preparePacket(KEY_LOG_FUNC_CLOSE, null));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }

    public boolean LogCmdRequestLog(byte type) {
        Log.d(TAG, "LogCmdRequestLog");
        // The type is one payload byte. Log data comes back through KEY_LOG_RSP, KEY_LOG_START and
        // KEY_LOG_END in the CMD_LOG branch.
        byte[] appData = ApplicationLayerPacket.preparePacket(CMD_LOG,
                ApplicationLayerKeyPacket.preparePacket(KEY_LOG_REQ, new byte[]{type}));
        Log.e(TAG, "appData: " + StringByteTrans.byte2HexStr(appData) + "\n, "
                + "length: " + appData.length);
        return mTransportLayer.sendData(appData);
    }




    /**
     * Created as a field initializer so it exists before the constructor hands it to
     * TransportLayer. Every handler forwards to mCallback except where the static hooks are used.
     */
    TransportLayerCallback mTransportCallback = new TransportLayerCallback() {

        @Override
        public void onConnectionStateChange(boolean isConnected, boolean isInDfu) {
            Log.d(TAG, "onConnectionStateChange, status: " + isConnected +
                    ", newState: " + isInDfu);
            // Both flags are forwarded unchanged.
            mCallback.onConnectionStateChange(isConnected, isInDfu);
        }

        @Override
        public void onDataSend(boolean status, byte[] data) {
            Log.d(TAG, "onDataSend, status: " + status);
            // Re-parses the bytes that were just sent so the send status can be reported per key
            // rather than per buffer.
            ApplicationLayerPacket appData = new ApplicationLayerPacket();
            appData.parseData(data);
            List<ApplicationLayerKeyPacket> keyList = appData.getKeyPacketArrays();
            Iterator<ApplicationLayerKeyPacket> iterator = keyList.iterator();
            // onCommandSend is called once for each key packet, all with the same status and
            // command id; a buffer that parses to no keys produces no callback.
            while(iterator.hasNext()) {
                ApplicationLayerKeyPacket keyPacket = iterator.next();
                byte commandId = appData.getCommandId();
                byte keyId = keyPacket.getKey();
                Log.d(TAG, "onDataSend, commandId: " + commandId + ", keyId: " + keyId);
                mCallback.onCommandSend(status, commandId, keyId);
            }
        }

        @Override
        public void onDataReceive(byte[] data) {
            Log.d(TAG, "onDataReceive, data length: " + data.length);
            Log.e(TAG,"onDataReceive, bluetooth return data: " + StringByteTrans.byte2HexStr(data));
            // One received buffer may hold several key packets, and each is dispatched on its own
            // with the packet's single command id.
            ApplicationLayerPacket appData = new ApplicationLayerPacket();
            appData.parseData(data);
            List<ApplicationLayerKeyPacket> keyList = appData.getKeyPacketArrays();
            Iterator<ApplicationLayerKeyPacket> iterator = keyList.iterator();
            while(iterator.hasNext()) {
                ApplicationLayerKeyPacket keyPacket = iterator.next();
                byte commandId = appData.getCommandId();
                byte keyId = keyPacket.getKey();
                // Cases that read keyValue[0] or keyValue[1] assume the band sent at least that
                // many bytes; a shorter payload throws inside this callback.
                byte[] keyValue = keyPacket.getKeyData();
                Log.d(TAG, "onDataReceive, commandId: " + commandId + ", keyId: " + keyId);
                switch(commandId) {

                    case CMD_IMAGE_UPDATE:
                        switch(keyId) {
                            case KEY_UPDATE_RESPONSE:
                                // Needs at least two payload bytes; both are passed as raw signed
                                // bytes.
                                mCallback.onUpdateCmdRequestEnterOtaMode(keyValue[0], keyValue[1]);
                                break;
                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;
                        }
                        break;
                    case CMD_SETTING:
                        switch(keyId) {
                            case KEY_SETTING_GET_ALARM_LIST_RSP:
                                Log.e(TAG,"KEY_SETTING_GET_ALARM_LIST_RSP = " +
                                        StringByteTrans.byte2HexStr(keyValue));
                                // A fresh packet is built for each reply, so the callback owns the
                                // object it receives.
                                ApplicationLayerAlarmsPacket packet = new ApplicationLayerAlarmsPacket();
                                packet.parseData(keyValue);
                                mCallback.onSettingCmdRequestAlarmList(packet);
                                break;
                            case KEY_SETTING_MEMORANDUM_RSP_DATA:
                                Log.e(TAG,"KEY_SETTING_MEMORANDUM_RSP_DATA，" +
                                        "keyData = " + StringByteTrans.byte2HexStr(keyValue) );
                                ApplicationLayerMemorandumPacket memorandumPacket = new ApplicationLayerMemorandumPacket();
                                // If parsing fails the callback still runs, with null, so
                                // onSettingCmdRequestMemorandumData must handle null.
                                if(memorandumPacket.parseData(keyValue)) {
                                    mCallback.onSettingCmdRequestMemorandumData(memorandumPacket);
                                } else {
                                    mCallback.onSettingCmdRequestMemorandumData(null);
                                }
                                break;
                            case KEY_SETTING_MEMORANDUM_RSP_BEGIN:
                                Log.d(TAG,"KEY_SETTING_MEMORANDUM_RSP_BEGIN," +
                                        "keyData = " + StringByteTrans.byte2HexStr(keyValue) );
                                mCallback.onSettingCmdRequestMemorandumBegin();
                                break;
                            case KEY_SETTING_MEMORANDUM_RSP_END:
                                Log.d(TAG,"KEY_SETTING_MEMORANDUM_RSP_END," +
                                        "keyData = " + StringByteTrans.byte2HexStr(keyValue)  );
                                mCallback.onSettingCmdRequestMemorandumEnd();
                                break;
                            case KEY_SETTING_NOTIFY_SWITCH_RSP:
                                Log.e(TAG,"keyData = " + StringByteTrans.byte2HexStr(keyValue) + "keyData.length = " + keyValue.length);
                                // Passed as raw bytes; the log shows its length because the length
                                // is not checked here.
                                mCallback.onSettingCmdRequestNotifySwitch(keyValue);
                                break;
                            case KEY_SETTING_SIT_TOOLONG_SWITCH_RSP:
                                mCallback.onSettingCmdRequestLongSit(keyValue);
                                break;
                            case KEY_SETTING_TURN_OVER_WRIST_RSP:
                                //response map, 0 - disable, enable - 1
                                mCallback.onTurnOverWristSettingReceive(keyValue[0] == TURN_OVER_WRIST_CONTROL_ENABLE);

                                break;
                            case KEY_SETTING_NO_DISTURB_RSP:
                                Log.e(TAG,"KEY_SETTING_NO_DISTURB_RSP,keyData = " +
                                        StringByteTrans.byte2HexStr(keyValue)  + "keyData.length = " + keyValue.length);
                                ApplicationLayerNoDisturbPacket noDisturbPacket = new ApplicationLayerNoDisturbPacket();
                                // Decoded with the same packet class that
                                // SettingCmdNoDisturbSetting uses to encode.
                                noDisturbPacket.parseData(keyValue);
                                mCallback.onNoDisturbSettingReceive(noDisturbPacket);
                                break;
                            case KEY_SETTING_WRISTBAND_TIME_FORMAT_RSP:
                                Log.e(TAG,"KEY_SETTING_WRISTBAND_TIME_FORMAT_REQ，keyData= " +
                                        StringByteTrans.byte2HexStr(keyValue) + "keyData.length = " + keyValue.length);
                                // The first byte reaches the callback without being mapped to the
                                // WRISTBAND_TIME_FORMAT_* values.
                                mCallback.onWristBandTimeFormatSettingReceive(keyValue[0]);
                                break;

                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;
                        }
                        break;


                    case CMD_BOND_REG:
                        switch (keyId) {
                            case KEY_BOND_RSP: {
                                //response keyValue[0]
                                Log.d(TAG,"onBondCmdRequestBond");
                                // Only the first byte is used, a status compared with the BOND_*
                                // codes; any further bytes are ignored.
                                mCallback.onBondCmdRequestBond(keyValue[0]);
                                break;
                            }
                            case KEY_LOGIN_RSP:
                                //response keyValue[0]
                                mCallback.onBondCmdRequestLogin(keyValue[0]);
                                break;
                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;
                        }
                        break;

                    case CMD_NOTIFY:
                        switch(keyId) {
                            case KEY_NOTIFY_END_CALL:
                                //response, no keyValue
                                Log.e(TAG,"");
                                // Signals that the call ended; the payload is not read.
                                mCallback.onEndCallReceived();

                                break;
                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;
                        }
                        break;

                    case CMD_SPORTS_DATA:
                        switch(keyId) {
                            case KEY_SPORTS_RUNNIG_RSP:
                               Log.e(TAG,"运动数据返回");

                                ApplicationLayerSportPacket sportPacket = new ApplicationLayerSportPacket();
                                // Parse results are not checked, so the callback receives whatever
                                // state parseData left in the packet.
                                sportPacket.parseData(keyValue);
                                mCallback.onSportDataCmdSportData(sportPacket);
                                break;
                            case KEY_SPORTS_SLEEP_RSP:
                               Log.e(TAG,"");
                                ApplicationLayerSleepPacket sleepPacket = new ApplicationLayerSleepPacket();
                                sleepPacket.parseData(keyValue);
                                mCallback.onSportDataCmdSleepData(sleepPacket);

                                break;

                            case KEY_SPORTS_SLEEP_SET_RSP:

                                // Uses the same sleep packet type as KEY_SPORTS_SLEEP_RSP but goes
                                // to a separate callback.
                                ApplicationLayerSleepPacket sleepPacket1 = new ApplicationLayerSleepPacket();
                                sleepPacket1.parseData(keyValue);
                                mCallback.onSportDataCmdSleepSetData(sleepPacket1);
                                break;

                            case KEY_SPORTS_RUNNIG_RSP_MORE:
                                // The payload is ignored; the callback only learns that more data
                                // follows.
                                mCallback.onSportDataCmdMoreData();

                               break;

                            case KEY_SPORTS_HIS_SYNC_BEG:
                                mCallback.onSportDataCmdHistorySyncBegin();
                                break;
                            case KEY_SPORTS_HIS_SYNC_END:
                                Log.e(TAG,"同步历史数据结束 length: " + keyValue.length);
                                // lastSportPacket stays null when the payload is empty or parsing
                                // fails, so onSportDataCmdHistorySyncEnd must accept null.
                                ApplicationLayerTodaySumSportPacket lastSportPacket = null;
                                if(keyValue.length != 0) {
                                    ApplicationLayerTodaySumSportPacket packet1 = new ApplicationLayerTodaySumSportPacket();
                                    if(packet1.parseData(keyValue)) {
                                        lastSportPacket=packet1;
                                    }
                                }
                                mCallback.onSportDataCmdHistorySyncEnd(lastSportPacket);
                                break;
                            case KEY_SPORTS_HRP_CONTINUE_PARAMS_RSP:
                                // Only 0x01 counts as enabled. The interval is read unsigned, so a
                                // byte of 0xF0 becomes 240 instead of -16.
                                boolean hrpEnable = keyValue[0] == 0x01;
                                Log.e(TAG, "hrpEnable = " + StringByteTrans.byte2HexStr(data));
                                int interval = keyValue[1] & 0x00ff;
                                mCallback.onSportDataCmdHrpContinueParamRsp(hrpEnable, interval);
                                break;
                            case KEY_SPORTS_BP_CONTINUE_PARAMS_RSP:
                                Log.e(TAG, "KEY_SPORTS_BP_CONTINUE_PARAMS_RSP");
                                boolean bpEnable = keyValue[0] == 0x01;
                                Log.e(TAG, "BpEnable = " + StringByteTrans.byte2HexStr(data));
                                // Decoded exactly like the HRP params reply: 0x01 means enabled
                                // and the interval is unsigned 0 to 255.
                                int bpInterval = keyValue[1] & 0x00ff;
                                mCallback.onSportDataCmdBpContinueParamRsp(bpEnable, bpInterval);
                                break;
                            case KEY_SPORTS_HRP_DATA_RSP:{
                                Log.e(TAG,"心率数据返回");
                                Log.e(TAG, "" + StringByteTrans.byte2HexStr(data));
                                Log.e(TAG, "" + StringByteTrans.byte2HexStr(keyValue));
                                ApplicationLayerHrpPacket packet1 = new ApplicationLayerHrpPacket();
                                // As with the other sports parsers, parseData's result is not
                                // checked before the callback runs.
                                packet1.parseData(keyValue);
                                mCallback.onSportDataCmdHrpData(packet1);
                                break;
                            }
                            case KEY_SPORTS_BP_DATA_RSP:

                                Log.e(TAG, "");
                                Log.e(TAG, "bpData = " + StringByteTrans.byte2HexStr(data));
                                Log.e(TAG, "bpKeyData = " + StringByteTrans.byte2HexStr(keyValue));
                                ApplicationLayerBpPacket packet2 = new ApplicationLayerBpPacket();
                                packet2.parseData(keyValue);
                                mCallback.onSportDataCmdBpData(packet2);
                                break;
                            case KEY_SPORTS_HRP_DEVICE_CANCEL_READ_HRP:
                                // The band cancelled a single HRP read; the payload is ignored.
                                mCallback.onSportDataCmdDeviceCancelSingleHrpRead();
                                break;

                            case KEY_SPORTS_BP_DEVICE_CANCEL_READ_BP:
                                Log.e(TAG, "KEY_SPORTS_BP_DEVICE_CANCEL_READ_BP");
                                // The band cancelled a single BP read; the payload is ignored.
                                mCallback.onSportDataCmdDeviceCancelSingleBpRead();
                                break;
                            case KEY_SPORTS_MAP_LOCATION_RSP:
                                //返回定位信息
                                Log.e(TAG, "KEY_SPORTS_MAP_LOCATION_RSP");
                                Log.e(TAG, "keyData[] = " + StringByteTrans.byte2HexStr(keyValue));
                                ApplicationLayerMapTextPacket mapTextPacket = new ApplicationLayerMapTextPacket();
                                mapTextPacket.parseData(keyValue);
                                // MapLocation receives longitude first and latitude second, so its
                                // constructor's argument order has to stay that way.
                                MapLocation mapLocation = new MapLocation(mapTextPacket.getLON(), mapTextPacket.getLAT());
                                mCallback.onSPortDataCmdMapTextRsp(mapLocation);
                                break;

                            default:
                                Log.e(TAG, "onDataReceive, unknown ke y id: " + keyId);
                                break;
                        }
                        break;

                    case CMD_FACTORY_TEST:
                        switch(keyId) {
                            case KEY_FAC_TEST_SENSOR_DATA_RSP:
                                ApplicationLayerFacSensorPacket packet = new ApplicationLayerFacSensorPacket();
                                packet.parseData(keyValue);
                                mCallback.onFACCmdSensorData(packet);
                                break;
                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;
                        }
                        break;

                    case CMD_CTRL:
                        switch(keyId) {

                            case KEY_CTRL_PHOTO_RSP:
                                // Goes through the static hook instead of mCallback and does
                                // nothing unless startCamera was given a non-null hook.
                                if(tackCamera != null){
                                    tackCamera.play();
                                }

                                break;
                            case KEY_CTRL_FIND_PHONE_START:
                                // The band asks the phone to ring; the stop case below is its
                                // pair.
                                mCallback.onCtrlFindPhoneStart();
                                break;

                            case KEY_CTRL_FIND_PHONE_STOP:
                                mCallback.onCtrlFindPhoneStop();
                                // falls through to the log below

                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;

                        }
                        break;

                    case CMD_EXERCISE:
                        switch(keyId) {
                            case KEY_EXERCISE_DATA_SYNC_BEG:
                                Log.w(TAG, "start sync gps data begin");
                                // The begin and end markers carry no parsed payload; the sport
                                // records between them are handled by the cases below.
                                mCallback.onExerciseCmdDataSyncBegin();
                                break;
                            case KEY_EXERCISE_DATA_SYNC_END:
                                Log.w(TAG, "start sync gps data end");
                                mCallback.onExerciseCmdDataSyncEnd();
                                break;
                            case KEY_EXERCISE_DATA_INDOOR_RUN:
                                Log.w(TAG, "KEY_EXERCISE_DATA_INDOOR_RUN = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseIndoorRunPacket indoorRunPacket = new ExerciseIndoorRunPacket();
                                // Each exercise case calls back only when the payload is non-null
                                // and parseData returns true; a failed parse is dropped with only
                                // the log above. The cases that follow use the same pattern.
                                if(keyValue != null && indoorRunPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdIndoorRunRsp(indoorRunPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_OUTDOOR_RUN:
                                Log.w(TAG, "KEY_EXERCISE_DATA_OUTDOOR_RUN = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseOutdoorRunPacket exerciseOutdoorRunPacket = new ExerciseOutdoorRunPacket();
                                if(keyValue != null && exerciseOutdoorRunPacket.parseData(keyValue)) {
                                    Log.d(TAG, "mCallback.onExerciseCmdOutdoorRunRsp(exerciseOutdoorRunPacket)" );
                                    mCallback.onExerciseCmdOutdoorRunRsp(exerciseOutdoorRunPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_OUTDOOR_CYCLE:
                                Log.w(TAG, "KEY_EXERCISE_DATA_OUTDOOR_CYCLE = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseOutdoorCyclePacket exerciseOutdoorCyclePacket = new ExerciseOutdoorCyclePacket();
                                if(keyValue != null && exerciseOutdoorCyclePacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdOutdoorCycleRsp(exerciseOutdoorCyclePacket);
                                }
                                break;

                            case KEY_EXERCISE_DATA_CLIMB:
                                Log.w(TAG,"KEY_EXERCISE_DATA_CLIMB = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseClimbPacket climbPacket = new ExerciseClimbPacket();
                                if(keyValue != null && climbPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdClimbMountain(climbPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_WALK:
                                Log.w(TAG,"KEY_EXERCISE_DATA_WALK = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseWalkPacket walkPacket = new ExerciseWalkPacket();
                                if(keyValue != null && walkPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdWalk(walkPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_FOOTBALL:
                                Log.w(TAG,"KEY_EXERCISE_DATA_FOOTBALL = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseFootballPacket footballPacket = new ExerciseFootballPacket();
                                if(keyValue != null && footballPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdFootball(footballPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_BASKETBALL:
                                Log.w(TAG,"KEY_EXERCISE_DATA_BASKETBALL = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseBasketballPacket basketballPacket = new ExerciseBasketballPacket();
                                if(keyValue != null && basketballPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdBasketball(basketballPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_TENNIS:
                                Log.w(TAG,"KEY_EXERCISE_DATA_TENNIS = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseTennisPacket tennisPacket = new ExerciseTennisPacket();
                                if(keyValue != null && tennisPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdTennis(tennisPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_BADMINTON:
                                Log.w(TAG,"KEY_EXERCISE_DATA_BADMINTON = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseBadmintonPacket badmintonPacket = new ExerciseBadmintonPacket();
                                if(keyValue != null && badmintonPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdBadminton(badmintonPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_YOGA:
                                Log.w(TAG,"KEY_EXERCISE_DATA_YOGA = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseYogaPacket yogaPacket = new ExerciseYogaPacket();
                                if(keyValue != null && yogaPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdYoga(yogaPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_BALL:
                                Log.w(TAG,"KEY_EXERCISE_DATA_BALL = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseBallPacket ballPacket = new ExerciseBallPacket();
                                if(keyValue != null && ballPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdBall(ballPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_RUN_NO_GPS:
                                Log.w(TAG,"KEY_EXERCISE_DATA_RUN_NO_GPS = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseRunNoGpsPacket runNoGpsPacket = new ExerciseRunNoGpsPacket();
                                if(keyValue != null && runNoGpsPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdRunNoGps(runNoGpsPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_BIKE_NO_GPS:
                                Log.w(TAG,"KEY_EXERCISE_DATA_BIKE_NO_GPS = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseBikeNoGpsPacket bikeNoGpsPacket = new ExerciseBikeNoGpsPacket();
                                if(keyValue != null && bikeNoGpsPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdBikeNoGps(bikeNoGpsPacket);
                                }
                                break;
                            case KEY_EXERCISE_DATA_CLIMB_NO_GPS:
                                Log.w(TAG,"KEY_EXERCISE_DATA_CLIMB_NO_GPS = " + StringByteTrans.byte2HexStr(keyValue));
                                ExerciseClimbNoGpsPacket climbNoGpsPacket = new ExerciseClimbNoGpsPacket();
                                if(keyValue != null && climbNoGpsPacket.parseData(keyValue)) {
                                    mCallback.onExerciseCmdClimbNoGps(climbNoGpsPacket);
                                }
                                break;
                            default:
                                Log.e(TAG,"CMD_EXERCISE,unknown key id: " + keyId);
                                break;
                        }
                        break;
                    // No switch on the key id here: every key under this command goes to both
                    // onFunctionalModule and the static modeHeart. modeHeart is called without a
                    // null check, so setModeHeart must have been called before such a packet
                    // arrives.
                    case CMD_DUMP_STACK:
                        Log.e(TAG,"CMD_DUMP_STACK,keyId:" + keyId);
                        // Guards the log only; both calls below still get the payload even when it
                        // is empty.
                        if (keyValue.length>0){
                            Log.e(TAG,"CMD_DUMP_STACK,keyData:" + keyValue[0]);
                        }
                        mCallback.onFunctionalModule(keyId,keyValue);
                        modeHeart.modeheart(keyId,keyValue);
                        break;
                    case CMD_LOG:
                        switch(keyId) {
                            case KEY_LOG_RSP:
                                ApplicationLayerLogResponsePacket logResponsePacket = new ApplicationLayerLogResponsePacket();
                                // parseData's result is not checked before onLogCmdRsp runs.
                                logResponsePacket.parseData(keyValue);
                                mCallback.onLogCmdRsp(logResponsePacket);
                                break;
                            case KEY_LOG_START:
                                // big-endian value built from all key bytes
                                long logStartValue = 0L;
                                // Each byte is masked to 0 to 255 before shifting, so sign bits do
                                // not spread. Bytes 0x01 0x02 give (1 << 8) | 2 = 258, and an
                                // empty payload gives 0. The result is exact for up to 8 bytes;
                                // beyond that, Java masks a long shift distance to its low six
                                // bits, so early bytes are OR-ed into low positions.
                                for (int i = 0; i < keyValue.length; i++) {
                                    int value = keyValue[i] & 0xff;
                                    logStartValue |= ((long) value) << ((keyValue.length - i - 1) * 8);
                                }
                                mCallback.onLogCmdStart(logStartValue);
                                break;
                            case KEY_LOG_END:
                                // Marks the end of a log transfer; the payload is ignored.
                                mCallback.onLogCmdEnd();
                                break;
                            default:
                                Log.e(TAG, "onDataReceive, unknown key id: " + keyId);
                                break;
                        }
                        break;
                    // An unrecognized command id is only logged, and the loop goes on to the next
                    // key packet.
                    default:
                        //to do: exception handling
                        Log.e(TAG, "onDataReceive, unknown command id: " + commandId);
                        break;
                }
            }
        }

        @Override
        public void onNameReceive(String name) {
            // The name requested through getDeviceName is passed on unchanged.
            mCallback.onNameReceive(name);
        }

    };
    /**
     * Static, so one receiver of module events is shared by every instance.
     */
    static ModeHeart modeHeart;
    public interface ModeHeart{
        void modeheart(byte keyid, byte[] keyValue);
    }

    /**
     * Assigns the static field through this, so the last caller wins for all instances. A null
     * argument is accepted here and leaves CMD_DUMP_STACK handling with nothing to call.
     */
    public void setModeHeart(ModeHeart modeHeart) {
        this.modeHeart = modeHeart;
        Log.i("moop","");
    }
}
