/*
 * Shows colour swatches the user can multi-select, tinting each swatch with its colour code and
 * marking selected ones with a white border and a tick. Selection is kept as a list of colour ids,
 * not positions: toggleSelection adds or removes the id at an index and rebinds that one row,
 * onBindViewHolder reads the list to draw the state, and getSelectedIds joins it into one string
 * for the caller.
 */
package eu.rennetec.wallpapers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.models.ColorItem;
import eu.rennetec.wallpapers.utils.ConnectionHelper;

import java.util.ArrayList;

public class ColorsAdapter extends RecyclerView.Adapter{

    private ArrayList<ColorItem> colors;
    /**
     * Ids in the order they were selected; toggleSelection checks before adding, so an id appears
     * at most once.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ConnectionHelper imageUtils;

    public ColorsAdapter(Context context,ArrayList<ColorItem> colorItems){
        colors = colorItems;
        imageUtils = new ConnectionHelper(context);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_colors_list,parent,false);
        return new ColorHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Selection is looked up by id, so two rows sharing an id show the same state.
        if(selectedIds.contains(colors.get(position).getId())){
            ((ColorHolder)holder).colorImage.setBorderColor(Color.WHITE);
            ((ColorHolder)holder).tickImage.setVisibility(View.VISIBLE);
        }
        else{
            ((ColorHolder)holder).colorImage.setBorderColor(Color.TRANSPARENT);
            ((ColorHolder)holder).tickImage.setVisibility(View.GONE);
        }
        ((ColorHolder)holder).colorImage.setColorFilter(Color.parseColor(colors.get(position).getColorCode()));

        Picasso.get().load(colors.get(position).getColorCode())
                .placeholder(R.drawable.placeholder_cat)
                .into(((ColorHolder)holder).colorImage,new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // comma-separated ids of the selected colors
    public String getSelectedIds(){
        String ids = "";
        // Example: selecting ids "4" then "9" gives "4,9"; with nothing selected the result stays
        // an empty string.
        if(selectedIds.size() > 0) {
            StringBuilder builder = new StringBuilder(selectedIds.get(0));
            for (int i = 1; i < selectedIds.size(); i++) {
                builder.append(",");
                builder.append(selectedIds.get(i));
            }
            ids = builder.toString();
        }
        return ids;
    }

    /**
     * index is a position in colors; an index outside it throws from get.
     */
    public void toggleSelection(int index) {
        if (selectedIds.contains(colors.get(index).getId())) {
            selectedIds.remove(colors.get(index).getId());
        } else {
            selectedIds.add(colors.get(index).getId());
        }
        // Only the toggled row is rebound, which redraws its border and tick from selectedIds.
        notifyItemChanged(index);
    }

    private class ColorHolder extends RecyclerView.ViewHolder{

        private RoundedImageView colorImage;
        private RoundedImageView tickImage;

        private ColorHolder(View v){
            super(v);
            colorImage = (RoundedImageView) v.findViewById(R.id.iv_color);
            tickImage = (RoundedImageView) v.findViewById(R.id.iv_color_tick);
        }
    }
}
