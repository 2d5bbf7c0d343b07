package com.realsil.sdk.core.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of entities; subclasses create and bind the rows.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    private List<T> mEntityList;

    public BaseRecyclerViewAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mEntityList = list != null ? list : new ArrayList<T>();
    }

    /**
     * A null list empties the adapter.
     */
    public void setEntityList(List<T> list) {
        this.mEntityList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position outside the list, e.g. RecyclerView.NO_POSITION.
     */
    public T getEntity(int position) {
        if (position < 0 || position >= mEntityList.size()) {
            return null;
        }
        return mEntityList.get(position);
    }

    @Override
    public int getItemCount() {
        return mEntityList.size();
    }
}
