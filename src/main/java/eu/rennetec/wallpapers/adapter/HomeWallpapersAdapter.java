/*
 * Binds wallpapers to home-screen cells showing the image, its category name and a like button
 * tied to a local favourites store. The orientation string chosen at construction picks one of
 * three cell layouts and is also passed to ConnectionHelper when building each image URL. Liking
 * or unliking writes through DbHelper and shows a message on the cell, while a tap on the image
 * reports the row's position to the PositionClickListener supplied by the caller.
 */
package eu.rennetec.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.callbacks.PositionClickListener;
import eu.rennetec.wallpapers.models.Wallpaper2;
import eu.rennetec.wallpapers.utils.ConnectionHelper;
import eu.rennetec.wallpapers.utils.DbHelper;

import java.util.ArrayList;

public class HomeWallpapersAdapter extends RecyclerView.Adapter{

    private ArrayList<Wallpaper2> wallpapers;
    private Context context;
    /**
     * Compared with the portrait, landscape and square string resources; it selects the layout and
     * goes into every image URL.
     */
    private String orientation;
    private DbHelper favourites;
    private ConnectionHelper imageUtils;
    private PositionClickListener clickListener;

    public HomeWallpapersAdapter(Context context,String orientation,ArrayList<Wallpaper2> wallpapers,
                                 PositionClickListener clickListener){
        this.wallpapers = wallpapers;
        this.context = context;
        this.orientation = orientation;
        favourites = new DbHelper(context);
        imageUtils = new ConnectionHelper(context);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return  wallpapers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Layouts are chosen by exact equality with the string resources, so orientation must
        // match one of the three values character for character.
        if(orientation.equals(context.getString(R.string.portrait))){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home, parent, false);
        }else if(orientation.equals(context.getString(R.string.landscape))){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home_l, parent, false);
        }else if(orientation.equals(context.getString(R.string.square))){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home_s, parent, false);
        }
        return new HomeHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ((HomeHolder)holder).likeButton.setLiked(favourites.isFavourite(wallpapers.get(position).getId()));
        ((HomeHolder)holder).category.setText(wallpapers.get(position).getCategoryName());
        // The stored image name is passed as is, together with the orientation, to
        // ConnectionHelper to form the URL.
        String imageUrl = imageUtils.getImageUrl(wallpapers.get(position).getImage(),orientation);
        // Picasso rejects an empty path
        if(imageUrl.equals("")){
            imageUrl = "null";
        }
        Picasso.get().load(imageUrl)
                .placeholder(R.drawable.placeholder_wall)
                .into(((HomeHolder)holder).image);


        ((HomeHolder) holder).likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Reads the holder's position at tap time rather than the bound position, so a row
                // that moved since binding still updates the wallpaper now shown there.
                favourites.addFavourite(wallpapers.get(holder.getAdapterPosition()));
                imageUtils.showMessage(((HomeHolder)holder).container,
                        context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Removal goes by id, while adding passes the whole Wallpaper2 object.
                favourites.removeFavourite(wallpapers.get(holder.getAdapterPosition()).getId());
                imageUtils.showMessage(((HomeHolder)holder).container,
                        context.getString(R.string.removed_from_fav));
            }
        });

        ((HomeHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            // setOnClickListener replaces the previous row's listener, so a recycled image reports
            // only its current row.
            @Override
            public void onClick(View v) {
                clickListener.onClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Row index as id, so ids follow positions.
        return position;
    }



    /**
     * Caches the views of whichever of the three layouts was inflated; each layout must contain
     * these ids.
     */
    private class HomeHolder extends RecyclerView.ViewHolder{

        private RoundedImageView image;
        private LikeButton likeButton;
        private RelativeLayout container;
        private TextView category;

        private HomeHolder(View v){
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.rootlayout);
            image = (RoundedImageView) v.findViewById(R.id.iv_home_latest);
            likeButton = (LikeButton) v.findViewById(R.id.button_home_fav);
            category = (TextView) v.findViewById(R.id.tv_home_cat);
        }
    }
}
