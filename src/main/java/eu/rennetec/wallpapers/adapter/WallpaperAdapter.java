/*
 * Shows wallpapers as equally sized grid tiles, followed by one extra footer row that holds a
 * progress spinner. Positions 0 to size minus one map to wallpapers and position size is the
 * footer, so getItemCount, getItemViewType and isFooterPosition must agree on that layout. The
 * grid size is derived once in the constructor from the orientation string, and each bind sizes
 * its tile from it and reads the favourite state from the database. The last footer holder bound
 * is kept so hideProgress can reach its spinner, and a flag makes later footer binds hide the
 * spinner as well.
 */
package eu.rennetec.wallpapers.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter {

    private ArrayList<Wallpaper2> wallpapers;

    private Context context;

    private PositionClickListener clickListener;

    private int gridWidth = 0;
    private int gridHeight = 0;

    private ConnectionHelper imageUtils;
    private DbHelper favorites;
    private String baseUrl;
    /**
     * The footer holder bound most recently; it is null until the footer has been bound once.
     */
    private ProgressViewHolder footer;
    /**
     * Set by hideProgress and never cleared here, so every later footer bind also hides the
     * spinner.
     */
    private boolean progressHidden;

    private ArrayList<String> items = new ArrayList<>();

    /**
     * The view types: 0 for the footer row and 1 for wallpaper tiles.
     */
    private final int progressViewType = 0;
    private final int imageViewType = 1;



    public WallpaperAdapter(Context context, String sPosition, ArrayList<Wallpaper2> wallpapers, PositionClickListener clickListener) {
        this.wallpapers = wallpapers;
        this.context = context;
        this.baseUrl = sPosition;
        favorites = new DbHelper(context);
        imageUtils = new ConnectionHelper(context);
        updateGridSize(sPosition);
        this.clickListener = clickListener;
    }

    /**
     * An empty or portrait string gives a width from getColumnWidth(3, 3) and a height of 1.55
     * times that width. Landscape gives a width from getColumnWidth(2, 3) and a height of 0.54
     * times it, and any other string gives a square. A width of 300 in portrait gives a 465 pixel
     * tall tile.
     */
    private void updateGridSize(String sPosition) {
        if (sPosition.equals("") || sPosition.equals(context.getString(R.string.portrait))) {
            gridWidth = imageUtils.getColumnWidth(3, 3);
            gridHeight = (int) (gridWidth * 1.55);
        } else if (sPosition.equals(context.getString(R.string.landscape))) {
            gridWidth = imageUtils.getColumnWidth(2, 3);
            gridHeight = (int) (gridWidth * 0.54);
        } else {
            gridWidth = imageUtils.getColumnWidth(3, 3);
            gridHeight = gridWidth;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer: 10 wallpapers give 11 rows with the footer at row 10, and
        // an empty list still has the footer row.
        return wallpapers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? progressViewType : imageViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than imageViewType gets the progress layout.
        if (viewType == imageViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_wall, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class, not the position, decides which branch binds it.
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            imageViewHolder.favButton.setLiked(favorites.isFavourite(
                    wallpapers.get(position).getId()));

            imageViewHolder.categoryText.setText(wallpapers.get(position).getCategoryName());

            // The overlay spans the tile width at 40 percent of its height and is anchored to the
            // bottom.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(gridWidth
                    , (int) (gridHeight * 0.40));
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            imageViewHolder.overlay.setLayoutParams(params1);
            imageViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(gridWidth, gridHeight));
            imageViewHolder.imageView.setImageURI(Uri.parse(
                    imageUtils.getImageUrl(wallpapers.get(position).getImage(), baseUrl))
            );

            // Listeners are set again on every bind because holders are recycled. They read
            // getAdapterPosition when clicked, not the position they were bound at. Any exception
            // from the lookup or the database is printed, and the button set back.
            imageViewHolder.favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    try {
                        favorites.addFavourite(wallpapers.get(holder.getAdapterPosition()));
                        imageUtils.showMessage(((ImageViewHolder) holder).rootLayout,
                                context.getString(R.string.added_to_fav));
                    } catch (Exception e) {
                        e.printStackTrace();
                        likeButton.setLiked(false);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    try {
                        favorites.removeFavourite(wallpapers.get(holder.getAdapterPosition())
                                .getId());
                        imageUtils.showMessage(((ImageViewHolder) holder).rootLayout,
                                context.getString(R.string.removed_from_fav));
                    } catch (Exception e) {
                        e.printStackTrace();
                        likeButton.setLiked(true);
                    }
                }
            });

            imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(holder.getAdapterPosition());
                }
            });
        } else {
            // Remembered so that hideProgress can reach this bar later.
            footer = (ProgressViewHolder) holder;
            // A count of 1 means the list is empty, so the footer spinner is hidden.
            // It is hidden too once hideProgress was called.
            if (getItemCount() == 1 || progressHidden) {
                footer.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Acts on the bar of this adapter's footer; a footer bound later is hidden as well.
     */
    public void hideProgress() {
        progressHidden = true;
        if (footer != null) footer.progressBar.setVisibility(View.GONE);
    }

    /**
     * True only for the position just past the last wallpaper, which is the footer row.
     */
    public boolean isFooterPosition(int position) {
        return position == wallpapers.size();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private LikeButton favButton;
        private RelativeLayout rootLayout;
        private TextView categoryText;
        private View overlay;

        /**
         * Finds the child views once per holder for reuse across binds.
         */
        private ImageViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootlayout);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.my_image_view);
            favButton = (LikeButton) itemView.findViewById(R.id.button_wall_fav);
            categoryText = (TextView) itemView.findViewById(R.id.tv_wall_cat);
            overlay = (View) itemView.findViewById(R.id.view_wall);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each footer has its own bar.
         */
        private CircularProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
