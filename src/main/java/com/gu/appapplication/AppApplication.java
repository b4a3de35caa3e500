/*
 * Holds app-wide state that screens share through the Application object: a phone number, the
 * message and add-contact callbacks, a flag for a changed remark name and the current APK download
 * task. On start it registers the push installation, and a flag makes that happen at most once per
 * process, even if firstAVInstallation is called again later.
 */
package com.gu.appapplication;

import android.app.Application;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.data.DownloadApkTask;

/**
 * 应用程序对象：保存全局状态（注册后带到登录页的手机号、消息与联系人回调、下载任务），并登记推送安装。
 */
public class AppApplication extends Application {

	/** 收到消息的回调 */
	public interface MessageDelegate {
		public void notifyRcvMsg(AVIMTypedMessage msg);
	}

	/** 新增联系人的回调 */
	public interface AddUserDelegate {
		public void notifyAddUser();
	}

	private String pTel;
	/**
	 * Becomes true after the first registration; firstAVInstallation then returns at once, so
	 * initialize and the save run only once.
	 */
	private boolean installed = false;
	private MessageDelegate messageDelegate;
	private AddUserDelegate addUserDelegate;
	private String newuserid;
	private boolean remarkNameChanged = false;
	private DownloadApkTask task;

	@Override
	public void onCreate() {
		super.onCreate();
		//登录页需要安装id，启动时即登记
		firstAVInstallation();
	}

	/** 登记推送安装，只做一次 */
	public void firstAVInstallation() {
		if (installed)
			return;
		AVInstallation.initialize(this);
		// The save runs in the background and the flag is set as soon as it starts, whether or not
		// the save later succeeds.
		AVInstallation.getCurrentInstallation().saveInBackground();
		installed = true;
	}

	public String getpTel() {
		return pTel;
	}

	public void setpTel(String pTel) {
		this.pTel = pTel;
	}

	public MessageDelegate getMessageDelegate() {
		return messageDelegate;
	}

	public void setMessageDelegate(MessageDelegate messageDelegate) {
		this.messageDelegate = messageDelegate;
	}

	public void setAddUserDelegate(AddUserDelegate addUserDelegate) {
		this.addUserDelegate = addUserDelegate;
	}

	public String getNewuserid() {
		return newuserid;
	}

	public boolean isRemarkNameChanged() {
		return remarkNameChanged;
	}

	public void setRemarkNameChanged(boolean remarkNameChanged) {
		this.remarkNameChanged = remarkNameChanged;
	}

	public void setTask(DownloadApkTask task) {
		this.task = task;
	}
}
