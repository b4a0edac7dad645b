/*
 * Stand-in for the peripheral power switch behind libExternDevice; not the device's library.
 * powerOper takes the six commands that ExternDevice sends and refuses any other.
 */
#include <jni.h>
#include <string.h>

static const char *commands[] = {
	"id_on", "id_off", "dipper_on", "dipper_off", "finger_on", "finger_off"
};

JNIEXPORT jint JNICALL Java_com_fenleno_ExternDevice_powerOper(JNIEnv *env, jclass cls, jstring cmd)
{
	const char *text;
	int i, result = -1;
	if (cmd == NULL)
		return -1;
	text = (*env)->GetStringUTFChars(env, cmd, NULL);
	for (i = 0; i < 6; i++)
		if (strcmp(text, commands[i]) == 0)
			result = 0;
	(*env)->ReleaseStringUTFChars(env, cmd, text);
	return result;
}
