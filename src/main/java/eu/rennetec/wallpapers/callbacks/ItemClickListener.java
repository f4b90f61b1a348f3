/*
 * Reports a click by position and type string; WallByCatFragment's version opens details at that
 * position.
 */
package eu.rennetec.wallpapers.callbacks;

public interface ItemClickListener {
    void onItemClick(int position, String type);
}
