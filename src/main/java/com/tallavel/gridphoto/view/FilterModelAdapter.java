/*
 * Binds a list of FilterItem to filter_item rows, each showing the preview bitmap and the name,
 * and passes taps to the FruitAdapter.OnItemClickListener set on it. The adapter keeps the
 * caller's list itself, so later changes to that list show once the adapter is notified.
 */
package com.tallavel.gridphoto.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavel.gridphoto.FruitAdapter;
import com.tallavel.gridphoto.R;

import java.util.List;

/**
 * The filter list, built like FruitAdapter: this adapter is the click listener of every item
 * view, and the item's position rides in the view's tag.
 */
public class FilterModelAdapter extends RecyclerView.Adapter<FilterModelAdapter.FilterViewHolder> implements View.OnClickListener {
    private List<FilterItem> items;

    /**
     * Null until setOnItemClickListener is called. Taps before that are dropped.
     */
    private FruitAdapter.OnItemClickListener clickListener;

    public FilterModelAdapter(List<FilterItem> filterList) {
        items = filterList;
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        TextView name;

        public FilterViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.filter_image);
            name = view.findViewById(R.id.filter_name);
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        // The adapter is the one listener for every row, which is why the row's position has to
        // travel in the view's tag.
        view.setOnClickListener(this);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.preview.setImageBitmap(item.getBitmap());
        holder.name.setText(item.getName());
        // Set again on every bind because recycled rows change position. A tap reports the
        // position from the row's latest bind.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The cast is safe only after onBindViewHolder has run for this view, since that is
            // where the tag is set.
            clickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(FruitAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
    }
}
