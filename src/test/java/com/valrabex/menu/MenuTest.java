/*
 * Tests the home screen's menu, version check, update download and install, and unread-message
 * badge under Robolectric. Helpers build the home screen, mark the installed version as current in
 * the shadow package manager, open a menu entry through its popup grid, find a shown OK dialog by
 * title, pull the download intent from the started services and feed replies straight into the
 * home handler. The download tests start DownLoadService from an intent and wait until it stops
 * itself, then read its notification, the saved file and any activity it started.
 */
package com.valrabex.menu;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.discountshop.HomeActivity;
import com.valrabex.discountshop.HomeBO;
import com.valrabex.download.DownLoadService;
import com.valrabex.release.ReleaseActivity;
import com.valrabex.softwaredescription.SoftwareDescriptionActivity;
import com.valrabex.view.InputDiaLog;
import com.valrabex.web.MessageTipActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.scalar;
import static com.valrabex.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The menu, the update and the messages. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Returns the first shown dialog that is still showing and whose title text equals title, or
	 * null; dialogs without the OK title view are skipped before their text is read.
	 */
	static Dialog okDialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View t = d.findViewById(R.id.dialog_ok_title);
			if (d.isShowing() && t != null && text(d, R.id.dialog_ok_title).equals(title)) return d;
		}
		return null;
	}

	static HomeActivity home() {
		Waits.server();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The installed version as the server's newest (valrabex 2), so it is up to date. */
	static void upToDate() {
		// Tests call this before home(), since the home screen checks the version as it starts, as
		// the update dialog shown on startup in the download test proves.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.valrabex").versionCode = 2;
	}

	static void pick(HomeActivity home, int item) {
		home.findViewById(R.id.home_menu_button).performClick();
		// The popup content is a GridView; the first item is checked so that positions 0 to 4
		// match change phone, release, about, version check and exit as used below.
		GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("修改号码", menu.getAdapter().getItem(0));
		menu.performItemClick(null, item, item);
	}

	static void savePhone(InputDiaLog d, String phone) {
		((EditText) d.findViewById(R.id.mobile_dialog_edit)).setText(phone);
		d.findViewById(R.id.mobile_dialog_save_button).performClick();
		// Settling lets the save finish before the caller reads toasts, dialog state or stored
		// values.
		Waits.settle();
	}

	@Test
	public void menuChangesPhoneOpensScreensChecksVersionAndExits() {
		upToDate();
		HomeActivity home = home();
		pick(home, 0);
		InputDiaLog phone = (InputDiaLog) ShadowDialog.getLatestDialog();
		// An empty number gives one toast and a seven-digit number another; only the eleven-digit
		// number closes the dialog.
		savePhone(phone, "");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		savePhone(phone, "1380013");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		savePhone(phone, "13800138000");
		assertFalse(phone.isShowing());
		assertEquals("13800138000", home.appInfo.getUserInfo().getPhone());
		// The number is kept both in the in-memory user info and in the userInfo table.
		assertEquals("13800138000", scalar(home, "select phone from userInfo"));

		pick(home, 1);
		assertEquals(ReleaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		pick(home, 2);
		Intent about = shadowOf(home).getNextStartedActivity();
		// The about screen is built from the intent the menu started.
		SoftwareDescriptionActivity description = Robolectric.buildActivity(SoftwareDescriptionActivity.class, about).setup().get();
		assertEquals("版本：1.0", text(description, R.id.version));
		pick(home, 3);
		// A manual check that finds the app current toasts this text and shows no update dialog.
		Waits.until("the server's message", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(okDialog("发现新版本"));
		pick(home, 4);
		assertTrue(home.isFinishing());
	}

	static Intent downloadIntent(HomeActivity home) {
		// Started services are drained in order; those ahead of the download intent are discarded
		// and null means none was started.
		for (Intent i; (i = shadowOf(home).getNextStartedService()) != null;) {
			if ("valrabex.downloadService".equals(i.getAction())) return i;
		}
		return null;
	}

	@Test
	public void newerVersionAsksThenDownloadsWithProgressAndRefusesAFileNotSignedAsThisApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = home();
		Waits.until("the update dialog", () -> okDialog("发现新版本") != null);
		Dialog ask = okDialog("发现新版本");
		assertEquals("1.1版更新：\n1. 新增优惠券商家\n2. 罗盘推荐更准确", text(ask, R.id.dialog_ok_message));
		assertEquals("升级软件", text(ask, R.id.dialog_ok_okButton));
		// The OK button closes the dialog and starts the download service with the update URL.
		ask.findViewById(R.id.dialog_ok_okButton).performClick();
		assertFalse(ask.isShowing());
		Intent start = downloadIntent(home);
		assertEquals("http://newserver.example/download/valrabex-1.1.apk", start.getStringExtra("downloadurl"));

		DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
		Waits.until("the download ends", () -> shadowOf(service).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(18);
		assertEquals("熊猫打折软件更新", n.tickerText.toString());
		// The notification's remote view is applied to the home screen so its progress text can be
		// read as an ordinary view.
		assertEquals("进度100%", text(n.contentView.apply(home, null), R.id.download_notidication_text));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "dazhe.apk").length() > 0);
		// No install screen is started after this download.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void badgeShowsUnreadMessagesAndOpensThem() {
		HomeActivity home = home();
		View badge = home.findViewById(R.id.message_have_rel);
		Waits.until("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", text(home, R.id.message_have_text));
		home.findViewById(R.id.massage_tip).performClick();
		MessageTipActivity tip = Robolectric.buildActivity(MessageTipActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		WebView web = tip.findViewById(R.id.web_message_tip);
		// The message page URL carries the user's uuid as usertoken.
		assertEquals("http://newserver.example/messagetip.do?usertoken=" + home.appInfo.getUserInfo().getUuid(),
				shadowOf(web).getLastLoadedUrl());
	}

	static void reply(HomeActivity home, String json) {
		Message m = new Message();
		// The message mimics a server reply: code 19 with the JSON under "data", run synchronously
		// through a new HomeHandler.
		m.what = 19;
		Bundle b = new Bundle();
		b.putString("data", json);
		m.setData(b);
		home.new HomeHandler(home).handleMessage(m);
	}

	@Test
	public void badgeIsCappedAtNineAndHiddenWithoutUnreadOrMessages() {
		HomeActivity home = home();
		View tip = home.findViewById(R.id.massage_tip), badge = home.findViewById(R.id.message_have_rel);
		Waits.until("the first count", () -> badge.getVisibility() == View.VISIBLE);
		// An unread count above nine shows 9, and exactly nine also shows 9.
		reply(home, "{\"state\":\"success\",\"pcount\":20,\"pcountq\":15}");
		assertEquals("9", text(home, R.id.message_have_text));
		reply(home, "{\"state\":\"success\",\"pcount\":20,\"pcountq\":9}");
		assertEquals("9", text(home, R.id.message_have_text));
		reply(home, "{\"state\":\"success\",\"pcount\":20,\"pcountq\":0}");
		// Zero unread hides the badge but keeps the message button while pcount is above zero;
		// pcount 0 hides the button as well.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.VISIBLE, tip.getVisibility());
		reply(home, "{\"state\":\"success\",\"pcount\":0,\"pcountq\":0}");
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void automaticCheckIsSilentWhenUpToDateAndABlankPromptGetsTheDefaultText() {
		upToDate();
		HomeActivity home = home();
		// The second argument true marks an automatic check, which stays silent when current: no
		// dialog and no toast.
		HomeBO.getInstance().checkVersion(home, true);
		Waits.settle();
		assertNull(okDialog("发现新版本"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// updatecontent that is only spaces is replaced by the default prompt text.
		home.sendBroadcast(new Intent("com.valrabex.checkVersionBroadcast").setPackage("com.valrabex")
				.putExtra("updatecontent", "  ").putExtra("downloadurl", "http://newserver.example/download/valrabex-1.1.apk"));
		Waits.settle();
		assertEquals("发现新版本，您是否更新软件", text(okDialog("发现新版本"), R.id.dialog_ok_message));
	}

	static Intent installAfterDownload(Signature signature, String file) {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.valrabex";
		archive.signatures = new Signature[] { signature };
		// The archive info registered for the download path decides whose signature the downloaded
		// file appears to carry.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(
				new File(Environment.getExternalStorageDirectory(), "dazhe.apk").getAbsolutePath(), archive);
		Intent start = new Intent("valrabex.downloadService").setPackage("com.valrabex")
				.putExtra("downloadurl", "http://newserver.example/download/" + file);
		DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
		Waits.until("the download ends", () -> shadowOf(service).isStoppedBySelf());
		// Returns the install activity the service started, or null when it started none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void onlyAPackageSignedAsThisAppIsInstalled() {
		Waits.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Signature own = new Signature("cafe01");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.valrabex").signatures = new Signature[] { own };
		// A foreign signature starts no install.
		assertNull(installAfterDownload(new Signature("beef02"), "valrabex-1.1.apk"));
		Intent install = installAfterDownload(own, "valrabex-1.1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// A file signed like the app is opened for install as an Android package archive.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/dazhe.apk"));
		assertNull(installAfterDownload(own, "valrabex-9.9.apk")); // not found: the file left before is not installed
		// A null intent, as the system passes on such a restart, must be handled without throwing.
		Robolectric.buildService(DownLoadService.class).create().get().onStartCommand(null, 0, 1); // a sticky restart
	}
}
