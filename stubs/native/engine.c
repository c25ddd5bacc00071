/*
 * Stand-in for the map engine (libnavione, libcldnavi), a native library that is not here and
 * is not rebuilt. It answers every native method of the Java side so that the app can start and
 * run: the InitFieldAndMethod family and CldTaskState answer success, and mainThreadEventHandler
 * prints each message id and length that reaches it and answers 2 (quit the engine thread's
 * loop) for MSG_ID_EXIT_NAVI, 0 otherwise. It keeps what it received, which the tests read
 * through cld.navi.EngineProbe, and answers isBrowseMode as the tests set it (off by default).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MSG_ID_EXIT_NAVI 4
#define VOLUME_TYPE_SYSTEM_STREAM 4
#define MAX_RECORDS 4096

struct record {
	jint msgId;
	jint length;
	jbyte *extra;
};

static struct record records[MAX_RECORDS];
static int recordCount = 0;
static jint lastDialogChoice = -1;
static jint dialogAnswers = 0;
static jboolean browseMode = JNI_FALSE;
static pthread_mutex_t recordLock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_cld_navi_MainActivity_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_MainView_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_HandwriteView_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_NaviAudio_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_NaviLocation_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_NaviPhone_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_CldGuidanceInfoMsg_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_NaviUtils_InitFieldAndMethod(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_NaviDebug_InitStaticFieldAndMethod(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_NaviLocation_init3DASysEnv(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_MainActivity_CldTaskState(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jint JNICALL Java_cld_navi_MainActivity_msgFilter(JNIEnv *env, jobject obj) { return 0; }
JNIEXPORT jboolean JNICALL Java_cld_navi_MainActivity_isBrowseMode(JNIEnv *env, jobject obj) { return browseMode; }
JNIEXPORT jboolean JNICALL Java_cld_navi_MainActivity_isVolumeSliderVisible(JNIEnv *env, jobject obj) { return JNI_FALSE; }

/* Non-zero: MainView allocates the pixel buffer that the engine draws into. */
JNIEXPORT jint JNICALL Java_cld_navi_MainView_openJniGraphicsLib(JNIEnv *env, jobject obj) { return 1; }

/* Type 4: NaviAudio.setVolume sets the system stream volume. */
JNIEXPORT jint JNICALL Java_cld_navi_NaviAudio_GetVolumeType(JNIEnv *env, jobject obj) { return VOLUME_TYPE_SYSTEM_STREAM; }

JNIEXPORT jint JNICALL Java_cld_navi_MainActivity_messageDialogCallback(JNIEnv *env, jobject obj, jint choice) {
	pthread_mutex_lock(&recordLock);
	lastDialogChoice = choice;
	dialogAnswers++;
	pthread_mutex_unlock(&recordLock);
	printf("engine: dialog choice %d\n", choice);
	fflush(stdout);
	return 0;
}

JNIEXPORT jint JNICALL Java_cld_navi_MainActivity_mainThreadEventHandler(JNIEnv *env, jobject obj, jint msgId,
		jint from, jint to, jbyteArray extra) {
	jint length = (extra != NULL) ? (*env)->GetArrayLength(env, extra) : 0;
	printf("engine: message %d, length %d\n", msgId, length);
	fflush(stdout);
	pthread_mutex_lock(&recordLock);
	if (recordCount < MAX_RECORDS) {
		records[recordCount].msgId = msgId;
		records[recordCount].length = length;
		records[recordCount].extra = NULL;
		if (extra != NULL) {
			records[recordCount].extra = malloc(length > 0 ? length : 1);
			(*env)->GetByteArrayRegion(env, extra, 0, length, records[recordCount].extra);
		}
		recordCount++;
	}
	pthread_mutex_unlock(&recordLock);
	return (msgId == MSG_ID_EXIT_NAVI) ? 2 : 0;
}

/* What the stand-in received, for the tests. */
JNIEXPORT jint JNICALL Java_cld_navi_EngineProbe_count(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&recordLock);
	jint count = recordCount;
	pthread_mutex_unlock(&recordLock);
	return count;
}

JNIEXPORT jint JNICALL Java_cld_navi_EngineProbe_id(JNIEnv *env, jclass cls, jint index) {
	pthread_mutex_lock(&recordLock);
	jint msgId = (index >= 0 && index < recordCount) ? records[index].msgId : -1;
	pthread_mutex_unlock(&recordLock);
	return msgId;
}

JNIEXPORT jbyteArray JNICALL Java_cld_navi_EngineProbe_extra(JNIEnv *env, jclass cls, jint index) {
	jbyteArray result = NULL;
	pthread_mutex_lock(&recordLock);
	if (index >= 0 && index < recordCount && records[index].extra != NULL) {
		result = (*env)->NewByteArray(env, records[index].length);
		(*env)->SetByteArrayRegion(env, result, 0, records[index].length, records[index].extra);
	}
	pthread_mutex_unlock(&recordLock);
	return result;
}

JNIEXPORT jint JNICALL Java_cld_navi_EngineProbe_lastDialogChoice(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&recordLock);
	jint choice = lastDialogChoice;
	pthread_mutex_unlock(&recordLock);
	return choice;
}

JNIEXPORT jint JNICALL Java_cld_navi_EngineProbe_dialogAnswers(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&recordLock);
	jint answers = dialogAnswers;
	pthread_mutex_unlock(&recordLock);
	return answers;
}

JNIEXPORT void JNICALL Java_cld_navi_EngineProbe_setBrowseMode(JNIEnv *env, jclass cls, jboolean on) {
	browseMode = on;
}

JNIEXPORT void JNICALL Java_cld_navi_EngineProbe_clear(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&recordLock);
	for (int i = 0; i < recordCount; i++) {
		free(records[i].extra);
	}
	recordCount = 0;
	lastDialogChoice = -1;
	dialogAnswers = 0;
	browseMode = JNI_FALSE;
	pthread_mutex_unlock(&recordLock);
}
