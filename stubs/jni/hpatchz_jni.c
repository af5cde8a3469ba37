/*
 * Stand-in for libhpatchz-jni (HDiffPatch's JNI patcher, which no registry serves): it exports the
 * native method bralalio.HPatch.patch(old, patch, new) and hands the work on to Debian's bspatch
 * (package bsdiff). So the patch format here is bsdiff's, not HDiffPatch's: make patches with
 * `bsdiff old new patch`. Returns bspatch's exit status (0 = the new file was written), or -1 when
 * bspatch cannot be run.
 */
#include <jni.h>
#include <spawn.h>
#include <sys/types.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_bralalio_HPatch_patch(JNIEnv *env, jclass clazz,
        jstring oldFilePath, jstring patchFilePath, jstring newFilePath) {
    if (oldFilePath == NULL || patchFilePath == NULL || newFilePath == NULL) {
        return -1;
    }
    const char *oldPath = (*env)->GetStringUTFChars(env, oldFilePath, NULL);
    const char *patchPath = (*env)->GetStringUTFChars(env, patchFilePath, NULL);
    const char *newPath = (*env)->GetStringUTFChars(env, newFilePath, NULL);
    jint result = -1;
    if (oldPath != NULL && patchPath != NULL && newPath != NULL) {
        char *argv[] = {"bspatch", (char *) oldPath, (char *) newPath, (char *) patchPath, NULL};
        pid_t pid;
        int status;
        if (posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ) == 0
                && waitpid(pid, &status, 0) == pid && WIFEXITED(status)) {
            result = WEXITSTATUS(status);
        }
    }
    if (oldPath != NULL) (*env)->ReleaseStringUTFChars(env, oldFilePath, oldPath);
    if (patchPath != NULL) (*env)->ReleaseStringUTFChars(env, patchFilePath, patchPath);
    if (newPath != NULL) (*env)->ReleaseStringUTFChars(env, newFilePath, newPath);
    return result;
}
