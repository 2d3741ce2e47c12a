// Stand-in for the adapter library's SuperAdapter: a list adapter over one or several row layouts.
package org.byteam.superadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the items (a null list is empty); every change notifies the list view.
 * Rows are inflated per view type and bound by onBind.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<T> mData;
    private final int mLayoutResId;
    private final IMulItemViewType<T> mMulItemViewType;

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this(context, items, layoutResId, null);
    }

    public SuperAdapter(Context context, List<T> items, IMulItemViewType<T> mulItemViewType) {
        this(context, items, 0, mulItemViewType);
    }

    private SuperAdapter(Context context, List<T> items, int layoutResId, IMulItemViewType<T> mulItemViewType) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        mLayoutResId = layoutResId;
        mMulItemViewType = mulItemViewType;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    public Context getContext() {
        return mContext;
    }

    /** The adapter's own list: changes to it show after notifyDataSetHasChanged. */
    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> items) {
        mData.clear();
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void notifyDataSetHasChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mMulItemViewType != null ? mMulItemViewType.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return mMulItemViewType != null ? mMulItemViewType.getItemViewType(position, getItem(position)) : 0;
    }

    /**
     * Rows come only through BaseAdapter's getView, for ListView-style lists, while the library's
     * SuperAdapter can also serve as a RecyclerView adapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        SuperViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof SuperViewHolder
                && ((SuperViewHolder) convertView.getTag()).mViewType == viewType) {
            holder = (SuperViewHolder) convertView.getTag();
        } else {
            int layoutId = mMulItemViewType != null ? mMulItemViewType.getLayoutId(viewType) : mLayoutResId;
            View view = mInflater.inflate(layoutId, parent, false);
            holder = new SuperViewHolder(view, viewType);
            view.setTag(holder);
        }
        onBind(holder, viewType, position, getItem(position));
        return holder.mItemView;
    }
}
