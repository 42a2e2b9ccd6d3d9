/*
 * Robolectric tests of login as Unity drives it through UnityPlayerActivity, against a local SDK
 * server: accepted and refused logins, the float ball, role upload and logout. Each test gets a
 * new server and activity, and the server stops after it. Answers from the server come from
 * another thread, so the tests wait with TestSupport.await, which keeps idling the main looper
 * until the answer has been delivered.
 */
package com.talvolio.chengshidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SdkServer server;
    private UnityPlayerActivity unity;

    @Before
    public void start() throws Exception {
        // The server starts before the activity, so the first request has a listener.
        server = TestSupport.startServer();
        unity = TestSupport.startUnity();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Unity's Login, with the account and password typed into the SDK's dialog. */
    private Dialog login(String account, String password) {
        unity.Login();
        // Login opens the SDK's dialog, so the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.account)).setText(account);
        ((TextView) dialog.findViewById(R.id.password)).setText(password);
        // The click only posts the request; the answer comes later, so callers must wait for it.
        dialog.findViewById(R.id.btn_login).performClick();
        return dialog;
    }

    private void loggedIn(String account) throws InterruptedException {
        login(account, "secret");
        // The ball appears only after a successful login, so its presence shows that the login has
        // finished.
        TestSupport.await(() -> unity.findViewById(R.id.float_ball) != null);
    }

    @Test
    public void loginSendsUnityTheUserAndShowsTheFloatBall() throws Exception {
        Dialog dialog = login("alice", "secret");
        TestSupport.await(() -> !TestSupport.toUnity("WelcomeView.LoginCallBack").isEmpty());
        JSONObject user = new JSONObject(TestSupport.toUnity("WelcomeView.LoginCallBack").get(0));
        assertEquals("alice", user.getString("username"));
        assertTrue(user.getLong("logintime") > 0);
        assertTrue(user.getString("RealNameType").startsWith("unchecked"));
        // The sign must be 32 lowercase hex characters.
        assertTrue(user.getString("sign").matches("[0-9a-f]{32}"));
        // A successful login dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertTrue(unity.findViewById(R.id.float_ball).isShown());
    }

    @Test
    public void refusedLoginsAreLoggedAndUnityGetsNothing() throws Exception {
        // An empty password is refused: the server's message is logged, the dialog stays open and
        // Unity gets nothing.
        Dialog dialog = login("bob", "");
        TestSupport.await(() -> TestSupport.logs("test").contains("登录失败：账号和密码不能为空"));
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.toUnity("WelcomeView.LoginCallBack").isEmpty());

        loggedIn("carol");
        login("carol", "wrong");
        TestSupport.await(() -> TestSupport.logs("test").contains("登录失败：密码错误"));
        // The count stays at the one message from carol's first login, so the wrong password adds
        // none.
        assertEquals(1, TestSupport.toUnity("WelcomeView.LoginCallBack").size());
    }

    @Test
    public void tappingTheFloatBallLogsOut() throws Exception {
        loggedIn("dave");
        // The tap removes the ball at once, so no wait is needed before the checks.
        unity.findViewById(R.id.float_ball).performClick();
        assertNull(unity.findViewById(R.id.float_ball));
        assertTrue(TestSupport.logs("test").contains("悬浮球调用成功"));
    }

    @Test
    public void roleReachesTheServerForTheLoggedInUser() throws Exception {
        loggedIn("erin");
        unity.SetRoleDate("Area 1", "role-7", "Hero", "12", "server-3", "Server Three");
        // The server stores roles by username, so finding one under erin shows that the logged-in
        // name was sent.
        TestSupport.await(() -> server.roleOf("erin") != null);
        Map<String, String> role = server.roleOf("erin");
        // The server records extData as "{}" although a sixth string was passed.
        assertEquals("Area 1|role-7|Hero|12|server-3|{}", String.join("|", role.get("areaName"), role.get("roleId"),
                role.get("roleName"), role.get("roleLevel"), role.get("serverId"), role.get("extData")));
    }

    @Test
    public void logOutRemovesTheFloatBall() throws Exception {
        loggedIn("frank");
        // LogOut removes the ball at once, with no wait.
        unity.LogOut();
        assertNull(unity.findViewById(R.id.float_ball));
    }
}
