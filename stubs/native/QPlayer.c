/* Stand-in for the native QPlayer engine (libQPlayer.so) behind
 * com.qiniu.qplayer.mediaEngine.MediaPlayer: plays 16-bit PCM WAV files against a real clock. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Event and parameter numbers of MediaPlayer.java. */
#define EV_AUDIO_FORMAT 353370115
#define EV_FIRST_AUDIO  353370113
#define EV_METADATA     285278214
#define EV_PREPARED     369098753
#define EV_OPEN_FAILED  369098754
#define EV_SEEK_DONE    369098757
#define EV_COMPLETE     369098759
#define OPEN_FAILED_IO  (-2147483632)
#define PARAM_VERSION   272
#define PARAM_VOLUME    257
#define PARAM_LOOPING   285213504
#define VERSION         16842833
#define MAX_EVENTS      32
#define MAX_PARAMS      64

typedef struct { int what, arg1, arg2; char text[256]; } Event;

typedef struct {
    JavaVM *vm;
    jobject weak, surface;
    jclass cls;
    jmethodID postEvent, audioData;
    pthread_t thread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int quit;
    Event events[MAX_EVENTS];
    int head, tail;
    int keys[MAX_PARAMS], values[MAX_PARAMS], nparams;
    unsigned char *pcm;            /* the data chunk of the open file */
    long size, fed;                /* its bytes, and the bytes handed out so far */
    int rate, channels, blockAlign, byteRate;
    long duration, base;           /* ms: length, and position when the clock last started */
    long startedAt;                /* monotonic ms of that start */
    int playing;
    unsigned char *chunk;          /* one ~20 ms piece */
    long chunkSize;
} Player;

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static long position(Player *p) {
    long pos = p->playing ? p->base + now_ms() - p->startedAt : p->base;
    return pos > p->duration ? p->duration : pos;
}

static long bytes_at(Player *p, long ms) {
    long bytes = (long) ((int64_t) ms * p->byteRate / 1000);
    return bytes - bytes % p->blockAlign;
}

static int get_param(Player *p, int key, int def) {
    for (int i = 0; i < p->nparams; i++)
        if (p->keys[i] == key) return p->values[i];
    return def;
}

/* Called with the lock held. */
static void push(Player *p, int what, int arg1, int arg2, const char *text) {
    Event *e = &p->events[p->tail];
    e->what = what; e->arg1 = arg1; e->arg2 = arg2;
    snprintf(e->text, sizeof e->text, "%s", text ? text : "");
    p->tail = (p->tail + 1) % MAX_EVENTS;
    pthread_cond_signal(&p->cond);
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void post(JNIEnv *env, Player *p, Event *e) {
    jstring text = e->text[0] ? (*env)->NewStringUTF(env, e->text) : NULL;
    (*env)->CallStaticVoidMethod(env, p->cls, p->postEvent, p->weak, e->what, e->arg1, e->arg2, text);
    check(env);
    if (text) (*env)->DeleteLocalRef(env, text);
}

static void hand_audio(JNIEnv *env, Player *p, long n, long timestamp) {
    jbyteArray data = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) n, (jbyte *) p->chunk);
    (*env)->CallStaticVoidMethod(env, p->cls, p->audioData, p->weak, data, (jint) n, (jlong) timestamp);
    check(env);
    (*env)->DeleteLocalRef(env, data);
}

/* The engine's own thread: delivers events, hands out PCM while playing, ends or loops playback.
 * Java is called without the lock held, so callbacks may call back into the engine. */
static void *run(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*p->vm)->AttachCurrentThread(p->vm, (void **) &env, NULL);
    pthread_mutex_lock(&p->lock);
    while (!p->quit) {
        if (p->head != p->tail) {
            Event e = p->events[p->head];
            p->head = (p->head + 1) % MAX_EVENTS;
            pthread_mutex_unlock(&p->lock);
            post(env, p, &e);
            pthread_mutex_lock(&p->lock);
            continue;
        }
        if (p->playing) {
            long pos = position(p);
            if (p->fed < p->size && p->fed <= bytes_at(p, pos)) {
                long n = p->size - p->fed < p->chunkSize ? p->size - p->fed : p->chunkSize;
                int volume = get_param(p, PARAM_VOLUME, 100);
                for (long i = 0; i + 1 < n; i += 2) {
                    int16_t s = (int16_t) (p->pcm[p->fed + i] | p->pcm[p->fed + i + 1] << 8);
                    int v = s * volume / 100;
                    v = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
                    p->chunk[i] = v & 0xff;
                    p->chunk[i + 1] = (v >> 8) & 0xff;
                }
                long timestamp = (long) ((int64_t) p->fed * 1000 / p->byteRate);
                p->fed += n;
                pthread_mutex_unlock(&p->lock);
                hand_audio(env, p, n, timestamp);
                pthread_mutex_lock(&p->lock);
                continue;
            }
            if (pos >= p->duration && p->fed >= p->size) {
                if (get_param(p, PARAM_LOOPING, 0)) {
                    p->base = 0;
                    p->startedAt = now_ms();
                    p->fed = 0;
                } else {
                    p->base = p->duration;
                    p->playing = 0;
                    push(p, EV_COMPLETE, 0, 0, NULL);
                }
                continue;
            }
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            until.tv_nsec += 10 * 1000000L;
            if (until.tv_nsec >= 1000000000L) { until.tv_sec++; until.tv_nsec -= 1000000000L; }
            pthread_cond_timedwait(&p->cond, &p->lock, &until);
        } else {
            pthread_cond_wait(&p->cond, &p->lock);
        }
    }
    pthread_mutex_unlock(&p->lock);
    (*p->vm)->DetachCurrentThread(p->vm);
    return NULL;
}

static uint32_t le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24; }
static int le16(const unsigned char *b) { return b[0] | b[1] << 8; }

/* Reads a RIFF/WAVE file's fmt and data chunks into p; returns 0 on success. Lock held. */
static int read_wav(Player *p, const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    unsigned char h[12], ch[8], fmt[16];
    int ok = fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4);
    int haveFmt = 0;
    while (ok && fread(ch, 1, 8, f) == 8) {
        long len = le32(ch + 4);
        if (!memcmp(ch, "fmt ", 4) && len >= 16) {
            ok = fread(fmt, 1, 16, f) == 16 && le16(fmt) == 1 && le16(fmt + 14) == 16;
            p->channels = le16(fmt + 2);
            p->rate = (int) le32(fmt + 4);
            p->byteRate = (int) le32(fmt + 8);
            p->blockAlign = le16(fmt + 12);
            haveFmt = ok && p->byteRate > 0 && p->blockAlign > 0;
            fseek(f, len - 16 + (len & 1), SEEK_CUR);
        } else if (!memcmp(ch, "data", 4) && haveFmt) {
            free(p->pcm);
            p->pcm = malloc(len > 0 ? len : 1);
            p->size = (long) fread(p->pcm, 1, len, f);
            p->size -= p->size % p->blockAlign;
            fclose(f);
            p->duration = (long) ((int64_t) p->size * 1000 / p->byteRate);
            p->chunkSize = bytes_at(p, 20) > 0 ? bytes_at(p, 20) : p->blockAlign;
            free(p->chunk);
            p->chunk = malloc(p->chunkSize);
            return 0;
        } else {
            fseek(f, len + (len & 1), SEEK_CUR);
        }
    }
    fclose(f);
    return -1;
}

#define P ((Player *) (intptr_t) handle)
#define FN(name) Java_com_qiniu_qplayer_mediaEngine_MediaPlayer_##name

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject thiz, jobject weak, jstring libPath,
                                       jint flags, jboolean hevc) {
    Player *p = calloc(1, sizeof(Player));
    (*env)->GetJavaVM(env, &p->vm);
    p->weak = (*env)->NewGlobalRef(env, weak);
    p->cls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    p->postEvent = (*env)->GetStaticMethodID(env, p->cls, "postEventFromNative",
                                             "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    p->audioData = (*env)->GetStaticMethodID(env, p->cls, "audioDataFromNative",
                                             "(Ljava/lang/Object;[BIJ)V");
    pthread_mutex_init(&p->lock, NULL);
    pthread_cond_init(&p->cond, NULL);
    pthread_create(&p->thread, NULL, run, p);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jint JNICALL FN(nativeUninit)(JNIEnv *env, jobject thiz, jlong handle) {
    Player *p = P;
    if (!p) return -1;
    pthread_mutex_lock(&p->lock);
    p->quit = 1;
    pthread_cond_signal(&p->cond);
    pthread_mutex_unlock(&p->lock);
    pthread_join(p->thread, NULL);
    (*env)->DeleteGlobalRef(env, p->weak);
    (*env)->DeleteGlobalRef(env, p->cls);
    if (p->surface) (*env)->DeleteGlobalRef(env, p->surface);
    pthread_mutex_destroy(&p->lock);
    pthread_cond_destroy(&p->cond);
    free(p->pcm);
    free(p->chunk);
    free(p);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeSetView)(JNIEnv *env, jobject thiz, jlong handle, jobject surface) {
    Player *p = P;
    pthread_mutex_lock(&p->lock);
    if (p->surface) (*env)->DeleteGlobalRef(env, p->surface);
    p->surface = surface ? (*env)->NewGlobalRef(env, surface) : NULL;
    pthread_mutex_unlock(&p->lock);
    return 0;
}

/* Reads the header, then posts format, metadata and prepared, or open-failed. */
JNIEXPORT jint JNICALL FN(nativeOpen)(JNIEnv *env, jobject thiz, jlong handle, jstring path, jint flags) {
    Player *p = P;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&p->lock);
    p->playing = 0;
    p->base = p->fed = 0;
    if (read_wav(p, file) != 0) {
        push(p, EV_OPEN_FAILED, OPEN_FAILED_IO, 0, NULL);
    } else {
        char json[256];
        snprintf(json, sizeof json,
                 "{\"format\":\"wav\",\"sample_rate\":%d,\"channels\":%d,\"duration\":%ld}",
                 p->rate, p->channels, p->duration);
        push(p, EV_AUDIO_FORMAT, p->rate, p->channels, NULL);
        push(p, EV_METADATA, 0, 0, json);
        push(p, EV_PREPARED, 0, 0, NULL);
    }
    pthread_mutex_unlock(&p->lock);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativePlay)(JNIEnv *env, jobject thiz, jlong handle) {
    Player *p = P;
    pthread_mutex_lock(&p->lock);
    int ret = p->pcm ? 0 : -1;
    if (p->pcm && !p->playing) {
        if (p->base >= p->duration) {
            p->base = p->fed = 0;
        }
        p->startedAt = now_ms();
        p->playing = 1;
        push(p, EV_FIRST_AUDIO, 0, 0, NULL);
    }
    pthread_mutex_unlock(&p->lock);
    return ret;
}

static jint halt(Player *p, int rewind) {
    pthread_mutex_lock(&p->lock);
    int ret = p->pcm ? 0 : -1;
    p->base = rewind ? 0 : position(p);
    p->fed = rewind ? 0 : p->fed;
    p->playing = 0;
    pthread_mutex_unlock(&p->lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(nativePause)(JNIEnv *env, jobject thiz, jlong handle) {
    return halt(P, 0);
}

JNIEXPORT jint JNICALL FN(nativeStop)(JNIEnv *env, jobject thiz, jlong handle) {
    return halt(P, 1);
}

/* Only int values are kept; object values (text, longs, arrays) have no effect here. */
JNIEXPORT jint JNICALL FN(nativeSetParam)(JNIEnv *env, jobject thiz, jlong handle, jint key,
                                          jint value, jobject obj) {
    Player *p = P;
    if (obj) return 0;
    pthread_mutex_lock(&p->lock);
    int i = 0;
    while (i < p->nparams && p->keys[i] != key) i++;
    if (i < MAX_PARAMS) {
        p->keys[i] = key;
        p->values[i] = value;
        if (i == p->nparams) p->nparams++;
    }
    pthread_mutex_unlock(&p->lock);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeGetParam)(JNIEnv *env, jobject thiz, jlong handle, jint key,
                                          jint extra, jobject obj) {
    Player *p = P;
    if (key == PARAM_VERSION) return VERSION;
    pthread_mutex_lock(&p->lock);
    int value = get_param(p, key, 0);
    pthread_mutex_unlock(&p->lock);
    return value;
}

JNIEXPORT jint JNICALL FN(nativeSetPos)(JNIEnv *env, jobject thiz, jlong handle, jlong pos) {
    Player *p = P;
    pthread_mutex_lock(&p->lock);
    p->base = pos < 0 ? 0 : pos > p->duration ? p->duration : (long) pos;
    p->startedAt = now_ms();
    p->fed = p->pcm ? bytes_at(p, p->base) : 0;
    push(p, EV_SEEK_DONE, 0, 0, NULL);
    pthread_mutex_unlock(&p->lock);
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeGetPos)(JNIEnv *env, jobject thiz, jlong handle) {
    Player *p = P;
    pthread_mutex_lock(&p->lock);
    long pos = position(p);
    pthread_mutex_unlock(&p->lock);
    return pos;
}

JNIEXPORT jlong JNICALL FN(nativeGetDuration)(JNIEnv *env, jobject thiz, jlong handle) {
    Player *p = P;
    pthread_mutex_lock(&p->lock);
    long duration = p->duration;
    pthread_mutex_unlock(&p->lock);
    return duration;
}
