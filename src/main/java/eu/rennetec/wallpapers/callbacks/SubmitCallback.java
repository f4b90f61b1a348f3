/*
 * Signals a start, then a result of status, message, error, id and type strings.
 */
package eu.rennetec.wallpapers.callbacks;

public interface SubmitCallback {

    void onStart();

    void onResult(String s, String msg, String error, String id, String type);

}
