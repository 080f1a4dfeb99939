/*
 * Stand-in for the game's native library libcocos2dlua.so (the cocos2d-x engine with the game's
 * Lua code), which is not in this repository. It implements every native method that the Java side
 * declares; each call is logged as Log.i("cocos2dlua", "<Class>.<method>(<arguments>)") so that a
 * test or a run sees what reached the game's side. Helper.nativeGetImageData returns a file's bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logText(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dlua");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

static void appendString(JNIEnv *env, char *buf, size_t size, jstring s)
{
    if (s == NULL) {
        strncat(buf, "null", size - strlen(buf) - 1);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    strncat(buf, chars, size - strlen(buf) - 1);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void appendStrings(JNIEnv *env, char *buf, size_t size, jobjectArray items)
{
    if (items == NULL) {
        strncat(buf, "null", size - strlen(buf) - 1);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, items);
    strncat(buf, "[", size - strlen(buf) - 1);
    for (jsize k = 0; k < n; k++) {
        if (k > 0)
            strncat(buf, ", ", size - strlen(buf) - 1);
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, items, k);
        appendString(env, buf, size, item);
        (*env)->DeleteLocalRef(env, item);
    }
    strncat(buf, "]", size - strlen(buf) - 1);
}

#define BOOL(b) ((b) ? "true" : "false")

/* A method with no arguments. */
#define CALL0(pkg, cls, m) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_##m(JNIEnv *env, jobject self) \
    { logText(env, #cls "." #m "()"); }

/* A method with one boolean argument. */
#define CALLZ(pkg, cls, m) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_##m(JNIEnv *env, jobject self, jboolean b) \
    { char buf[256]; snprintf(buf, sizeof buf, #cls "." #m "(%s)", BOOL(b)); logText(env, buf); }

/* A method with one int argument. */
#define CALLI(pkg, cls, m) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_##m(JNIEnv *env, jobject self, jint v) \
    { char buf[256]; snprintf(buf, sizeof buf, #cls "." #m "(%d)", (int) v); logText(env, buf); }

/* A method with one String argument. */
#define CALLS(pkg, cls, m) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_##m(JNIEnv *env, jobject self, jstring s) \
    { char buf[4096] = #cls "." #m "("; appendString(env, buf, sizeof buf, s); \
      strncat(buf, ")", sizeof buf - strlen(buf) - 1); logText(env, buf); }

CALLZ(com_zentalia_common, Helper, nativeOnImageSavedToGallery)
CALLZ(com_zentalia_common, Helper, nativeTakePhoto)
CALLZ(com_zentalia_common, Helper, nativePickPhoto)
CALLI(com_zentalia_common, Helper, nativeDialogOnClick)

JNIEXPORT jbyteArray JNICALL Java_com_zentalia_common_Helper_nativeGetImageData(JNIEnv *env, jclass cls, jstring path)
{
    char buf[4096] = "Helper.nativeGetImageData(";
    appendString(env, buf, sizeof buf, path);
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    logText(env, buf);
    if (path == NULL)
        return NULL;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *data = malloc(size > 0 ? size : 1);
    size_t got = fread(data, 1, size, f);
    fclose(f);
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) got);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) got, (const jbyte *) data);
    free(data);
    return bytes;
}

CALLS(com_common_android_jni, JniAppIndexing, sendInfo)

CALL0(com_common_android_system, SystemFunction, nativeInit)
CALL0(com_common_android_system, SystemFunction, nativeDestroy)

CALL0(com_common_android_moregame, MoreGamesJni, nativeInit)
CALL0(com_common_android_moregame, MoreGamesJni, nativeMoreGamesIconDownloaded)

CALL0(com_common_android_iap, SSCIAPHelper, nativeInit)
CALL0(com_common_android_iap, SSCIAPHelper, nativeFinalize)
CALLZ(com_common_android_iap, SSCIAPHelper, NativeSetupFinished)
CALLI(com_common_android_iap, SSCIAPHelper, queryFailed)
CALLI(com_common_android_iap, SSCIAPHelper, purchaseFailed)
CALLS(com_common_android_iap, SSCIAPHelper, consumeSuccess)
CALLS(com_common_android_iap, SSCIAPHelper, purchaseSuccess)

JNIEXPORT void JNICALL Java_com_common_android_iap_SSCIAPHelper_querySuccess(JNIEnv *env, jobject self, jobjectArray skus)
{
    char buf[4096] = "SSCIAPHelper.querySuccess(";
    appendStrings(env, buf, sizeof buf, skus);
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    logText(env, buf);
}

JNIEXPORT void JNICALL Java_com_common_android_iap_SSCIAPHelper_consumeFailed(JNIEnv *env, jobject self, jint code, jstring key)
{
    char buf[4096];
    snprintf(buf, sizeof buf, "SSCIAPHelper.consumeFailed(%d, ", (int) code);
    appendString(env, buf, sizeof buf, key);
    strncat(buf, ")", sizeof buf - strlen(buf) - 1);
    logText(env, buf);
}

/* The six ad wrappers share one shape: init, loaded, failed(code), expanded, collapsed, clicked. */
#define ADS(cls, kind) \
    CALL0(com_common_android_ads_jni, cls, nativeInit) \
    CALL0(com_common_android_ads_jni, cls, nativeOn##kind##Loaded) \
    CALLS(com_common_android_ads_jni, cls, nativeOn##kind##Failed) \
    CALL0(com_common_android_ads_jni, cls, nativeOn##kind##Expanded) \
    CALL0(com_common_android_ads_jni, cls, nativeOn##kind##Collapsed) \
    CALL0(com_common_android_ads_jni, cls, nativeOn##kind##Clicked)

ADS(BannerAdsJni, Banner)
ADS(InterstitialAdsJni, Interstitial)
ADS(CrosspromoAdsJni, Crosspromo)
ADS(RectAdsJni, Rect)
ADS(NativeBannerAdsJni, NativeAds)
ADS(RewardedAdsJni, Rewarded)

JNIEXPORT void JNICALL Java_com_common_android_ads_jni_RewardedAdsJni_nativeOnRewarded(JNIEnv *env, jobject self, jstring currency, jint amount, jboolean isShowed)
{
    char buf[4096] = "RewardedAdsJni.nativeOnRewarded(";
    appendString(env, buf, sizeof buf, currency);
    char rest[64];
    snprintf(rest, sizeof rest, ", %d, %s)", (int) amount, BOOL(isShowed));
    strncat(buf, rest, sizeof buf - strlen(buf) - 1);
    logText(env, buf);
}
