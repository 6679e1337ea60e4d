/*
 * Mask transition of a plain KDView (KDView.combineMask).
 * org: the view's pixels (0xAARRGGBB, rows of maskWidth), kept by the view and changed in place;
 * mask: a grey 800x450 rule image whose low byte is the level. The view goes from fully shown
 * (value 0) to hidden (value 255): a pixel stays opaque while its mask level is at least value
 * and becomes transparent below it. Only the alpha byte is written, so calling again with
 * another value gives the same result as a first call.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_org_kd_layers_KDView_combineMask(JNIEnv *env, jclass cls,
        jintArray orgData, jintArray maskData, jint value, jint maskWidth, jint maskHeight,
        jint maskOffsetX, jint maskOffsetY)
{
    jsize nOrg = (*env)->GetArrayLength(env, orgData);
    jsize nMask = (*env)->GetArrayLength(env, maskData);
    jint *org = (*env)->GetPrimitiveArrayCritical(env, orgData, NULL);
    jint *msk = (*env)->GetPrimitiveArrayCritical(env, maskData, NULL);
    if (org != NULL && msk != NULL) {
        for (jsize i = 0; i < nOrg; i++) {
            int x = i % maskWidth + maskOffsetX;
            int y = i / maskWidth + maskOffsetY;
            long j = (long) y * maskWidth + x;
            /* outside the mask counts as the lightest level */
            int m = (x < maskWidth && y < maskHeight && j < nMask) ? (msk[j] & 0xFF) : 255;
            unsigned int alpha = m >= value ? 0xFFu : 0u;
            org[i] = (jint) (((unsigned int) org[i] & 0x00FFFFFFu) | (alpha << 24));
        }
    }
    if (msk != NULL)
        (*env)->ReleasePrimitiveArrayCritical(env, maskData, msk, JNI_ABORT);
    if (org != NULL)
        (*env)->ReleasePrimitiveArrayCritical(env, orgData, org, 0);
}
