/*
 * Checks the first start. With no stored user, the home screen finishes at once and opens the
 * login screen, which shows its phone, code and login controls and stores four default categories.
 * Building the login screen again after the list was set to [] leaves the stored list as it was,
 * so seeding does not replace a stored list, even an empty one.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.activity.LoginActivity;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.base.MyApplication;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** Job 1: the launcher with no stored user shows the login screen, which seeds the categories once. */
public class StartTest extends Harness {

    @Test
    public void launcherWithoutUserShowsLoginAndSeedsCategoriesOnce() {
        assertTrue(app instanceof MyApplication);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Home finishes itself because no user is stored.
        assertTrue(main.isFinishing());

        LoginActivity login = next(LoginActivity.class);
        for (int id : new int[]{R.id.et_phone, R.id.et_phone_code, R.id.tv_get_code, R.id.tv_login}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        assertText("获取验证码", login.findViewById(R.id.tv_get_code));
        List<CategoryBean> seeded = JSON.parseArray(UserUtil.getCategory(app), CategoryBean.class);
        assertEquals(Arrays.asList(new CategoryBean("工作", "#B7C788"), new CategoryBean("私人", "#1C3E30"),
                new CategoryBean("商务", "#E2723D"), new CategoryBean("家庭", "#FBD624")), seeded);

        UserUtil.saveCategory(app, "[]");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("[]", UserUtil.getCategory(app));
    }
}
