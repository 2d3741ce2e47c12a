/*
 * Lists the stored categories and marks the one passed in the "category" extra. Tapping a row
 * returns that bean as the "category" result and closes the screen. Edit opens AddCategotyActivity
 * with type 1 and the bean, and the title-bar button opens it in create mode. Both use request
 * code 111. Delete removes the row and rewrites the stored JSON at once. Any return from request
 * 111 calls initData again, which re-reads storage and sets a new adapter on the list.
 */
package com.evvotec.rili.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.R;
import com.evvotec.rili.adapter.CategotyAdapter;
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.util.UserUtil;

import java.util.List;

public class CategoryActivity extends BaseTitleActivity {

    private ListView mListView;
    private CategotyAdapter mAdapter;

    private List<CategoryBean> list;
    private CategoryBean selectCategory;

    @Override
    protected void initData() {

        selectCategory = (CategoryBean) getIntent().getSerializableExtra("category");

        String json = UserUtil.getCategory(mContext);
        // list and the adapter are filled in the same order, so a click position indexes both.
        list = JSON.parseArray(json, CategoryBean.class);

        mAdapter = new CategotyAdapter(mContext, null);
        mAdapter.addAll(list);
        mAdapter.setSelectItem(selectCategory);
        mAdapter.setClickListener(new CategotyAdapter.CategotyClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("category", list.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onEdit(int position) {
                Intent intent = new Intent(mContext, AddCategotyActivity.class);
                intent.putExtra("type", 1);//修改
                intent.putExtra("category", list.get(position));
                startActivityForResult(intent, 111);
            }

            @Override
            public void onDel(int position) {
                // Removed from both collections so that their positions stay aligned for later
                // clicks, then the shortened list is persisted.
                list.remove(position);
                mAdapter.remove(position);
                mAdapter.notifyDataSetChanged();

                UserUtil.saveCategory(mContext, JSON.toJSONString(list));
            }
        });
        mListView.setAdapter(mAdapter);


    }



    @Override
    protected void initView() {
        setNormalTitle("类别");
        setNormalTitleRight("新增");
        setTileBackListener(null);
        setNormalTitleRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AddCategotyActivity.class), 111);
            }
        });
        mListView = (ListView) findViewById(R.id.slv_category);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the list is reloaded from storage even when the user
        // backs out of the editor.
        if (requestCode == 111){
            initData();
        }
    }
}
