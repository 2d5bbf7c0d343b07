/*
 * Stand-in for the vendor's native AGPS library libgetPacket.so (System.loadLibrary("getPacket")
 * in com.smile.android.wristbanddemo.exercise.agps.AGPSManager), which is not available. It holds
 * the three native methods AGPSManager declares, written from how AGPSManager uses them:
 *
 *  - setServerData keeps the data downloaded from the AGPS server together with the phone's
 *    position (degrees x 1e7) and time, and returns 1 when the data can be used (present and not
 *    all zero), else 0.
 *  - getAGPSClkData tells whether the data holds real-time (clock/ephemeris) records for GPS (0x60)
 *    or BeiDou (0x61). This stand-in knows no real-time record format, so it answers 0 and the
 *    manager takes the predicted-ephemeris path.
 *  - getSendPacket returns the bytes to send for one protocol code: the reference time and
 *    reference position built from the values given to setServerData, the predicted-ephemeris
 *    image (ERASE_FLASH, i.e. the downloaded data as a whole), and an empty array for record
 *    types the data does not hold (the manager skips those).
 *
 * Build for the JVM tests: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *   -o libgetPacket.so getPacket.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define REFERENCE_TIME 0x09
#define REFERENCE_LOCATION 0x0A
#define ERASE_FLASH 0x05
#define CLK_GPS 0x60
#define CLK_BD 0x61

static unsigned char *server_data = NULL;
static jsize server_data_length = 0;
static jint reference_location[4];
static jint reference_time[6];

static void put_le32(unsigned char *out, jint value) {
    out[0] = (unsigned char) (value & 0xff);
    out[1] = (unsigned char) ((value >> 8) & 0xff);
    out[2] = (unsigned char) ((value >> 16) & 0xff);
    out[3] = (unsigned char) ((value >> 24) & 0xff);
}

static jbyteArray new_array(JNIEnv *env, const unsigned char *bytes, jsize length) {
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result != NULL && length > 0) {
        (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) bytes);
    }
    return result;
}

JNIEXPORT jbyte JNICALL
Java_com_smile_android_wristbanddemo_exercise_agps_AGPSManager_setServerData(
        JNIEnv *env, jobject thiz, jbyteArray data, jint latitude, jint longitude, jint altitude,
        jint accuracy, jint year, jint month, jint date, jint hour, jint min, jint second) {
    jsize length;
    jsize i;
    int any = 0;
    free(server_data);
    server_data = NULL;
    server_data_length = 0;
    if (data == NULL) {
        return 0;
    }
    length = (*env)->GetArrayLength(env, data);
    if (length <= 0) {
        return 0;
    }
    server_data = (unsigned char *) malloc((size_t) length);
    if (server_data == NULL) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) server_data);
    for (i = 0; i < length; i++) {
        if (server_data[i] != 0) {
            any = 1;
            break;
        }
    }
    if (!any) {
        free(server_data);
        server_data = NULL;
        return 0;
    }
    server_data_length = length;
    reference_location[0] = latitude;
    reference_location[1] = longitude;
    reference_location[2] = altitude;
    reference_location[3] = accuracy;
    reference_time[0] = year;
    reference_time[1] = month;
    reference_time[2] = date;
    reference_time[3] = hour;
    reference_time[4] = min;
    reference_time[5] = second;
    return 1;
}

JNIEXPORT jbyte JNICALL
Java_com_smile_android_wristbanddemo_exercise_agps_AGPSManager_getAGPSClkData(
        JNIEnv *env, jobject thiz, jbyte type) {
    /* No real-time records are known in the data (see the header), for GPS or BeiDou alike. */
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_smile_android_wristbanddemo_exercise_agps_AGPSManager_getSendPacket(
        JNIEnv *env, jobject thiz, jbyte protocol, jint svid) {
    unsigned char packet[16];
    if (server_data == NULL) {
        return new_array(env, NULL, 0);
    }
    switch ((unsigned char) protocol) {
        case REFERENCE_TIME:
            /* year (16-bit little-endian), month (1-12), day, hour, minute, second */
            packet[0] = (unsigned char) (reference_time[0] & 0xff);
            packet[1] = (unsigned char) ((reference_time[0] >> 8) & 0xff);
            packet[2] = (unsigned char) (reference_time[1] + 1);
            packet[3] = (unsigned char) reference_time[2];
            packet[4] = (unsigned char) reference_time[3];
            packet[5] = (unsigned char) reference_time[4];
            packet[6] = (unsigned char) reference_time[5];
            return new_array(env, packet, 7);
        case REFERENCE_LOCATION:
            /* latitude, longitude, altitude, accuracy: 32-bit little-endian, units of 1e-7 */
            put_le32(packet, reference_location[0]);
            put_le32(packet + 4, reference_location[1]);
            put_le32(packet + 8, reference_location[2]);
            put_le32(packet + 12, reference_location[3]);
            return new_array(env, packet, 16);
        case ERASE_FLASH:
            return new_array(env, server_data, server_data_length);
        default:
            return new_array(env, NULL, 0);
    }
}
