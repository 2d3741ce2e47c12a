/*
 * Tests the login screen's SMS flow against the harness's server. It covers requesting a code, the
 * button's 60-second countdown and logging in with the right code. It also covers the toasts and
 * outcomes for empty fields, a wrong code, a refused calendar permission and a stopped server.
 * requestCode types the phone and waits until the server holds a code for it, which the tests then
 * type back as a user would.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.evvotec.rili.activity.LoginActivity;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.util.UserUtil;
import com.igexin.sdk.PushManager;
import com.mylhyl.acp.AcpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 2: logging in by phone and SMS code on the login screen. */
public class SmsLoginTest extends Harness {

    private static final String PHONE = "13800001111";

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for a code and waits until the server has sent it. */
    private String requestCode(LoginActivity login) throws Exception {
        type(login, R.id.et_phone, PHONE);
        click(login.findViewById(R.id.tv_get_code));
        waitFor(() -> server.lastCode(PHONE) != null);
        return server.lastCode(PHONE);
    }

    /**
     * Drains the app's queue of started activities, looking for that class. Each intent read is
     * consumed, so a later call sees only newer ones.
     */
    private boolean started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rightCodeLogsInBindsAliasAndOpensHome() throws Exception {
        grantAll();
        LoginActivity login = openLogin();
        String code = requestCode(login);
        // The countdown starts at 60 seconds. After 1.5 s of main-looper time one tick has passed,
        // giving 59.
        assertText("还剩60秒", login.findViewById(R.id.tv_get_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertText("还剩59秒", login.findViewById(R.id.tv_get_code));
        // A tap during the countdown sends no new code: the first one still logs in below.
        click(login.findViewById(R.id.tv_get_code));
        // Sixty more seconds run the countdown out and restore the button's label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertText("获取验证码", login.findViewById(R.id.tv_get_code));

        type(login, R.id.et_phone_code, code);
        click(login.findViewById(R.id.tv_login));
        waitFor(login::isFinishing);
        // The default nickname is 用户 plus the phone's last four digits, 1111 here.
        assertEquals("用户1111", UserUtil.getNickname(app));
        String objectId = UserUtil.getObjectId(app);
        assertFalse(objectId.isEmpty());
        assertEquals(objectId, PushManager.getInstance().getAlias(app));
        // The server no longer holds a code once it has been used to log in.
        assertNull(server.lastCode(PHONE));
        assertNotNull(next(NewMainActivity.class));
    }

    @Test
    public void emptyFieldsWrongCodeRefusedPermissionsAndServerDown() throws Exception {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.tv_login));
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        click(login.findViewById(R.id.tv_get_code));
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // After idling the label is unchanged, so no countdown starts without a phone number.
        shadowOf(Looper.getMainLooper()).idle();
        assertText("获取验证码", login.findViewById(R.id.tv_get_code));

        type(login, R.id.et_phone, PHONE);
        click(login.findViewById(R.id.tv_login));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_code, "000000");
        click(login.findViewById(R.id.tv_login));
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        // No user is stored after a wrong code.
        assertEquals("", UserUtil.getObjectId(app));

        // The right code, but the calendar permission is refused: the login screen stays.
        grantAll();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        login = openLogin();
        type(login, R.id.et_phone_code, requestCode(login));
        click(login.findViewById(R.id.tv_login));
        Intent[] acp = new Intent[1];
        // With a permission refused, login first starts AcpActivity to ask for it, and the test
        // polls for that intent.
        waitFor(() -> (acp[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AcpActivity.class.getName(), acp[0].getComponent().getClassName());
        AcpActivity ask = Robolectric.buildActivity(AcpActivity.class, acp[0]).setup().get();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Only the refused calendar permission is asked for, since the rest were granted.
        assertEquals(1, asked.length);
        // Answering denied ends the flow with a toast naming the permission, and home is not
        // started.
        ask.onRequestPermissionsResult(0x41, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + Manifest.permission.READ_CALENDAR + "]权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(started(NewMainActivity.class));

        // The login screen from the refusal is reused. With the server stopped, the login request
        // fails.
        server.stop();
        click(login.findViewById(R.id.tv_login));
        waitForToast("登录失败");
        assertFalse(login.isFinishing());
    }
}
