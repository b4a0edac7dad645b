/*
 * Stand-in for the GPS module's serial port behind libgpscontrol; not the device's library.
 * openDevice opens the NMEA file named by GPSCONTROL_NMEA in place of the port, and
 * getGPSData2 gives its lines one at a time. Only the native methods that are called are here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static FILE *port = NULL;

JNIEXPORT jint JNICALL Java_com_fenleno_GPSControl_openDevice(JNIEnv *env, jclass cls, jstring dev)
{
	const char *path = getenv("GPSCONTROL_NMEA");
	if (port)
		fclose(port);
	port = path ? fopen(path, "rb") : NULL;
	return port ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_fenleno_GPSControl_closeDevice(JNIEnv *env, jclass cls)
{
	if (port)
		fclose(port);
	port = NULL;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenleno_GPSControl_switchDevice(JNIEnv *env, jclass cls, jint state)
{
	return 0;
}

/* the next line with CRLF, or null at the end of the file or when the port is closed */
JNIEXPORT jbyteArray JNICALL Java_com_fenleno_GPSControl_getGPSData2(JNIEnv *env, jclass cls)
{
	char line[4096];
	size_t n;
	jbyteArray out;
	if (!port || !fgets(line, sizeof line - 2, port))
		return NULL;
	line[strcspn(line, "\r\n")] = 0;
	strcat(line, "\r\n");
	n = strlen(line);
	out = (*env)->NewByteArray(env, (jsize) n);
	(*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) line);
	return out;
}
