/*
 * Callback that receives the adapter position of a tapped item.
 */
package app.glide;

public interface OnItemClickListener {
    void onItemClick(int imageId);
}
