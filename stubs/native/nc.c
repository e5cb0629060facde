/*
 * libnc.so - stand-in for the app's native noise-cancellation engine
 * (com.weldalia.lse.NoiseCancellation), whose code is not part of this project.
 * The actual denoising is handed on to the speexdsp preprocessor.
 *
 * One instance at a time: all state is global.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex_preprocess.h>

static SpeexPreprocessState **g_st;  /* one denoiser per channel */
static int g_ch;                     /* channel count */
static int g_frame;                  /* speex frame: samples per channel (10 ms) */
static short *g_tmp;                 /* one deinterleaved channel frame */

/* Simple byte FIFOs: odd byte counts are carried over to the next call. */
typedef struct { unsigned char *d; int len, cap; } fifo;
static fifo g_in, g_out;

static int fifo_push(fifo *f, const unsigned char *src, int n)
{
    if (f->len + n > f->cap) {
        int cap = (f->len + n) * 2;
        unsigned char *d = realloc(f->d, cap);
        if (!d) return -1;
        f->d = d; f->cap = cap;
    }
    if (src) memcpy(f->d + f->len, src, n); else memset(f->d + f->len, 0, n);
    f->len += n;
    return 0;
}

static void fifo_pop(fifo *f, unsigned char *dst, int n)
{
    if (dst) memcpy(dst, f->d, n);
    memmove(f->d, f->d + n, f->len - n);
    f->len -= n;
}

static void free_all(void)
{
    int c;
    for (c = 0; g_st && c < g_ch; c++) if (g_st[c]) speex_preprocess_state_destroy(g_st[c]);
    free(g_st); free(g_tmp); free(g_in.d); free(g_out.d);
    g_st = NULL; g_tmp = NULL; g_ch = 0; g_frame = 0;
    memset(&g_in, 0, sizeof g_in); memset(&g_out, 0, sizeof g_out);
}

/* sDb is the suppression limit in dB (negative); a positive value is taken as its negative. */
static void apply_params(float sDb)
{
    int c, lvl = (int) sDb;
    if (lvl > 0) lvl = -lvl;
    for (c = 0; c < g_ch; c++) speex_preprocess_ctl(g_st[c], SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &lvl);
}

JNIEXPORT jfloat JNICALL
Java_com_weldalia_lse_NoiseCancellation_SpectSubtractVersion(JNIEnv *env, jobject obj)
{
    return 1.0f;
}

/*
 * NOTE: the caller passes the CHANNEL COUNT as frameSize. The speex frame itself is chosen
 * here as 10 ms (samplesPerSec / 100 samples per channel). mode, nNv and mNv are accepted
 * but do not drive speex. Returns the frame length in samples, or -1 on error.
 */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_NoiseCancellation_SpectSubtractInit(JNIEnv *env, jobject obj, jint samplesPerSec,
        jint frameSize, jchar mode, jfloat sDb, jfloat nNv, jfloat mNv)
{
    int c, on = 1;
    free_all();
    if (samplesPerSec < 100 || frameSize <= 0) return -1;
    g_ch = frameSize;
    g_frame = samplesPerSec / 100;
    g_st = calloc(g_ch, sizeof *g_st);
    g_tmp = malloc(g_frame * sizeof *g_tmp);
    if (!g_st || !g_tmp) { free_all(); return -1; }
    for (c = 0; c < g_ch; c++) {
        g_st[c] = speex_preprocess_state_init(g_frame, samplesPerSec);
        if (!g_st[c]) { free_all(); return -1; }
        speex_preprocess_ctl(g_st[c], SPEEX_PREPROCESS_SET_DENOISE, &on);
    }
    apply_params(sDb);
    /* Prime the output with one frame of silence: fixed latency of one frame here
     * (speex's overlap-add adds one more, so the total delay is 2 frames = 20 ms). */
    if (fifo_push(&g_out, NULL, g_frame * g_ch * 2) < 0) { free_all(); return -1; }
    return g_frame;
}

/* Called before every buffer: only re-applies the parameters, the denoisers keep adapting. */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_NoiseCancellation_SpectSubtractReset(JNIEnv *env, jobject obj, jchar mode,
        jfloat sDb, jfloat nNv, jfloat mNv)
{
    if (g_st) apply_params(sDb);
    return 0;
}

/* Consumes framesLength bytes of s16le interleaved PCM, produces exactly as many bytes. */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_NoiseCancellation_SetGetBuffer(JNIEnv *env, jobject obj, jchar mode,
        jint framesLength, jbyteArray inData, jbyteArray outData)
{
    int n = framesLength, fbytes, i, c;
    jbyte *in, *out;
    if (!inData || !outData || n <= 0) return 0;
    if (n > (*env)->GetArrayLength(env, inData)) n = (*env)->GetArrayLength(env, inData);
    if (n > (*env)->GetArrayLength(env, outData)) n = (*env)->GetArrayLength(env, outData);
    in = (*env)->GetByteArrayElements(env, inData, NULL);
    out = (*env)->GetByteArrayElements(env, outData, NULL);
    if (!in || !out) {
        if (in) (*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
        return 0;
    }
    if (!g_st) {                                       /* not initialised: pass through */
        memcpy(out, in, n);
    } else if (fifo_push(&g_in, (unsigned char *) in, n) == 0) {
        fbytes = g_frame * g_ch * 2;
        while (g_in.len >= fbytes && fifo_push(&g_out, g_in.d, fbytes) == 0) {
            unsigned char *f = g_out.d + g_out.len - fbytes;   /* process in place */
            fifo_pop(&g_in, NULL, fbytes);
            for (c = 0; c < g_ch; c++) {
                for (i = 0; i < g_frame; i++) {
                    unsigned char *p = f + 2 * (i * g_ch + c);
                    g_tmp[i] = (short) (p[0] | (p[1] << 8));
                }
                speex_preprocess_run(g_st[c], g_tmp);
                for (i = 0; i < g_frame; i++) {
                    unsigned char *p = f + 2 * (i * g_ch + c);
                    p[0] = (unsigned char) (g_tmp[i] & 0xff);
                    p[1] = (unsigned char) ((g_tmp[i] >> 8) & 0xff);
                }
            }
        }
        if (g_out.len >= n) fifo_pop(&g_out, (unsigned char *) out, n);
        else memset(out, 0, n);                        /* cannot happen once primed */
    } else {
        memset(out, 0, n);                             /* out of memory */
    }
    (*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, outData, out, 0);
    return n;
}
