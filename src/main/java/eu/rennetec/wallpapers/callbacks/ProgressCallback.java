/*
 * Same shape as DownloadProgressCallback: a start, then float progress per type and file.
 */
package eu.rennetec.wallpapers.callbacks;

public interface ProgressCallback {
    void onStart();

    void onProgress(String type, String file, float progress);
}
