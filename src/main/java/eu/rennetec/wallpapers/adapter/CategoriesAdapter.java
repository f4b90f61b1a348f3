/*
 * Shows categories as square grid cells with a bold name, an item count and a remote image loaded
 * by Picasso, and narrows them by name through a Filter. The adapter holds two references:
 * allItems, the full list it was given, and items, the list currently shown; both start as the
 * caller's list itself. getFilter hands out one CategoryFilter that builds a new matching list off
 * the UI thread and then swaps it into items and redraws, so getItemCount, binding and getItem all
 * follow the latest filter result.
 */
package eu.rennetec.wallpapers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import eu.rennetec.wallpapers.R;
import eu.rennetec.wallpapers.models.Category;
import eu.rennetec.wallpapers.utils.ConnectionHelper;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter{

    private ArrayList<Category> items;
    private ArrayList<Category> allItems;
    private Context context;
    private CategoryFilter filter;
    /**
     * Side length in pixels of every cell, fetched once in the constructor from
     * ConnectionHelper.getColumnWidth(3, 10) and reused on each bind.
     */
    private int columnWidth = 0;
    private ConnectionHelper imageUtils;

    public CategoriesAdapter(Context context,ArrayList<Category> categories){
        items = categories;
        allItems = categories;
        this.context = context;
        imageUtils = new ConnectionHelper(context);
        columnWidth = imageUtils.getColumnWidth(3,10);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_categories, parent, false);
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Both sides are columnWidth, so each cell is square; setMargins takes pixels, giving 20
        // on the left, top and bottom and 30 on the right.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(columnWidth, columnWidth);
        layoutParams.setMargins(20, 20, 30, 20);

        ((CategoryHolder)holder).container.setLayoutParams(layoutParams);
        ((CategoryHolder)holder).title.setTypeface(((CategoryHolder)holder).title.getTypeface(), Typeface.BOLD);
        ((CategoryHolder)holder).title.setText(items.get(position).getName());
        ((CategoryHolder)holder).count.setText("Items (" + items.get(position).getCount() + ")");

        // Spaces in the stored image name become %20 before ConnectionHelper builds the URL with
        // the categories string as its second argument, so "my cat.jpg" is passed as
        // "my%20cat.jpg".
        String url = imageUtils.getImageUrl(items.get(position).getImage()
                .replace(" ", "%20"),context.getString(R.string.categories));

        Picasso.get().load(url)
                .placeholder(R.drawable.placeholder_cat)
                .into(((CategoryHolder)holder).image);

    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not the category, so after filtering the same id can name
        // another category.
        return position;
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares one filter.
     */
    public Filter getFilter(){
        if(filter == null){
            filter = new CategoryFilter();
        }
        return filter;
    }

    /**
     * Returns the id of the category at this position in the currently shown, possibly filtered,
     * list.
     */
    public String getItem(int position){
        return items.get(position).getId();
    }


    private class CategoryHolder extends RecyclerView.ViewHolder{

        private TextView title,count;
        private RoundedImageView image;
        private RelativeLayout container;

        private CategoryHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.rl_cat);
            image = (RoundedImageView) v.findViewById(R.id.iv_cat);
            title = (TextView) v.findViewById(R.id.tv_cat_title);
            count = (TextView) v.findViewById(R.id.tv_cat_number);
        }
    }

    private class CategoryFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Matching ignores case: the query and each name are lowercased, so "Sea" finds "Blue
            // SEA" through "sea".
            query = query.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if(query.toString().length() > 0){
                ArrayList<Category> filteredItems = new ArrayList<>();
                // Always scans allItems, not the shown list, so each query filters from scratch
                // and a shorter query can bring items back.
                for(int i = 0,l = allItems.size();i < l;i++){
                    if(allItems.get(i).getName().toLowerCase().contains(query)){
                        filteredItems.add(allItems.get(i));
                    }
                }
                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
            }else{
                // an empty query restores the full list
                synchronized(this)  {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread after performFiltering; values is an ArrayList<Category> in
            // both branches, either the new filtered list or allItems, so the cast holds.
            items = (ArrayList<Category>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
