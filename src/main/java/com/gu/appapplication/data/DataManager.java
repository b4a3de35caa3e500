/*
 * Keeps one process-wide store for login and app state. The cookie, nickname, version numbers,
 * push receive time and contact timestamp go to a private SharedPreferences file through the
 * getString and saveString helpers. The contact list, the conversation list and two tab flags live
 * only in memory on the single instance. Getters return "" for any key never saved, so callers
 * test for empty text rather than null. clearData resets only the login-bound part of both stores,
 * and getApkFile with setupAPK closes the update flow that the version getters drive.
 */
package com.gu.appapplication.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据管理（单例）：SharedPreferences 中的登录cookie、昵称、版本号、推送接收时间、键盘高度、联系人时间戳，
 * 以及内存中的联系人列表、会话列表和两个页签的动画标记。
 */
public class DataManager {

	/**
	 * Every persisted value below shares this one preferences file; the other constants are keys
	 * in it, except APK_NAME, the file name of the downloaded package.
	 */
	private static final String PREFS = "patientclient_data";
	private static final String COOKIE = "cookie";
	private static final String NICKNAME = "nickname";
	private static final String VERSION = "version";
	private static final String LASTEST_VERSION = "lastestVersion";
	private static final String MIN_VERSION = "minVersion";
	private static final String APK_DOWNLOAD_VERSION = "apkDownloadVersion";
	private static final String PUSH_RCVTIME = "pushRcvtime";
	private static final String KEYBOARD_HEIGHT = "keyboardHeight";
	private static final String TIMESTAMP = "timestamp";
	private static final String APK_NAME = "patientclient.apk";

	/**
	 * Created lazily by getInstance, so the in-memory lists below live as long as the process.
	 */
	private static DataManager instance;

	/** 联系人列表 */
	private List<AddressListItemJsonBean> userQueue = new ArrayList<AddressListItemJsonBean>();
	/** 消息页的会话列表 */
	private ArrayList<MessageTabListItemData> messagetablist = new ArrayList<MessageTabListItemData>();
	/**
	 * These flags are only stored and returned here; nothing in this class reads them.
	 */
	private boolean tabMsgShowAnimation = false;
	private boolean tabAddressListShowAnimation = false;

	private DataManager() {
	}

	/**
	 * Synchronized so that two threads calling this at the same time cannot create two instances.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * Opened on each call with the given context; MODE_PRIVATE keeps the file to this app.
	 */
	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * With "" as the default, a missing key and a saved empty string look the same to callers.
	 */
	private String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/**
	 * apply() updates the in-memory copy at once and writes to disk in the background, so a read
	 * that follows already sees the new value.
	 */
	private void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	// ---------------- cookie: "sid=..;uid=..;status=.." ----------------
	public String getCookieStr(Context context) {
		return getString(context, COOKIE);
	}

	public void saveCookieStr(Context context, String cookie) {
		saveString(context, COOKIE, cookie);
	}

	/** cookie中的用户id，未登录为"" */
	public String getCookieId(Context context) {
		return getFromCookie(context, "uid");
	}

	/** cookie中的status（1病人，2/3医生），没有为"" */
	public String getStatusFromCookie(Context context) {
		return getFromCookie(context, "status");
	}

	/**
	 * Splits on ';', trims each part and returns the text after the first part that starts with
	 * key plus '='. Example: "sid=ab; uid=42;status=1" with key "uid" gives the trimmed part
	 * "uid=42", so the result is "42". Matching on "key=" keeps a key from hitting a longer key
	 * that only begins with it. An empty cookie splits into one empty part and yields "".
	 */
	private String getFromCookie(Context context, String key) {
		for (String part : getCookieStr(context).split(";")) {
			String pair = part.trim();
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return "";
	}

	// ---------------- 昵称 ----------------
	public String getNickName(Context context) {
		return getString(context, NICKNAME);
	}

	public void saveNickName(Context context, String nickName) {
		saveString(context, NICKNAME, nickName);
	}

	// ---------------- 版本 ----------------
	/** 上次启动时保存的版本号，第一次启动为"" */
	public String getVersion(Context context) {
		return getString(context, VERSION);
	}

	public void saveVersion(Context context, String version) {
		saveString(context, VERSION, version);
	}

	/** 当前安装的版本号 */
	public String getCurrentVersion(Context context) {
		// Reads the installed versionName from the package manager; the checked lookup exception
		// is mapped to "".
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getLastestVersion(Context context) {
		return getString(context, LASTEST_VERSION);
	}

	public void saveLastestVersion(Context context, String version) {
		saveString(context, LASTEST_VERSION, version);
	}

	public String getMinVersion(Context context) {
		return getString(context, MIN_VERSION);
	}

	public void saveMinVersion(Context context, String version) {
		saveString(context, MIN_VERSION, version);
	}

	/** 服务器上的最新版本高于当前安装的版本 */
	public boolean hasNewVersion(Context context) {
		// Compares the installed version with the latest version last saved from the server, so
		// the answer is only as fresh as the last saveLastestVersion call.
		return StringUtil.leftSmaller(getCurrentVersion(context), getLastestVersion(context));
	}

	/** 已下载的安装包的版本，没有为"" */
	public String getApkDownloadVersion(Context context) {
		return getString(context, APK_DOWNLOAD_VERSION);
	}

	public void saveApkDownloadVersion(Context context, String version) {
		saveString(context, APK_DOWNLOAD_VERSION, version);
	}

	/** 新版本安装包的下载位置 */
	public File getApkFile(Context context) {
		// DownloadApkTask writes to this same path and setupAPK installs from it, so both must
		// agree on it.
		return new File(context.getExternalFilesDir(null), APK_NAME);
	}

	/** 打开系统安装界面安装下载的新版本 */
	public void setupAPK(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile(context)), "application/vnd.android.package-archive");
		// Needed because context may be an application or service context, which cannot start an
		// activity without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---------------- 推送、键盘、联系人时间戳 ----------------
	public String getPushMessageRcvtime(Context context) {
		return getString(context, PUSH_RCVTIME);
	}

	public void savePushMessageRcvtime(Context context, String rcvtime) {
		saveString(context, PUSH_RCVTIME, rcvtime);
	}

	public void saveKeyboardHeight(Context context, int height) {
		// Stored as an int, unlike the other values saved in this class.
		prefs(context).edit().putInt(KEYBOARD_HEIGHT, height).apply();
	}

	/** 联系人列表的时间戳，联系人变化时服务器的时间戳随之改变 */
	public String getTimestamp(Context context) {
		return getString(context, TIMESTAMP);
	}

	public void saveTimestamp(Context context, String timestamp) {
		saveString(context, TIMESTAMP, timestamp);
	}

	/** 本地退出登录：清除cookie、昵称、联系人时间戳和内存中的列表 */
	public void clearData(Context context) {
		// Versions, push receive time and keyboard height are kept across logout. Because the
		// timestamp is removed, getTimestamp returns "" afterwards.
		prefs(context).edit().remove(COOKIE).remove(NICKNAME).remove(TIMESTAMP).apply();
		userQueue.clear();
		// With the list emptied, the next getMessagetablistIfEmptyAutoLoad call reloads from the
		// database for the uid it is then given.
		messagetablist.clear();
	}

	// ---------------- 内存数据 ----------------
	public List<AddressListItemJsonBean> getUserQueue() {
		// Returns the live list, not a copy; changes made by one caller are seen by every other
		// user of the singleton.
		return userQueue;
	}

	/** 会话列表，为空时从数据库读取用户uid的会话 */
	public ArrayList<MessageTabListItemData> getMessagetablistIfEmptyAutoLoad(Context context, String uid) {
		// Loads only while the list is empty, so uid matters only on the first call after start or
		// after clearData; later calls return the same list with no database read.
		if (messagetablist.isEmpty()) {
			messagetablist.addAll(DataBaseUtil.getConversationList(context, uid));
		}
		return messagetablist;
	}

	public boolean isTabMsgShowAnimation() {
		return tabMsgShowAnimation;
	}

	public void setTabMsgShowAnimation(boolean tabMsgShowAnimation) {
		this.tabMsgShowAnimation = tabMsgShowAnimation;
	}

	public boolean isTabAddressListShowAnimation() {
		return tabAddressListShowAnimation;
	}

	public void setTabAddressListShowAnimation(boolean tabAddressListShowAnimation) {
		this.tabAddressListShowAnimation = tabAddressListShowAnimation;
	}
}
