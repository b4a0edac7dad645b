/*
 * Stand-in for the ID-card and RFID reader behind libidcread; not the device's library.
 * The card and the tag "on the reader" are files in the folder named by IDCREAD_STANDIN:
 *   card  the card's text as the reader decodes it (UCS-2LE);
 *   tag   the tag's serial on its first line, block N on line N+1.
 * Only the native methods that Idcread's callers use are here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define OUT_DIR "/data/parsebmp"

static int port_open = 0;

/* path of a file in the stand-in folder */
static void standin_path(char *buf, size_t size, const char *name)
{
	const char *dir = getenv("IDCREAD_STANDIN");
	snprintf(buf, size, "%s/%s", dir ? dir : ".", name);
}

static int exists(const char *name)
{
	char path[4096];
	struct stat st;
	standin_path(path, sizeof path, name);
	return stat(path, &st) == 0;
}

static FILE *open_out(const char *name)
{
	char path[256];
	mkdir("/data", 0755);
	mkdir(OUT_DIR, 0755);
	snprintf(path, sizeof path, OUT_DIR "/%s", name);
	return fopen(path, "wb");
}

/* copies line number `line` (0 is the first) of the tag file to rfid.txt; 1 when there is one */
static int copy_tag_line(int line)
{
	char path[4096], text[4096];
	FILE *in, *out;
	int n = 0, found = 0;
	standin_path(path, sizeof path, "tag");
	in = fopen(path, "r");
	if (!in)
		return 0;
	while (fgets(text, sizeof text, in)) {
		if (n++ == line) {
			found = 1;
			break;
		}
	}
	fclose(in);
	if (!found)
		return 0;
	text[strcspn(text, "\r\n")] = 0;
	out = open_out("rfid.txt");
	if (!out)
		return 0;
	fputs(text, out);
	fclose(out);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_InitComm2(JNIEnv *env, jobject self,
		jstring com, jint port, jstring for3g)
{
	port_open = 1;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_CloseComm2(JNIEnv *env, jobject self)
{
	port_open = 0;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_OpenPort(JNIEnv *env, jobject self, jstring port)
{
	port_open = 1;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_ClosePort(JNIEnv *env, jobject self)
{
	port_open = 0;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_Authenticate(JNIEnv *env, jobject self)
{
	return port_open && exists("card") ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_ReadContent(JNIEnv *env, jobject self)
{
	char path[4096], buf[4096];
	FILE *in, *out;
	size_t n;
	if (!port_open)
		return 0;
	standin_path(path, sizeof path, "card");
	in = fopen(path, "rb");
	if (!in)
		return 0;
	out = open_out("wzuni.txt");
	if (!out) {
		fclose(in);
		return 0;
	}
	while ((n = fread(buf, 1, sizeof buf, in)) > 0)
		fwrite(buf, 1, n, out);
	fclose(in);
	fclose(out);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_MFHLRequest(JNIEnv *env, jobject self)
{
	return port_open && copy_tag_line(0) ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_quameto_idcread_Idcread_MFHLRead(JNIEnv *env, jobject self,
		jbyte mode, jbyte address, jbyteArray pswd)
{
	return port_open && copy_tag_line((unsigned char) address + 1) ? 1 : 0;
}
