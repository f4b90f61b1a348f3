/*
 * Shows each string of a tag list as one text cell from layout_tags, with no click handling. The
 * adapter keeps the caller's list itself, so rows show whatever that list holds when they are
 * bound.
 */
package eu.rennetec.wallpapers.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.rennetec.wallpapers.R;

import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter{

    private ArrayList<String> tags;

    public TagsAdapter(ArrayList<String> tags){
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_tags, parent, false);
        return new TagHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TagHolder) holder).text.setText(tags.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Row index as id, so ids follow positions, not tag text.
        return position;
    }



    private class TagHolder extends RecyclerView.ViewHolder{

        private TextView text;

        private TagHolder(View v){
            super(v);
            text = (TextView) v.findViewById(R.id.tv_tags);
        }
    }
}
