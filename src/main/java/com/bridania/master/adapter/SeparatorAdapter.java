package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of a wrapped adapter with separator rows between them: before each item, every
 * factory (in list order) that asks for one adds a separator. Separator rows have no item (null),
 * id -1 and cannot be clicked.
 */
public class SeparatorAdapter<T> extends BaseAdapter {

    /**
     * Decides where a separator goes and makes its view.
     */
    public interface SeparatorFactory<T> {
        /**
         * Whether a separator goes before current; previous is null for the first item.
         */
        boolean needsSeparator(T previous, T current);

        View makeSeparator(T item, ViewGroup parent);
    }

    private final ListAdapter adapter;
    private final List<? extends SeparatorFactory<T>> factories;
    /** One entry a row: the wrapped position, or -1 - factory index for a separator. */
    private final List<Integer> rows = new ArrayList<>();
    /** For each row, the wrapped position of the item it belongs to. */
    private final List<Integer> itemOfRow = new ArrayList<>();

    public SeparatorAdapter(ListAdapter adapter, List<? extends SeparatorFactory<T>> factories) {
        this.adapter = adapter;
        this.factories = factories;
        buildRows();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void buildRows() {
        rows.clear();
        itemOfRow.clear();
        T previous = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            T current = (T) adapter.getItem(i);
            for (int f = 0; f < factories.size(); f++) {
                if (factories.get(f).needsSeparator(previous, current)) {
                    rows.add(-1 - f);
                    itemOfRow.add(i);
                }
            }
            rows.add(i);
            itemOfRow.add(i);
            previous = current;
        }
    }

    private boolean isSeparator(int position) {
        return rows.get(position) < 0;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return isSeparator(position) ? null : (T) adapter.getItem(rows.get(position));
    }

    @Override
    public long getItemId(int position) {
        return isSeparator(position) ? -1 : adapter.getItemId(rows.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    /**
     * Separators are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        return isSeparator(position) ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(rows.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSeparator(position) && adapter.isEnabled(rows.get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = rows.get(position);
        if (row >= 0) {
            return adapter.getView(row, convertView, parent);
        }
        return factories.get(-1 - row).makeSeparator((T) adapter.getItem(itemOfRow.get(position)), parent);
    }
}
