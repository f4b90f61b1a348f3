/*
 * Declares a single onStart hook and no result method.
 */
package eu.rennetec.wallpapers.callbacks;

public interface CompleteCallback {

    void onStart();

}
