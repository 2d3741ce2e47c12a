/*
 * Exercises CategoryActivity and AddCategotyActivity against categories stored as JSON through
 * UserUtil. The list screen ticks the caller's category, returns a tapped one as its result, and
 * starts the editor for a result. The editor offers only unused colours, saves into the stored
 * list and finishes. Each check reads the stored JSON back into CategoryBean objects, so list
 * order and value equality both matter.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.activity.AddCategotyActivity;
import com.evvotec.rili.activity.CategoryActivity;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 14: pick a category for the caller, add one with a free colour, edit and delete. */
public class CategoryTest extends Harness {

    private static final CategoryBean WORK = new CategoryBean("工作", "#B7C788");
    private static final CategoryBean HOME = new CategoryBean("私人", "#1C3E30");
    private static final CategoryBean TRADE = new CategoryBean("商务", "#E2723D");

    @Test
    public void pickAddEditAndDeleteCategories() {
        // Seeding the stored list directly fixes the row order: WORK, HOME, TRADE.
        UserUtil.saveCategory(app, JSON.toJSONString(Arrays.asList(WORK, HOME, TRADE)));

        // pick: the caller's category is ticked, a tapped row goes back to the caller
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(app, CategoryActivity.class).putExtra("category", HOME)).setup().get();
        // HOME is row 1, so its tick is visible.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_category_selected).getVisibility());
        click(row(list, 2).findViewById(R.id.rl_content));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The category comes back as a Serializable extra and is compared with TRADE by value.
        assertEquals(TRADE, shadowOf(list).getResultIntent().getSerializableExtra("category"));

        // add: only the colours no category uses are offered
        list = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        click(list.findViewById(R.id.tv_title_right));
        AddCategotyActivity add = editor(list);
        GridView colours = (GridView) add.findViewById(R.id.gv_select_color);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < colours.getAdapter().getCount(); i++) {
            offered.add((String) colours.getAdapter().getItem(i));
        }
        List<String> free = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.category_color)));
        // The expected offer keeps the resource array's order, with the three used colours
        // removed.
        free.removeAll(Arrays.asList(WORK.category_color, HOME.category_color, TRADE.category_color));
        assertEquals(free, offered);
        // Position 2 of the offered list is free.get(2), which the new category must take.
        colours.performItemClick(null, 2, 0);
        ((EditText) add.findViewById(R.id.et_category_title)).setText("学习");
        CategoryBean study = new CategoryBean("学习", free.get(2));
        save(list, add, Arrays.asList(WORK, HOME, TRADE, study));
        // The list shows four rows once save has handed it the editor's result.
        assertEquals(4, rows(list).getAdapter().getCount());

        // edit (type 1): the title changes, the colour stays
        click(row(list, 0).findViewById(R.id.iv_category_edit));
        AddCategotyActivity edit = editor(list);
        assertText("工作", edit.findViewById(R.id.et_category_title));
        ((EditText) edit.findViewById(R.id.et_category_title)).setText("工作室");
        // The edited category is expected at the end of the stored list, after the untouched ones.
        save(list, edit, Arrays.asList(HOME, TRADE, study, new CategoryBean("工作室", WORK.category_color)));

        // delete from the row's menu
        click(row(list, 1).findViewById(R.id.iv_category_del));
        // Row 1 of HOME, TRADE, study and 工作室 is TRADE, so TRADE is the one removed.
        assertEquals(Arrays.asList(HOME, study, new CategoryBean("工作室", WORK.category_color)), stored());
        assertEquals(3, rows(list).getAdapter().getCount());
    }

    @Test
    public void addingWhenEveryColourIsTakenToastsAndKeepsTheList() {
        List<CategoryBean> all = new ArrayList<>();
        // Each colour gets its own category, with the colour in its title, which leaves no colour
        // free.
        for (String colour : app.getResources().getStringArray(R.array.category_color)) {
            all.add(new CategoryBean("类别" + colour, colour));
        }
        UserUtil.saveCategory(app, JSON.toJSONString(all));
        AddCategotyActivity add = Robolectric.buildActivity(AddCategotyActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_category_title)).setText("学习");
        click(add.findViewById(R.id.tv_title_right));
        assertEquals("没有可选的颜色", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(all, stored());
    }

    private static ListView rows(CategoryActivity list) {
        return (ListView) list.findViewById(R.id.slv_category);
    }

    private static View row(CategoryActivity list, int position) {
        ListView rows = rows(list);
        // getView with no recycled view inflates a fresh row from the adapter, so a row can be
        // read and clicked without the list having laid it out.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** The add/edit screen the list started. */
    private AddCategotyActivity editor(CategoryActivity list) {
        // peek leaves the request queued, and save later consumes it with getNext, so editor must
        // be called before save for each request.
        ShadowActivity.IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(AddCategotyActivity.class, request.intent).setup().get();
    }

    /** Saves the editor, checks the stored list and hands the result back to the list screen. */
    private void save(CategoryActivity list, AddCategotyActivity editor, List<CategoryBean> expected) {
        click(editor.findViewById(R.id.tv_title_right));
        assertTrue(editor.isFinishing());
        assertEquals(expected, stored());
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The list receives the editor's result code with no data; the row counts checked
        // afterwards show that this makes the list reflect the saved change.
        shadowOf(list).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
    }

    private List<CategoryBean> stored() {
        // Reads back what the screens wrote, in stored order.
        return JSON.parseArray(UserUtil.getCategory(app), CategoryBean.class);
    }
}
