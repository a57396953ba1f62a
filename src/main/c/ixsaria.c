/* libixsaria: the native side of com.ixsaria.jni.IxsaRia. Muxes H.264 and AAC into FLV with libavformat and
 * writes it to a file or publishes it over RTMP. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavutil/channel_layout.h>

typedef struct {
    pthread_mutex_t lock;
    int width, height, fps, bitrate;
    uint8_t *extra[2];  /* [0] video (Annex-B SPS/PPS), [1] audio (AudioSpecificConfig) */
    int extra_size[2];
    AVFormatContext *oc;
    int stopped;
    int64_t last_dts[2];
} Context;

static const int aac_rates[16] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

static void network_init(void) {
    avformat_network_init();
}

/* There is no destroy call: a context lives as long as the process; StreamStop frees only the muxer. */
JNIEXPORT jlong JNICALL Java_com_ixsaria_jni_IxsaRia_Create(JNIEnv *env, jclass cls) {
    static pthread_once_t once = PTHREAD_ONCE_INIT;
    pthread_once(&once, network_init);
    Context *c = calloc(1, sizeof(Context));
    pthread_mutex_init(&c->lock, NULL);
    return (jlong) (intptr_t) c;
}

static void set_extradata(JNIEnv *env, jlong ptr, int which, jbyteArray data, jint size) {
    Context *c = (Context *) (intptr_t) ptr;
    pthread_mutex_lock(&c->lock);
    av_freep(&c->extra[which]);
    c->extra[which] = av_mallocz(size + AV_INPUT_BUFFER_PADDING_SIZE);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) c->extra[which]);
    c->extra_size[which] = size;
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void JNICALL Java_com_ixsaria_jni_IxsaRia_00024StreamingContext_SendVideoExtradata(
        JNIEnv *env, jobject obj, jlong ptr, jbyteArray data, jint size) {
    jint length = (*env)->GetArrayLength(env, data);
    set_extradata(env, ptr, 0, data, size < length ? size : length);
}

/* The caller hands over the encoder's codec config output: an AAC-LC AudioSpecificConfig is its first 2 bytes. */
JNIEXPORT void JNICALL Java_com_ixsaria_jni_IxsaRia_00024StreamingContext_SendAudioExtradata(
        JNIEnv *env, jobject obj, jlong ptr, jbyteArray data) {
    jint length = (*env)->GetArrayLength(env, data);
    set_extradata(env, ptr, 1, data, length < 2 ? length : 2);
}

JNIEXPORT jboolean JNICALL Java_com_ixsaria_jni_IxsaRia_00024StreamingContext_SetStreamingSettings(
        JNIEnv *env, jobject obj, jlong ptr, jint width, jint height, jint fps, jint bitrate) {
    Context *c = (Context *) (intptr_t) ptr;
    pthread_mutex_lock(&c->lock);
    c->width = width;
    c->height = height;
    c->fps = fps;
    c->bitrate = bitrate;
    pthread_mutex_unlock(&c->lock);
    return JNI_TRUE;
}

static AVStream *add_stream(AVFormatContext *oc, enum AVMediaType type, enum AVCodecID id, const uint8_t *extra, int size) {
    AVStream *st = avformat_new_stream(oc, NULL);
    if (!st) {
        return NULL;
    }
    st->codecpar->codec_type = type;
    st->codecpar->codec_id = id;
    st->codecpar->extradata = av_mallocz(size + AV_INPUT_BUFFER_PADDING_SIZE);
    memcpy(st->codecpar->extradata, extra, size);
    st->codecpar->extradata_size = size;
    st->time_base = (AVRational) {1, 1000};
    return st;
}

static int open_output(Context *c, const char *path, const char *format) {
    AVFormatContext *oc = NULL;
    if (avformat_alloc_output_context2(&oc, NULL, format, path) < 0) {
        return 0;
    }
    AVStream *video = add_stream(oc, AVMEDIA_TYPE_VIDEO, AV_CODEC_ID_H264, c->extra[0], c->extra_size[0]);
    AVStream *audio = add_stream(oc, AVMEDIA_TYPE_AUDIO, AV_CODEC_ID_AAC, c->extra[1], c->extra_size[1]);
    if (!video || !audio) {
        avformat_free_context(oc);
        return 0;
    }
    video->codecpar->width = c->width;
    video->codecpar->height = c->height;
    video->codecpar->bit_rate = c->bitrate;
    video->avg_frame_rate = (AVRational) {c->fps, 1};
    const uint8_t *asc = c->extra[1];
    audio->codecpar->sample_rate = aac_rates[((asc[0] & 7) << 1) | (asc[1] >> 7)];
    av_channel_layout_default(&audio->codecpar->ch_layout, (asc[1] >> 3) & 15);
    audio->codecpar->frame_size = 1024;

    AVDictionary *options = NULL;
    av_dict_set(&options, "flvflags", "no_duration_filesize", 0);
    int ok = ((oc->oformat->flags & AVFMT_NOFILE) || avio_open(&oc->pb, path, AVIO_FLAG_WRITE) >= 0)
             && avformat_write_header(oc, &options) >= 0;
    av_dict_free(&options);
    if (!ok) {
        if (!(oc->oformat->flags & AVFMT_NOFILE)) {
            avio_closep(&oc->pb);
        }
        avformat_free_context(oc);
        return 0;
    }
    c->oc = oc;
    c->last_dts[0] = c->last_dts[1] = -1;
    return 1;
}

/* Opens the muxer on path (rtmp:// URL or file) once both extradata have arrived. */
JNIEXPORT jboolean JNICALL Java_com_ixsaria_jni_IxsaRia_00024StreamingContext_StreamInit(
        JNIEnv *env, jobject obj, jlong ptr, jstring jpath, jstring jformat) {
    Context *c = (Context *) (intptr_t) ptr;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *format = (*env)->GetStringUTFChars(env, jformat, NULL);
    pthread_mutex_lock(&c->lock);
    int ok = c->oc != NULL
             || (!c->stopped && c->extra_size[0] > 0 && c->extra_size[1] >= 2 && open_output(c, path, format));
    pthread_mutex_unlock(&c->lock);
    (*env)->ReleaseStringUTFChars(env, jformat, format);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* codec 0 audio, 1 video; timestamp in milliseconds. Per stream the timestamps are made to rise. */
JNIEXPORT void JNICALL Java_com_ixsaria_jni_IxsaRia_00024StreamingContext_SendPacket(
        JNIEnv *env, jobject obj, jlong ptr, jint codec, jbyteArray data, jint size, jlong timestamp, jboolean keyframe) {
    Context *c = (Context *) (intptr_t) ptr;
    pthread_mutex_lock(&c->lock);
    if (c->oc != NULL && size > 0) {
        int index = codec == 1 ? 0 : 1;
        AVPacket *pkt = av_packet_alloc();
        if (pkt && av_new_packet(pkt, size) == 0) {
            (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) pkt->data);
            int64_t dts = timestamp > c->last_dts[index] ? timestamp : c->last_dts[index] + 1;
            c->last_dts[index] = dts;
            AVStream *st = c->oc->streams[index];
            pkt->pts = pkt->dts = av_rescale_q(dts, (AVRational) {1, 1000}, st->time_base);
            pkt->stream_index = index;
            if (keyframe) {
                pkt->flags |= AV_PKT_FLAG_KEY;
            }
            av_write_frame(c->oc, pkt);
        }
        av_packet_free(&pkt);
    }
    pthread_mutex_unlock(&c->lock);
}

/* Writes the trailer and closes the output; later packets are dropped and the context opens no more. */
JNIEXPORT void JNICALL Java_com_ixsaria_jni_IxsaRia_00024StreamingContext_StreamStop(JNIEnv *env, jobject obj, jlong ptr) {
    Context *c = (Context *) (intptr_t) ptr;
    pthread_mutex_lock(&c->lock);
    c->stopped = 1;
    if (c->oc != NULL) {
        av_write_trailer(c->oc);
        if (!(c->oc->oformat->flags & AVFMT_NOFILE)) {
            avio_closep(&c->oc->pb);
        }
        avformat_free_context(c->oc);
        c->oc = NULL;
    }
    pthread_mutex_unlock(&c->lock);
}
