/*
 * Combines several list adapters into one flat list for a single ListView. Each add, each remove
 * and each data change in a child rebuilds the position maps from every child and then notifies
 * the list. Item and view lookups turn a global position into the owning adapter and its local
 * index. The view types of each child are shifted past those of the children before it, so they
 * never collide.
 */
package com.zalvolia.android.commons.data;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterOfAdapters extends BaseAdapter {

    private List<Adapter> adapters = new ArrayList<Adapter>();
    private List<Object> items = new ArrayList<Object>();
    private Map<Integer, Adapter> itemToAdapterMap = new HashMap<Integer, Adapter>();
    private Map<Integer, Integer> globalIndexToLocalIndexMap = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> globalToLocalItemViewTypeMap = new HashMap<Integer, Integer>();
    private MasterDatasetObserver observer = new MasterDatasetObserver();
    /**
     * Starts at 1 so that an empty combined list still reports one view type; rebuildData replaces
     * it with the sum of the children's counts.
     */
    private int itemTypesCount = 1;

    /**
     * The context is not used.
     */
    public AdapterOfAdapters(Context ctx) {

    }

    public void addAdapter(Adapter adapter) {
        // Adding an adapter that is already present does nothing, so its observer is never
        // registered twice.
        if (!adapters.contains(adapter)) {
            adapter.registerDataSetObserver(observer);
            adapters.add(adapter);
            rebuildData();
            notifyDataSetChanged();
        }
    }

    public void removeAdapter(Adapter adapter) {
        if (adapters.contains(adapter)) {
            adapter.unregisterDataSetObserver(observer);
            adapters.remove(adapter);
            rebuildData();
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return ((BaseAdapter)(itemToAdapterMap.get(position))).isEnabled(globalIndexToLocalIndexMap.get(position));
    }

    private void rebuildData() {
        items.clear();
        itemToAdapterMap.clear();
        globalIndexToLocalIndexMap.clear();
        itemTypesCount = 0;

        for (Adapter adapter : adapters) {
            itemTypesCount += adapter.getViewTypeCount();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                items.add(item);
                itemToAdapterMap.put(items.size() - 1, adapter);
                globalIndexToLocalIndexMap.put(items.size() - 1, i);
                // Example: child A has 2 view types and 3 items, then child B has 1 type and 2
                // items. Positions 3 and 4 map to B's indexes 0 and 1 with type 3 - 1 + 0 = 2, and
                // the total is 3.
                globalToLocalItemViewTypeMap.put(items.size() - 1, itemTypesCount - adapter.getViewTypeCount() + adapter.getItemViewType(i));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return globalToLocalItemViewTypeMap.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return itemTypesCount;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever a child before it gains or loses
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return itemToAdapterMap.get(position).getView(globalIndexToLocalIndexMap.get(position), convertView, parent);
    }

    public class MasterDatasetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            rebuildData();
            AdapterOfAdapters.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            rebuildData();
            AdapterOfAdapters.this.notifyDataSetInvalidated();
        }
    }
}
