/*
 * Signals a start, then float progress for a given type and file.
 */
package eu.rennetec.wallpapers.callbacks;

public interface DownloadProgressCallback {
    void onStart();

    void onProgress(String type, String file, float progress);
}
