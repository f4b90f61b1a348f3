/*
 * Shows wallpapers as a grid of equally sized tiles and narrows the shown list by tag text. The
 * constructor keeps the given list twice, once as the full source and once as the displayed list.
 * The filter scans the full source on a worker thread, and publishResults swaps the displayed list
 * on the main thread and redraws. Each bind sizes the tile from the grid size computed at
 * construction and reads the heart state from the favourites database. Taps look the item up in
 * whichever list is displayed when the tap happens.
 */
package eu.rennetec.wallpapers.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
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

import java.util.ArrayList;

public class SearchWallpaperAdapter extends RecyclerView.Adapter {

    private PositionClickListener clickListener;
    /**
     * The list currently displayed: after filtering it is a new list, or allWallpapers again when
     * the query is empty.
     */
    private ArrayList<Wallpaper2> wallpapers;
    /**
     * The unfiltered source. It is the very list object passed to the constructor, so changes the
     * caller makes to that list show up here.
     */
    private ArrayList<Wallpaper2> allWallpapers;

    private Context context;

    private int gridWidth = 0;
    private int gridHeight = 0;

    private DbHelper favorites;

    private final int imageViewType = 1;
    private WallpaperFilter filter;
    /**
     * Holds the orientation string given to the constructor, which is also passed to getImageUrl
     * for every tile.
     */
    private String baseUrl;

    private ConnectionHelper imageUtils;

    public SearchWallpaperAdapter(Context context, String sPosition, ArrayList<Wallpaper2> wallpapers, PositionClickListener clickListener) {
        this.wallpapers = wallpapers;
        allWallpapers = wallpapers;
        this.context = context;
        this.baseUrl = sPosition;
        favorites = new DbHelper(context);
        imageUtils = new ConnectionHelper(context);
        // Must run after imageUtils is assigned, because updateGridSize calls it.
        updateGridSize(sPosition);
        this.clickListener = clickListener;
    }

    /**
     * Picks the tile size from the orientation string: empty or portrait gives a tall tile,
     * landscape a wide one, and anything else a square. A column width of 300 gives 300 by 465 in
     * portrait, and a width of 500 gives 500 by 270 in landscape.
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
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return imageViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_image_wall, parent, false);
        return new SearchImageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SearchImageViewHolder imageViewHolder = (SearchImageViewHolder) holder;

        // The heart state is read from the database on every bind, so a recycled holder shows the
        // state of its new wallpaper.
        imageViewHolder.favButton.setLiked(favorites.isFavourite(wallpapers.get(position).getId()));
        imageViewHolder.categoryText.setText(wallpapers.get(position).getCategoryName());

        // The overlay spans the tile width at 40 percent of its height and is pinned to the
        // bottom; a 465 pixel tile gets a 186 pixel overlay.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(gridWidth
                , (int) (gridHeight * 0.40));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        imageViewHolder.overlay.setLayoutParams(params1);
        imageViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(gridWidth, gridHeight));
        imageViewHolder.imageView.setImageURI(Uri.parse(
                imageUtils.getImageUrl(wallpapers.get(position).getImage(), baseUrl)));

        imageViewHolder.favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Until the changed list is laid out the item has no position; the tap is
                // dropped, and binding it again shows the stored state.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                favorites.addFavourite(wallpapers.get(holder.getAdapterPosition()));
                imageUtils.showMessage(((SearchImageViewHolder) holder).rootLayout,
                        context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Until the changed list is laid out the item has no position; the tap is
                // dropped, and binding it again shows the stored state.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                favorites.removeFavourite(wallpapers.get(holder.getAdapterPosition()).getId());
                imageUtils.showMessage(((SearchImageViewHolder) holder).rootLayout,
                        context.getString(R.string.removed_from_fav));
            }
        });

        imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position refers to the current, possibly filtered, list rather than
                // allWallpapers.
                // Until a changed list is laid out the item has no position; the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                clickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates the filter on first use and returns the same instance afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new WallpaperFilter();
        }

        return filter;
    }

    private class WallpaperFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Wallpaper2> filterItems = new ArrayList<Wallpaper2>();

                int n = allWallpapers.size();

                for (int i = 0; i < n; i++) {
                    if (allWallpapers.get(i).getTags().toLowerCase().contains(constraint)) {
                        filterItems.add(allWallpapers.get(i));
                    }
                }

                results.count = filterItems.size();
                results.values = filterItems;
            } else {
                synchronized (this) {
                    results.values = allWallpapers;
                    results.count = allWallpapers.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            wallpapers = (ArrayList<Wallpaper2>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads from the displayed list, so a position from a filtered view maps to the filtered item.
     */
    public String getTitle(int position) {
        return wallpapers.get(position).getId();
    }

    private class SearchImageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private LikeButton favButton;
        private RelativeLayout rootLayout;
        private TextView categoryText;
        private View overlay;

        /**
         * Finds the child views once per holder, so binds reuse them.
         */
        private SearchImageViewHolder(View itemView) {
            super(itemView);
            categoryText = (TextView) itemView.findViewById(R.id.tv_wall_cat);
            overlay = (View) itemView.findViewById(R.id.view_wall);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootlayout);
            favButton = (LikeButton) itemView.findViewById(R.id.button_wall_fav);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.my_image_view);
        }
    }
}
