/*
 * Checks the settings screen's cache size, cache clearing, push switch and logout. It also checks
 * that the feedback screen sends text, and that it stays open when there is no user or no server.
 * Tests log a user in through the harness where the screen needs one, and drive the views
 * directly.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evvotec.rili.activity.FeedbackActivity;
import com.evvotec.rili.activity.LoginActivity;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.activity.SettingActivity;
import com.evvotec.rili.util.UserUtil;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 15 and 16: the settings screen and the feedback screen it opens. */
public class SettingsTest extends Harness {

    /**
     * Fills a file with that many zero bytes, first creating any missing parent folders so nested
     * cache paths work.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void cacheSizeClearingAndPushSwitch() throws Exception {
        String objectId = loginUser("13800002222");
        write(new File(app.getCacheDir(), "a.bin"), 1024);
        // The nested file counts too: 1024 + 1536 = 2560 bytes, and 2560 / 1024 = 2.5, shown as
        // 2.5KB.
        write(new File(app.getCacheDir(), "img/b.bin"), 1536);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertText("2.5KB", setting.findViewById(R.id.tv_cache_size));
        click(setting.findViewById(R.id.ll_clear_cache));
        assertEquals("清理干净了", ShadowToast.getTextOfLatestToast());
        assertText("0.0Byte", setting.findViewById(R.id.tv_cache_size));
        // Clearing empties the cache folder but keeps the folder itself.
        assertTrue(app.getCacheDir().isDirectory());

        PushManager push = PushManager.getInstance();
        // The switch starts on. The first click turns push off, the second turns it back on and
        // binds the user's objectId as the alias, and the third clears the alias again.
        setting.findViewById(R.id.sw_msg_push_switch).performClick();
        assertFalse(UserUtil.getPushMsgSwitchStatus(app));
        setting.findViewById(R.id.sw_msg_push_switch).performClick();
        assertTrue(UserUtil.getPushMsgSwitchStatus(app));
        assertEquals(objectId, push.getAlias(app));
        setting.findViewById(R.id.sw_msg_push_switch).performClick();
        assertFalse(UserUtil.getPushMsgSwitchStatus(app));
        assertNull(push.getAlias(app));
    }

    @Test
    public void feedbackOpensAndLogoutClosesHome() throws Exception {
        loginUser("13800003333");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.ll_feedback));
        assertNotNull(next(FeedbackActivity.class));

        click(setting.findViewById(R.id.tv_logout));
        // Logout also finishes the home screen opened before settings, which the test waits for.
        waitFor(main::isFinishing);
        assertTrue(setting.isFinishing());
        // A logged-out user is stored as an empty objectId.
        assertEquals("", UserUtil.getObjectId(app));
        assertNotNull(next(LoginActivity.class));
    }

    @Test
    public void feedbackIsSentWithTheUser() throws Exception {
        loginUser("13800004444");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(feedback.findViewById(R.id.tv_title_right));
        assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望能按周重复日程");
        click(feedback.findViewById(R.id.tv_title_right));
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void refusedOrUnsentFeedbackKeepsTheScreen() throws Exception {
        // No stored user: the server refuses the feedback.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("无法同步");
        click(feedback.findViewById(R.id.tv_title_right));
        waitForToast("反馈失败");
        assertFalse(feedback.isFinishing());

        loginUser("13800005555");
        // With the server stopped, the send fails even for a logged-in user, and the screen stays
        // open.
        server.stop();
        // Resetting toasts keeps the next wait from matching the failure toast already shown.
        ShadowToast.reset();
        click(feedback.findViewById(R.id.tv_title_right));
        waitForToast("反馈失败");
        assertFalse(feedback.isFinishing());
    }
}
