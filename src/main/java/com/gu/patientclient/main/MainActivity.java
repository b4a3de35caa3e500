package com.gu.patientclient.main;

import java.util.List;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.dtr.zxing.activity.CaptureActivity;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.appapplication.view.JazzyViewPager;
import com.gu.appapplication.view.ScrollFinish;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.ForumIndexActivity;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.login.task.LogoutTask;
import com.gu.patientclient.pushservice.receiver.PushChannelController;
import com.gu.patientclient.tab.addresslist.PublicServiceListActivity;
import com.gu.patientclient.tab.me.DownloadApkActivity;

/**
 * Main screen with four tabs in a JazzyViewPager. It also answers LogoutTask and GetVersionTask
 * callbacks, and the pager's ScrollFinish callback.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, ScrollFinish, LogoutTask.LogoutTaskDelegator, GetVersionTask.GetVersionTaskDelegator {
	private static final String TAG = "MainActivity.class";
	/**
	 * TAB_NAME1..4 are the titles for pager positions 0..3, in that order. onFinish maps a settled
	 * page to its title.
	 */
	private static final String TAB_NAME1 = "消息";
	private static final String TAB_NAME2 = "通讯录";
	private static final String TAB_NAME3 = "找医生";
	private static final String TAB_NAME4 = "我";

	// Tab
	LinearLayout msg_layout;
	LinearLayout address_layout;
	LinearLayout find_doctor_layout;
	LinearLayout me_layout;
	ImageView msg_iv;
	ImageView address_iv;
	ImageView find_doctor_iv;
	ImageView me_iv;
	private ImageView hasnewversion_iv;
	TextView bottom_main_tab_message_tv;
	TextView bottom_main_tab_address_tv;
	TextView bottom_main_tab_find_doctor_tv;
	TextView bottom_main_tab_me_tv;

	public MyFragmentPagerAdapter adapter;
	public JazzyViewPager mJazzy;
	FragmentManager fm;
	View view;
	ViewPager vp;
	ImageView menuBtn;
	PopMenu popMenu;
	private ImageView main_top_scan;//扫一扫
	private ImageView doaction;
	private ImageView undoaction;
	private TextView current_page_name_tv;
	boolean toLeft = true;
	int lastValue = -1;
	private String uid;
	private Dialog d;// 退出
	private Dialog setupDia;// 启动安装界面
	private Dialog mustUpdateDia;//提示更新版本提示
	private boolean mustUpdateDiaClicked = false;//是否点击了更新版本界面的退出按钮
	private MainReceiver receiver;
	private TextView msg_num_tv;//消息条数
	/**
	 * Positions follow the order of the labels passed to popMenu.addItems: forum, scan, service
	 * window.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				Intent it = new Intent(getApplicationContext(), ForumIndexActivity.class);
				MainActivity.this.startActivity(it);
			} else if (position == 1) {
				// This waiting dialog stays up while the scanner starts. onPause dismisses it.
				startQcodeDia = DialogController.createLoadingDialogHorizontal(MainActivity.this, "请稍后...", null);
				startQcodeDia.show();
				Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
				MainActivity.this.startActivity(intent);
				popMenu.dismiss();
			} else if (position == 2) {
				Intent it = new Intent(getApplicationContext(), PublicServiceListActivity.class);
				MainActivity.this.startActivity(it);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same channel the doaction/undoaction buttons subscribe to and unsubscribe from.
		PushChannelController.subscribeChannel(getApplicationContext(), "CHANNEL_1");
		// uid is read once here. refreshMsgNumFromQueue keeps using this value for the life of the
		// activity.
		uid = DataManager.getInstance().getCookieId(getApplicationContext());
		System.out.println("--------------MainActivity.onCreate()");

		setContentView(R.layout.main);

		doaction = (ImageView) findViewById(R.id.doaction);
		doaction.setOnClickListener(this);
		undoaction = (ImageView) findViewById(R.id.undoaction);
		undoaction.setOnClickListener(this);
		
		// Conversations are initialised and pruned before the unread badge is first counted in
		// onResume.
		DataBaseUtil.initConversation(getApplicationContext());
		int count = DataBaseUtil.clearEmptyConversation(getApplicationContext());
		Log.e(TAG, "删除空conversation=" + count);
		
		count = DataBaseUtil.clearOldPushConversation(getApplicationContext(), "系统订单");
		count += DataBaseUtil.clearOldPushConversation(getApplicationContext(), "扫码消息");
		Log.e(TAG, "删除推送老数据conversation=" + count);
		
		hasnewversion_iv = (ImageView)findViewById(R.id.hasnewversion_iv);
		msg_num_tv = (TextView)findViewById(R.id.msg_num_tv);
		receiver = new MainReceiver();
		IntentFilter myfilter = new IntentFilter("NUMCHANGE_PATIENT_RC_ACTION");
		IntentFilter autoScroll = new IntentFilter("AUTO_SCROLL_TO_MSG_TAG_PATIENT");
		// One receiver serves both actions. onDestroy unregisters it, so these registrations must
		// stay paired with that call.
		registerReceiver(receiver, myfilter);
		registerReceiver(receiver, autoScroll);
		

		current_page_name_tv = (TextView) findViewById(R.id.current_page_name_tv);
		menuBtn = (ImageView) findViewById(R.id.main_top_tool);
		menuBtn.setOnClickListener(this);
		main_top_scan = (ImageView) findViewById(R.id.main_top_scan);
		main_top_scan.setOnClickListener(this);

		// 弹出框
		popMenu = new PopMenu(MainActivity.this);

		popMenu.addItems(new String[] {
				getResources().getString(R.string.quick_forum), "扫一扫", "服务窗" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		fm = getSupportFragmentManager();
		// The adapter must exist before setupJazziness, which hands it to the pager.
		adapter = new MyFragmentPagerAdapter(fm);

		setupJazziness(JazzyViewPager.TransitionEffect.FlipHorizontal);
		msg_layout = (LinearLayout) findViewById(R.id.bottom_main_tab_message_layout);
		address_layout = (LinearLayout) findViewById(R.id.bottom_main_tab_address_layout);
		find_doctor_layout = (LinearLayout) findViewById(R.id.bottom_main_tab_find_doctor_layout);
		me_layout = (LinearLayout) findViewById(R.id.bottom_main_tab_me_layout);

		msg_iv = (ImageView) findViewById(R.id.bottom_main_tab_message_iv);
		address_iv = (ImageView) findViewById(R.id.bottom_main_tab_address_iv);
		find_doctor_iv = (ImageView) findViewById(R.id.bottom_main_tab_find_doctor_iv);
		me_iv = (ImageView) findViewById(R.id.bottom_main_tab_me_iv);

		msg_layout.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		find_doctor_layout.setOnClickListener(this);
		me_layout.setOnClickListener(this);

		bottom_main_tab_message_tv = (TextView) findViewById(R.id.bottom_main_tab_message_tv);
		bottom_main_tab_address_tv = (TextView) findViewById(R.id.bottom_main_tab_address_tv);
		bottom_main_tab_find_doctor_tv = (TextView) findViewById(R.id.bottom_main_tab_find_doctor_tv);
		bottom_main_tab_me_tv = (TextView) findViewById(R.id.bottom_main_tab_me_tv);
		
		//检查更新
		checkUpdateVersion();

	}
	
	//检查更新
	private void checkUpdateVersion(){
		DataManager dataManager = DataManager.getInstance();
        String version = dataManager.getVersion(getApplicationContext());// 储存的版本号
        String currentVersion = dataManager.getCurrentVersion(getApplicationContext());//当前安装的版本号

        // An empty stored version means no version was ever saved, so this is the first launch.
        if (version.equals("")) {
            Log.e(TAG, "第一次进入应用,currentVersion=" + currentVersion);
        } else if (StringUtil.leftSmaller(version, currentVersion)) {//当前版本号 大于 储存的版本号
        	//替换新版本
            Log.e(TAG, "程序更新后第一次进入应用,currentVersion=" + currentVersion);
            // The app was upgraded since the last launch, so any recorded downloaded APK version
            // is cleared. setupNewVersion then treats an empty value as nothing to install.
            dataManager.saveApkDownloadVersion(getApplicationContext(), "");
        }
        // Saved every launch, so the next launch compares against this install.
        dataManager.saveVersion(getApplicationContext(), currentVersion);
        GetVersionTask getVersionTask = new GetVersionTask(this);
		getVersionTask.execute(new Void[0]);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((AppApplication)getApplication()).firstAVInstallation();
		// Refreshed on every return to this screen, not only when the count broadcast arrives.
		refreshMsgNumFromQueue();
		// Chat and push notifications are cleared while the main screen is visible.
		NotificationController.getInstance().cancelNotification(getApplicationContext(),
				NotificationController.NOTIFICATION_CHATMSG_ID);
		NotificationController.getInstance().cancelNotification(getApplicationContext(),
				NotificationController.NOTIFICATION_PUSHMSG_ID);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(startQcodeDia!=null){
			startQcodeDia.dismiss();
			// Set to null so a later pause does not dismiss it again.
			startQcodeDia = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("--------------MainActivity.onDestroy()");
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化ViewPager
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.viewPager1);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setPageMargin(0);
		mJazzy.setAdapter(adapter);
		mJazzy.setScrollFinishListener(this);
		// With four pages, a limit of 4 keeps every tab fragment attached instead of letting the
		// state adapter destroy and restore it.
		mJazzy.setOffscreenPageLimit(4);
		System.out.println("设定滚动效果");
	}

	public JazzyViewPager getViewPager() {
		return mJazzy;
	}

	private void clearUserData() {
		DataManager.getInstance().clearData(getApplicationContext());
	}

	private void logoutAVIMClient(){
		// The client is looked up by the cookie id still stored. This runs before onLogoutSuc
		// calls clearUserData. The callback only logs the outcome.
		AVIMClient client = AVIMClient.getInstance(DataManager.getInstance().getCookieId(getApplicationContext()));
		client.close(new AVIMClientCallback(){
			@Override
			public void done(AVIMClient client, AVException e) {
				if(e==null){
					System.out.println("退出leancloud账号aviclient成功");
				}else{
					System.out.println("退出leancloud账号aviclient失败");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The must-update and install dialog ids are handled here alongside the tab and toolbar
		// ids.
		case R.id.download_must_uptate_tv://立即下载
			mustUpdateDia.dismiss();
			intent = new Intent(getApplicationContext(), DownloadApkActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.download_must_logout_tv://退出应用
			mustUpdateDia.dismiss();
			d = DialogController.createLoadingDialogHorizontal(this , "退出中", null);
			d.show();
			// Tells onLogoutFai to close the activity even if logout fails, so the forced-update
			// path never returns to the app.
			mustUpdateDiaClicked = true;
			logoutAVIMClient();
			LogoutTask logoutTask = new LogoutTask(getApplicationContext(),this);
			logoutTask.execute(new String[][] {});
			break;
		case R.id.setup_confirm_tv:
			setupDia.dismiss();
			DataManager.getInstance().setupAPK(getApplicationContext());
			finish();
			break;
		case R.id.bottom_main_tab_message_layout:
			// The highlight is updated at once. onFinish sets it again, together with the title,
			// after the scroll settles.
			DataManager.getInstance().setTabMsgShowAnimation(true);
			changeDrawableLevel(0);
			mJazzy.setCurrentItem(0, true);
			break;
		case R.id.bottom_main_tab_address_layout:
			DataManager.getInstance().setTabAddressListShowAnimation(true);	
			changeDrawableLevel(1);
			mJazzy.setCurrentItem(1, true);
			break;
		case R.id.bottom_main_tab_find_doctor_layout:
			changeDrawableLevel(2);
			mJazzy.setCurrentItem(2, true);
			break;
		case R.id.bottom_main_tab_me_layout:
			changeDrawableLevel(3);
			mJazzy.setCurrentItem(3, true);
			break;
		case R.id.retry_tv:
			connectToService();
			break;
		case R.id.main_top_tool:
			popMenu.showAsDropDown(v);
			break;
		case R.id.main_top_scan:
			startQcodeDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			startQcodeDia.show();
			Intent it = new Intent(getApplicationContext(), CaptureActivity.class);
			// A failed launch of the scanner is only logged, not rethrown.
			try {
				startActivity(it);
			} catch (Exception e) {
				Log.e(TAG, "捕获到异常");
			}
			break;
		case R.id.doaction://添加订阅频道
			PushChannelController.subscribeChannel(getApplicationContext(), "CHANNEL_1");
			break;
		case R.id.undoaction://取消订阅频道
			PushChannelController.unSubscribeChannel(getApplicationContext(), "CHANNEL_1");
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing, so this activity stays
		// alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onFinish(int position) {
		// Positions outside 0..3 change nothing.
		switch (position) {
		case 0:
			Log.e(TAG, "onFinish TAB1!");
			changeDrawableLevel(0);
			current_page_name_tv.setText(TAB_NAME1);
			break;
		case 1:
			Log.e(TAG, "onFinish TAB2!");
			changeDrawableLevel(1);
			current_page_name_tv.setText(TAB_NAME2);
			break;
		case 2:
			changeDrawableLevel(2);
			current_page_name_tv.setText(TAB_NAME3);
			break;
		case 3:
			changeDrawableLevel(3);
			current_page_name_tv.setText(TAB_NAME4);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Level 1 marks the selected tab icon and level 0 the others. The selected label is green and
	 * the rest are gray. An index outside 0..3 leaves every tab unchanged.
	 */
	public void changeDrawableLevel(int index){		
		if (index == 0) {
			msg_iv.getDrawable().setLevel(1);
			address_iv.getDrawable().setLevel(0);
			find_doctor_iv.getDrawable().setLevel(0);
			me_iv.getDrawable().setLevel(0);
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.gray_color));
		} else if (index == 1) {
			msg_iv.getDrawable().setLevel(0);
			address_iv.getDrawable().setLevel(1);
			find_doctor_iv.getDrawable().setLevel(0);
			me_iv.getDrawable().setLevel(0);
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.gray_color));
		} else if (index == 2) {
			msg_iv.getDrawable().setLevel(0);
			address_iv.getDrawable().setLevel(0);
			find_doctor_iv.getDrawable().setLevel(1);
			me_iv.getDrawable().setLevel(0);
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.gray_color));
		} else if (index == 3) {
			msg_iv.getDrawable().setLevel(0);
			address_iv.getDrawable().setLevel(0);
			find_doctor_iv.getDrawable().setLevel(0);
			me_iv.getDrawable().setLevel(1);
			bottom_main_tab_message_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_address_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_find_doctor_tv.setTextColor(getResources().getColor(R.color.gray_color));
			bottom_main_tab_me_tv.setTextColor(getResources().getColor(R.color.green_btn_normal));
		}
	}

	private void connectToService() {
		
		// Uses the same cookie id as logoutAVIMClient. The result is only logged.
		String userid = DataManager.getInstance().getCookieId(getApplicationContext());
		AVIMClient imClient = AVIMClient.getInstance(userid);
		imClient.open(new AVIMClientCallback(){

			@Override
			public void done(AVIMClient client, AVException e) {
				if (e != null) {
					System.out.println("连接失败！");
				}else{
					System.out.println("连接成功！");
				}
				
			}
			
		});
	}
	
	private Dialog startQcodeDia;//启动二维码扫描时的等待框
	/**
	 * Returns true and shows the install dialog only when an APK version was recorded and
	 * leftSmaller reports the installed version below it. An empty value means no download is
	 * pending.
	 */
	private boolean setupNewVersion(){
        String downloadversion = DataManager.getInstance().getApkDownloadVersion(getApplicationContext());
        String currrentVersion = DataManager.getInstance().getCurrentVersion(getApplicationContext());
        if(!downloadversion.equals("")&&StringUtil.leftSmaller(currrentVersion, downloadversion)){
        	setupDia = DialogController.createMustSetupDialog(this, this, null);
        	setupDia.show();
        	return true;
        }else{
        	return false;
        }
    }
	
	class MainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// NUMCHANGE refreshes the unread badge. AUTO_SCROLL jumps to the message tab at
			// position 0.
			if (intent.getAction().equals("NUMCHANGE_PATIENT_RC_ACTION")){
				System.out.println("病人端主页面收到更新消息数 广播 ");
				refreshMsgNumFromQueue();
			} else if (intent.getAction().equals("AUTO_SCROLL_TO_MSG_TAG_PATIENT")) {
				changeDrawableLevel(0);
				mJazzy.setCurrentItem(0);
			}
				
		}
		
	}
	
	public void refreshMsgNumFromQueue(){
		int i = 0;
		DataManager dataManager = DataManager.getInstance();
		List<MessageTabListItemData> listdata = dataManager.getMessagetablistIfEmptyAutoLoad(getApplicationContext(), uid);
		// Total unread is the sum over all conversations, for example 2 + 3 shows "5".
		for(MessageTabListItemData item : listdata){
			i += Integer.valueOf(item.getMsgnewnum());
		}
		System.out.println("MainActivity.refreshMsgNumFromQueue() , i="+i);
		// A zero or negative total hides the badge but keeps its space in the layout.
		if(i<=0){
			msg_num_tv.setVisibility(View.INVISIBLE);
		}else{
			msg_num_tv.setVisibility(View.VISIBLE);
			msg_num_tv.setText(String.valueOf(i));
		}
	}

	@Override
	public void onLogoutSuc() {
		System.out.println("logout suc!!!");
		// The dialog is dismissed before the user data is cleared and the app moves to the login
		// screen.
		d.dismiss();
		d = null;
		clearUserData();
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onLogoutFai() {
		d.dismiss();
		d = null;
		Toast.makeText(getApplicationContext(), "退出失败,网络问题", Toast.LENGTH_LONG).show();
		// Only a logout started from the must-update dialog closes the activity on failure. Other
		// failures leave the user on this screen with a toast.
		if(mustUpdateDiaClicked){
			finish();
		}
	}

	@Override
	public void onGetVersionSuc(String minVersion, String lastestVersion) {
		String currentVersion = DataManager.getInstance().getCurrentVersion(getApplicationContext());
		//储存服务器返回的版本
		DataManager.getInstance().saveLastestVersion(getApplicationContext(), lastestVersion);
		DataManager.getInstance().saveMinVersion(getApplicationContext(), minVersion);
		Log.e(TAG,"从服务器获取 minVersion="+minVersion+",lastestVersion="+lastestVersion);
		// An installed version below minVersion forces the install dialog (a newer APK already
		// downloaded) or else the update dialog, and skips connecting the chat client. For example,
		// installed 1.2 with minimum 1.3 forces the update.
		if(StringUtil.leftSmaller(currentVersion, minVersion)){
			Log.e(TAG,"必须更新");
			hasnewversion_iv.setVisibility(View.VISIBLE);
			mustUpdateDia = DialogController.createMustDownloadDialog(this, this, address_layout);
			if(!setupNewVersion()) mustUpdateDia.show();
		}else if(StringUtil.leftSmaller(currentVersion, lastestVersion)){
			hasnewversion_iv.setVisibility(View.VISIBLE);
			Log.e(TAG,"有新版本，但可以不更新");
			connectToService();
		}else{
			hasnewversion_iv.setVisibility(View.GONE);
			connectToService();
		}
	}

	@Override
	public void onGetVersionFai() {
		//从本地记录中找历史版本号
		String currentVersion = DataManager.getInstance().getCurrentVersion(getApplicationContext());
		String lastestVersion = DataManager.getInstance().getLastestVersion(getApplicationContext());
		String minVersion = DataManager.getInstance().getMinVersion(getApplicationContext());
		Log.e(TAG,"从本地历史记录取 minVersion="+minVersion+",lastestVersion="+lastestVersion);
		// Same branching as onGetVersionSuc, using the last versions saved from the server. Keep
		// the two methods in step.
		if(StringUtil.leftSmaller(currentVersion, minVersion)){
			Log.e(TAG,"必须更新");
			hasnewversion_iv.setVisibility(View.VISIBLE);
			mustUpdateDia = DialogController.createMustDownloadDialog(this, this, address_layout);
			if(!setupNewVersion()) mustUpdateDia.show();
		}else if(StringUtil.leftSmaller(currentVersion, lastestVersion)){
			hasnewversion_iv.setVisibility(View.VISIBLE);
			Log.e(TAG,"有新版本，但可以不更新");
			connectToService();
		}else{
			hasnewversion_iv.setVisibility(View.GONE);
			connectToService();
		}
	}
}
