/*
 * Binds a fixed list of categories to cells showing a bold name, an item count and a
 * Picasso-loaded image; it has no filter and leaves cell size to the layout.
 */
package eu.rennetec.wallpapers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.utils.ConnectionHelper;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> categories;
    private Context context;
    private ArrayList<Category> shownCategories;
    private ConnectionHelper imageUtils;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        shownCategories = categories;
        imageUtils = new ConnectionHelper(context);
    }

    @Override
    public int getItemCount() {
        // The adapter stores the caller's list itself, so the count and rows reflect whatever that
        // list holds when they are read.
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_categories, parent, false);
        return new CategoryItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((CategoryItemHolder) holder).title.setTypeface(((CategoryItemHolder) holder).title.getTypeface(),
                Typeface.BOLD);
        ((CategoryItemHolder) holder).title.setText(categories.get(position).getName());
        ((CategoryItemHolder) holder).count.setText("Items (" + categories.get(position).getCount() + ")");

        // Spaces in the image name become %20 before ConnectionHelper builds the URL with the
        // categories string as its second argument.
        String catImageUrl = imageUtils.getImageUrl(categories.get(position).getImage()
                .replace(" ", "%20"), context.getString(R.string.categories));

        // Picasso rejects an empty path
        if (catImageUrl.equals("")) {
            catImageUrl = "null";
        }

        // Picasso replaces any earlier request for the same view, so a recycled holder does not
        // end up with the previous row's image.
        Picasso.get().load(catImageUrl)
                .placeholder(R.drawable.placeholder_cat)
                .into(((CategoryItemHolder) holder).image);

    }

    @Override
    public long getItemId(int position) {
        // Row index as id, so ids describe positions only.
        return position;
    }

    /**
     * Holds the views of layout_categories; it does not look up the rl_cat container that
     * CategoriesAdapter resizes.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder {

        private TextView title, count;
        private RoundedImageView image;

        private CategoryItemHolder(View v) {
            super(v);
            image = (RoundedImageView) v.findViewById(R.id.iv_cat);
            title = (TextView) v.findViewById(R.id.tv_cat_title);
            count = (TextView) v.findViewById(R.id.tv_cat_number);
        }
    }
}
