/*
 * Shows the signed-in user's profile page in the main pager at position 3: avatar, nickname, a
 * new-version badge, and rows that open the forum, orders, finance, settings and logout. The
 * avatar comes from the image memory cache or is downloaded by a task, and the nickname comes from
 * stored data or from GetNickNameTask, whose callbacks fill in the text. Tapping the avatar opens
 * the picture chooser; the clipped file is uploaded by ChangeUserHeadTask, and on success the same
 * file is decoded into the view and the cached avatar entry is evicted. Logout closes the IM
 * client and runs LogoutTask, whose success clears stored data and moves to LoginActivity.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.imagescan.PicChooseAndClipActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.MyForumActivity;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.login.task.GetNickNameTask;
import com.gu.patientclient.login.task.LogoutTask;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.finddoctor.task.DownLoadDoctorPicTask;
import com.gu.patientclient.tab.me.task.ChangeUserHeadTask;

import java.io.File;

/**
 * The fragment is itself the delegate for all three tasks, so their callbacks write straight into
 * the views that initView looks up.
 */
public class MeFragment extends Fragment implements View.OnClickListener,GetNickNameTask.GetNickNameTaskDelegator,ChangeUserHeadTask.ChangeUserHeadTaskDelegator,LogoutTask.LogoutTaskDelegator{
	private RelativeLayout myfinance_rl;
	private RelativeLayout mysettings_rl;
	private RelativeLayout my_forum_rl;
	private RelativeLayout logout_rl,myorder_rl;
	private TextView user_nick_name_tv;
	/**
	 * Logout progress dialog: onClick creates it, and either logout callback dismisses it and sets
	 * it to null.
	 */
	private Dialog d;
	View content;
	private String myId;
	/**
	 * The one avatar bitmap this fragment decodes itself; clearHistoryBitmap recycles it before it
	 * is replaced and again in onDestroy.
	 */
	private Bitmap userheadimg;
	private ImageView user_img_iv,hasnewversion_iv;
	/**
	 * The settings row and the edit-info row both use REQUEST_EDIT_PERSON, so onActivityResult
	 * handles their results the same way.
	 */
	private static int REQUEST_CHOOSE_PIC=3;
	private static int REQUEST_EDIT_PERSON=4;
	private LinearLayout edit_person_ll;
	private Dialog loadingDialog;
	/**
	 * Path of the clipped picture, kept from the start of the upload until onChangeHeaderSuc
	 * decodes it again.
	 */
	private String bmpath;
	private static final String TAG="MeFragment.class";
	public MeFragment() {
	}
	public static Fragment getInstance(){
		System.out.println("NEW MeFragment.getInstance()");
		return new MeFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("MeFragment.onCreate()");
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		System.out.println("MeFragment.onCreateView()");
		View view=inflater.inflate(R.layout.me_fragment_layout, container, false);
		((MainActivity)getActivity()).getViewPager().setObjectForPosition(view, 3);
		initView(view);
		// The pager may have made this page visible before its view existed: show the badge now.
		if(getUserVisibleHint()) setUserVisibleHint(true);
		return view;
	}
	@Override
	public void onResume() {
		System.out.println("MeFragment.onResume()");
		super.onResume();
	}
	@Override
	public void onDestroy() {
		System.out.println("---------DESTROY-------------MeFragment.onDestroy()");
		clearHistoryBitmap();
		super.onDestroy();
	}
	private void initView(View view){
		edit_person_ll=(LinearLayout) view.findViewById(R.id.edit_person_ll);
		edit_person_ll.setOnClickListener(this);
		user_img_iv=(ImageView) view.findViewById(R.id.user_img_iv);
		user_img_iv.setOnClickListener(this);
		hasnewversion_iv=(ImageView) view.findViewById(R.id.hasnewversion_iv);
		user_nick_name_tv=(TextView) view.findViewById(R.id.user_nickname_tv);
		my_forum_rl=(RelativeLayout) view.findViewById(R.id.my_forum_rl);
		my_forum_rl.setOnClickListener(this);
		myorder_rl=(RelativeLayout) view.findViewById(R.id.myorder_rl);
		myfinance_rl=(RelativeLayout) view.findViewById(R.id.myfinance_rl);
		mysettings_rl=(RelativeLayout) view.findViewById(R.id.mysettings_rl);
		mysettings_rl.setOnClickListener(this);
		logout_rl=(RelativeLayout) view.findViewById(R.id.logout_rl);
		myorder_rl.setOnClickListener(this);
		myfinance_rl.setOnClickListener(this);
		logout_rl.setOnClickListener(this);
		// The cookie id is parsed with Long.valueOf on the next line, so it must hold a plain
		// decimal number.
		myId=DataManager.getInstance().getCookieId(getActivity().getApplicationContext());
		long id=Long.valueOf(myId);
		// avatar url is sharded by the last three digits of the user id
		loadImage("http://pic.example/u/" + id % 1000L + "/" + id + "/avatar.jpg", user_img_iv);
		loadNickName(user_nick_name_tv);
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The new-version badge is refreshed each time this page becomes visible once its view
		// exists; onCreateView refreshes it for a page that was made visible before.
		if(isVisibleToUser&&hasnewversion_iv!=null){
			if(DataManager.getInstance().hasNewVersion(getActivity().getApplicationContext())){
				hasnewversion_iv.setVisibility(View.VISIBLE);
			}else{
				hasnewversion_iv.setVisibility(View.GONE);
			}
		}
	}
	
	 private void loadImage(String url,ImageView iv){
			// On a cache hit the bitmap is shown at once; on a miss the download task is handed
			// the view to fill in later.
			Bitmap bm=ImageLoader.getInstance().getBitmapFromMemCache(url);
			if(bm!=null){
				iv.setImageBitmap(bm);
			}else{
				new DownLoadDoctorPicTask(url, iv).execute();
			}
		}
	private void loadNickName(TextView tv){
		String name=DataManager.getInstance().getNickName(getActivity().getApplicationContext());
		// A null or empty stored name starts a fetch and shows a waiting text until
		// onGetNickNameSuc or onGetNickNameFai replaces it.
		if(name!=null&&!name.equals("")){
			tv.setText(name);
		}else{
			new GetNickNameTask(getActivity().getApplicationContext(), this).execute();
			tv.setText("获取中");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.my_forum_rl){
			Intent intent=new Intent(getActivity().getApplicationContext(),MyForumActivity.class);
			intent.putExtra("personid", myId);
			startActivity(intent);
		}else if(v.getId()==R.id.myorder_rl){
			Intent it=new Intent(getActivity().getApplicationContext(),MyOrderActivity.class);
			startActivity(it);
		}else if(v.getId()==R.id.myfinance_rl){
			Intent it=new Intent(getActivity().getApplicationContext(),MyFinanceActivity.class);
			startActivity(it);
		}else if(v.getId()==R.id.mysettings_rl){
			Intent intent=new Intent(getActivity().getApplicationContext(),MySettingsActivity.class);
			// Started for a result so that a name or picture changed in settings reaches
			// changeNickName and changeUserHeader.
			startActivityForResult(intent, REQUEST_EDIT_PERSON);
		} else if(v.getId()==R.id.logout_rl){
			// The dialog appears first, then the IM close and the logout request run side by side;
			// the IM close outcome is only logged and does not affect the logout callbacks.
			d=DialogController.createLoadingDialogHorizontal(getActivity(),"退出中", null);
			d.show();
			logoutAVIMClient();
			new LogoutTask(getActivity().getApplicationContext(), this).execute();
		}else if(v.getId()==R.id.user_img_iv){
			Intent intent=new Intent(getActivity().getApplicationContext(),PicChooseAndClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		}else if(v.getId()==R.id.edit_person_ll){
			Intent intent=new Intent(getActivity().getApplicationContext(),EditSelfInfoActivity.class);
			startActivityForResult(intent, REQUEST_EDIT_PERSON);
		} 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without RESULT_OK or without data leave the page unchanged.
		if(requestCode==REQUEST_CHOOSE_PIC&&resultCode==Activity.RESULT_OK&&data!=null){
			uploadUserHeader(data);
		}else if(requestCode==REQUEST_EDIT_PERSON&&resultCode==Activity.RESULT_OK&&data!=null){
			changeNickName(data);
			// Here a clipped picture is only decoded and shown locally; no upload task is started
			// for this request code.
			changeUserHeader(data);
		}
		Log.e(TAG, "xxxxxxxxxxxxxxxx");
	}
	private void changeNickName(Intent data){
		String realName=data.getStringExtra("realName");
		// A missing or empty name changes nothing; a non-empty one is also saved, so later
		// loadNickName calls find it without a fetch.
		if(realName!=null&&!realName.equals("")){
			user_nick_name_tv.setText(realName);
			DataManager.getInstance().saveNickName(getActivity().getApplicationContext(), realName);
		}
	}
	private void uploadUserHeader(Intent data){
		bmpath=data.getStringExtra("clippath");
		File f=new File(bmpath);
		// If the clipped file is missing, no dialog or upload is started and the old avatar stays.
		if(f.exists()){
			loadingDialog=DialogController.createLoadingDialogHorizontal(getActivity(), "头像更新中...", null);
			loadingDialog.show();
			new ChangeUserHeadTask(getActivity().getApplicationContext(), f, this).execute();
		}
	}
	private void changeUserHeader(Intent intent){
		String path=intent.getStringExtra("clippath");
		if(path!=null){
			File f=new File(path);
			if(f.exists()){
				// A null decode keeps the current image and the old bitmap is not recycled.
				Bitmap tmp=ImageLoader.getInstance().decodeHeaderBitmap(path);
				if(tmp!=null){
					clearHistoryBitmap();
					userheadimg=tmp;
					user_img_iv.setImageBitmap(userheadimg);
				}
				
			}
		}
	}
	private void clearHistoryBitmap(){
		if(userheadimg!=null&&!userheadimg.isRecycled()){
			// The view drops the bitmap before it is recycled, so it never tries to draw a
			// recycled bitmap.
			user_img_iv.setImageBitmap(null);
			userheadimg.recycle();
			Log.e(TAG, "回收上一张历史图片!");
		}
	}
	
	@Override
	public void onGetNickNameSuc(String nickName) {
// A null nickname is shown as empty text, the same as a failed fetch.
if(nickName!=null){
			
			user_nick_name_tv.setText(nickName);
		}else{
			user_nick_name_tv.setText("");
		}
		
	}

	@Override
	public void onGetNickNameFai() {
		user_nick_name_tv.setText("");
	}
	
	private void logoutAVIMClient(){
		// The IM client is looked up by the same cookie id used as myId.
		AVIMClient imclient=AVIMClient.getInstance(DataManager.getInstance().getCookieId(getActivity().getApplicationContext()));
		imclient.close(new AVIMClientCallback() {
			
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
	public void onLogoutSuc() {
		System.out.println("logout suc!!!");
		d.dismiss();
		d=null;
		// Stored user data is cleared before LoginActivity starts, and the host activity is
		// finished so the user cannot return to this page.
		clearUserData();
		Intent intent=new Intent(getActivity().getApplicationContext(),LoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onLogoutFai() {
		d.dismiss();
		d=null;
		Toast.makeText(getActivity().getApplicationContext(), "退出失败,网络问题", Toast.LENGTH_LONG).show();
	}
	
	private void clearUserData(){
		DataManager.getInstance().clearData(getActivity().getApplicationContext());
	}

	@Override
	public void onChangeHeaderSuc() {
		loadingDialog.dismiss();
		// The uploaded file is decoded with BitmapFactory directly; if that decode fails, the
		// view, the cache and the toast are all left untouched.
		Bitmap tmp=BitmapFactory.decodeFile(bmpath);
		if(tmp!=null){
			clearHistoryBitmap();
			userheadimg=tmp;
			user_img_iv.setImageBitmap(userheadimg);
			
			long id=Long.valueOf(DataManager.getInstance().getCookieId(getActivity().getApplicationContext()));
         	String key="http://pic.example/u/" + id % 1000L + "/" + id + "/avatar.jpg";
         	// Evicting the old avatar from the memory cache makes the next loadImage download the
         	// new picture instead of showing the stale one.
         	ImageLoader.getInstance().clearItem(key);
         	Toast.makeText(getActivity().getApplicationContext(), "更新头像成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onChangeHeaderFai(String errostr) {
		// Only the dialog is closed; the previous avatar stays on screen.
		loadingDialog.dismiss();
		Toast.makeText(getActivity().getApplicationContext(), "更新头像失败", Toast.LENGTH_SHORT).show();
	}

}
