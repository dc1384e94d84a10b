/*
 * Stand-in for libBusinessCardAndroid, the native business card recognition engine behind
 * kernel.BusinessCard.android.BusinessCardAPI (the engine itself can't be had).
 * InitBusinessCard is the engine's licence check: it always refuses, so the engine stays
 * uninitialised, recognition fails and leaves no result. The field names are the engine's 13 items.
 * The image calls are plain: the output image is a copy of the input image.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <uchar.h>

#define FN(name) Java_kernel_BusinessCard_android_BusinessCardAPI_##name
#define ITEM_COUNT 13
#define ERR_NOT_INIT (-1)

/* UTF-16, handed to NewString (NewStringUTF expects modified UTF-8) */
static const char16_t *field_names[ITEM_COUNT] = {
	u"姓名", u"职务/部门", u"手机", u"公司", u"电话", u"传真", u"地址",
	u"电子邮箱", u"网址", u"邮编", u"英文姓名", u"即时通讯", u"其他"
};

static int initialised = 0;	/* set only by a passed licence check, which never happens */
static int phone_count = 0;	/* numbers from the last SplitPhoneNumber */
static int pix_clear = 0, crop_type = 0;
static float area_ratio = 0;
static int roi[4];
static char save_path[1024];

static int copy_file(JNIEnv *env, jstring jin, jstring jout)
{
	if (jin == NULL || jout == NULL)
		return -1;
	const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
	const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
	int ret = -1;
	if (strcmp(in, out) == 0) {
		FILE *f = fopen(in, "rb");
		if (f != NULL) {
			fclose(f);
			ret = 0;
		}
	} else {
		FILE *src = fopen(in, "rb");
		FILE *dst = src != NULL ? fopen(out, "wb") : NULL;
		if (dst != NULL) {
			char buf[8192];
			size_t n;
			ret = 0;
			while ((n = fread(buf, 1, sizeof buf, src)) > 0)
				if (fwrite(buf, 1, n, dst) != n)
					ret = -1;
			fclose(dst);
		}
		if (src != NULL)
			fclose(src);
	}
	(*env)->ReleaseStringUTFChars(env, jin, in);
	(*env)->ReleaseStringUTFChars(env, jout, out);
	return ret;
}

JNIEXPORT jint JNICALL FN(InitBusinessCard)(JNIEnv *env, jobject thiz, jint dataType, jstring userName, jobject tm, jobject deviceFP)
{
	/* licence check: refused, no key is accepted */
	initialised = 0;
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(ObtainResultCount)(JNIEnv *env, jobject thiz, jint item)
{
	return 0;
}

JNIEXPORT jstring JNICALL FN(ObtainFieldName)(JNIEnv *env, jobject thiz, jint item)
{
	if (item < 0 || item >= ITEM_COUNT)
		return NULL;
	const char16_t *s = field_names[item];
	jsize len = 0;
	while (s[len])
		len++;
	return (*env)->NewString(env, (const jchar *) s, len);
}

JNIEXPORT jint JNICALL FN(SplitPhoneNumber)(JNIEnv *env, jobject thiz, jint item, jstring number)
{
	phone_count = 0;
	return initialised ? 0 : ERR_NOT_INIT;
}

JNIEXPORT jstring JNICALL FN(ObtainOnePhoneNumber)(JNIEnv *env, jobject thiz, jint index)
{
	return NULL;	/* index is never below phone_count, which stays 0 */
}

JNIEXPORT jint JNICALL FN(ObtainPhoneNumberCount)(JNIEnv *env, jobject thiz)
{
	return phone_count;
}

JNIEXPORT jstring JNICALL FN(ObtainRecogResult)(JNIEnv *env, jobject thiz, jint item, jint index)
{
	return NULL;
}

JNIEXPORT jint JNICALL FN(ObtainResultPosition)(JNIEnv *env, jobject thiz, jint item, jint index, jintArray data)
{
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(RecogImage)(JNIEnv *env, jobject thiz, jstring image, jint type)
{
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(RecogSideLineImage)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h, jint channels, jint area)
{
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(GetSideLinePosRT)(JNIEnv *env, jobject thiz, jintArray lines)
{
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(GetBCDirect)(JNIEnv *env, jobject thiz)
{
	return ERR_NOT_INIT;
}

JNIEXPORT void JNICALL FN(FreeBusinessCard)(JNIEnv *env, jobject thiz)
{
	initialised = 0;
	phone_count = 0;
}

JNIEXPORT void JNICALL FN(SetPixClearBC)(JNIEnv *env, jobject thiz, jint state)
{
	pix_clear = state;
}

JNIEXPORT jint JNICALL FN(GetSideLinePos)(JNIEnv *env, jobject thiz, jintArray rtn)
{
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(DetectSideLineEx)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h, jint bpp)
{
	return ERR_NOT_INIT;
}

JNIEXPORT jint JNICALL FN(SetCardROI)(JNIEnv *env, jobject thiz, jint l, jint t, jint r, jint b)
{
	roi[0] = l; roi[1] = t; roi[2] = r; roi[3] = b;
	return 0;
}

JNIEXPORT jint JNICALL FN(SetSaveImagePath)(JNIEnv *env, jobject thiz, jstring path)
{
	if (path == NULL)
		return -1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(save_path, sizeof save_path, "%s", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return 0;
}

JNIEXPORT void JNICALL FN(SetBCAreaRatio)(JNIEnv *env, jobject thiz, jfloat ratio)
{
	area_ratio = ratio;
}

JNIEXPORT void JNICALL FN(SetVideoStreamCropTypeBC)(JNIEnv *env, jobject thiz, jint type)
{
	crop_type = type;
}

JNIEXPORT jint JNICALL FN(AutoProcessImageBC)(JNIEnv *env, jobject thiz, jstring in, jstring out, jint ratio)
{
	return copy_file(env, in, out);
}

JNIEXPORT jint JNICALL FN(CropImageBC)(JNIEnv *env, jobject thiz, jstring in, jstring cut, jint rect, jint leftUp, jintArray reserve)
{
	return copy_file(env, in, cut);
}

JNIEXPORT jint JNICALL FN(CardEnhancementEx)(JNIEnv *env, jobject thiz, jstring in, jstring out, jint hpi)
{
	return copy_file(env, in, out);
}
