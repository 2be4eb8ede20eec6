/* libutil: the native half of com.welvevik.vkfree.utils.StringUtils (the methods the app calls).
   The ids and keys the app ships are the placeholders its Java branch names. */
#include <jni.h>
#include <stdatomic.h>
#include <stdio.h>

#define FN(name) Java_com_welvevik_vkfree_utils_StringUtils_##name

static atomic_long sequence;

static jstring text(JNIEnv *env, const char *value) {
    return (*env)->NewStringUTF(env, value);
}

/* a request tag: the object's class and a number no other tag of this run has */
JNIEXPORT jstring JNICALL FN(ef)(JNIEnv *env, jclass cls, jobject target) {
    jclass type = (*env)->GetObjectClass(env, target);
    jclass classClass = (*env)->GetObjectClass(env, type);
    jmethodID getName = (*env)->GetMethodID(env, classClass, "getCanonicalName", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, type, getName);
    const char *chars = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    char tag[512];
    snprintf(tag, sizeof tag, "%s#%ld", chars ? chars : "", atomic_fetch_add(&sequence, 1) + 1);
    if (chars) (*env)->ReleaseStringUTFChars(env, name, chars);
    return text(env, tag);
}

/* request tags match when both are absent or both hold the same text */
JNIEXPORT jboolean JNICALL FN(ab)(JNIEnv *env, jclass cls, jstring first, jstring second, jstring chars) {
    if (first == NULL || second == NULL) return first == second;
    jclass stringClass = (*env)->GetObjectClass(env, first);
    jmethodID equals = (*env)->GetMethodID(env, stringClass, "equals", "(Ljava/lang/Object;)Z");
    return (*env)->CallBooleanMethod(env, first, equals, second);
}

/* the app's locale is applied by LocaleWrapper; nothing is left to set here */
JNIEXPORT void JNICALL FN(initLocale)(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jstring JNICALL FN(joinRight)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_AUTH_KEY");
}

JNIEXPORT jstring JNICALL FN(joinLeft)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_SECONDARY_KEY");
}

JNIEXPORT jstring JNICALL FN(joinMiddle2)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_SERVER_KEY");
}

JNIEXPORT jstring JNICALL FN(joinMiddle3)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_READER_SERVER_KEY");
}

JNIEXPORT jstring JNICALL FN(joinMiddle)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_ADMOB_BASE_UNIT_ID");
}

JNIEXPORT jstring JNICALL FN(splitAndJoinMiddle)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_ADMOB_LUCKY_UNIT_ID");
}

JNIEXPORT jstring JNICALL FN(splitAndJoinTwice)(JNIEnv *env, jclass cls, jstring t, jstring o, jint s, jint e) {
    return text(env, "YOUR_FB_NEWS_PLACEMENT_ID");
}

JNIEXPORT jstring JNICALL FN(splitAndJoinOnce)(JNIEnv *env, jclass cls, jstring t, jstring o, jint key) {
    return text(env, "YOUR_FB_WALL_PLACEMENT_ID");
}

JNIEXPORT jstring JNICALL FN(splitAndJoinOnce2)(JNIEnv *env, jclass cls, jstring t, jstring o, jint key) {
    return text(env, "YOUR_FB_CWALL_PLACEMENT_ID");
}
