/*
 * List adapter for categories. Each row shows a title and a colour circle, shows a check icon on
 * the selected category, and has a swipe menu with edit and delete actions. Taps on the content,
 * edit and delete views are reported by row position through CategotyClickListener, which the
 * hosting screen sets. A row counts as selected when its colour matches the selected item's
 * colour, not when it is the same object.
 */
package com.evvotec.rili.adapter;

import android.content.Context;
import android.view.View;

import com.evvotec.rili.R;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.view.MycircleView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class CategotyAdapter extends SuperAdapter<CategoryBean> {

    public interface CategotyClickListener {
        void onClick(int position);

        void onEdit(int position);

        void onDel(int position);
    }

    private CategotyClickListener clickListener;
    /**
     * Compared by category_color in onBind. setSelectItem does not refresh the list, so the caller
     * must notify the adapter before the check mark moves.
     */
    private CategoryBean selectItem;

    public void setClickListener(CategotyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CategotyAdapter(Context context, List<CategoryBean> items) {
        super(context, items, R.layout.item_lv_categoty);
    }

    public void setSelectItem(CategoryBean selectItem) {
        this.selectItem = selectItem;
    }

    @Override

    public void onBind(final SuperViewHolder holder, int viewType, final int layoutPosition, CategoryBean item) {
        holder.setText(R.id.tv_category_title, item.category_title);
        final SwipeMenuLayout menuLayout = (SwipeMenuLayout) holder.findViewById(R.id.sml_color);
        // Rows are recycled, so the swipe menu is closed on every bind. Without this, a reused row
        // could show up with its menu still open.
        menuLayout.quickClose();
        MycircleView mycircleView = (MycircleView) holder.findViewById(R.id.my_color_view);
        mycircleView.setColor(item.category_color);
        // A null selection marks no row. Any item whose colour string equals the selected one's is
        // marked.
        if (selectItem != null && selectItem.category_color.equals(item.category_color)) {
            holder.setVisibility(R.id.iv_category_selected, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_category_selected, View.GONE);
        }
        holder.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is the one captured at bind time. With no listener set, the tap
                    // does nothing.
                    clickListener.onClick(layoutPosition);
                }
            }
        });
        holder.setOnClickListener(R.id.iv_category_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onEdit(layoutPosition);
                    // The menu closes only when a listener handled the click; with no listener it
                    // stays open.
                    menuLayout.quickClose();

                }
            }
        });
        holder.setOnClickListener(R.id.iv_category_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDel(layoutPosition);
                    menuLayout.quickClose();
                }
            }
        });
    }
}
