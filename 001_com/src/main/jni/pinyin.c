/* placeholder, replaced by the pinyin engine */
#include <jni.h>
#define F(name) Java_com_nl_ime_pinyin_PinyinEngine_##name
JNIEXPORT jboolean JNICALL F(nativeLoadTrie)(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL F(nativeLoadTxt)(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL F(nativeLoadIndexs)(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL F(nativeLoadUnigrams)(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL F(nativeLoadMulgrams)(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL F(nativeLoadUserDict)(JNIEnv *e, jclass c, jstring f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL F(nativeSaveUserDict)(JNIEnv *e, jclass c) { return JNI_FALSE; }
JNIEXPORT void JNICALL F(nativeReleaseResources)(JNIEnv *e, jclass c) { }
JNIEXPORT void JNICALL F(nativeReset)(JNIEnv *e, jclass c) { }
JNIEXPORT jint JNICALL F(nativeProcessKey)(JNIEnv *e, jclass c, jstring k) { return 0; }
JNIEXPORT jint JNICALL F(nativePreparePinyinOptions)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL F(nativeChoosePinyin)(JNIEnv *e, jclass c, jint i) { return 0; }
JNIEXPORT jint JNICALL F(nativeChooseWord)(JNIEnv *e, jclass c, jint i) { return 0; }
JNIEXPORT jint JNICALL F(nativePredict)(JNIEnv *e, jclass c, jint i) { return 0; }
JNIEXPORT jint JNICALL F(nativeAddUserWord)(JNIEnv *e, jclass c, jint i) { return -1; }
JNIEXPORT jint JNICALL F(nativeGetEngineState)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jboolean JNICALL F(nativeIsResultFullMatch)(JNIEnv *e, jclass c, jint i) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL F(nativeGetNthPinyinOption)(JNIEnv *e, jclass c, jint i) { return NULL; }
JNIEXPORT jstring JNICALL F(nativeGetNthResultUnicodes)(JNIEnv *e, jclass c, jint i) { return NULL; }
JNIEXPORT jint JNICALL F(nativeGetPinyinDisplayArea)(JNIEnv *e, jclass c, jobject a) { return 0; }
