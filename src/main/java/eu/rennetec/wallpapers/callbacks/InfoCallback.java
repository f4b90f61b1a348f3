/*
 * Signals a start, then a result of status, method and message strings.
 */
package eu.rennetec.wallpapers.callbacks;

public interface InfoCallback {
    void onStart();

    void onResult(String s, String method, String message);
}
