// Stand-in for the adapter library's IMulItemViewType: row types and their layouts.
package org.byteam.superadapter;

public interface IMulItemViewType<T> {

    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int viewType);
}
