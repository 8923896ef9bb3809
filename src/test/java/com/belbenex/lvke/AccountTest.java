/*
 * Robolectric tests that use the account screens the way a user does, by tapping views, typing
 * text and passing activity results back by hand. They run against the backend inherited from
 * BackendTest and check both what the screens show and what backend.store holds. Every test starts
 * from AppStart.home(), sometimes after AppStart.loggedIn stores a user. The tests expect user 101
 * (山野行者, password 123456, phone 13800000001), user 102 (江南小鱼) and user 104, which has no verified
 * phone. The jobs section covers successful flows, and the rules section covers refusals and
 * logout.
 */
package com.belbenex.lvke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.activity.login.AreaCodeActivity;
import com.belbenex.lvke.activity.login.BindToPhoneActivity;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.activity.login.RegisterActivity;
import com.belbenex.lvke.activity.login.ResetPasswordActivity;
import com.belbenex.lvke.activity.login.WebActivity;
import com.belbenex.lvke.activity.user.AboutMeActivity;
import com.belbenex.lvke.activity.user.AlterUserInfosActivity;
import com.belbenex.lvke.activity.user.ModifyNickNameActivity;
import com.belbenex.lvke.activity.user.PrivacySettingActivity;
import com.belbenex.lvke.activity.user.SettingsActivity;
import com.belbenex.lvke.activity.user.TerminateAccountActivity;
import com.belbenex.lvke.activity.user.UseDirectionActivity;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.UserStorage;
import com.belbenex.lvke.view.ItemInfo;
import com.belbenex.lvke.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.api.AuthCheckApi;
import backend.Backend;
import backend.Store;

/** Account and settings: the three logins, register, phone, password, profile, settings, deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {

    private Application app;

    @Before
    public void screens() throws Exception {
        // The application is shared by UserStorage lookups and by the shadowOf calls that grant
        // permissions and read started activities.
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------- jobs ----------------

    @Test
    public void phoneAndSmsCodeLogIn() {
        IndexActivity home = AppStart.home();
        LoginActivity login = openLogin(home);
        tap(login, R.id.ll_phone_area_code);
        AreaCodeActivity areas = AppStart.next(login, AreaCodeActivity.class);
        ListView list = areas.findViewById(R.id.lv_contact);
        // The area list loads asynchronously, so the test waits until exactly 8 entries are
        // present. It then searches for 中国+86 by name instead of relying on a fixed index.
        assertTrue(Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8, 5000));
        int china = 0;
        while (!((ItemInfo) list.getAdapter().getItem(china)).getName().equals("中国+86")) {
            china++;
        }
        // The click passes no view, and the index is given as both position and id; the screen is
        // expected to store its choice as the activity result.
        list.performItemClick(null, china, china);
        // Robolectric does not deliver activity results by itself, so the chosen area is handed
        // back to the login screen here.
        returnResult(login, areas);
        assertEquals("+86", text(login, R.id.phone_area_code));

        type(login, R.id.et_mobile_phone, "13800000001");
        tap(login, R.id.tv_gain_check_code);
        // smsCode waits until the backend has recorded a code for this number, which also proves
        // that the tap above sent the request.
        type(login, R.id.et_check_code, smsCode("13800000001"));
        agreeAndLogIn(login);
        // 13800000001 is user 101's phone, so the stored login must be that user, carrying the
        // backend's token.
        assertLoggedIn("101");

        // back home, the Me tab shows the user
        returnResult(home, login);
        tap(home, R.id.ll_me);
        // The Me tab shows user 101's nickname once the profile has loaded.
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("山野行者"), 5000));
    }

    @Test
    public void userNameAndPasswordLogIn() {
        LoginActivity login = openLogin(AppStart.home());
        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, "江南小鱼");
        type(login, R.id.et_login_password, "123456");
        agreeAndLogIn(login);
        assertLoggedIn("102");
    }

    @Test
    public void weChatLogInMakesANewUser() {
        LoginActivity login = openLogin(AppStart.home());
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login, R.id.iv_login_weixin);
        // WeChat: its OAuth hands out a code for the account, its app answers the request
        backend.store.wxCodes.put("wx-code-1", "openid-1");
        weChatReplies("wx-code-1");
        // The login screen finishing shows that it received the loginByWx broadcast and completed
        // the login.
        assertTrue(Screen.waitFor(login::isFinishing, 5000));
        UserBean user = UserStorage.getLoginUser(app);
        Store.User created = backend.store.users.get(user.u_id);
        assertEquals("openid-1", created.wxOpenId);
        assertEquals(created.token, user.u_biji_token);
    }

    @Test
    public void registerLogsInAndOpensPhoneBinding() {
        LoginActivity login = openLogin(AppStart.home());
        tap(login, R.id.iv_user_login);
        tap(login, R.id.tv_register);
        RegisterActivity register = AppStart.next(login, RegisterActivity.class);
        type(register, R.id.et_username, "traveler01");
        type(register, R.id.et_password, "secret1");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        tap(register, R.id.register);
        // AppStart.next checks that registering continues straight to phone binding.
        AppStart.next(register, BindToPhoneActivity.class);
        UserBean user = UserStorage.getLoginUser(app);
        Store.User created = backend.store.users.get(user.u_id);
        assertEquals("traveler01", created.userName);
        // The password is stored in encoded form, so the test compares it against
        // DensityUtils.encodePassword of the typed text.
        assertEquals(DensityUtils.encodePassword("secret1"), created.password);
        assertEquals(created.token, user.u_biji_token);
        assertTrue("the login screen closes", login.isFinishing());
    }

    @Test
    public void bindingAPhoneVerifiesTheUser() {
        // User 104 has no verified phone, which is why the Me tab offers the rl_bind_phone row.
        AppStart.loggedIn(backend, "104");
        IndexActivity home = AppStart.home();
        tap(home, R.id.ll_me);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rl_bind_phone) != null, 5000));
        Screen.find(R.id.rl_bind_phone).performClick();
        BindToPhoneActivity bind = AppStart.next(home, BindToPhoneActivity.class);
        bindPhone(bind, "13900000004");
        assertEquals("13900000004", backend.store.users.get("104").phone);

        returnResult(home, bind);
        // Once the result comes back, the Me tab reloads and the binding row disappears.
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.rl_bind_phone) == null, 5000));
        // After binding, the auth check reports status 1; in unverifiedPhoneBlocksUploadsAndCodes
        // the same user gets 0 before binding.
        assertEquals("1", authCheck(bind));
    }

    @Test
    public void changePasswordWithTheSmsCode() {
        AppStart.loggedIn(backend, "101");
        SettingsActivity settings = openSettings(AppStart.home());
        tap(settings, R.id.rl_reset_password);
        ResetPasswordActivity reset = AppStart.next(settings, ResetPasswordActivity.class);
        type(reset, R.id.et_newpassword, "newpass1");
        type(reset, R.id.et_confirm_password, "newpass1");
        tap(reset, R.id.bt_check_code);
        // The code is the one the backend sent to user 101's phone, not a value the user chose.
        type(reset, R.id.et_check_code, smsCode("13800000001"));
        tap(reset, R.id.confirm);
        assertTrue(Screen.waitFor(reset::isFinishing, 5000));
        assertEquals(DensityUtils.encodePassword("newpass1"), backend.store.users.get("101").password);
    }

    @Test
    public void deletingTheAccountLogsOutForGood() {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        SettingsActivity settings = openSettings(home);
        tap(settings, R.id.rl_account_cancellation);
        TerminateAccountActivity terminate = AppStart.next(settings, TerminateAccountActivity.class);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.tv_current_user_phone) != null, 5000));
        tap(terminate, R.id.btn_account_cancel_check_code);
        type(terminate, R.id.et_account_cancel_check_code, smsCode("13800000001"));
        tap(terminate, R.id.btn_confirm_account_cancel);
        // Deleting the account restarts IndexActivity, and backToHome delivers that intent to the
        // home screen that is already running.
        backToHome(home, AppStart.next(terminate, IndexActivity.class));
        assertNull(UserStorage.getLoginUser(app));
        // The user record is marked terminated and still exists in the store.
        assertTrue(backend.store.users.get("101").terminated);

        // the old name and password no longer log in
        LoginActivity login = openLogin(home);
        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, "山野行者");
        type(login, R.id.et_login_password, "123456");
        agreeAndLogIn(login);
        // The terminated account's old name and password are now refused with the same message as
        // a wrong password.
        assertToast("用户名或密码错误");
        assertNull(UserStorage.getLoginUser(app));
    }

    @Test
    public void profileCityGenderBioAndNickname() {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        AlterUserInfosActivity alter = openProfile(home);
        // The editor opens with user 101's stored city, 北京.
        assertEquals("北京", text(alter, R.id.et_city));

        tap(alter, R.id.ll_user_name);
        ModifyNickNameActivity nick = AppStart.next(alter, ModifyNickNameActivity.class);
        tap(nick, R.id.tv_gain_nick_code);
        type(nick, R.id.et_nickname, "山野行者二号");
        type(nick, R.id.et_nickname_code, smsCode("13800000001"));
        tap(nick, R.id.confirm);
        assertTrue(Screen.waitFor(nick::isFinishing, 5000));
        returnResult(alter, nick);
        assertTrue(Screen.waitFor(() -> "山野行者二号".equals(text(alter, R.id.tv_username)), 5000));

        type(alter, R.id.et_city, "上海");
        type(alter, R.id.et_summary, "换个城市看看");
        tap(alter, R.id.rb_women);
        tap(alter, R.id.bt_save);
        assertTrue(Screen.waitFor(alter::isFinishing, 5000));
        Store.User user = backend.store.users.get("101");
        assertEquals("上海", user.address);
        assertEquals("换个城市看看", user.bio);
        // Choosing rb_women is stored as gender 2.
        assertEquals(2, user.gender);

        // the Me tab reloads and shows the new name and bio
        returnResult(home, alter);
        assertTrue(Screen.waitFor(() -> Screen.texts().contains("山野行者二号"), 5000));
        assertTrue(Screen.texts().contains("换个城市看看"));
    }

    @Test
    public void avatarUploadsThroughOssAndIsServed() throws Exception {
        AppStart.loggedIn(backend, "101");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlterUserInfosActivity alter = openProfile(AppStart.home());
        tap(alter, R.id.iv_avatar);
        // Tapping the avatar starts a picker for a result; the test answers that exact intent
        // instead of launching a real picker.
        Intent picker = shadowOf(alter).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400×300 PNG is written to the cache directory and returned as the picked image.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(alter).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Uploading goes through more network steps than the other checks, hence the 10 s limit.
        assertTrue(Screen.waitFor(() -> "头像已成功上传".equals(text(alter, R.id.tv_tip_updateavatar)), 10000));

        String avatar = backend.store.users.get("101").avatar;
        // The stored avatar key starts with biji_avatar/, and the same key indexes the uploaded
        // bytes below.
        assertTrue(avatar, avatar.startsWith("biji_avatar/"));
        try (InputStream served = new URL(backend.url() + "/uc_server/avatar_v2.php?uid=101&size=big").openStream()) {
            // The avatar endpoint, fetched over HTTP from the backend, must serve exactly the
            // bytes that were uploaded.
            assertArrayEquals(backend.store.uploads.get(avatar), served.readAllBytes());
        }
    }

    @Test
    public void settingsScreens() {
        AppStart.loggedIn(backend, "101");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity settings = openSettings(AppStart.home());

        tap(settings, R.id.cb_upload_original);
        // Tapping the checkbox is expected to write the original-upload choice to the shared
        // preferences at once.
        assertTrue(AppConfig.prefs.getBoolean(AppConfig.localUploadOriginalKey, false));

        tap(settings, R.id.rl_clear_image_cache);
        // Clearing the image cache asks for confirmation first; pressing the positive button runs
        // the clear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertToast("清除成功");

        // Raising the backend's version code makes the version check report a newer release.
        backend.store.versionCode = 2;
        tap(settings, R.id.rl_check_version);
        assertToast("新版本已上线，请到应用宝等应用市场下载！");

        tap(settings, R.id.rl_about_me);
        AboutMeActivity about = AppStart.next(settings, AboutMeActivity.class);
        assertTrue(text(about, R.id.tv_version_name).startsWith("版本号 : "));

        tap(settings, R.id.rl_show_how_use);
        UseDirectionActivity guide = AppStart.next(settings, UseDirectionActivity.class);
        RecyclerView faqs = guide.findViewById(R.id.rv_use_direction);
        assertTrue(Screen.waitFor(() -> Screen.texts(settings).contains("如何创建游记"), 5000));
        // Tapping the first FAQ row opens WebActivity with that entry's help page in the link
        // extra.
        faqs.getChildAt(0).findViewById(R.id.item_use_direction).performClick();
        Intent page = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app-docs.example/help/create-travel.html", page.getStringExtra("link"));

        tap(settings, R.id.rl_privacy);
        PrivacySettingActivity privacy = AppStart.next(settings, PrivacySettingActivity.class);
        tap(privacy, R.id.rl_privacy_policy);
        // The privacy policy screen is WebActivity, selected by the type extra instead of a link.
        assertEquals("privacy_policy", AppStart.next(privacy, WebActivity.class).getIntent().getStringExtra("type"));
    }

    // ---------------- rules ----------------

    @Test
    public void logoutReturnsTheMeTabToLoggedOut() {
        AppStart.loggedIn(backend, "101");
        IndexActivity home = AppStart.home();
        SettingsActivity settings = openSettings(home);
        tap(settings, R.id.bt_logout);
        // Logging out also asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        backToHome(home, AppStart.next(settings, IndexActivity.class));
        assertNull(UserStorage.getLoginUser(app));
        // openLogin itself asserts that the Me tab opens the login screen, which proves the user
        // is logged out.
        openLogin(home);
    }

    @Test
    public void wrongCodeOrPasswordIsRefused() {
        LoginActivity login = openLogin(AppStart.home());
        type(login, R.id.et_mobile_phone, "13900000009");
        tap(login, R.id.tv_gain_check_code);
        // Asking for a code for a number that no account uses is refused before any code is sent.
        assertToast("该手机号未绑定账号");

        type(login, R.id.et_mobile_phone, "13800000001");
        tap(login, R.id.tv_gain_check_code);
        String code = smsCode("13800000001");
        // The typed code always differs from the real one: 111111 if the backend sent 000000,
        // otherwise 000000.
        type(login, R.id.et_check_code, code.equals("000000") ? "111111" : "000000");
        agreeAndLogIn(login);
        assertToast("验证码错误");

        tap(login, R.id.iv_user_login);
        type(login, R.id.et_username, "山野行者");
        type(login, R.id.et_login_password, "654321");
        // The agreement box is still checked from agreeAndLogIn above, so this tap reaches the
        // password check.
        tap(login, R.id.bt_login);
        assertToast("用户名或密码错误");
        // A refused login leaves the screen open and stores no user.
        assertFalse(login.isFinishing());
        assertNull(UserStorage.getLoginUser(app));
    }

    @Test
    public void emptyValuesAreRefused() {
        LoginActivity login = openLogin(AppStart.home());
        tap(login, R.id.bt_login);
        // The checks run in order: phone, then code, then agreement. The agreement message appears
        // in a text view, not a toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile_phone, "13800000001");
        tap(login, R.id.bt_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_check_code, "123456");
        tap(login, R.id.bt_login);
        assertEquals("请阅读并同意《服务条款》和《隐私政策》", text(login, R.id.tv_check_options_tips));

        tap(login, R.id.iv_user_login);
        tap(login, R.id.tv_register);
        RegisterActivity register = AppStart.next(login, RegisterActivity.class);
        type(register, R.id.et_username, "traveler01");
        tap(register, R.id.register);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A missing password stops registration before any user is created on the backend.
        assertTrue(backend.store.users.values().stream().noneMatch(u -> "traveler01".equals(u.userName)));
    }

    @Test
    public void unverifiedPhoneBlocksUploadsAndCodes() {
        AppStart.loggedIn(backend, "104");
        IndexActivity home = AppStart.home();
        AlterUserInfosActivity alter = openProfile(home);
        tap(alter, R.id.iv_avatar);
        assertEquals("请先验证手机号，再上传头像。", ShadowToast.getTextOfLatestToast());
        // The avatar tap shows the toast and starts no picker.
        assertNull(shadowOf(alter).getNextStartedActivity());
        assertEquals("0", authCheck(alter));

        alter.finish();
        SettingsActivity settings = openSettings(home);
        tap(settings, R.id.rl_reset_password);
        ResetPasswordActivity reset = AppStart.next(settings, ResetPasswordActivity.class);
        tap(reset, R.id.bt_check_code);
        assertToast("请先验证手机号");
        // An empty smsCodes map shows that the reset screen never sent a code request to the
        // backend.
        assertTrue(backend.store.smsCodes.isEmpty());

        // a phone bound from the profile lets the nickname open there
        reset.finish();
        settings.finish();
        AlterUserInfosActivity profile = openProfile(home);
        // After the phone is bound from the profile, AppStart.next checks that the nickname editor
        // now opens.
        tap(profile, R.id.ll_bind_phone);
        BindToPhoneActivity bind = AppStart.next(profile, BindToPhoneActivity.class);
        bindPhone(bind, "13900000004");
        returnResult(profile, bind);
        tap(profile, R.id.ll_user_name);
        AppStart.next(profile, ModifyNickNameActivity.class);
    }

    // ---------------- helpers ----------------

    /** The Me tab while logged out opens the login screen. */
    private static LoginActivity openLogin(IndexActivity home) {
        // Valid only while logged out; AppStart.next fails if the Me tab does not start
        // LoginActivity.
        tap(home, R.id.ll_me);
        return AppStart.next(home, LoginActivity.class);
    }

    /** Me tab (profile loaded), then the settings button. */
    private static SettingsActivity openSettings(IndexActivity home) {
        tap(home, R.id.ll_me);
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.ib_settings) != null, 5000));
        // The condition never holds, so this call just waits out its 600 ms before the tappable
        // check.
        Screen.waitFor(() -> false, 600);
        Screen.assertTappable(home);
        Screen.find(R.id.ib_settings).performClick();
        return AppStart.next(home, SettingsActivity.class);
    }

    /** Me tab, then the avatar: the profile editor with the user loaded. */
    private static AlterUserInfosActivity openProfile(IndexActivity home) {
        tap(home, R.id.ll_me);
        // Waits for the profile name to load, so the editor opens for a known user.
        assertTrue(Screen.waitFor(() -> Screen.find(R.id.my_username) != null
                && !text(Screen.find(R.id.my_username)).isEmpty(), 5000));
        Screen.find(R.id.iv_avatar).performClick();
        AlterUserInfosActivity alter = AppStart.next(home, AlterUserInfosActivity.class);
        assertTrue(Screen.waitFor(() -> !text(alter, R.id.tv_username).isEmpty(), 5000));
        return alter;
    }

    private void agreeAndLogIn(LoginActivity login) {
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        tap(login, R.id.bt_login);
    }

    private void assertLoggedIn(String uid) {
        // Login finishes asynchronously, so the test polls storage before comparing the user id
        // and token.
        assertTrue(Screen.waitFor(() -> UserStorage.getLoginUser(app) != null, 5000));
        UserBean user = UserStorage.getLoginUser(app);
        assertEquals(uid, user.u_id);
        assertEquals(backend.store.users.get(uid).token, user.u_biji_token);
    }

    /** Waits for the toast (the answer of a request). */
    private static void assertToast(String text) {
        // The wait's result is ignored so that the assertEquals below fails with the actual latest
        // toast text.
        Screen.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The code the backend sent to the phone (what the user reads on the backend's console). */
    private static String smsCode(String phone) {
        // Fails with the phone number in the message if no code reached the backend within 5 s.
        assertTrue("no code sent to " + phone, Screen.waitFor(() -> backend.store.smsCodes.containsKey(phone), 5000));
        return backend.store.smsCodes.get(phone);
    }


    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // The cast throws if the view is not a TextView, and a missing id gives a
        // NullPointerException.
        return ((TextView) view).getText().toString();
    }

    /** Binds the number with the SMS code the backend sent, until the binding screen closes. */
    private static void bindPhone(BindToPhoneActivity bind, String number) {
        type(bind, R.id.et_bind_mobile_phone, number);
        tap(bind, R.id.tv_bind_gain_check_code);
        type(bind, R.id.et_bind_check_code, smsCode(number));
        tap(bind, R.id.bt_bind);
        assertTrue(Screen.waitFor(bind::isFinishing, 5000));
    }

    /** The finished activity's result handed back to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Robolectric finds the matching request code from the started intent, then delivers the
        // finished screen's result code and data to the caller.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The "注销" intent (CLEAR_TOP | SINGLE_TOP) arrives at the running home screen. */
    private static void backToHome(IndexActivity home, IndexActivity started) {
        // The system would route a CLEAR_TOP | SINGLE_TOP intent to the running instance. Here it
        // is delivered by hand, and the newly started instance only supplies the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, started.getIntent());
        Screen.waitFor(() -> false, 100);
    }

    /** WeChat's answer to the app's SendAuth request, sent the way WeChat sends it. */
    private void weChatReplies(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "lvke";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.wxAppId;
        args.bundle = bundle;
        // send starts an activity in the app's own package; Robolectric records it instead of
        // running it, so the next line can read it.
        assertTrue(MMessageActV2.send(app, args));
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Running WXEntryActivity with the recorded intent lets it broadcast the code to the
        // waiting LoginActivity.
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    /** check_user_auth_v2 through the app's own request, as the publish screens send it. */
    private static String authCheck(app.base.BaseActivity screen) {
        AtomicReference<String> status = new AtomicReference<>();
        // Success and rejection both store the numeric status, for example 1 or 0; a network error
        // stores "error " followed by the message.
        new AuthCheckApi(screen.getLoginUser().u_biji_token, screen.getCommonParams(), new AuthCheckApi.AuthCheckListener() {
            @Override
            public void onAuthSuccess(int s, String msg) {
                status.set(String.valueOf(s));
            }

            @Override
            public void onAuthRejected(int s, String msg) {
                status.set(String.valueOf(s));
            }

            @Override
            public void onAuthError(int code, String msg) {
                status.set("error " + msg);
            }
        }).checkAuth();
        // The callbacks arrive asynchronously, so the test waits until one of them has set the
        // status.
        assertTrue(Screen.waitFor(() -> status.get() != null, 5000));
        return status.get();
    }
}
