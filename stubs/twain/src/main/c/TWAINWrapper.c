/*
 * Stand-in for the native library TWAINWrapper that oracle.jotwain.TWAINWrapper loads with
 * System.loadLibrary. The real library calls the TWAIN data source manager and scanner drivers of
 * Windows; this one hands each native method the Java code calls to the static method of the same
 * name in stubs.twain.VirtualScanner, a virtual scanner written in Java, and returns its answer.
 */
#include <jni.h>

#define SCANNER "stubs/twain/VirtualScanner"
#define OBJ "Ljava/lang/Object;"
#define STR "Ljava/lang/String;"

static jmethodID scanner(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, SCANNER);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define FORWARD(ret, Type, name, sig, params, ...)                                   \
    JNIEXPORT ret JNICALL Java_oracle_jotwain_TWAINWrapper_##name params             \
    {                                                                                \
        jclass cls;                                                                  \
        jmethodID m = scanner(env, &cls, #name, sig);                                \
        return m == NULL ? 0 : (*env)->CallStatic##Type##Method(env, cls, m, __VA_ARGS__); \
    }

FORWARD(jint, Int, callDSMEntryProc, "(J" OBJ OBJ "JII" OBJ "I" STR ")I",
        (JNIEnv *env, jclass c, jlong entry, jobject origin, jobject dest, jlong dg, jint dat,
         jint msg, jobject data, jint logFlag, jstring logFile),
        entry, origin, dest, dg, dat, msg, data, logFlag, logFile)

FORWARD(jlong, Long, loadTWAINLib, "(I)J", (JNIEnv *env, jclass c, jint stage), stage)

FORWARD(jlong, Long, getDSMEntryAddress, "(JI)J",
        (JNIEnv *env, jclass c, jlong lib, jint entryPoint), lib, entryPoint)

FORWARD(jlong, Long, getTWAINLibHandle, "(I)J", (JNIEnv *env, jclass c, jint stage), stage)

FORWARD(jlong, Long, getWindowHandle, "(" OBJ "I)J",
        (JNIEnv *env, jclass c, jobject window, jint shell), window, shell)

FORWARD(jint, Int, getEventFromEventLoop, "(J" OBJ OBJ "I" STR ")I",
        (JNIEnv *env, jclass c, jlong entry, jobject origin, jobject dest, jint logFlag,
         jstring logFile),
        entry, origin, dest, logFlag, logFile)

FORWARD(jint, Int, getBufferedMemoryImagefromC, "(J" OBJ OBJ OBJ OBJ "I" STR ")I",
        (JNIEnv *env, jclass c, jlong entry, jobject origin, jobject dest, jobject imageInfo,
         jobject imageData, jint logFlag, jstring logFile),
        entry, origin, dest, imageInfo, imageData, logFlag, logFile)

JNIEXPORT void JNICALL Java_oracle_jotwain_TWAINWrapper_unloadTWAINLib(JNIEnv *env, jclass c,
        jlong lib, jlong entry, jint id)
{
    jclass cls;
    jmethodID m = scanner(env, &cls, "unloadTWAINLib", "(JJI)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, cls, m, lib, entry, id);
}
