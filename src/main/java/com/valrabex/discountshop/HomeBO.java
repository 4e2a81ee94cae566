/*
 * Home-screen logic, kept as a lazily created singleton that wraps HomeDAO and DiscountBagDAO.
 * Network requests go through HomeDAO with a NetworkCallback. Its afterConnNetwork either forwards
 * the reply Message to the caller's handler under a fixed what code, or parses the JSON itself and
 * stores or fills in the results. Other methods launch speech recognition or a voice-plugin
 * download, install the launcher shortcut once, and build the options menu and the phone-number
 * dialog. They read the current user, city and database helper from the BaseActivity's appInfo.
 * The only shared state is the two DAO instances and the isPushNotification flag that exit reads.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;
import com.valrabex.base.UserInfo;
import com.valrabex.discountbag.DiscountBagDAO;
import com.valrabex.release.ReleaseActivity;
import com.valrabex.softwaredescription.SoftwareDescriptionActivity;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.view.InputDiaLog;
import com.valrabex.view.OkCancelDiaLog;
import com.valrabex.view.TabMenu;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的业务逻辑
 */
public class HomeBO {

	/**
	 * Created on the first getInstance call and reused afterwards; getInstance does no locking, so
	 * calls are expected from one thread.
	 */
	private static HomeBO homeBO = null;
	String url = "http://www.baidu.com";
	/**
	 * Read only by exit: while true, exit leaves the listener proxy running; once set false, exit
	 * stops it before finishing the activity.
	 */
	public Boolean isPushNotification = true;
	private HomeDAO homeDAO = null;
	private DiscountBagDAO discountBagDAO = null;

	private HomeBO() {
		homeDAO = HomeDAO.getInstance();
		discountBagDAO = DiscountBagDAO.getInstance();
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static HomeBO getInstance() {
		if (homeBO == null) {
			homeBO = new HomeBO();
		}
		return homeBO;
	}

	/**
	 * 读取用户信息
	 * 
	 * @param sqLhelper
	 * @return 用户信息
	 */
	public UserInfo getUserInfo(DataBaseSQLhelper sqLhelper) {
		return homeDAO.getUserInfo(sqLhelper);
	}

	// 弹出手机语音识别软件
	/**
	 * 弹出手机语音识别软件
	 * 
	 * @param activity
	 */
	public void startVoiceRecognitionActivity(final BaseActivity activity) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请您说出您想搜索的地方");
		// The result returns to the activity's onActivityResult with request code 101, so the
		// activity must check for that same code.
		activity.startActivityForResult(intent, 101);
	}

	// 弹出下载语音识别软件对话框
	/**
	 * 弹出下载语音识别软件对话框
	 * 
	 * @param activity
	 */
	public void showVoiceDialog(final BaseActivity activity) {
		final OkCancelDiaLog diaLog = new OkCancelDiaLog(activity);
		diaLog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download is handed to a service inside this app's own package, with a
				// display name and the APK address as extras; the dialog closes only after the
				// service has been started.
				Intent intent = new Intent("valrabex.downloadService");
				intent.setPackage(activity.getPackageName());
				intent.putExtra("tipname", "语音插件");
				intent.putExtra("downloadurl",
						"http://downloads.example/GoogleVoice_V2.1.1.0_Android.apk");
				activity.startService(intent);
				diaLog.dismiss();
			}
		});
		diaLog.setTitle("下载语音识别");
		diaLog.setMessage("下载语音识别软件，就可以语音搜索哦");
		diaLog.show();

	}

	// 判断手机是否有语音识别软件
	/**
	 * 判断手机是否有语音识别软件
	 * 
	 * @param activity
	 * @return 如果有返回真，否则返回假
	 */
	public boolean isVoiceRecognition(final BaseActivity activity) {

		boolean have = false;

		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// With no activity able to handle the speech intent, the download dialog is offered and
		// false is returned; otherwise the recognizer is launched at once, so true means
		// recognition has already started, not just that it exists.
		if (activities.size() == 0) {

			showVoiceDialog(activity);

		} else {
			have = true;
			startVoiceRecognitionActivity(activity);
		}

		return have;
	}

	// 安装快捷方式
	/**
	 * 安装快捷方式
	 * 
	 * @param activity
	 */
	public void addShortcut(BaseActivity activity) {
		// A shortcut is requested only while the preference flag read by isInstallShortcut is
		// still false; this method sets that flag below.
		boolean isInstallShortcut = isInstallShortcut(activity);
		if (!isInstallShortcut) {
			// 创建快捷方式的Intent
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 不允许重复创建
			shortcutintent.putExtra("duplicate", false);
			// 需要现实的名称
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					activity.getString(R.string.app_name));
			// 快捷图片
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					activity, R.drawable.icon);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 点击快捷图片运行的程序主入口
			shortcutintent
					.putExtra(
							Intent.EXTRA_SHORTCUT_INTENT,
							new Intent(activity.getApplicationContext(),
									HomeActivity.class));
			// The flag is committed before the broadcast is sent, so every later call skips; it is
			// set whether or not the launcher acts on the broadcast.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isInstallShortcut", true);
			editor.commit();
			// 发送广播。OK
			activity.sendBroadcast(shortcutintent);
		}

	}

	/*
	 * 按行业获取标签
	 */
	public List<String> getWhereDialTag(String industry) {

		return homeDAO.getWhereDialTag(industry);

	}

	/**
	 * 判断是否安装过快捷方式
	 * 
	 * @param activity
	 *            传入的activity 用于取值
	 * @return 返回是否安装的值
	 */
	public boolean isInstallShortcut(BaseActivity activity) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Defaults to false when addShortcut has never run, so the first call after a fresh
		// install requests the shortcut.
		boolean isInstallShortcut = preferences.getBoolean(
				"isInstallShortcut", false);// 默认值是false
		return isInstallShortcut;
	}

	/**
	 * Sends the channel, version code, app name and release state to the server; isAutomatic only
	 * decides whether a no-update reply is shown to the user.
	 */
	public void checkVersion(final Context context, final boolean isAutomatic) {

		// Each lookup has its own try, so a failed one leaves just that value at its default (""
		// or 0) and the request is still sent.
		String verName = "";
		try {
			verName = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		int verNumber = 0;

		try {
			verNumber = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String appName = "";

		try {
			appName = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String state = getReleaseState();

		// Bound to the looper of the thread that calls checkVersion, so the toast and the posted
		// broadcast both run there; calling from the UI thread is what lets them reach the UI.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();

			}

		};
		NetworkCallback callback = new NetworkCallback() {

			@Override
			public void progress(int progressValue, int size) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {
				String data = message.getData().getString("data");

				try {
					JSONObject object = new JSONObject(data);
					int count = object
							.getInt("pcount");
					String pErrorMsg = object
							.getString("perrormsg");

					// A positive pcount means a newer version exists: its prompt text and file
					// address go out in a broadcast limited to this package; otherwise perrormsg
					// holds the server's message.
					if (count > 0) {
						Intent intent = new Intent(
								"com.valrabex.checkVersionBroadcast");
						intent.setPackage(context.getPackageName());
						intent.putExtra("updatecontent",
								object.getString("pprompt"));
						intent.putExtra("downloadurl",
								object.getString("pfileurl"));
						// 经主线程发出：首页在onResume才注册接收器，答复来得早时不致丢失
						handler.post(new Runnable() {
							public void run() {
								context.sendBroadcast(intent);
							}
						});
					} else {

						// Only a manual check reports the no-update message: the reply Message is
						// reused with obj set to that text, and the handler above shows obj as a
						// toast.
						if (isAutomatic == false) {
							message.obj = pErrorMsg;
							handler.sendMessage(message);
						}

					}

				} catch (JSONException e) {
					// A reply that is not valid JSON or lacks pcount, perrormsg, pprompt or
					// pfileurl is only logged; the user sees nothing.
					e.printStackTrace();
				}

			}

		};

		try {
			homeDAO.checkVersion(verName, verNumber, appName, state, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns the same fixed string, which checkVersion sends as the state field.
	 */
	private String getReleaseState() {

		return "调试";
	}

	/**
	 * 设置弹出菜单
	 * 
	 * @param activity
	 *            所在的activity
	 * @param handler
	 *            要处理的handler
	 * @return
	 */
	public TabMenu getTabMenu(final BaseActivity activity,
			final BaseHandler handler) {

		final TabMenu myMenu = new TabMenu(activity, 5,
				R.drawable.tabmenu_background);

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions follow the order of menuText and the icon array below; reordering
				// either array means changing these cases to match.
				switch (position) {
				case 0:
					editPhone(activity, handler);
					break;
				case 1:
					Intent intent = new Intent(activity, ReleaseActivity.class);
					activity.startActivity(intent);
					break;
				case 2:

					Intent descriptionIntent = new Intent(activity,
							SoftwareDescriptionActivity.class);
					activity.startActivity(descriptionIntent);

					break;
				case 3:

					// Counts as a manual check, so a no-update reply is shown as a toast.
					checkVersion(activity, false);
					break;
				case 4:
					activity.finish();
					break;
				default:
					break;
				}

				// Runs after every case, including after finish() for position 4, so the clicked
				// item is always marked and the menu dismissed.
				myMenu.SetBodySelect(position, 0);
				myMenu.dismiss();

			}
		};

		myMenu.setOnItemClickListener(listener);

		String[] menuText = { "修改号码", "发布折扣", "软件说明", "手动更新", "退出" };

		TabMenu.MenuBodyAdapter bodyAdapter = new TabMenu.MenuBodyAdapter(
				activity, menuText, new int[] {
						R.drawable.menu_modified_cell_phone_number,
						R.drawable.menu_release_discount,
						R.drawable.menu_help, R.drawable.menu_about,
						R.drawable.menu_exit });
		myMenu.SetBodyAdapter(bodyAdapter);

		return myMenu;

	}

	/**
	 * 退出应用
	 * 
	 * @param activity
	 */
	public void exit(BaseActivity activity) {

		// 如果有监听代理且未开启推送通知，就停止监听
		if (activity.appInfo.getListenerProxy() != null
				&& isPushNotification == false) {
			activity.appInfo.getListenerProxy().stopListener();
		}
		// finish() runs in every case; while isPushNotification stays true, the listener keeps
		// running after the activity closes.
		activity.finish();

	}

	/**
	 * 编辑手机号码的对话框
	 * 
	 * @param activity
	 * @param handler
	 *            处理
	 */
	public void editPhone(final BaseActivity activity, final BaseHandler handler) {
		final InputDiaLog diaLog = new InputDiaLog(activity);
		diaLog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The dialog closes only on success; on either error, a message with what 3 and a
				// "message" string in its data goes to the handler while the dialog stays open for
				// another try.
				if (diaLog.getEditText().getText().toString().trim()
						.equals("")) {
					bundle.putString("message", "请输入手机号码");
					message.setData(bundle);
					message.what = 3;
					handler.sendMessage(message);
				} else if (diaLog.getEditText().getText().toString().trim()
						.length() != 11) {
					bundle.putString("message", "请输入正确的手机号码");
					message.setData(bundle);
					message.what = 3;
					handler.sendMessage(message);
				} else {

					// The in-memory user record is updated first, then the same trimmed value is
					// written to the database under the user's key, so both hold the new number.
					activity.appInfo.getUserInfo().setPhone(
							diaLog.getEditText().getText().toString().trim());

					discountBagDAO
							.updateUserInfoOfPhone(
									activity.appInfo.getSqlHelper(),
									diaLog.getEditText().getText().toString()
											.trim(), activity.appInfo
											.getUserInfo().getKey());
					diaLog.dismiss();
				}
			}
		});
		// Pre-fills the field with the current number so the user edits it rather than retyping
		// it.
		diaLog.setEdit(activity.appInfo.getUserInfo().getPhone());
		diaLog.setTitle("请输入电话号码");
		diaLog.show();
	}

	/**
	 * 获取布告信息
	 * 
	 * @param activity
	 * @param mHandler
	 *            用来处理数据的handler
	 */
	public void connAdvertisingData(final BaseActivity activity,
			final BaseHandler mHandler) {
		// The request is for the user's currently selected city; the whole reply Message is passed
		// on with what 9, leaving the parsing to the handler.
		String city = activity.appInfo.getUserInfo().getCutoverCity();
		NetworkCallback callback = new NetworkCallback() {

			@Override
			public void progress(int progressValue, int size) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {
				message.what = 9;
				mHandler.sendMessage(message);
			}

		};
		try {
			homeDAO.connAdvertisingData(city, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void connCityTabs(final HomeActivity activity,
			final BaseHandler handler) {

		// Read once, so the stored-version lookup, the request and the later insert all use the
		// same city, even if the user switches city before the reply arrives.
		final String city = activity.appInfo.getUserInfo().getCutoverCity();
		NetworkCallback netCallback = new NetworkCallback() {

			@Override
			public void progress(int progressValue, int size) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {

				String labels = message.getData().get("data").toString();

				try {
					JSONObject jsonObject = new JSONObject(labels);

					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("result"));
					// An empty result sends nothing to the handler, so the tags already stored
					// stay in use; a non-empty one is stored with the reply's ptagversion and then
					// announced with what 12.
					if (jsonArray.length() > 0) {
						SQLiteDatabase database = activity.appInfo
								.getSqlHelper().getReadableDatabase();
						homeDAO.insertCityTag(
								database,
								city,
								jsonArray,
								jsonObject
										.getInt("ptagversion"));
						message.what = 12;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		try {
			// The tag version stored locally for this city is read first and sent with the
			// request.
			int tagVersion = homeDAO.getCityTabsTagVersion(
					activity.appInfo.getSqlHelper(), city);
			homeDAO.connCityTabs(city, tagVersion, netCallback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void connMessageCheck(final BaseActivity activity,
			final BaseHandler handler) {
		NetworkCallback callback = new NetworkCallback() {

			@Override
			public void progress(int progressValue, int size) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {
				// Only the reply's what is set; the handler does all the parsing.
				message.what = 19;
				handler.sendMessage(message);
			}

		};

		homeDAO.connMessageCheck(activity.appInfo.getUserInfo().getUuid(),
				callback);

	}

	public boolean isHaveCityTag(BaseActivity activity) {

		return homeDAO.isHaveCityTag(
				activity.appInfo.getSqlHelper(),
				activity.appInfo.getUserInfo()
						.getCutoverCity());
	}

	public void updateCityTabaddClick(DataBaseSQLhelper sqLhelper, String tag) {
		homeDAO.updateCityTabaddClick(sqLhelper, tag);

	}

	/**
	 * Fills childs in place so that it lines up with groups: childs.get(i) ends up holding the
	 * tags whose Sort equals groups.get(i).
	 */
	public void connCityAllTabs(final BaseActivity activity,
			final List<String> groups, final List<List<String>> childs) {

		NetworkCallback callback = new NetworkCallback() {

			@Override
			public void progress(int progressValue, int size) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {
				String labels = message.getData().get("data").toString();

				try {
					JSONObject jsonObject = new JSONObject(labels);

					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("result"));
					Log.v("HomeBO", jsonArray.toString());
					// Every group gets an empty list up front, so a group with no matching tags
					// yields an empty child rather than null.
					Map<String, List<String>> map = new HashMap<String, List<String>>();

					for (int i = 0; i < groups.size(); i++) {
						map.put(groups.get(i), new ArrayList<String>());
					}

					// Example: groups [A, B] with items {Sort A, Tag x}, {Sort C, Tag y}, {Sort A,
					// Tag z} give childs [[x, z], []]; an item whose Sort matches no group is
					// dropped.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);

						for (int j = 0; j < groups.size(); j++) {

							String title = groups.get(j);
							if (object.getString("Sort")
									.equals(title)) {
								String Tag = object
										.getString("Tag");
								map.get(title).add(Tag);
							}

						}
					}

					// Cleared only after all parsing has succeeded, so a JSON error leaves the
					// previous children in place.
					childs.clear();

					for (int i = 0; i < groups.size(); i++) {
						childs.add(map.get(groups.get(i)));

					}
					// 分类页自己取的数据到达后刷新它的格子
					if (activity instanceof DiscountShopClassificationActivity) {
						// The refresh is posted to the UI thread and skipped if the activity was
						// destroyed in the meantime; other callers get childs filled with no
						// notice.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!activity.isDestroyed()) {
									((DiscountShopClassificationActivity) activity).setViewValue();
								}
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		try {
			// A single request with the fixed category 全部 fetches the city's tags, which are
			// sorted into groups locally above.
			homeDAO.connCityAllTabs(activity.appInfo
					.getUserInfo().getCutoverCity(), "全部", callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void connHaveShopsOf600(final BaseActivity activity, final Handler handler) {
		String city = activity.appInfo.getUserInfo()
				.getCutoverCity();
		float lon = activity.appInfo.getUserInfo().getLongitude();
		float lat = activity.appInfo.getUserInfo().getLatitude();

		NetworkCallback callback = new NetworkCallback() {

			@Override
			public void progress(int progressValue, int size) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {
				message.what = 14;
				handler.sendMessage(message);
			}

		};

		try {
			// Longitude is read before latitude above, but the DAO takes latitude first; keep this
			// argument order when editing. The reply is forwarded with what 14.
			homeDAO.connHaveShopsOf600(city, lat, lon, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public List<String> getIndustry() {

		return homeDAO.getIndustry();

	}

	public List<CityTag> getDefaultCityTag(final BaseActivity activity,
			String industry, int defaultNumber) {
		// One 更多 entry for the industry is always appended after the DAO's tags, so the list is
		// never empty and its last item is that entry; the DAO's list must accept add.
		List<CityTag> tags = homeDAO.getDefaultCityTag(
				activity.appInfo.getSqlHelper(), industry, defaultNumber);

		tags.add(new CityTag(industry, "更多"));

		return tags;
	}

	public List<CityTag> getLabelByIndustryAndCity(BaseActivity activity,
			String industry, int defaultNumber) {

		String city = activity.appInfo.getUserInfo().getCutoverCity();

		List<CityTag> tags = homeDAO.getLabelByIndustryAndCity(
				activity.appInfo.getSqlHelper(), industry, city, defaultNumber);
		// Works like getDefaultCityTag but also filters by the current city; the 更多 entry is
		// appended in the same way.
		tags.add(new CityTag(industry, "更多"));

		return tags;
	}

	public void OpenWhereDial(BaseActivity activity, String industry) {
		Intent intent = new Intent(activity, WhereDialActivity.class);
		intent.putExtra("industry", industry);
		activity.startActivity(intent);
	}
}
