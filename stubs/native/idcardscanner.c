/*
 * Stand-in for the ID-card recognition vendor library libidcardscanner.so, whose native methods
 * com.rentavan.idcardscanner.lib.IDCardScanner declares. The vendor's licence check stays in force:
 * no key is accepted, so cardInit always refuses with -3 (not licensed or licence expired), and
 * nothing is ever recognised.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_rentavan_idcardscanner_lib_IDCardScanner_cardInit(
        JNIEnv *env, jclass cls, jint width, jint height, jstring key) {
    return -3;
}

/* 0: no card in the frame. */
JNIEXPORT jint JNICALL Java_com_rentavan_idcardscanner_lib_IDCardScanner_cardProcess(
        JNIEnv *env, jclass cls, jbyteArray image, jobject info, jbooleanArray edges) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rentavan_idcardscanner_lib_IDCardScanner_cardRelease(JNIEnv *env, jclass cls) {
    return 0;
}
