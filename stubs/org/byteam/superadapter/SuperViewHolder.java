// Stand-in for the adapter library's SuperViewHolder: finds and sets the views of one row.
package org.byteam.superadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * The setters throw NullPointerException for an id the row does not have.
 */
public class SuperViewHolder {

    final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<>();
    final int mViewType;

    SuperViewHolder(View itemView, int viewType) {
        mItemView = itemView;
        mViewType = viewType;
    }

    public View findViewById(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mItemView.findViewById(id);
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return view;
    }

    public SuperViewHolder setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    public SuperViewHolder setTextColor(int id, int color) {
        ((TextView) findViewById(id)).setTextColor(color);
        return this;
    }

    public SuperViewHolder setVisibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    public SuperViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }
}
