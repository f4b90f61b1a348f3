/*
 * Shows wallpapers in fixed-size grid cells followed by one footer row holding a circular progress
 * bar. The footer sits at index wallpapers.size(), one past the last wallpaper, and
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that to pick the cell
 * type. Cells bind the image from the title URI, load and toggle like state through DbHelper, and
 * send taps to the PositionClickListener. The last bound footer holder and the progressHidden flag
 * let hideProgress hide the bar at once and keep it hidden on later binds.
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
import eu.rennetec.wallpapers.models.Wallpaper;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class WallpaperGridAdapter extends RecyclerView.Adapter{

    private int itemWidth = 0,itemHeight = 0;
    private ArrayList<Wallpaper> wallpapers;
    private Context context;
    private DbHelper favourites;
    private PositionClickListener clickListener;
    private ConnectionHelper imageUtils;
    /**
     * Last footer holder bound; null until the footer is first bound.
     */
    private ProgressHolder footer;
    private boolean progressHidden;

    /**
     * View types: 1 for wallpaper cells, 0 for the footer.
     */
    private final int typeItem = 1;
    private final int typeFooter = 0;


    public WallpaperGridAdapter(Context context,ArrayList<Wallpaper> wallpapers,PositionClickListener clickListener){
        this.wallpapers = wallpapers;
        this.context = context;
        favourites = new DbHelper(context);
        imageUtils = new ConnectionHelper(context);
        this.clickListener = clickListener;
        // Width 300 would give itemHeight (int)(300 * 1.55) = 465, and a divider of (int)(465 *
        // 0.4) = 186 pixels.
        itemWidth = imageUtils.getColumnWidth(3,3);
        itemHeight = (int) (itemWidth * 1.55);
    }

    // one extra row for the loading footer
    @Override
    public int getItemCount() {
        // With 5 wallpapers the count is 6: positions 0 to 4 are cells and 5 is the footer; an
        // empty list still gives 1.
        return (wallpapers.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? typeFooter : typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == typeItem) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_wall, parent, false);
            return new GridHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only GridHolder rows index wallpapers; the footer's position equals wallpapers.size()
        // and is never passed to get.
        if(holder instanceof GridHolder){
            ((GridHolder) holder).likeButton.setLiked(favourites.checkFavourite(wallpapers.get(position).getId()));
            ((GridHolder) holder).categoryText.setVisibility(View.INVISIBLE);
            ((GridHolder) holder).divider.setLayoutParams(new RelativeLayout
                    .LayoutParams(itemWidth,(int) (itemHeight * 0.4)));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    ((GridHolder) holder).divider.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((GridHolder) holder).divider.setLayoutParams(layoutParams);
            ((GridHolder)holder).image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((GridHolder)holder).image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,itemHeight));
            Uri uri = Uri.parse(wallpapers.get(position).getTitle());
            ((GridHolder) holder).image.setImageURI(uri);

            ((GridHolder) holder).likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Uses the holder's position at tap time, which can differ from the bound
                    // position once rows shift.
                    favourites.addFavourite(wallpapers.get(holder.getAdapterPosition()));
                    imageUtils.showMessage(((GridHolder)holder).root,
                            context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favourites.removeFavourite(wallpapers.get(holder.getAdapterPosition()));
                    imageUtils.showMessage(((GridHolder)holder).root,
                            context.getString(R.string.removed_from_fav));
                }
            });

            ((GridHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(holder.getAdapterPosition());
                }
            });
        }
        else{
            // Kept so hideProgress can reach this bar later without a rebind.
            footer = (ProgressHolder) holder;
            // A count of 1 means only the footer is present and there are no wallpapers, so the
            // spinner is hidden.
            // It is hidden too once hideProgress was called.
            if(getItemCount() == 1 || progressHidden){
                footer.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void hideProgress(){
        // Hides the bar of this adapter's footer; a footer bound later is hidden as well.
        progressHidden = true;
        if(footer != null) footer.progressBar.setVisibility(View.GONE);
    }

    public boolean isFooterPosition(int position) {
        // True only for the index one past the last wallpaper; with 5 wallpapers, only position 5.
        return position == wallpapers.size();
    }



    /**
     * Caches the views of layout_image_wall; onBindViewHolder resizes image and divider on every
     * bind.
     */
    private class GridHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private TextView categoryText;
        private View divider;
        private LikeButton likeButton;
        private RelativeLayout root;

        private GridHolder(View v) {
            super(v);
            categoryText = (TextView) v.findViewById(R.id.tv_wall_cat);
            divider = v.findViewById(R.id.view_wall);
            root = (RelativeLayout) v.findViewById(R.id.rootlayout);
            likeButton = (LikeButton) v.findViewById(R.id.button_wall_fav);
            image = (SimpleDraweeView) v.findViewById(R.id.my_image_view);
        }
    }

    /**
     * Each footer holder has its own bar.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private CircularProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (CircularProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
