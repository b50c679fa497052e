/*
 * Stand-in for wsjni, the MibeVex vendor driver, which can't be had here. It simulates the units in
 * memory: each handle keeps the filter loaded into it on a 0.001 THz grid and answers read-backs
 * from that grid. Only the entry points that device.mibevex.MibeVexBus calls are implemented.
 *
 * A unit is simulated when its id or type is "simport". Attached units are listed in the
 * environment variable WSJNI_DEVICES as "sno=path,sno=path"; the file at path is the unit's
 * embedded configuration. A configuration is text of key=value lines (sno, partno, ports,
 * startfreq, stopfreq); '#' starts a comment and a NUL ends a line.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define WS_SUCCESS 0
#define WS_ERROR (-1)
#define WS_UNKNOWN_NAME (-2)
#define WS_NAME_EXISTS (-3)
#define WS_CONFIG_UNREADABLE (-4)
#define WS_NOT_ATTACHED (-5)
#define WS_NO_CONFIG (-6)
#define WS_NO_NVDATA (-7)
#define WS_OUT_OF_RANGE (-8)
#define WS_INVALID_ARGUMENT (-9)
#define WS_INVALID_FILTERFORMAT (-32)

#define MAX_HANDLES 64
#define STEP 0.001
#define BLOCK_ATTN 60.0f

typedef struct {
	float freq, attn, phase;
	int port;
} entry_t;

typedef struct {
	int used, simulated, configured;
	char name[64], sno[32], partno[32];
	int ports;
	float fmin, fmax;
	int npts;
	float *attn, *phase;
	int *port;
	entry_t *pending;
	int npending;
	unsigned char *nv;
	long nvlen;
} device_t;

static device_t g_devices[MAX_HANDLES];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static const char *strip_zeros(const char *sno) {
	while (*sno == '0') sno++;
	return sno;
}

static device_t *find(const char *name) {
	for (int i = 0; i < MAX_HANDLES; i++)
		if (g_devices[i].used && strcmp(g_devices[i].name, name) == 0) return &g_devices[i];
	return NULL;
}

static unsigned char *read_file(const char *path, long *len) {
	FILE *f = fopen(path, "rb");
	if (!f) return NULL;
	fseek(f, 0, SEEK_END);
	*len = ftell(f);
	fseek(f, 0, SEEK_SET);
	unsigned char *buf = malloc(*len + 1);
	if (fread(buf, 1, *len, f) != (size_t)*len) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

/* Path of the attached unit's configuration, or 0 when the serial number is not attached. */
static int find_attached(const char *sno, char *path, size_t pathlen, char *list, size_t listlen) {
	const char *env = getenv("WSJNI_DEVICES");
	int count = 0;
	if (list && listlen) list[0] = 0;
	if (!env) return 0;
	char *copy = strdup(env), *save = NULL;
	for (char *item = strtok_r(copy, ",", &save); item; item = strtok_r(NULL, ",", &save)) {
		char *eq = strchr(item, '=');
		if (!eq) continue;
		*eq = 0;
		if (list && strlen(list) + strlen(item) + 2 < listlen) {
			if (count) strcat(list, ";");
			strcat(list, item);
		}
		count++;
		if (sno && strcmp(strip_zeros(item), strip_zeros(sno)) == 0) {
			snprintf(path, pathlen, "%s", eq + 1);
			free(copy);
			return 1;
		}
	}
	free(copy);
	return sno ? 0 : count;
}

static void set_block_all(device_t *d) {
	for (int i = 0; i < d->npts; i++) {
		d->attn[i] = BLOCK_ATTN;
		d->phase[i] = 0.0f;
		d->port[i] = 0;
	}
}

/* Parses a configuration image into the handle and gives it a grid holding block-all. */
static int apply_config(device_t *d, const unsigned char *buf, long len) {
	char sno[32] = "", partno[32] = "";
	int ports = 0;
	float fmin = 0, fmax = 0;
	long pos = 0;
	while (pos < len) {
		char line[256];
		int n = 0, ended = 0;
		for (; pos < len && buf[pos] != '\n'; pos++) {
			if (buf[pos] == 0) ended = 1;
			if (!ended && buf[pos] != '\r' && n < 255) line[n++] = (char)buf[pos];
		}
		pos++;
		line[n] = 0;
		char *eq = strchr(line, '=');
		if (line[0] == '#' || !eq) continue;
		*eq = 0;
		const char *key = line, *value = eq + 1;
		if (strcmp(key, "sno") == 0) snprintf(sno, sizeof sno, "%s", value);
		else if (strcmp(key, "partno") == 0) snprintf(partno, sizeof partno, "%s", value);
		else if (strcmp(key, "ports") == 0) ports = atoi(value);
		else if (strcmp(key, "startfreq") == 0) fmin = strtof(value, NULL);
		else if (strcmp(key, "stopfreq") == 0) fmax = strtof(value, NULL);
	}
	if (!sno[0] || ports <= 0 || fmax <= fmin) return WS_CONFIG_UNREADABLE;
	snprintf(d->sno, sizeof d->sno, "%s", sno);
	snprintf(d->partno, sizeof d->partno, "%s", partno);
	d->ports = ports;
	d->fmin = fmin;
	d->fmax = fmax;
	d->npts = (int)((fmax - fmin) / STEP + 0.5) + 1;
	free(d->attn);
	free(d->phase);
	free(d->port);
	d->attn = malloc(sizeof(float) * d->npts);
	d->phase = malloc(sizeof(float) * d->npts);
	d->port = malloc(sizeof(int) * d->npts);
	set_block_all(d);
	d->configured = 1;
	return WS_SUCCESS;
}

static int load_attached(device_t *d, const char *sno) {
	char path[1024];
	long len = 0;
	if (!find_attached(sno, path, sizeof path, NULL, 0)) return WS_NOT_ATTACHED;
	unsigned char *buf = read_file(path, &len);
	if (!buf) return WS_CONFIG_UNREADABLE;
	int rc = apply_config(d, buf, len);
	free(d->nv);
	d->nv = buf;
	d->nvlen = len;
	return rc;
}

static void release(device_t *d) {
	free(d->attn);
	free(d->phase);
	free(d->port);
	free(d->pending);
	free(d->nv);
	memset(d, 0, sizeof *d);
}

static int compare_entries(const void *a, const void *b) {
	float fa = ((const entry_t *)a)->freq, fb = ((const entry_t *)b)->freq;
	return fa < fb ? -1 : fa > fb;
}

/* Parses "freq attn phase port" lines into the handle's pending filter, sorted by frequency. */
static int parse_ucfx(device_t *d, const char *text) {
	int cap = 1024, n = 0;
	entry_t *entries = malloc(sizeof(entry_t) * cap);
	const char *p = text;
	while (*p) {
		const char *eol = strchr(p, '\n');
		size_t linelen = eol ? (size_t)(eol - p) : strlen(p);
		char line[256], extra[8];
		snprintf(line, sizeof line, "%.*s", (int)(linelen < 255 ? linelen : 255), p);
		p += linelen + (eol ? 1 : 0);
		if (strspn(line, " \t\r") == strlen(line) || line[0] == '#') continue;
		entry_t e;
		if (sscanf(line, "%f %f %f %d %7s", &e.freq, &e.attn, &e.phase, &e.port, extra) != 4
				|| e.port < 0 || e.port > d->ports) {
			free(entries);
			return WS_INVALID_FILTERFORMAT;
		}
		if (n == cap) entries = realloc(entries, sizeof(entry_t) * (cap *= 2));
		entries[n++] = e;
	}
	if (n == 0) {
		free(entries);
		return WS_INVALID_FILTERFORMAT;
	}
	qsort(entries, n, sizeof(entry_t), compare_entries);
	free(d->pending);
	d->pending = entries;
	d->npending = n;
	return WS_SUCCESS;
}

/* Writes the pending filter onto the grid points it spans, each from its nearest entry. */
static void apply_pending(device_t *d) {
	if (!d->pending) return;
	entry_t *e = d->pending;
	int n = d->npending, k = 0;
	for (int i = 0; i < d->npts; i++) {
		float f = d->fmin + i * STEP;
		if (f < e[0].freq - STEP / 2 || f > e[n - 1].freq + STEP / 2) continue;
		while (k + 1 < n && fabsf(e[k + 1].freq - f) <= fabsf(e[k].freq - f)) k++;
		d->attn[i] = e[k].attn;
		d->phase[i] = e[k].phase;
		d->port[i] = e[k].port;
	}
	free(d->pending);
	d->pending = NULL;
	d->npending = 0;
}

static void set_point(device_t *d, int i, float attn, int port) {
	d->attn[i] = attn;
	d->phase[i] = 0.0f;
	d->port[i] = port;
}

static int load_profile(device_t *d, int type, float center, float bw, float attn, int port) {
	if (type < 1 || type > 5 || port < 0 || port > d->ports) return WS_INVALID_ARGUMENT;
	for (int i = 0; i < d->npts; i++) {
		float f = d->fmin + i * STEP;
		int inband = fabsf(f - center) <= bw / 2 + STEP / 10;
		if (type == 1) set_point(d, i, BLOCK_ATTN, 0);
		else if (type == 2) set_point(d, i, 0.0f, port);
		else if (type == 3) set_point(d, i, inband ? attn : BLOCK_ATTN, inband ? port : 0);
		else if (type == 4) set_point(d, i, inband ? BLOCK_ATTN : 0.0f, inband ? 0 : port);
		else {
			/* Gaussian whose full width at half maximum is the bandwidth. */
			double sigma = bw / (2.0 * sqrt(2.0 * log(2.0)));
			double off = f - center;
			float g = (float)(10.0 * off * off / (2.0 * sigma * sigma) / log(10.0)) + attn;
			if (g > BLOCK_ATTN) g = BLOCK_ATTN;
			set_point(d, i, g, g < 50.0f ? port : 0);
		}
	}
	return WS_SUCCESS;
}

/* Looks up a configured handle by its Java name; rc receives the error when there is none. */
static device_t *lookup(JNIEnv *env, jstring jname, int *rc) {
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	device_t *d = find(name);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	*rc = !d ? WS_UNKNOWN_NAME : !d->configured ? WS_NO_CONFIG : WS_SUCCESS;
	return *rc == WS_SUCCESS ? d : NULL;
}

static void copy_out(JNIEnv *env, jbyteArray out, jint length, const char *text) {
	if (length <= 0) return;
	size_t n = strlen(text);
	if (n > (size_t)length - 1) n = length - 1;
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)text);
	jbyte zero = 0;
	(*env)->SetByteArrayRegion(env, out, n, 1, &zero);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1init(JNIEnv *env, jclass cls, jstring ini) {
	return WS_SUCCESS;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1create_1mibevex3(JNIEnv *env, jclass cls,
		jstring jname, jstring jid, jstring jtype, jstring jdriver, jint portCount) {
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	const char *id = (*env)->GetStringUTFChars(env, jid, NULL);
	const char *type = (*env)->GetStringUTFChars(env, jtype, NULL);
	int rc = WS_SUCCESS;
	pthread_mutex_lock(&g_lock);
	device_t *d = NULL;
	if (find(name)) rc = WS_NAME_EXISTS;
	for (int i = 0; rc == WS_SUCCESS && !d && i < MAX_HANDLES; i++)
		if (!g_devices[i].used) d = &g_devices[i];
	if (rc == WS_SUCCESS && !d) rc = WS_ERROR;
	if (d) {
		d->used = 1;
		snprintf(d->name, sizeof d->name, "%s", name);
		d->simulated = strcmp(id, "simport") == 0 || strcmp(type, "simport") == 0;
		if (!d->simulated && id[0]) {
			rc = load_attached(d, id);
			if (rc != WS_SUCCESS) release(d);
		}
	}
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	(*env)->ReleaseStringUTFChars(env, jid, id);
	(*env)->ReleaseStringUTFChars(env, jtype, type);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1create_1mibevex2(JNIEnv *env, jclass cls,
		jstring jname, jstring jid, jstring jtype, jstring jdriver) {
	return Java_mibevex_device_MibeVexAPI_ws_1create_1mibevex3(env, cls, jname, jid, jtype, jdriver, 1);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1load_1config(JNIEnv *env, jclass cls, jstring jname, jstring jfile) {
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	const char *file = (*env)->GetStringUTFChars(env, jfile, NULL);
	int rc;
	long len = 0;
	pthread_mutex_lock(&g_lock);
	device_t *d = find(name);
	unsigned char *buf = d ? read_file(file, &len) : NULL;
	if (!d) rc = WS_UNKNOWN_NAME;
	else if (!buf) rc = WS_CONFIG_UNREADABLE;
	else {
		rc = apply_config(d, buf, len);
		/* A unit that is not simulated must be attached under the configuration's serial number. */
		if (rc == WS_SUCCESS && !d->simulated && !d->nv) rc = load_attached(d, d->sno);
		if (rc == WS_SUCCESS && !d->simulated) rc = apply_config(d, buf, len);
		if (rc != WS_SUCCESS) d->configured = 0;
	}
	free(buf);
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	(*env)->ReleaseStringUTFChars(env, jfile, file);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1delete_1mibevex(JNIEnv *env, jclass cls, jstring jname) {
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	pthread_mutex_lock(&g_lock);
	device_t *d = find(name);
	if (d) release(d);
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return d ? WS_SUCCESS : WS_UNKNOWN_NAME;
}

/* Lists the attached serial numbers separated by ';' and returns their count. */
JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1list_1devices(JNIEnv *env, jclass cls, jbyteArray out, jint length) {
	char list[4096];
	int count = find_attached(NULL, NULL, 0, list, sizeof list);
	copy_out(env, out, length, list);
	return count;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1portcount(JNIEnv *env, jclass cls, jstring jname, jintArray out) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d) {
		jint ports = d->ports;
		(*env)->SetIntArrayRegion(env, out, 0, 1, &ports);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1frequencyrange(JNIEnv *env, jclass cls, jstring jname,
		jfloatArray min, jfloatArray max) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d) {
		(*env)->SetFloatArrayRegion(env, min, 0, 1, &d->fmin);
		(*env)->SetFloatArrayRegion(env, max, 0, 1, &d->fmax);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1partno(JNIEnv *env, jclass cls, jstring jname, jbyteArray out, jint length) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d) copy_out(env, out, length, d->partno);
	pthread_mutex_unlock(&g_lock);
	return rc;
}

/* Reads the serial number; an attached unit that is no longer listed answers WS_NOT_ATTACHED. */
JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1read_1sno(JNIEnv *env, jclass cls, jstring jname, jbyteArray out, jint length) {
	int rc;
	char path[1024];
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d && !d->simulated && !find_attached(d->sno, path, sizeof path, NULL, 0)) rc = WS_NOT_ATTACHED;
	else if (d) copy_out(env, out, length, d->sno);
	pthread_mutex_unlock(&g_lock);
	return rc;
}

/* With length 0 returns the size of the embedded configuration, else the number of bytes copied. */
JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1read_1nvdata(JNIEnv *env, jclass cls, jstring jname, jbyteArray out, jint length) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d && !d->nv) rc = WS_NO_NVDATA;
	else if (d && length == 0) rc = (int)d->nvlen;
	else if (d) {
		rc = length < d->nvlen ? length : (int)d->nvlen;
		(*env)->SetByteArrayRegion(env, out, 0, rc, (const jbyte *)d->nv);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

static int filter_call(JNIEnv *env, jstring jname, jstring jtext, int apply) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d) {
		const char *text = (*env)->GetStringUTFChars(env, jtext, NULL);
		rc = parse_ucfx(d, text);
		(*env)->ReleaseStringUTFChars(env, jtext, text);
		if (rc == WS_SUCCESS && apply) apply_pending(d);
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1load_1ucfx(JNIEnv *env, jclass cls, jstring jname, jstring jtext) {
	return filter_call(env, jname, jtext, 1);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1prepare_1filter(JNIEnv *env, jclass cls, jstring jname, jstring jtext) {
	return filter_call(env, jname, jtext, 0);
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1update_1currentspectrum(JNIEnv *env, jclass cls, jstring jname, jint flags) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d) apply_pending(d);
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1load_1predefinedprofile(JNIEnv *env, jclass cls, jstring jname,
		jint port, jfloat center, jfloat bandwidth, jfloat attn, jint type) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d) rc = load_profile(d, type, center, bandwidth, attn, port);
	pthread_mutex_unlock(&g_lock);
	return rc;
}

/*
 * Flags 0 reads the loaded filter and 1000 its model (here the same grid) at the nearest grid
 * point; 2000 + port asks whether modeling is available for that port.
 */
JNIEXPORT jint JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1freqpointsetting(JNIEnv *env, jclass cls, jstring jname,
		jfloat freq, jfloatArray phase, jfloatArray attn, jintArray port, jint flags) {
	int rc;
	pthread_mutex_lock(&g_lock);
	device_t *d = lookup(env, jname, &rc);
	if (d && flags >= 2000) {
		rc = flags - 2000 >= 1 && flags - 2000 <= d->ports ? WS_SUCCESS : WS_INVALID_ARGUMENT;
	} else if (d && flags != 0 && flags != 1000) {
		rc = WS_INVALID_ARGUMENT;
	} else if (d) {
		int i = (int)floor((freq - d->fmin) / STEP + 0.5);
		if (i < 0 || i >= d->npts) rc = WS_OUT_OF_RANGE;
		else {
			jint p = d->port[i];
			(*env)->SetFloatArrayRegion(env, phase, 0, 1, &d->phase[i]);
			(*env)->SetFloatArrayRegion(env, attn, 0, 1, &d->attn[i]);
			(*env)->SetIntArrayRegion(env, port, 0, 1, &p);
		}
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jstring JNICALL Java_mibevex_device_MibeVexAPI_ws_1get_1result_1description(JNIEnv *env, jclass cls, jint code) {
	const char *text;
	switch (code) {
	case WS_SUCCESS: text = "Success"; break;
	case WS_UNKNOWN_NAME: text = "No MibeVex with this name"; break;
	case WS_NAME_EXISTS: text = "A MibeVex with this name already exists"; break;
	case WS_CONFIG_UNREADABLE: text = "The configuration could not be read"; break;
	case WS_NOT_ATTACHED: text = "The MibeVex is not attached"; break;
	case WS_NO_CONFIG: text = "No configuration is loaded"; break;
	case WS_NO_NVDATA: text = "The MibeVex holds no configuration"; break;
	case WS_OUT_OF_RANGE: text = "Frequency out of range"; break;
	case WS_INVALID_ARGUMENT: text = "Invalid argument"; break;
	case WS_INVALID_FILTERFORMAT: text = "Invalid filter format"; break;
	default: text = "Error"; break;
	}
	return (*env)->NewStringUTF(env, text);
}
