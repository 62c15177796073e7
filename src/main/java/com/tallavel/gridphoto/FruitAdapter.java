/*
 * Adapter that shows each DrawableItem's drawable resource in the ImageView of a fruit_item row
 * and reports taps. The adapter itself is the click listener of every inflated row. Binding writes
 * the row position into the view's tag, and onClick reads it back to call the registered
 * OnItemClickListener. The list given to the constructor is kept by reference, so later changes to
 * it reach the adapter's view of the data.
 */
package com.tallavel.gridphoto;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FruitAdapter extends RecyclerView.Adapter<FruitAdapter.FruitViewHolder> implements View.OnClickListener {
    private List<DrawableItem> items;

    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public FruitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FruitViewHolder holder, int position) {
        bindFruitViewHolder(holder, position);
    }

    @Override
    public void onClick(View view) {
        // A tap is ignored while no listener is set.
        if (clickListener != null) {
            // The position comes from the Integer tag written in bindFruitViewHolder.
            clickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public FruitAdapter(List<DrawableItem> fruitList) {
        items = fruitList;
    }

    static class FruitViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        ImageView thumbnail;

        public FruitViewHolder(View view) {
            super(view);
            itemRoot = view;
            thumbnail = view.findViewById(R.id.fruit_image);
        }
    }

    public FruitViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fruit_item, parent, false);
        FruitViewHolder holder = new FruitViewHolder(view);
        // One adapter instance handles clicks for all rows, so rows are told apart only by their
        // tag.
        view.setOnClickListener(this);
        return holder;
    }

    public void bindFruitViewHolder(FruitViewHolder holder, int position) {
        DrawableItem item = items.get(position);

        holder.thumbnail.setImageResource(item.getResId());
        // Stores the position as an Integer, the type onClick casts it back to.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Drives how many rows RecyclerView asks to bind. Positions 0 to size-1 index items
        // directly.
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
}
