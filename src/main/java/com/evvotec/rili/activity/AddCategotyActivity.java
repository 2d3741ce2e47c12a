/*
 * Lets the user create a category, or edit one when the intent carries type 1 and a "category"
 * extra, by entering a title and picking a color. initData loads the saved categories as JSON
 * through UserUtil and drops the one being edited. The colors of the remaining categories go to
 * the top grid for display only. The configured colors they do not use go to the bottom grid,
 * where the user picks one. saveCategory appends the new bean to the loaded list, rewrites the
 * whole list through UserUtil and finishes with RESULT_OK.
 */
package com.evvotec.rili.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.R;
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.util.UserUtil;
import com.evvotec.rili.view.MycircleView;

import java.util.ArrayList;
import java.util.List;

public class AddCategotyActivity extends BaseTitleActivity{


    private GridView mGvShowColor;
    private GridView mGvSelectColor;


    /**
     * Index into selectedList of the picked color; it stays 0 in create mode, so the first free
     * color starts out selected.
     */
    private int currentPosition;
    /**
     * Colors still free to pick, filled in initData from the configured colors minus those in
     * showList.
     */
    private List<String> selectedList = new ArrayList<>();
    /**
     * Colors already used by the other stored categories, drawn in the top grid without a
     * selection state.
     */
    private List<String> showList = new ArrayList<>();

    private BaseAdapter selectAdapter;
    /**
     * Stored categories other than the one being edited; saveCategory appends to this list and
     * persists it whole.
     */
    private List<CategoryBean> categoryBeans = new ArrayList<>();
    private EditText editText;
    private CategoryBean selectBean ;


    @Override
    protected void initData() {
        // Type 1 means edit mode; any other value, including a missing extra, means create mode.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1){
            selectBean = (CategoryBean) getIntent().getSerializableExtra("category");
            setNormalTitle("修改");
        }else {
            setNormalTitle("新增");
        }

        setNormalTitleRight("保存");
        setNormalTitleRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCategory();

            }
        });

        String[] colors = getResources().getStringArray(R.array.category_color);
        List<String> allColor = new ArrayList<>();
        for (String color : colors) {
            allColor.add(color);
        }

        categoryBeans = JSON.parseArray(UserUtil.getCategory(mContext), CategoryBean.class);
        if (selectBean != null){
            // Removing the edited bean here frees its color for picking and keeps it out of the
            // saved list, so saving puts the new bean in its place at the end. editText must
            // already be found by initView for setText to work.
            categoryBeans.remove(selectBean);
            editText.setText(selectBean.category_title);
        }


        for (CategoryBean categoryBean : categoryBeans) {
            showList.add(categoryBean.category_color);
        }

        // For example, with configured colors A, B and C and one other category using B, showList
        // is [B] and selectedList becomes [A, C].
        allColor.removeAll(showList);
        selectedList = allColor;

        if (selectBean != null){
            // In edit mode the edited category's own color starts out selected.
            currentPosition = selectedList.indexOf(selectBean.category_color);
        }

        // When no other category exists, the top grid gets no adapter and stays empty.
        if (showList != null && showList.size() != 0){
            mGvShowColor.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return showList.size();
                }

                @Override
                public String getItem(int position) {
                    return showList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    if (convertView == null){
                        convertView = View.inflate(mContext, R.layout.item_gv_category_color, null);
                        holder = new ViewHolder();
                        holder.mycircleView  = (MycircleView) convertView.findViewById(R.id.mcv_color);
                        convertView.setTag(holder);
                    }else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.mycircleView.setColor(getItem(position));
                    return convertView;
                }
            });
        }


        // The listener reads selectAdapter only when a click happens, after it has been assigned
        // below. A click moves the selection and redraws every cell, so only the clicked circle
        // shows as selected.
        mGvSelectColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                selectAdapter.notifyDataSetChanged();
            }
        });
        selectAdapter = new BaseAdapter() {


            @Override
            public int getCount() {
                return selectedList.size();
            }

            @Override
            public String getItem(int position) {
                return selectedList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null){
                    convertView = View.inflate(mContext, R.layout.item_gv_category_color, null);
                    holder = new ViewHolder();
                    holder.mycircleView  = (MycircleView) convertView.findViewById(R.id.mcv_color);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Set on every bind, because a recycled cell may still carry the selected state
                // from another position.
                holder.mycircleView.setSelected(currentPosition == position);
                holder.mycircleView.setColor(getItem(position));
                return convertView;
            }
        };
        mGvSelectColor.setAdapter(selectAdapter);
    }

    private void saveCategory() {
        String title = editText.getText().toString();
        if (TextUtils.isEmpty(title)){
            toast("请输入类别名称");
            return;
        }

        // Every configured color may already be taken, and then there is none to give.
        if (selectedList.isEmpty()){
            toast("没有可选的颜色");
            return;
        }
        // The title is taken as typed, and the color is the free color at currentPosition.
        CategoryBean categoryBean = new CategoryBean(title, selectedList.get(currentPosition));
        categoryBeans.add(categoryBean);

        // The full list is written, so the stored data always holds every category, including this
        // one.
        UserUtil.saveCategory(mContext, JSON.toJSONString(categoryBeans));

        // CategoryActivity reloads its list when this activity returns on request 111.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void initView() {
        mGvShowColor = (GridView) findViewById(R.id.gv_show_color);
        mGvSelectColor = (GridView) findViewById(R.id.gv_select_color);
        editText = (EditText) findViewById(R.id.et_category_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_category;
    }

    /**
     * Caches the circle view on each inflated cell so that reused cells skip findViewById.
     */
    class ViewHolder{
        public MycircleView mycircleView;
    }
}
