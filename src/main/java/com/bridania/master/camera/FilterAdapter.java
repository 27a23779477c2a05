/*
 * Feeds a RecyclerView one tile per filter, showing its name string, and reports taps to the
 * listener it was built with.
 */
package com.bridania.master.camera;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.camera.filters.Filter;

import java.util.List;

/**
 * The filter strip: one named tile per filter. A tap reports the tile's position.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Held as given, not copied; the positions reported to the listener index into this list.
     */
    private final List<Filter> filters;
    private final OnItemClickListener listener;

    FilterAdapter(List<Filter> filters, OnItemClickListener listener) {
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(filters.get(position).getNameId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at bind time, so it matches the
                // holder's current place; RecyclerView can give NO_POSITION (-1) while the item is
                // being removed or updated.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets text.
            name = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }
}
