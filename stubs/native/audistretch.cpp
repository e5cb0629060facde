/*
 * libaudistretch.so - stand-in for the app's native time-stretching engine
 * (com.weldalia.lse.AudioStretching), whose code is not part of this project.
 * The actual stretching is handed on to SoundTouch (float samples).
 *
 * One instance at a time: all state is global.
 */
#include <jni.h>
#include <vector>
#include <soundtouch/SoundTouch.h>

static soundtouch::SoundTouch *g_st;
static int g_ch;

/* percent 50..150 is the playback speed: 100 keeps the length, 50 doubles it. */
static void set_tempo(int percent)
{
    g_st->setTempo(percent > 0 ? percent / 100.0 : 1.0);
}

extern "C" {

JNIEXPORT jfloat JNICALL
Java_com_weldalia_lse_AudioStretching_AudioStretchVersion(JNIEnv *, jobject)
{
    return 1.0f;
}

/* VolumeAmp is accepted but not used. mode is the tempo in percent. Returns 0, or -1 on error. */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_AudioStretching_AudioStretchInit(JNIEnv *, jobject, jint sampleRate,
        jint channelCount, jint VolumeAmp, jint mode)
{
    delete g_st;
    g_st = NULL;
    g_ch = 0;
    if (sampleRate <= 0 || channelCount <= 0) return -1;
    try {
        g_st = new soundtouch::SoundTouch();
        g_st->setSampleRate(sampleRate);
        g_st->setChannels(channelCount);
    } catch (...) {
        delete g_st;
        g_st = NULL;
        return -1;
    }
    g_ch = channelCount;
    set_tempo(mode);
    return 0;
}

/* Called before every buffer: only sets the tempo, buffered samples are kept. */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_AudioStretching_AudioStretchReset(JNIEnv *, jobject, jint quality)
{
    if (g_st) set_tempo(quality);
    return 0;
}

/* Feeds bufLen bytes of s16le interleaved PCM (a trailing partial frame is ignored).
 * Returns the number of bytes now ready to be fetched with GetBuffer. */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_AudioStretching_SetBuffer(JNIEnv *env, jobject, jint bufLen, jbyteArray buffer)
{
    if (!g_st) return 0;
    if (buffer && bufLen > 0) {
        jsize len = env->GetArrayLength(buffer);
        int frames = (bufLen < len ? bufLen : len) / (2 * g_ch);
        if (frames > 0) {
            std::vector<jbyte> b(frames * g_ch * 2);
            std::vector<float> f(frames * g_ch);
            env->GetByteArrayRegion(buffer, 0, (jsize) b.size(), b.data());
            for (size_t i = 0; i < f.size(); i++) {
                short s = (short) ((unsigned char) b[2 * i] | ((unsigned char) b[2 * i + 1] << 8));
                f[i] = s / 32768.0f;
            }
            g_st->putSamples(f.data(), frames);
        }
    }
    return (jint) (g_st->numSamples() * g_ch * 2);
}

/* Fetches up to buffer.length / (2 * channels) frames as s16le; returns bytes written. */
JNIEXPORT jint JNICALL
Java_com_weldalia_lse_AudioStretching_GetBuffer(JNIEnv *env, jobject, jbyteArray buffer)
{
    if (!g_st || !buffer) return 0;
    int frames = env->GetArrayLength(buffer) / (2 * g_ch);
    if (frames <= 0) return 0;
    std::vector<float> f(frames * g_ch);
    int got = (int) g_st->receiveSamples(f.data(), frames);
    std::vector<jbyte> b(got * g_ch * 2);
    for (int i = 0; i < got * g_ch; i++) {
        float v = f[i] * 32768.0f;
        int s = v >= 32767.0f ? 32767 : v <= -32768.0f ? -32768 : (int) (v < 0 ? v - 0.5f : v + 0.5f);
        b[2 * i] = (jbyte) (s & 0xff);
        b[2 * i + 1] = (jbyte) ((s >> 8) & 0xff);
    }
    if (got > 0) env->SetByteArrayRegion(buffer, 0, (jsize) b.size(), b.data());
    return (jint) b.size();
}

JNIEXPORT jint JNICALL
Java_com_weldalia_lse_AudioStretching_GetLenInputFrameInByte(JNIEnv *, jobject)
{
    return g_st ? g_st->getSetting(SETTING_NOMINAL_INPUT_SEQUENCE) * g_ch * 2 : 0;
}

JNIEXPORT jint JNICALL
Java_com_weldalia_lse_AudioStretching_GetLenOutputFrameInByte(JNIEnv *, jobject)
{
    return g_st ? g_st->getSetting(SETTING_NOMINAL_OUTPUT_SEQUENCE) * g_ch * 2 : 0;
}

} /* extern "C" */
