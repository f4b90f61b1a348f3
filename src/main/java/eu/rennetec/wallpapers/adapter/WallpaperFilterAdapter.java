/*
 * Shows wallpapers in fixed-size grid cells with a Fresco image, a like button backed by DbHelper,
 * and a tag search through a Filter. It holds allWallpapers, the full list given at construction,
 * and wallpapers, the list currently shown; the filter builds a new list from allWallpapers off
 * the UI thread and swaps it in, after which counts, binding, getItem and the click and like
 * handlers read the new list. Cell size is computed once in the constructor and applied to the
 * image and bottom divider on every bind.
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
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;

import java.util.ArrayList;

public class WallpaperFilterAdapter extends RecyclerView.Adapter{

    /**
     * Both start as the same caller-supplied list; only publishResults reassigns wallpapers.
     */
    private ArrayList<Wallpaper> wallpapers,allWallpapers;
    private Context context;
    private DbHelper favourites;
    private PositionClickListener clickListener;
    private ConnectionHelper imageUtils;
    private WallpaperFilter filter;
    private int itemWidth = 0,itemHeight = 0;
    /**
     * Every row uses this one view type; there is no footer row in this adapter.
     */
    private final int itemViewType = 1;

    public WallpaperFilterAdapter(Context context,ArrayList<Wallpaper> wallpapers,
                                  PositionClickListener clickListener){
        this.wallpapers = wallpapers;
        this.allWallpapers = wallpapers;
        this.context = context;
        favourites = new DbHelper(context);
        imageUtils = new ConnectionHelper(context);
        // Worked sizes: if getColumnWidth(3, 3) returns 300 pixels, itemHeight is (int)(300 *
        // 1.55) = 465 and each cell's divider is (int)(465 * 0.4) = 186 high.
        itemWidth = imageUtils.getColumnWidth(3,3);
        itemHeight = (int) (itemWidth * 1.55);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_image_wall, parent, false);
        return new WallpaperHolder(v);
    }

    /**
     * Rebuilds the whole cell each time, since holders are recycled: like state from the
     * favourites store, a category label that is filled but kept INVISIBLE so it still takes its
     * space, sizes, image and both listeners.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((WallpaperHolder) holder).likeButton.setLiked(favourites.checkFavourite(wallpapers.get(position).getId()));
        ((WallpaperHolder) holder).categoryText.setVisibility(View.INVISIBLE);
        ((WallpaperHolder) holder).categoryText.setText(wallpapers.get(position).getCategoryName());
        ((WallpaperHolder) holder).divider.setLayoutParams(new RelativeLayout
                .LayoutParams(itemWidth,(int) (itemHeight * 0.4)));
        // The divider first gets fresh params of full cell width and 40% of the cell height, then
        // those same params are read back, given ALIGN_PARENT_BOTTOM and set again, pinning it to
        // the cell's bottom edge.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                ((WallpaperHolder) holder).divider.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((WallpaperHolder) holder).divider.setLayoutParams(layoutParams);
        ((WallpaperHolder)holder).image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((WallpaperHolder)holder).image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,itemHeight));
        // The title field, not an image field, supplies the URI that the SimpleDraweeView loads.
        Uri uri = Uri.parse(wallpapers.get(position).getTitle());
        ((WallpaperHolder) holder).image.setImageURI(uri);

        ((WallpaperHolder) holder).likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Until the changed list is laid out the item has no position; the tap is
                // dropped, and binding it again shows the stored state.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                favourites.addFavourite(wallpapers.get(holder.getAdapterPosition()));
                imageUtils.showMessage(((WallpaperHolder)holder).root,
                        context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Until the changed list is laid out the item has no position; the tap is
                // dropped, and binding it again shows the stored state.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                favourites.removeFavourite(wallpapers.get(holder.getAdapterPosition()));
                imageUtils.showMessage(((WallpaperHolder)holder).root,
                        context.getString(R.string.removed_from_fav));
            }
        });

        ((WallpaperHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a changed list is laid out the item has no position; the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                clickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Row index as id; after filtering the same id can point to another wallpaper.
        return position;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public Filter getFilter(){
        if(filter == null){
            filter = new WallpaperFilter();
        }
        return filter;
    }

    /**
     * Returns the id of the wallpaper at this position in the shown, possibly filtered, list.
     */
    public String getItem(int position){
        return wallpapers.get(position).getId();
    }



    private class WallpaperHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private TextView categoryText;
        private View divider;
        private LikeButton likeButton;
        private RelativeLayout root;

        private WallpaperHolder(View v) {
            super(v);
            categoryText = (TextView) v.findViewById(R.id.tv_wall_cat);
            divider = v.findViewById(R.id.view_wall);
            root = (RelativeLayout) v.findViewById(R.id.rootlayout);
            likeButton = (LikeButton) v.findViewById(R.id.button_wall_fav);
            image = (SimpleDraweeView) v.findViewById(R.id.my_image_view);
        }
    }

    private class WallpaperFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // A plain substring test on the whole lowercased tags string, so "SUN" finds a
            // wallpaper tagged "sunset,beach" through "sun".
            query = query.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if(query.toString().length() > 0){
                ArrayList<Wallpaper> filteredItems = new ArrayList<>();
                // Always scans allWallpapers, so each query starts from the full list and
                // shortening a query brings items back.
                for(int i = 0,l = allWallpapers.size();i < l;i++){
                    if(allWallpapers.get(i).getTags().toLowerCase().contains(query)){
                        filteredItems.add(allWallpapers.get(i));
                    }
                }
                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            }else{
                // an empty query restores the full list
                synchronized(this)  {
                    filterResults.values = allWallpapers;
                    filterResults.count = allWallpapers.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; values is an ArrayList<Wallpaper> in both branches, so the
            // cast holds.
            wallpapers = (ArrayList<Wallpaper>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
