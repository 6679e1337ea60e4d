/*
 * Mask transitions of the game's layers (BGLayer.combineMask1/2, CHALayer.combineMask).
 * image: the layer's pixels (0xAARRGGBB, rows of `width`), changed in place; mask: a grey
 * 800x450 rule image whose low byte is the level. Each pixel's alpha is scaled by the mask's
 * coverage at this step of the wipe; `soft` is the width of the soft edge in mask levels.
 */
#include <jni.h>

/* coverage 0..255 of a pixel whose mask level is `m`: (d * 255 / soft), clamped */
static int coverage(int d, int soft)
{
    int a = d * 255 / (soft > 0 ? soft : 1);
    return a < 0 ? 0 : (a > 255 ? 255 : a);
}

/* mode 0: a = (m - value) / soft; mode 1: a = (value - m) / soft */
static void combine(JNIEnv *env, jintArray image, jintArray mask, jint value, jint width,
                    jint height, jint offsetX, jint offsetY, jint soft, int mode)
{
    jsize nImage = (*env)->GetArrayLength(env, image);
    jsize nMask = (*env)->GetArrayLength(env, mask);
    jint *img = (*env)->GetPrimitiveArrayCritical(env, image, NULL);
    jint *msk = (*env)->GetPrimitiveArrayCritical(env, mask, NULL);
    if (img != NULL && msk != NULL) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long i = (long) y * width + x;
                long j = (long) (y + offsetY) * width + (x + offsetX);
                if (i >= nImage)
                    break;
                int m = j < nMask ? (msk[j] & 0xFF) : 255;
                int a = coverage(mode == 0 ? m - value : value - m, soft);
                unsigned int p = (unsigned int) img[i];
                unsigned int alpha = ((p >> 24) * a) / 255;
                img[i] = (jint) ((p & 0x00FFFFFFu) | (alpha << 24));
            }
        }
    }
    if (msk != NULL)
        (*env)->ReleasePrimitiveArrayCritical(env, mask, msk, JNI_ABORT);
    if (img != NULL)
        (*env)->ReleasePrimitiveArrayCritical(env, image, img, 0);
}

/* BG fade type 15: value = 256 - count; pixels with a light mask appear first. */
JNIEXPORT void JNICALL Java_com_cynerex_steinsgate_gameclass_BGLayer_combineMask1(JNIEnv *env, jclass cls,
        jintArray image, jintArray mask, jint value, jint width, jint height, jint offsetX,
        jint offsetY, jint effectOffset)
{
    combine(env, image, mask, value, width, height, offsetX, offsetY, effectOffset, 0);
}

/* BG fade type 16: value = count + effectOffset; pixels with a dark mask appear first. */
JNIEXPORT void JNICALL Java_com_cynerex_steinsgate_gameclass_BGLayer_combineMask2(JNIEnv *env, jclass cls,
        jintArray image, jintArray mask, jint value, jint width, jint height, jint offsetX,
        jint offsetY, jint effectOffset)
{
    combine(env, image, mask, value - effectOffset, width, height, offsetX, offsetY, effectOffset, 1);
}

/* Character fade types 4 and 5: maskValue = 255 - (count + fataCT); light mask first. */
JNIEXPORT void JNICALL Java_com_cynerex_steinsgate_gameclass_CHALayer_combineMask(JNIEnv *env, jclass cls,
        jintArray imageData, jintArray maskData, jint maskValue, jint maskWidth, jint maskHeight,
        jint maskOffsetX, jint maskOffsetY, jint fataCT)
{
    combine(env, imageData, maskData, maskValue + fataCT, maskWidth, maskHeight, maskOffsetX,
            maskOffsetY, fataCT, 0);
}
