/*
 * Signals a start, then a result as three strings: status, error and message.
 */
package eu.rennetec.wallpapers.callbacks;

public interface ErrorCallback {
    void onStart();

    void onResult(String s, String error, String message);
}
