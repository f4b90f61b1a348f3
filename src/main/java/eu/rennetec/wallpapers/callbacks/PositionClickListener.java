/*
 * Reports a click by position only; WallByCatFragment forwards it to
 * ConnectionHelper.handleItemClick.
 */
package eu.rennetec.wallpapers.callbacks;

public interface PositionClickListener {
    void onClick(int position);
}
