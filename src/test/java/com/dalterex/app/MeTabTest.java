/*
 * Runs the app end to end under Robolectric, starting from the splash screen. Before each start, a
 * test writes files under cloud.root, then checks what the Me tab's rows open and what the app
 * sent to or fetched from the cloud object. Most tests start through startWithPermissions, which
 * grants the runtime permissions, launches SplashActivity, and waits for a new UpdateService plus
 * a caller's condition on the startup answers before it returns MainActivity. openFromMeTab,
 * tapShown, shownDialog and pick then move through pages and dialog fragments, idling the main
 * looper after each tap so posted work runs before the asserts. Setup clears the cloud and records
 * consent; teardown ends the activities the host started.
 */
package com.dalterex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.NewUserIntroActivity;
import com.dalterex.app.ui.activity.SplashActivity;
import com.dalterex.app.ui.activity.WebActivity;
import com.dalterex.app.ui.activity.WechatPublicActivity;
import com.dalterex.app.ui.handler.JavaScriptHandler;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.UpdateVersionInfoDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.standin.cloud.StandInCloud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The Me tab's jobs and what the start asks the cloud, run from the app's start against the
 * stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    /**
     * Deliberately left unclosed: each caller appends its own suggest and md5 fields and the
     * closing brace. Its version v1.0.51.230901 is above the app's own v1.0.50.230830 (asserted in
     * the about and registration tests), so the update check reports it. Its size of 20000 matches
     * the noise(20000) file written at downloadPath.
     */
    private static final String NEWER_APP = "{\"category\":2,\"model\":\"app_mufu\",\"version\":\"v1.0.51.230901\",\"resp\":0,"
            + "\"downloadPath\":\"/files/app.apk\",\"size\":20000,\"desc\":\"d\",\"descEn\":\"Faster album\"";

    /**
     * JUnit builds a new instance for each test, so each test gets its own host to start and track
     * activities.
     */
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from AppHost in setup rather than built here, and cleared there, so files written by
     * one test are never seen by the next.
     */
    private StandInCloud cloud;

    @Before
    public void consentGivenAndCloudEmpty() throws Exception {
        cloud = AppHost.cloud();
        cloud.clear();
        // setParam below writes into this store, so the store is initialised first under the app's
        // package-based name.
        VParams.init(app, app.getPackageName() + "_dalterex_params");
        // Starting with the policy already agreed lets each start go on from the splash to
        // MainActivity.
        VParams.setParam(VParams.APP_POLICY_AGREE, true);
    }

    @After
    public void end() throws Exception {
        // Ending every started activity keeps the next test's waitForActivity from finding a
        // MainActivity left over from this one.
        host.endActivities();
    }

    @Test
    public void updatesAreCheckedAtStartAndFromAbout() throws Exception {
        MainActivity main = startWithPermissions();
        // versions.json does not exist yet (the cloud was cleared), so the first start offers no
        // update.
        assertNull(ShadowDialog.getLatestDialog());

        AppAboutActivity about = openFromMeTab(main, R.id.rl_about, AppAboutActivity.class);
        about.findViewById(R.id.app_about_update).performClick();
        // The about page's check first shows its WaitingDialog; the answer comes only once that
        // dialog has closed.
        assertTrue(about.dialog instanceof WaitingDialog && about.dialog.isShowing());
        AppHost.waitUntil(() -> !about.dialog.isShowing(), 10000);
        // The "already newest" result is shown in a popup window, not a dialog, so it is read
        // through the application shadow's latest popup.
        TextView newest = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.msg_text);
        assertEquals(app.getString(R.string.update_msg_current_new_version), newest.getText().toString());

        // Publishing a newer version only matters from the next start, so the activities are ended
        // and the app is started again.
        write("versions.json", "[" + NEWER_APP + ",\"suggest\":0,\"md5\":\"0\"}]");
        host.endActivities();
        // Resetting drops the dialogs of the first start, so getLatestDialog below can only be the
        // offer from the restart.
        ShadowDialog.reset();
        // The offer appears only after the update answer has arrived, so the start waits until
        // UpdateService holds a new version.
        startWithPermissions(() -> DalterexSDK.getModule(UpdateService.class).getNewAppVersion() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof UpdateVersionInfoDialog && offer.isShowing());
        // With suggest 0 the cancel button stays visible, so the update can be declined.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.tv_cancel).getVisibility());
        assertTrue(((TextView) offer.findViewById(R.id.dialog_content)).getText().toString().contains("v1.0.51.230901"));
        AppHost.shot(offer.getWindow().getDecorView(), "me_update_offer");
    }

    @Test
    public void aForcedUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // The 20000 bytes match the size field of NEWER_APP.
        byte[] apk = noise(20000);
        write("files/app.apk", apk);
        // The md5 is computed from the very file just written, so the integrity check after the
        // download passes.
        write("versions.json", "[" + NEWER_APP + ",\"suggest\":10,\"md5\":\"" + MD5Utils.getFileMd5(new File(cloud.root, "files/app.apk")) + "\"}]");
        startWithPermissions(() -> DalterexSDK.getModule(UpdateService.class).getNewAppVersion() != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        // With suggest 10 the cancel button is gone, so the offer can only be confirmed.
        assertEquals(View.GONE, offer.findViewById(R.id.tv_cancel).getVisibility());
        offer.findViewById(R.id.tv_confirm).performClick();
        // Download, check and install run off the main thread, so the test waits for the installer
        // intent to be started.
        Intent install = AppHost.waitForStart(i -> Intent.ACTION_VIEW.equals(i.getAction()), 10000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through a content URI of this authority, not a file path.
        assertEquals("com.dalterex.mufuvideov2.provider", install.getData().getAuthority());
        File apkFile = new File(DalterexSDK.getModule(UpdateService.class).getNewAppVersion().localPath);
        // The file at localPath holds exactly the bytes served, which shows the download was
        // complete.
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsNotInstalled() throws Exception {
        write("files/app.apk", noise(20000));
        // An all-zero digest does not match the served noise, so the check after the download has
        // to fail.
        write("versions.json", "[" + NEWER_APP + ",\"suggest\":0,\"md5\":\"00000000000000000000000000000000\"}]");
        MainActivity main = startWithPermissions(() -> DalterexSDK.getModule(UpdateService.class).getNewAppVersion() != null);

        // Idling lets the confirm click attach the download dialog fragment before shownDialog
        // looks it up.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View download = shownDialog(main).getView();
        TextView progress = download.findViewById(R.id.tv_progress);
        String failed = app.getString(R.string.album_file_download_status_failed);
        // The progress text switches to the failed status once the digest differs; the cancel
        // button then becomes usable.
        AppHost.waitUntil(() -> failed.equals(progress.getText().toString()), 10000);
        assertEquals(View.VISIBLE, download.findViewById(R.id.tv_cancel).getVisibility());
        // Null here means no installer intent was started within the 1500 ms window.
        assertNull(AppHost.waitForStart(i -> Intent.ACTION_VIEW.equals(i.getAction()), 1500));
        // This records how the failed download dialog looks, taken from the fragment's own dialog
        // window.
        AppHost.shot(shownDialog(main).getDialog().getWindow().getDecorView(), "me_update_md5_failed");
    }

    @Test
    public void feedbackGoesWithItsLogArchiveAndIsThanked() throws Exception {
        // Two types, ids 3 and 1, in that order.
        write("feedback_types.json", "[{\"id\":3,\"des\":\"Connection\"},{\"id\":1,\"des\":\"Other\"}]");
        MainActivity main = startWithPermissions();
        // The types are fetched at start and cached under this parameter, so the types page is
        // opened only once they are there.
        AppHost.waitUntil(() -> !VParams.getParam("APP_FEEDBACK_ITME_tagstring", "").isEmpty(), 10000);

        AppFeedbackOptionActivity types = openFromMeTab(main, R.id.rl_feedback, AppFeedbackOptionActivity.class);
        AppHost.shot(types, "me_feedback_types");
        RecyclerView rows = types.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getChildCount());
        // The second row carries id 3, which comes first in the JSON, so the page does not list
        // the types in JSON order.
        rows.getChildAt(1).performClick();
        AppFeedbackActivity form = host.waitForActivity(AppFeedbackActivity.class, 5000);
        assertEquals(3, form.getIntent().getIntExtra("type", 0));

        // An empty description is refused with a hint toast and nothing is sent.
        form.findViewById(R.id.app_feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.feedback_hint_edit_issue), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_content)).setText("Live view stops after a minute");
        // The email choice is sent as contactType 2, as asserted below.
        form.findViewById(R.id.rb_contact_email).performClick();
        ((EditText) form.findViewById(R.id.et_contact)).setText("driver@mail.example");
        AppHost.shot(form, "me_feedback_form");
        form.findViewById(R.id.app_feedback_submit).performClick();
        // The thanks dialog appears only after the cloud has accepted the upload.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        AppHost.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "me_feedback_thanks");

        JSONObject sent = cloud.feedbacks.get(0);
        assertEquals(3, sent.getInt("type"));
        assertEquals("Live view stops after a minute", sent.getString("content"));
        assertEquals(2, sent.getInt("contactType"));
        assertEquals("driver@mail.example", sent.getString("contact"));
        // logPath names the archive of app logs that went with the feedback, stored under
        // cloud.root, and it must not be empty.
        assertTrue(new File(cloud.root, sent.getString("logPath")).length() > 0);
        // The thanks dialog's first button closes the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackThatGoesThroughAfterTheUserLeftShowsNoThanks() throws Exception {
        write("feedback_types.json", "[{\"id\":1,\"des\":\"Other\"}]");
        MainActivity main = startWithPermissions();
        AppHost.waitUntil(() -> !VParams.getParam("APP_FEEDBACK_ITME_tagstring", "").isEmpty(), 10000);

        AppFeedbackOptionActivity types = openFromMeTab(main, R.id.rl_feedback, AppFeedbackOptionActivity.class);
        ((RecyclerView) types.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        AppFeedbackActivity form = host.waitForActivity(AppFeedbackActivity.class, 5000);
        ((EditText) form.findViewById(R.id.et_content)).setText("Album is empty");
        form.findViewById(R.id.app_feedback_submit).performClick();
        // The form is left while the send is still running, and endFinished removes it from the
        // host.
        form.onBackPressed();
        host.endFinished();
        // The send still reaches the cloud after the form is gone.
        AppHost.waitUntil(() -> !cloud.feedbacks.isEmpty(), 10000);
        // The predicate never matches, so this call only lets time pass before checking that no
        // thanks dialog appeared.
        AppHost.waitForStart(i -> false, 1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackTheCloudRefusesLeavesTheFormWithANetworkError() throws Exception {
        // No feedback_types.json is written for this test.
        MainActivity main = startWithPermissions();
        AppHost.waitUntil(() -> !VParams.getParam("APP_FEEDBACK_ITME_tagstring", "").isEmpty(), 10000);

        openFromMeTab(main, R.id.rl_feedback, AppFeedbackOptionActivity.class);
        // The form is awaited straight after opening the types page, without tapping a type row.
        AppFeedbackActivity form = host.waitForActivity(AppFeedbackActivity.class, 5000);
        ((EditText) form.findViewById(R.id.et_content)).setText("Album is empty");
        form.findViewById(R.id.app_feedback_submit).performClick();
        String networkErr = app.getString(R.string.comm_network_err);
        // A refused upload ends in the network-error toast.
        AppHost.waitUntil(() -> networkErr.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(ShadowDialog.getLatestDialog());
        // The form stays open, so the text the user typed is not lost.
        assertFalse(form.isFinishing());
        assertTrue(cloud.feedbacks.isEmpty());
    }

    @Test
    public void theBootAdShowsOnTheNextStartAndItsLinkOpensTheWebPageAndItsBridge() throws Exception {
        // The ad area is visible only on the start after the ad was fetched; startWithBootAd does
        // both starts.
        SplashActivity splash = startWithBootAd();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_area_ly).getVisibility());
        AppHost.shot(splash, "splash_ad");
        // Tapping the ad image opens its webLink in WebActivity.
        splash.findViewById(R.id.ad_img).performClick();

        WebActivity web = host.waitForActivity(WebActivity.class, 5000);
        // The WebView has no id; it is the first child of parentLayout.
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);
        // The relative webLink from resskin.json is resolved against the cloud's URL.
        assertEquals(cloud.url + "/files/ad.html", shadowOf(page).getLastLoadedUrl());
        JavaScriptHandler bridge = (JavaScriptHandler) shadowOf(page).getJavascriptInterface("DalterexJavaScriptHandler");
        // msgID ACTIVATE_INNER_VIEW with viewid 1 opens the feedback types page, as the next line
        // asserts.
        bridge.commWebInvokeAppJsInterface("{\"head\":{\"msgID\":\"ACTIVATE_INNER_VIEW\"},\"params\":{\"viewid\":1}}");
        assertEquals(AppFeedbackOptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the page's shop link opens the shop app that the phone has
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.jingdong.app.mall";
        // The package is made known to the package manager so the bridge finds the app installed
        // and launches it.
        shadowOf(app.getPackageManager()).installPackage(shop);
        bridge.commWebInvokeAppJsInterface("{\"head\":{\"msgID\":\"ACTIVATE_THIRD_APP\"},\"params\":{\"appid\":1}}");
        // With the app present, appid 1 starts a VIEW intent rather than failing.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // Leaving the web page resumes the interrupted startup: the intro screen first, then
        // MainActivity once the intro is backed out of.
        web.onActionBack(null);
        host.endFinished();
        NewUserIntroActivity intro = host.waitForActivity(NewUserIntroActivity.class, 5000);
        intro.onBackPressed();
        host.endFinished();
        assertNotNull(host.waitForActivity(MainActivity.class, 5000));
    }

    @Test
    public void aPicturePickedForTheWebPagesFileInputReachesThePage() throws Exception {
        startWithBootAd().findViewById(R.id.ad_img).performClick();
        WebActivity web = host.waitForActivity(WebActivity.class, 5000);
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);
        // the page's engine asks for a file when the user taps its file input
        Uri[][] given = new Uri[1][];
        // The lambda cannot assign a local variable, so the one-slot array holds whatever the page
        // is given.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, null);
        // The chooser is started for a result, so the URIs come back through onActivityResult.
        Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Delivering RESULT_OK with the photo's URI hands the page an array of exactly that one
        // URI.
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, given[0]);
    }

    @Test
    public void thePhoneAndItsCamerasAreRegisteredAndTheLogoFetched() throws Exception {
        byte[] logo = png(200, 120);
        // The logo path is built from the model name M6, which is why the saved camera's model is
        // M6.
        write("files/logo/M6_big.png", logo);
        startWithPermissions();
        Device camera = new Device();
        camera.devUuid = "cam-1";
        camera.deviceName = "Front";
        camera.model = "M6";
        camera.brand = "Mufu";
        camera.version = "M6_V1.2";
        camera.devType = 1;
        // The camera is saved after the first start has created CameraService and its DAO; the
        // second start then finds it and registers it with the cloud.
        DalterexSDK.getModule(CameraService.class).devDao.save(camera);
        host.endActivities();

        MainActivity main = startWithPermissions();
        CameraService cameras = DalterexSDK.getModule(CameraService.class);
        // Registration runs after the start, so the test waits for the DeviceCloud row with this
        // uuid.
        AppHost.waitUntil(() -> cameras.devCloudDao.getByDeviceCloudUuid("cam-1") != null, 10000);
        AppHost.shot(main, "camera_tab_registered");

        // Each start registers the phone, so the last entry belongs to the second start.
        JSONObject phone = cloud.phones.get(cloud.phones.size() - 1);
        assertEquals("android", phone.getString("model"));
        assertEquals("v1.0.50.230830", phone.getString("appVersion"));
        assertEquals("mufu", phone.getString("appVendor"));
        JSONObject sent = cloud.cameras.get(0);
        assertEquals("M6", sent.getString("model"));
        // soc was never set on the saved Device, so this value comes from the app, not from the
        // test.
        assertEquals("nvt", sent.getString("soc"));
        DeviceCloud registered = cameras.devCloudDao.getByDeviceCloudUuid("cam-1");
        assertEquals("Mufu", registered.brand);
        assertEquals("M6", registered.model);
        // isLocalExist gives the local logo file, and its bytes match the served PNG exactly.
        assertArrayEquals(logo, Files.readAllBytes(registered.isLocalExist().toPath()));
    }

    @Test
    public void aboutShowsTheVersionAndItsRowsCopyOrOpenTheirValues() throws Exception {
        MainActivity main = startWithPermissions();
        AppAboutActivity about = openFromMeTab(main, R.id.rl_about, AppAboutActivity.class);
        AppHost.shot(about, "me_about");
        assertEquals("v1.0.50.230830", ((TextView) about.findViewById(R.id.app_version_text)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        int[][] copied = {{R.id.app_about_weibo, R.string.app_weibo},
                {R.id.app_about_extend_info_0, R.string.app_info_value_0}, {R.id.app_about_extend_info_1, R.string.app_info_value_1}};
        // Each copy row puts its string resource on the clipboard and confirms with a toast.
        for (int[] row : copied) {
            tapShown(about, row[0]);
            assertEquals(app.getString(row[1]), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(app.getString(R.string.comm_msg_copy_success), ShadowToast.getTextOfLatestToast());
        }
        int[][] opened = {{R.id.app_about_website, R.string.app_website}, {R.id.app_about_email, R.string.app_email},
                {R.id.app_about_extend_link_0, R.string.app_link_url_0}, {R.id.app_about_extend_link_1, R.string.app_link_url_1}};
        // Each link row starts a VIEW intent whose data is its string resource.
        for (int[] row : opened) {
            tapShown(about, row[0]);
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(app.getString(row[1]), web.getDataString());
        }
    }

    @Test
    public void theWechatRowShowsTheAccountsCodeAndSaveKeepsItInTheAlbum() throws Exception {
        MainActivity main = startWithPermissions();
        AppAboutActivity about = openFromMeTab(main, R.id.rl_about, AppAboutActivity.class);
        tapShown(about, R.id.app_about_wechat);
        WechatPublicActivity wechat = host.waitForActivity(WechatPublicActivity.class, 5000);
        AppHost.shot(wechat, "me_wechat");

        ViewGroup card = wechat.findViewById(R.id.ll_qrcode_layout);
        ((ViewGroup) card.getParent()).getChildAt(1).performClick();
        File saved = new File(DalterexSDK.baseStorage.getRootPath() + "/DCIM/CamApp/MufuVideo_\u5fae\u4fe1\u516c\u4f17\u53f7.jpg");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture has the card's own width, so it is the card as drawn, not a resized
        // copy.
        assertEquals(card.getWidth(), picture.getWidth());
        View code = card.getChildAt(1);
        // NATIVE graphics mode renders real pixels, so the centre of the code view must come out
        // dark in the saved image.
        int dark = picture.getPixel(code.getLeft() + code.getWidth() / 2, code.getTop() + code.getHeight() / 2);
        assertTrue(Color.red(dark) < 0x40 && Color.green(dark) < 0x40 && Color.blue(dark) < 0x40);
        // The success toast is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.comm_msg_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHelpRowOpensItsLocalPage() throws Exception {
        MainActivity main = startWithPermissions();
        WebActivity web = openFromMeTab(main, R.id.rl_help, WebActivity.class);
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.parentLayout)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(app.getString(R.string.link_help), url);
        String asset = "file:///android_asset/";
        // The help link must be a bundled asset so it can be opened from the APK below.
        assertTrue(url.startsWith(asset));
        try (InputStream in = app.getAssets().open(url.substring(asset.length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
        }
    }

    @Test
    public void theTimeFormatSettingListsTheAssetsFormatsAndTheChosenOneIsHowDatesRead() throws Exception {
        startWithPermissions();
        Device camera = new Device();
        camera.devUuid = "cam-1";
        camera.deviceName = "Front";
        // The app formats this timestamp with the chosen time format, as checked at the end.
        camera.lastAccessDate = 1750000000000L;
        DalterexSDK.getModule(CameraService.class).devDao.save(camera);
        host.endActivities();
        MainActivity main = startWithPermissions();
        AppSettingActivity settings = openFromMeTab(main, R.id.rl_app_setting, AppSettingActivity.class);
        AppHost.shot(settings, "me_settings");

        settings.findViewById(R.id.app_setting_time_format).performClick();
        // The clock moves forward 100 ms rather than only idling, so delayed work that fills the
        // list has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rows = shownDialog(settings).getView().findViewById(R.id.recycler_view);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            listed.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        List<String> inAsset = new ArrayList<>();
        // Each line of the asset is one JSON object whose "full" field is the format shown to the
        // user.
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(app.getAssets().open("custom_time_format")))) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                inAsset.add(new JSONObject(line).getString("full"));
            }
        }
        // Comparing sets and then sizes shows the list holds the same formats with none repeated
        // or dropped. For example, a list showing one format twice and missing another has the
        // same size but a different set, while a list showing one format twice and missing none
        // has the same set but one entry too many.
        assertEquals(new TreeSet<>(inAsset), new TreeSet<>(listed));
        assertEquals(inAsset.size(), listed.size());
        String h24 = "dd/MM/yyyy HH:mm:ss";
        // The 24-hour format is picked by its index in the list as shown.
        pick(settings, listed.indexOf(h24));
        settings.onBackPressed();

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
        tapShown(main, R.id.bar_my_camera);
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera_time);
        // The last-connect label is followed by " :" and the date formatted with the picked
        // pattern, with no space after the colon.
        assertEquals(app.getString(R.string.lable_last_connect_time) + " :"
                + new SimpleDateFormat(h24, Locale.US).format(camera.lastAccessDate), time.getText().toString());
    }

    @Test
    public void aListOpenWhenTheScreenIsRebuiltClosesInsteadOfCrashing() throws Exception {
        MainActivity main = startWithPermissions();
        AppSettingActivity settings = openFromMeTab(main, R.id.rl_app_setting, AppSettingActivity.class);
        settings.findViewById(R.id.app_setting_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Recreating the activity while the language list is open must not leave that list
        // showing.
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsChangeTheLanguage() throws Exception {
        MainActivity main = startWithPermissions();
        AppSettingActivity settings = openFromMeTab(main, R.id.rl_app_setting, AppSettingActivity.class);

        settings.findViewById(R.id.app_setting_language).performClick();
        // Row 0 of the language list comes before the supported languages, so language i is row i
        // + 1. If zh_CN is at index 2, row 3 is tapped.
        pick(settings, 1 + Arrays.asList(ConfigMgr.appInfo.supportLanguages).indexOf("zh_CN"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, ConfigMgr.appInfo.curLocale);
        // Changing the language rebuilds the activities, so new instances of both pages are
        // awaited.
        AppSettingActivity again = host.waitForActivity(AppSettingActivity.class, 5000);
        MainActivity chinese = host.waitForActivity(MainActivity.class, 5000);
        // The rebuilt MainActivity resolves strings in Simplified Chinese.
        assertEquals("我的", chinese.getString(R.string.main_tab_more));
        assertEquals("应用设置", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("语言", ((ConfigTableView) again.findViewById(R.id.app_setting_language)).tableNameText.getText().toString());
        assertEquals("关于", ((ConfigTableView) chinese.findViewById(R.id.rl_about)).tableNameText.getText().toString());
        AppHost.shot(again, "me_settings_zh");
    }

    @Test
    public void refusedPermissionsAreNotAskedAgainFor48Hours() throws Exception {
        // An update on offer gives the second start something to show once it has got past the
        // permission step.
        write("versions.json", "[" + NEWER_APP + ",\"suggest\":0,\"md5\":\"0\"}]");
        // Started directly rather than through startWithPermissions, so nothing is granted and the
        // app asks.
        host.start(SplashActivity.class, AppHost.launcherIntent());
        MainActivity main = host.waitForActivity(MainActivity.class, 20000);
        DialogFragment ask = shownDialog(main);
        AppHost.shot(ask.getDialog().getWindow().getDecorView(), "permissions");
        ask.getView().findViewById(R.id.tv_btn_agree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request covers images, video and fine location, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is denied at once.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(main));
        host.endActivities();

        ShadowDialog.reset();
        // The second start comes right after the refusal, well inside 48 hours.
        host.start(SplashActivity.class, AppHost.launcherIntent());
        main = host.waitForActivity(MainActivity.class, 20000);
        assertNull(shownDialog(main));
        // The update offer showing instead of the ask shows that startup went on past the
        // permission step.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateVersionInfoDialog);
    }

    @Test
    public void aPhotoIsSharedToAnotherApp() throws Exception {
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.ShareActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(gallery);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("image/*");
        packages.addIntentFilterForActivity(gallery, share);
        MainActivity main = startWithPermissions();
        // The app collects its image share targets after start; two are expected here.
        AppHost.waitUntil(() -> ShareUtils.getInstance().nativeAllImgShares != null
                && ShareUtils.getInstance().nativeAllImgShares.size() == 2, 10000);

        ArrayList<Uri> photos = new ArrayList<>();
        ArrayList<Uri> known = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            photo.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
            // Each photo gets a MediaStore row, and its file is written at the DATA path that row
            // reports.
            Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
            try (Cursor c = app.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                File f = new File(c.getString(0));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), png(20, 20));
                // The share info is given file URIs, while known keeps the matching content URIs.
                photos.add(Uri.fromFile(f));
            }
            known.add(row);
        }
        DialogUitls.createShareDialog(main, ShareUtils.SHARE_TYPE_IMG,
                () -> new ShareViewLayout.ShareInfo(photos, ShareUtils.SHARE_TYPE_IMG, "")).show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView targets = shownDialog(main).getView().findViewById(R.id.share_type_recyclerview);
        // The last cell is tapped first; only after that does cell 1 start the gallery share.
        targets.getChildAt(targets.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.shot(shownDialog(main).getDialog().getWindow().getDecorView(), "share_targets");
        targets.getChildAt(1).performClick();

        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals(gallery, shared.getComponent());
        // The stream extras are the content URIs of the media rows, not the file URIs that were
        // passed in.
        assertEquals(known, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private MainActivity startWithPermissions() throws Exception {
        // No startup answer is awaited beyond the new UpdateService.
        return startWithPermissions(() -> true);
    }

    /**
     * Starts the app from the launcher with storage and location granted; the splash waits (its
     * clock held) until the app has what it asked the cloud for at start.
     */
    private MainActivity startWithPermissions(BooleanSupplier answered) throws Exception {
        // Granting these up front keeps the permission ask from covering MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The module from an earlier start is kept so the wait below can see that this start has
        // created a new one.
        UpdateService before = DalterexSDK.getModule(UpdateService.class);
        host.start(SplashActivity.class, AppHost.launcherIntent());
        // Both a new UpdateService and the caller's condition are needed; the condition alone
        // could already hold from an earlier start.
        AppHost.waitUntil(() -> DalterexSDK.getModule(UpdateService.class) != before && answered.getAsBoolean(), 20000);
        MainActivity main = host.waitForActivity(MainActivity.class, 20000);
        assertNotNull(main);
        return main;
    }

    /** Starts the app once to fetch the cloud's boot ad, then again to the splash showing it. */
    private SplashActivity startWithBootAd() throws Exception {
        write("files/ad.png", png(240, 400));
        // resourceType 5 with startTime 0 puts the ad in its showing window; webLink and url are
        // paths relative to the cloud.
        write("resskin.json", "[{\"id\":7,\"resourceType\":5,\"verCode\":1,\"formatType\":2,\"url\":\"/files/ad.png\","
                + "\"startTime\":0,\"endTime\":4102444800000,\"webLink\":\"/files/ad.html\",\"duration\":3}]");
        // The first start only fetches and stores the ad.
        startWithPermissions(() -> AppLib.getInstance().skinService.hasSplashNeedShow() != null);
        host.endActivities();

        SplashActivity splash = host.start(SplashActivity.class, AppHost.launcherIntent());
        // The skip button appears once the ad is on screen.
        AppHost.waitUntil(() -> splash.findViewById(R.id.ad_skip_btn).getVisibility() == View.VISIBLE, 20000);
        return splash;
    }

    private <T extends Activity> T openFromMeTab(MainActivity main, int row, Class<T> type) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        tapShown(main, row);
        return host.waitForActivity(type, 5000);
    }

    /** Taps a view the user sees. */
    private static void tapShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Failing here means the view exists but is hidden, so a tap by the user could not reach
        // it.
        assertTrue(view.isShown());
        view.performClick();
        // Idling runs whatever the click posted, such as starting an activity or showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment the activity shows (they are all tagged with its class name). */
    private static DialogFragment shownDialog(FragmentActivity activity) {
        // findFragmentByTag gives null when no such dialog is showing, which the permission test
        // relies on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getClass().getSimpleName());
    }

    /** Taps row i of the bottom list dialog the activity shows. */
    private static void pick(FragmentActivity activity, int i) {
        // The list dialog fills its rows after a short delay, so the clock is moved on before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rows = shownDialog(activity).getView().findViewById(R.id.recycler_view);
        // The row index is the position among the laid-out children, so it has to be a row on
        // screen.
        rows.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void write(String name, String text) throws Exception {
        write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private void write(String name, byte[] bytes) throws Exception {
        // Names are paths under cloud.root, such as files/logo/M6_big.png.
        File f = new File(cloud.root, name);
        // Parent folders are created for nested names; the call does nothing when they already
        // exist.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    private static byte[] noise(int size) {
        byte[] b = new byte[size];
        // Seeding with the size makes the same size give the same bytes on every run.
        new Random(size).nextBytes(b);
        return b;
    }

    /** A PNG of noise, well over the 5 KB the app wants of a picture. */
    private static byte[] png(int w, int h) {
        // Seeding with the pixel count keeps each size's picture the same on every run.
        Random r = new Random(w * h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // OR-ing in 0xff000000 makes every pixel opaque; the random colour value is below
                // 0xffffff, so the alpha bits stay full.
                bitmap.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; the random pixels barely compress, so the
        // file stays large.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
