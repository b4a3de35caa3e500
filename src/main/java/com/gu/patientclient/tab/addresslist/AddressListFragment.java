/*
 * Shows the user's contacts as a tab, turning each contact into a SortModel row keyed by the
 * upper-case first letter of its pinyin, sorting the rows with PinyinComparator, putting three
 * fixed rows (tag, service window, forum) in front, and offering a side bar for jumping to a
 * letter. Loading starts when the tab becomes visible: setUserVisibleHint runs
 * GetAddressChangeFlagTask, and onGetFlagSuc then either fetches the full list with
 * GetAddressListTask or calls refresh, which tries memory, then the local database, then the
 * network. Each successful path ends in refreshData, which rebuilds mSortedDateList in place,
 * updates the footer text and passes the rows to the adapter. All callbacks share mSourceBeanlist
 * and mSortedDateList, and they depend on initViews having already created the list, adapter and
 * footer views.
 */
package com.gu.patientclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.pinyin.CharacterParser;
import com.gu.appapplication.pinyin.PinyinComparator;
import com.gu.appapplication.pinyin.SortModel;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.ForumIndexActivity;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.addresslist.remarkinfo.RemarkInfoActivity;
import com.gu.patientclient.tab.addresslist.task.GetAddressChangeFlagTask;
import com.gu.patientclient.tab.addresslist.task.GetAddressListTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the delegate for both loading tasks and for the application's add-user callback, and as
 * the click listener for the long-click menu dialog.
 */
public class AddressListFragment extends Fragment implements GetAddressListTask.GetAddressListTaskDelegator, View.OnClickListener, AppApplication.AddUserDelegate, GetAddressChangeFlagTask.GetAddressChangeFlagDeleagtor {
	private static String TAG = "AddressListFragment.class";
	View content;
	private AddresslistDataUpdater updater;
	private static final String UPDATINGADDRESSLIST = "更新联系人...";
	private static final String NOADDRESSPERSONS = "您还没有联系人";
	private CharacterParser characterParser;
	private LayoutAnimationController animController;
	/** 联系人列表 */
	private ListView sortListView;
	/** 右侧栏 */
	private SideBar sideBar;
	/** 弹出字母提示 */
	private TextView dialog;
	/**
	 * The side bar is hidden while the row list, counting the three fixed rows, has six or fewer
	 * entries; for example, three contacts make six rows and the bar stays hidden.
	 */
	private static final int MINSIDERBARSHOWNUM = 6;
	/** 排序对象 */
	private PinyinComparator pinyinComparator;
	/** 数据源 */
	private List<AddressListItemJsonBean> mSourceBeanlist;
	/** 增加固定item的数量 */
	private static final int ITEM_EXCEPT_PERSON_COUNT = 3;
	/** 适配器 */
	private SortFragmentAdapter adapter;
	private LinearLayout tail_ll;
	private ProgressBar pb;
	private TextView tail_tv;
	private LinkedList<SortModel> mSortedDateList;
	private AppApplication application;
	// ----长按listview item 显示菜单功能-----
	private int postion_long_click;
	/**
	 * Created again on each long click; onClick dismisses the current instance before opening the
	 * remark screen.
	 */
	private Dialog longclickMenuDialog;
	private static final String GETFAIL = "获取失败";
	/**
	 * Request code for PersonDetailActivity; an OK result for it rebuilds the rows in
	 * onActivityResult.
	 */
	private final int REQUEST_PERSONAL_ACT = 3;
	private String uid;
	/**
	 * Set when the tab is made visible before its views exist, so that onCreateView can repeat the
	 * visible call once the list view is ready.
	 */
	private boolean loadOnCreateView;

	@Override
	public void onDestroyView() {
		Log.e(TAG, "AddressListFragment.onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("-------DESTROY-----AddressListFragment.onDestroy()");
		super.onDestroy();
	}

	public static Fragment getInstance() {
		System.out.println("NEW AddressListFragment.getInstance()");
		return new AddressListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cookie id keys the local contact database for the validity check, the load and the
		// replace done through updater.
		uid = DataManager.getInstance().getCookieId(getActivity().getApplicationContext());
		System.out.println("AddressListFragment.onCreate()");
		application = (AppApplication) getActivity().getApplication();
		updater = new AddresslistDataUpdater(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("AddressListFragment.onCreateView()");
		View view = inflater.inflate(R.layout.fragment_addresslist_layout, container, false);
		initViews(view);
		((MainActivity) getActivity()).getViewPager().setObjectForPosition(view, 1);
		// Repeats the visible call that arrived before the views existed, so the first load still
		// starts.
		if (loadOnCreateView) {
			setUserVisibleHint(true);
		}
		return view;
	}
 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// True only for a visible call made while sortListView is still null; a visible call made
		// after the views exist sets it back to false.
		loadOnCreateView = isVisibleToUser && sortListView == null;
		if (isVisibleToUser && sortListView != null) {
			// The animation flag is cleared as soon as it is used, so the layout animation plays
			// only once per setting of the flag.
			if (DataManager.getInstance().isTabAddressListShowAnimation()) {
				DataManager.getInstance().setTabAddressListShowAnimation(false);
				sortListView.startLayoutAnimation();
			}
			Log.e(TAG, "AddressListFragment.setUserVisibleHint() true!");
			// Passes the application's newest added user id to the adapter before the rows are
			// rebuilt.
			adapter.setNewId(application.getNewuserid());
			((AppApplication) getActivity().getApplication()).setAddUserDelegate(this);
			System.out.println("---load data!");

			// Takes the in-memory contact queue; refresh later uses it directly when it is not
			// empty.
			mSourceBeanlist = DataManager.getInstance().getUserQueue();
			adjustSiderBar(mSortedDateList);
			pb.setVisibility(View.VISIBLE);
			tail_tv.setText(UPDATINGADDRESSLIST);
			// Asks the server whether the list has changed; the answer comes back in onGetFlagSuc
			// or onGetFlagFai, which decide where the data is loaded from.
			new GetAddressChangeFlagTask(getActivity().getApplicationContext(), this).execute();
		} else {
			Log.e(TAG, "AddressListFragment.setUserVisibleHint() false!");
			// The activity can be gone when the hint is cleared during teardown, so the add-user
			// delegate is removed only while one is attached.
			if (getActivity() != null) {
				((AppApplication) getActivity().getApplication()).setAddUserDelegate(null);
			}
		}
	}

	private void toast(String content) {
		Toast.makeText(getActivity().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		Log.e(TAG, "AddressListFragment.onResume()");
		super.onResume();
		// A changed remark name rebuilds the rows from the current source list, and the flag is
		// cleared afterwards so the rebuild happens once.
		if (((AppApplication) getActivity().getApplication()).isRemarkNameChanged()) {
			Log.e(TAG, "备注名修该，重新刷新数据");
			refreshData(mSourceBeanlist);
			((AppApplication) getActivity().getApplication()).setRemarkNameChanged(false);
		}
	}

	private void initViews(View view) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = 0;

				// "顶" jumps to the first row and "底" to the last adapter row; any other letter
				// asks the adapter for the first row in that section, and a result of -1 leaves
				// the list where it is.
				if (s.equals("顶")) {
					position = 0;
				} else if (s.equals("底")) {
					position = adapter.getCount() - 1;
				} else {
					position = adapter.getPositionForSection(s.charAt(0));
				}

				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) view.findViewById(R.id.address_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Positions 0 to 2 are the fixed rows placed by addDataListHeader in the order
				// tag, service window, forum; every later row is a contact.
				if (position == 0) {
					Intent it = new Intent(getActivity().getApplicationContext(), TagListActivity.class);
					startActivity(it);
				} else if (position == 1) {
					Intent it = new Intent(getActivity().getApplicationContext(), PublicServiceListActivity.class);
					startActivity(it);
				} else if (position == 2) {
					Intent it = new Intent(getActivity().getApplicationContext(), ForumIndexActivity.class);
					startActivity(it);
				} else if (position < mSortedDateList.size()) {
					Intent intent = new Intent(getActivity().getApplicationContext(), PersonDetailActivity.class);
					intent.putExtra("id", mSortedDateList.get(position).getBean().getId());
					startActivityForResult(intent, REQUEST_PERSONAL_ACT);
				}
			}
		});

		// ----------------------------长按功能-----------------------------
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Only contact rows open the menu; the position is saved so that onClick can find
				// the contact after the dialog is used.
				if (position != 0 && position != 1 && position != 2 && position < mSortedDateList.size()) {
					postion_long_click = position;
					longclickMenuDialog = DialogController.createLongClickMenuDialog(getActivity(), AddressListFragment.this, null);
					longclickMenuDialog.show();
				}
				System.out.println("on long clicke!" + position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		// -------------------长按功能 end-----------------------------------

		mSortedDateList = new LinkedList<SortModel>();
		// The adapter is given the same mSortedDateList instance that refreshData later clears and
		// refills.
		adapter = new SortFragmentAdapter(getActivity().getApplicationContext(), mSortedDateList, sortListView);
		tail_ll = (LinearLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.fragment_addresslist_listview_tail, null, false);
		tail_tv = (TextView) tail_ll.findViewById(R.id.find_doc_lv_tail);
		pb = (ProgressBar) tail_ll.findViewById(R.id.addresslist_tail_progressBar);
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		sortListView.addFooterView(tail_ll);
		sortListView.setAdapter(adapter);

		if (animController == null) {
			animController = AnimationController.getAnimationController();
		}
		sortListView.setLayoutAnimation(animController);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the contact detail screen triggers a rebuild; other results keep
		// the current rows.
		if (requestCode == REQUEST_PERSONAL_ACT) {
			if (resultCode == Activity.RESULT_OK) {
				Log.e(TAG, "AddressListFragment onActivityResult！");
				refreshData(mSourceBeanlist);
			}
		}
	}
	
	/**
	 * Rebuilds the rows in place: it converts the beans, sorts them by pinyin, and then prepends
	 * the three fixed rows so that sorting cannot move them. The footer counts contacts as rows
	 * minus three, so ten rows read as 7 contacts.
	 */
	private void refreshData(List<AddressListItemJsonBean> beanlist) {
		if (mSortedDateList != null) {
			mSortedDateList.clear();
		}
		Log.e(TAG, "---AddressListFragment.refreshData!");
		filledDataList(mSortedDateList, beanlist);
		// Sorting has to come before addDataListHeader, otherwise the comparator would mix the
		// fixed rows in with the contacts.
		Collections.sort(mSortedDateList, pinyinComparator);// 排序
		addDataListHeader(mSortedDateList);
		pb.setVisibility(View.GONE);
		// ----------- add list except item.
		if (datalistIsEmpty(mSortedDateList)) {
			tail_tv.setText(NOADDRESSPERSONS);
		} else {
			tail_tv.setText("一共" + (mSortedDateList.size() - ITEM_EXCEPT_PERSON_COUNT) + "位联系人");
		}
		adjustSiderBar(mSortedDateList);
		adapter.updateListView(mSortedDateList);
	}

	/**
	 * A null list leaves the side bar's visibility as it was.
	 */
	private void adjustSiderBar(List<SortModel> list) {
		if (list != null) {
			if (list.size() <= MINSIDERBARSHOWNUM) {
				sideBar.setVisibility(View.INVISIBLE);
			} else {
				sideBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean datalistIsEmpty(List<SortModel> list) {
		// A null list counts as empty, and so does a list holding no more than the three fixed
		// rows.
		return (list == null || list.size() - ITEM_EXCEPT_PERSON_COUNT <= 0);
	}

	/**
	 * Each addFirst pushes the earlier row down, so the rows end up in the order tag, service
	 * window, forum. All three carry "顶", the same key the side bar sends to jump to the top.
	 */
	private void addDataListHeader(LinkedList<SortModel> datalist) {
		// ------------------add forum model---------------------
		SortModel forumModel = new SortModel();
		AddressListItemJsonBean forumBean = new AddressListItemJsonBean();
		forumBean.setDisplayName(getResources().getString(R.string.quick_forum));
		forumModel.setBean(forumBean);
		forumModel.setSortLetters("顶");
		datalist.addFirst(forumModel);
		// -------------------add service window---------------
		SortModel serviceModel = new SortModel();
		AddressListItemJsonBean serviceBean = new AddressListItemJsonBean();
		serviceBean.setDisplayName("服务窗");
		serviceModel.setBean(serviceBean);
		serviceModel.setSortLetters("顶");
		datalist.addFirst(serviceModel);
		// ---------------add tag model
		SortModel tagModel = new SortModel();
		AddressListItemJsonBean tagBean = new AddressListItemJsonBean();
		tagBean.setDisplayName("标签");
		tagModel.setBean(tagBean);
		tagModel.setSortLetters("顶");
		datalist.addFirst(tagModel);
	}

	private void filledDataList(List<SortModel> datalist, List<AddressListItemJsonBean> beanlist) {
		// A null source list adds no contacts, so the rebuilt list holds only the fixed rows.
		if (datalist != null && beanlist != null) {
			for (int i = 0; i < beanlist.size(); i++) {
				// 实例化一个排序对象
				SortModel sortModel = new SortModel();
				sortModel.setBean(beanlist.get(i));
				// 汉字转换为拼音
				String pinyin = characterParser.getSelling((beanlist.get(i).getDisplayName()));

				// An empty pinyin gives an empty key; for example "zhang" gives "Z", while an
				// empty or digit-led pinyin fails the A–Z test below and is filed under "其他".
				String sortString = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("其他");
				}
				// ------------add to list
				datalist.add(sortModel);
			}
		} else {
			System.out.println("----EMPTY!");
		}
	}

	@Override
	public void onGetAddressListSuccess(String result) {
		// The task can finish after the fragment has been detached, and in that case the result is
		// dropped.
		if (getActivity() == null) {
			return;
		}
		// The shared list is cleared in place because the parser fills the list it is given, and
		// DataManager's queue may be that same list.
		if (mSourceBeanlist != null) {
			mSourceBeanlist.clear();
		}

		boolean flag = JSONController.parseAddressList(result, mSourceBeanlist);
		// timestamp holds the value kept by the last onGetFlagSuc that needed an update, and it is
		// saved only after a successful parse.
		if (flag && !timestamp.equals(""))// --保存timestamp-
		{
			Log.e(TAG, "需要存储！ timestamp=" + timestamp);
			DataManager.getInstance().saveTimestamp(getActivity().getApplicationContext(), timestamp);
		}
		if (flag) {
			// Replaces this uid's rows in the database before rebuilding, so a later refresh can
			// load the same list from the database.
			updater.clearAndUpdateDataBase(uid, mSourceBeanlist);
			refreshData(mSourceBeanlist);
		} else {
			System.out.println("---flag=false!!!!");
			// A parse failure is reported the same way as a network failure.
			onGetAddressListFail();
		}
	}

	@Override
	public void onGetAddressListFail() {
		if (getActivity() == null) {
			return;
		}
		toast(GETFAIL);
		pb.setVisibility(View.GONE);
		tail_tv.setText(GETFAIL);
	}

	// ------------------long click person item function-----------------------------
	@Override
	public void onClick(View v) {
		// postion_long_click was set by the long-click listener that opened this dialog.
		if (v.getId() == R.id.edit) {
			longclickMenuDialog.dismiss();
			// ---------edit info--------------------
			Intent intent = new Intent(getActivity().getApplicationContext(), RemarkInfoActivity.class);
			intent.putExtra("personid", mSortedDateList.get(postion_long_click).getBean().getId());
			startActivity(intent);
		}
	}

	// -------------------------------长按功能 end----------------------------------
	@Override
	public void notifyAddUser() {
		// Registered only while the tab is visible; a newly added user reloads the whole list from
		// the server.
		adapter.setNewId(application.getNewuserid());
		new GetAddressListTask(getActivity().getApplicationContext(), this).execute();
	}

	/**
	 * Stays empty until a change flag reports that an update is needed.
	 */
	private String timestamp = "";
	@Override
	public void onGetFlagSuc(String result) {
		if (getActivity() == null) {
			return;
		}
		System.out.println("get addperson flag result=" + result);
		// When an update is needed, the message part of the flag response is kept as the timestamp
		// that onGetAddressListSuccess saves.
		if (StringUtil.needUpdate(getActivity().getApplicationContext(), result)) {
			timestamp = HttpController.getMessage(result);// --------存储timestamp
			Log.e(TAG, "需要更新！timestamp=" + timestamp);
			new GetAddressListTask(getActivity().getApplicationContext(), this).execute();
		} else {
			refresh();
		}
	}

	@Override
	public void onGetFlagFai() {
		if (getActivity() == null) {
			return;
		}
		refresh();
	}

	/**
	 * Picks the cheapest data source: the in-memory list when it has entries, then the database
	 * when it is valid for this uid, and otherwise the network.
	 */
	private void refresh() {
		if (mSourceBeanlist == null || mSourceBeanlist.isEmpty()) {
			if (updater.databaseValide(uid)) {
				System.out.println("---database valide!");
				// Fills mSourceBeanlist in place from the database before rebuilding the rows.
				updater.loadDataFromDatabase(uid, mSourceBeanlist);
				refreshData(mSourceBeanlist);
			} else {
				System.out.println("---load from net servier!");
				new GetAddressListTask(getActivity().getApplicationContext(), this).execute();
			}
		} else {
			System.out.println("---load data from memory!");
			refreshData(mSourceBeanlist);
		}
	}
}
