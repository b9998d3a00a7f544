/*
 * Stand-in for libvvi.so, the native side of com.dalterex.libs.video.VideoLib (built on an FFmpeg
 * the project can't have; libijkffmpeg.so, which VideoLib loads first, is an empty library here).
 * It is built for the JVM the tests run on (.ci/native.sh) and hands the work to Debian's ffmpeg
 * and ffprobe:
 *   optVideo       runs the command VideoLib built, with ffmpeg in place of its leading "vv", and
 *                  returns 0 when ffmpeg succeeds, ERR_JNI_STOP_CONVERT (-5) when stopConvert
 *                  ended it, else ERR_JNI_ERR_CONVERT (-4). One conversion runs at a time, as
 *                  VideoLib asks.
 *   stopConvert / isStoppedConvert   end the running ffmpeg / tell whether none is running.
 *   getVideoCodecId  FFmpeg's id of the first video stream's codec for H.264 (28) and HEVC (174),
 *                  0 for another codec, -1 when the file has no readable video stream.
 * The soft H.264 decoder methods (nativeDecoderInit and the rest) are not stood in for.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/* The ffmpeg of the conversion in progress, 0 when none runs. */
static pid_t running = 0;
static int stopAsked = 0;

/*
 * Starts argv with stdin from /dev/null, stdout to outFd (or like stderr when outFd < 0) and
 * stderr to the JVM's stderr when show, else to /dev/null. Returns the pid, or -1.
 */
static pid_t start(char *const argv[], int show, int outFd) {
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    if (!show) {
        posix_spawn_file_actions_addopen(&actions, 2, "/dev/null", O_WRONLY, 0);
    }
    if (outFd >= 0) {
        posix_spawn_file_actions_adddup2(&actions, outFd, 1);
    } else {
        posix_spawn_file_actions_adddup2(&actions, 2, 1);
    }
    pid_t pid;
    int err = posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    return err == 0 ? pid : -1;
}

/* The exit code of pid, or -1 when it did not exit normally. */
static int finish(pid_t pid) {
    int status;
    while (waitpid(pid, &status, 0) < 0) {
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT jint JNICALL Java_com_dalterex_libs_video_VideoLib_optVideo(JNIEnv *env, jobject self,
        jobjectArray command, jboolean isShow) {
    jsize n = command == NULL ? 0 : (*env)->GetArrayLength(env, command);
    if (n < 2) {
        return -3;
    }
    char **argv = calloc(n + 1, sizeof(char *));
    argv[0] = strdup("ffmpeg");
    for (jsize i = 1; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(utf);
        (*env)->ReleaseStringUTFChars(env, s, utf);
        (*env)->DeleteLocalRef(env, s);
    }
    pthread_mutex_lock(&lock);
    stopAsked = 0;
    pid_t pid = start(argv, isShow, -1);
    running = pid > 0 ? pid : 0;
    pthread_mutex_unlock(&lock);
    for (jsize i = 0; i < n; i++) {
        free(argv[i]);
    }
    free(argv);
    if (pid < 0) {
        return -4;
    }
    int code = finish(pid);
    pthread_mutex_lock(&lock);
    running = 0;
    int stopped = stopAsked;
    pthread_mutex_unlock(&lock);
    if (stopped) {
        return -5;
    }
    return code == 0 ? 0 : -4;
}

JNIEXPORT void JNICALL Java_com_dalterex_libs_video_VideoLib_stopConvert(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (running > 0) {
        stopAsked = 1;
        kill(running, SIGTERM);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_dalterex_libs_video_VideoLib_isStoppedConvert(JNIEnv *env,
        jobject self) {
    pthread_mutex_lock(&lock);
    jboolean stopped = running == 0;
    pthread_mutex_unlock(&lock);
    return stopped;
}

JNIEXPORT jint JNICALL Java_com_dalterex_libs_video_VideoLib_getVideoCodecId(JNIEnv *env,
        jobject self, jstring path, jboolean isShow) {
    if (path == NULL) {
        return -1;
    }
    int fds[2];
    if (pipe2(fds, O_CLOEXEC) != 0) {
        return -1;
    }
    const char *utf = (*env)->GetStringUTFChars(env, path, NULL);
    char *file = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, path, utf);
    char *argv[] = {"ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=codec_name", "-of", "default=noprint_wrappers=1:nokey=1", file, NULL};
    pid_t pid = start(argv, isShow, fds[1]);
    close(fds[1]);
    free(file);
    char name[64] = {0};
    size_t len = 0;
    ssize_t r;
    while (len < sizeof(name) - 1 && (r = read(fds[0], name + len, sizeof(name) - 1 - len)) > 0) {
        len += r;
    }
    close(fds[0]);
    if (pid < 0 || finish(pid) != 0) {
        return -1;
    }
    name[strcspn(name, "\r\n")] = 0;
    if (name[0] == 0) {
        return -1;
    }
    if (strcmp(name, "h264") == 0) {
        return 28;
    }
    if (strcmp(name, "hevc") == 0) {
        return 174;
    }
    return 0;
}
