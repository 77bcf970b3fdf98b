/*
 * Backs a RecyclerView list with one row layout per adapter. onBindViewHolder hands the item at
 * the bound position to the subclass's convert(). BaseHolder caches each row's child views by id,
 * so repeated binds skip findViewById. The context field comes from the parent on the first row
 * creation unless a subclass sets it earlier.
 */
package com.ralvidor.forever.free.vpn.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter that inflates one row layout and lets convert() bind each item.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseHolder> {
    private final int layoutId;
    protected List<T> data;
    protected Context context;

    public BaseAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void convert(BaseHolder holder, T data, int position);

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row's layout params apply.
        return new BaseHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data is set.
        return data == null ? 0 : data.size();
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            // The first lookup of an id walks the row's view tree; later lookups for that holder
            // come from the cache.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }
}
