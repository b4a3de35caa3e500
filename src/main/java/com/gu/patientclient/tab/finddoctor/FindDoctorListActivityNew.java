/*
 * A doctor-finder screen that shows a paged, pull-to-refresh list of doctors, filtered by one of
 * three tab menus (a local good-at list that runs a text search, departments, hospitals) or by a
 * typed search. The first refresh fetches the hospital and department lists and a default doctor
 * list; only when the hospital and department lists arrive does onGetHospitalInfoSuc build the
 * menus and set firstloadFin. Until then every tab and search click just restarts the refresh. The
 * shared data list is passed to each task with a head or tail position, and the success callbacks
 * redraw the adapter from it. currentType, currentPager, hospitalId, subjectId and searchName
 * decide what the next pull asks for.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.appapplication.jsonbean.HospitalInfoJsonBean;
import com.gu.appapplication.jsonbean.SubjectJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.GetDoctorListTask;
import com.gu.patientclient.tab.finddoctor.task.GetHospitalInfoTask;
import com.gu.patientclient.tab.finddoctor.task.GetSearchResultTask;

import java.util.LinkedList;

/**
 * The activity is the callback target for all three network tasks, so their success and failure
 * methods below run against this instance's shared fields.
 */
public class FindDoctorListActivityNew extends Activity implements
		View.OnClickListener, GetDoctorListTask.GetDoctorListDelegator,
		GetHospitalInfoTask.GetHospitalInfoDelegator,
		GetSearchResultTask.GetSearchResultTaskDelegator {
	private LinearLayout tab1_ll, tab2_ll, tab3_ll;
	private ImageView search_back_iv, start_search_iv;
	private EditText search_ed;

	/**
	 * Level 1 marks a tab as selected and level 0 as not selected; onClick and DissmisMenuListener
	 * switch these levels.
	 */
	private LevelListDrawable tab1_ld, tab2_ld, tab3_ld;

	private LinkedList<SubjectJsonBean> subject_data;
	private LinkedList<HospitalInfoJsonBean> hospital_data;
	private String[] keshi_name_array, hospitial_name_array,
			docGoodAt_array;
	/**
	 * Each id array runs parallel to its name array: the menu row at index i shows a name whose id
	 * is at the same index.
	 */
	private String[] keshi_id_array, hospital_id_array;

	// 主内容的ListView显示
	private ListView mListView;
	private MaterialRefreshLayout refresh; // 上下拉刷新框架
	private FindDoctorListViewAdapter adapter;
	private LinearLayout root_ll;

	// 键盘
	private InputMethodManager inputMethodManager;
	// 主内容数据源
	private LinkedList<DoctorListItemJsonBean> data;
	// 搜索内容
	private String searchName;
	// 第几页
	private int currentPager = 0;
	/**
	 * Set only by onGetHospitalInfoSuc; while it is false the popup menus and the department and
	 * hospital arrays do not exist yet.
	 */
	private boolean firstloadFin; // 标志第一次初始化数据成功
	/**
	 * FST sends the next pull to GetSearchResultTask with searchName; SEC and THD send it to
	 * GetDoctorListTask with hospitalId and subjectId.
	 */
	private ClickTabType currentType;
	enum ClickTabType {
		FST, SEC, THD
	}
	
	//tab展开菜单部分
	private PopupWindow menu1, menu2, menu3;
	private ListView listview1, listview2, listview3;
	private SpinnerListAdapter adapter1, adapter2, adapter3;// spinner展开菜单的adapter
	// 菜单按钮id
	String hospitalId = "0", subjectId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initKeyboard();
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.setContentView(R.layout.find_doctor_list_layout_new);

		search_back_iv = (ImageView) findViewById(R.id.search_back_iv);
		search_back_iv.setOnClickListener(this);
		start_search_iv = (ImageView) findViewById(R.id.start_search_iv);
		start_search_iv.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.doc_lv);
		root_ll = (LinearLayout) findViewById(R.id.root_ll);
		search_ed = (EditText) findViewById(R.id.search_ed);

		// The good-at list comes from resources, unlike the department and hospital lists, which
		// come from the server later.
		loadArrayFromLocal();
		initListView();

		tab1_ll = (LinearLayout) findViewById(R.id.tab1_ll);
		tab2_ll = (LinearLayout) findViewById(R.id.tab2_ll);
		tab3_ll = (LinearLayout) findViewById(R.id.tab3_ll);
		tab1_ll.setOnClickListener(this);
		tab2_ll.setOnClickListener(this);
		tab3_ll.setOnClickListener(this);
		// These casts need the tab backgrounds in the layout to be level-list drawables.
		tab1_ld = (LevelListDrawable) tab1_ll.getBackground();
		tab2_ld = (LevelListDrawable) tab2_ll.getBackground();
		tab3_ld = (LevelListDrawable) tab3_ll.getBackground();
		// The second tab starts highlighted because the default list loads as the department type
		// (SEC).
		tab2_ld.setLevel(1);
	}

	public void initListView() {
		data = new LinkedList<DoctorListItemJsonBean>();
		adapter = new FindDoctorListViewAdapter(this, data, this, mListView);
		mListView.setAdapter(adapter);
		// 初始化下拉刷新
		refresh = (MaterialRefreshLayout) this.findViewById(R.id.refresh);
		// Turns on pull-up loading, which calls onRefreshLoadMore and appends rows at the tail.
		refresh.setLoadMore(true);
		refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Before the first load has finished, a pull in either direction retries the
				// initial load instead of paging.
				if (!firstloadFin) { // 是否为第一次访问网络，首次加载doctor列表
					// 判断是否需要下载分组
					if (hospitalInfoIsEmpty())
						startLoadHospitalInfoFromServer();
					startLoadDefaultDoctorFromServer();
				} else { // 如果不是第一次加载，则默认刷新为上一次点击的表
					// The page is raised before the request; the failure callbacks lower it again,
					// so a failed pull from page 3 to 4 leaves currentPager at 3.
					currentPager++;// 刷新都是到下一次分页
					// SEC and THD both re-query the doctor list with the current ids; HEAD puts
					// the new rows at the top for a pull-down.
					if (currentType != ClickTabType.FST){
						new GetDoctorListTask(FindDoctorListActivityNew.this,data,Constant.AddPosition.HEAD,hospitalId,subjectId,currentPager)
							.execute();
					}else
						new GetSearchResultTask(FindDoctorListActivityNew.this,data,searchName,currentPager,
								Constant.AddPosition.HEAD).execute();
				}

			}

			@Override
			public void onfinish() {
				Log.i("tag", "--------调用onfinish！----------");
			}

			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
				// Same choice as onRefresh, but new rows go to the tail for pull-up loading.
				if (!firstloadFin) { // 是否为第一次访问网络，首次加载doctor列表
					// 判断是否需要下载分组
					if (hospitalInfoIsEmpty())
						startLoadHospitalInfoFromServer();
					startLoadDefaultDoctorFromServer();
				} else { // 如果不是第一次加载，则默认刷新为上一次点击的表
					currentPager++;// 刷新都是到下一次分页
					if (currentType != ClickTabType.FST){
						new GetDoctorListTask(FindDoctorListActivityNew.this,data,Constant.AddPosition.TAIL,hospitalId,subjectId,currentPager)
							.execute();
					}else
						new GetSearchResultTask(FindDoctorListActivityNew.this,data,searchName,currentPager,
								Constant.AddPosition.TAIL).execute();
				}
			}

		});
		// The code relies on this to run onRefresh, which starts the first load; the tab clicks
		// call it again to retry.
		refresh.autoRefresh(); // 自动刷新
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}

	/**
	 * Stops both refresh animations and empties the adapters and data before finishing. Setting
	 * data to null lets the success callbacks drop results from requests still running.
	 */
	private void doFinish() {
		if (refresh != null) {
			refresh.finishRefresh();
			refresh.finishRefreshLoadMore();
		}
		if (adapter != null)
			adapter.clear();
		if (data != null) {
			clearBeanData(data);
			data = null;
		}
		if (adapter1 != null) adapter1.clear();
		if (adapter2 != null) adapter2.clear();
		if (adapter3 != null) adapter3.clear();
		adapter1 = null;adapter2 = null;adapter3 = null;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("FindDoctorListActivity.onDestroy()");
	}

	private void hideKeyboard(EditText ed) {
		inputMethodManager.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	}

	private void initKeyboard() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	// 各个展开菜单的popupWindow初始化
	private void popupWindowInit() {
		// One semi-transparent black background is shared by all three menus.
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		menu1 = new PopupWindow(listview1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menu1.setFocusable(true);
		menu1.setOutsideTouchable(true);
		menu1.setAnimationStyle(R.style.AnimLeftTop);
		menu1.setBackgroundDrawable(dw);
		// The number passed matches the tab the menu belongs to, which DissmisMenuListener uses to
		// pick which tabs to reset.
		menu1.setOnDismissListener(new DissmisMenuListener(1));
		listview1.setOnItemClickListener(new GoodAtSpinnerOnClickListener(menu1));

		menu2 = new PopupWindow(listview2, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menu2.setFocusable(true);
		menu2.setOutsideTouchable(true);
		menu2.setAnimationStyle(R.style.AnimMiddleTop);
		menu2.setBackgroundDrawable(dw);
		menu2.setOnDismissListener(new DissmisMenuListener(2));
		listview2.setOnItemClickListener(new KeshiSpinnerOnClickListener(menu2));

		menu3 = new PopupWindow(listview3, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menu3.setFocusable(true);
		menu3.setOutsideTouchable(true);
		menu3.setAnimationStyle(R.style.AnimRightTop);
		menu3.setBackgroundDrawable(dw);
		menu3.setOnDismissListener(new DissmisMenuListener(3));
		listview3.setOnItemClickListener(new OtherSpinnerOnClickListener(menu3));
	}
	// spinner展开菜单的弹开收缩监听器
		class DissmisMenuListener implements PopupWindow.OnDismissListener {
			int position;

			public DissmisMenuListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onDismiss() {
				// Resets the other two tabs and leaves the dismissed menu's own tab highlighted;
				// for example, dismissing menu 2 sets tabs 1 and 3 to level 0 and keeps tab 2 at
				// level 1.
				switch (position) {
				case 1:
					tab2_ld.setLevel(0);
					tab3_ld.setLevel(0);
					break;
				case 2:
					tab1_ld.setLevel(0);
					tab3_ld.setLevel(0);
					break;
				case 3:
					tab1_ld.setLevel(0);
					tab2_ld.setLevel(0);
					break;
				default:
					break;
				}
			}

		}
	// spinner展开菜单的条目点击事件监听器（专长）
	class GoodAtSpinnerOnClickListener implements AdapterView.OnItemClickListener {

		PopupWindow menu;

		public GoodAtSpinnerOnClickListener(PopupWindow menu) {
			super();
			this.menu = menu;
		}

		@Override
		// 专长点击查询
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The type and page are set before the firstloadFin check, so a later pull treats the
			// list as a search even if this click only retried the first load.
			currentType = ClickTabType.FST;
			currentPager = 1;
			menu.dismiss();

			if (!firstloadFin) { // 如果为首次不可用操作
				refresh.autoRefresh();
			} else {
				searchName = docGoodAt_array[position];
				// An empty entry in the good-at array runs no query and leaves the list as it is.
				if (!searchName.equals("")) {
					// 先清空data
					clearBeanData(data);
					adapter.refreshData(data);
					new GetSearchResultTask(FindDoctorListActivityNew.this,data,searchName,
							currentPager,Constant.AddPosition.HEAD)
					.execute();
				}
			}
		}

	}
	// spinner展开菜单的条目点击事件监听器（科室）
	class KeshiSpinnerOnClickListener implements AdapterView.OnItemClickListener {
		PopupWindow menu;

		public KeshiSpinnerOnClickListener(PopupWindow menu) {
			super();
			this.menu = menu;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("keshi onItemClicked!---");
			menu.dismiss();
			currentType = ClickTabType.SEC;
			currentPager = 1;
				// The position indexes keshi_id_array because listview2 was built from
				// keshi_name_array in the same order.
				subjectId = keshi_id_array[position];
				hospitalId = "0";
				// 先清空data数组
				clearBeanData(data);
				adapter.refreshData(data);
				new GetDoctorListTask(FindDoctorListActivityNew.this,data,Constant.AddPosition.HEAD,hospitalId, subjectId,
						currentPager).execute();
		}
	}
	// spinner展开菜单的条目点击事件监听器（医院）
	class OtherSpinnerOnClickListener implements AdapterView.OnItemClickListener {
		PopupWindow menu;

		public OtherSpinnerOnClickListener(PopupWindow menu) {
			super();
			this.menu = menu;
		}
		@Override
		//点击事件，单个医院查询
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentType = ClickTabType.THD;
			currentPager = 1;
			menu.dismiss();
			// The position maps to hospital_id_array because listview3 shows hospitial_name_array
			// in the same order.
			hospitalId = hospital_id_array[position];
			subjectId = "0";
			// 先清空data
			clearBeanData(data);
			adapter.refreshData(data);
			new GetDoctorListTask(FindDoctorListActivityNew.this,data,Constant.AddPosition.HEAD,hospitalId, subjectId,
					currentPager).execute();
		}
	}
	private void loadArrayFromLocal(){
		docGoodAt_array = this.getResources().getStringArray(
				R.array.docGoodAt_array);
	}
	// 初始化设置默认获取的doctor列表
	private void startLoadDefaultDoctorFromServer() {
		currentType = ClickTabType.SEC;//第二个表专科 内容
		// The default list is requested at page 1 with fixed ids; the pager and ids are set to
		// match, so the next pull asks for page 2 of the same list.
		currentPager = 1; hospitalId = "1"; subjectId = "1";
		if (!data.isEmpty()) { // a repeated first load replaces the page 1 shown, not adds to it
			clearBeanData(data);
			adapter.refreshData(data);
		}
		new GetDoctorListTask(FindDoctorListActivityNew.this,data,Constant.AddPosition.HEAD,"1","1",1)
		.execute();
	}

	private void startLoadHospitalInfoFromServer() {

		// The old lists are emptied and replaced by new ones. The task fills these new lists, and
		// onGetHospitalInfoSuc reads them.
		if (hospital_data != null)
			hospital_data.clear();
		if (subject_data != null)
			subject_data.clear();
		hospital_data = new LinkedList<HospitalInfoJsonBean>();
		subject_data = new LinkedList<SubjectJsonBean>();
		new GetHospitalInfoTask(hospital_data, subject_data,
				FindDoctorListActivityNew.this).execute();
	}
	
	/**
	 * True if either list is missing or empty; it is only checked while firstloadFin is false.
	 */
	private boolean hospitalInfoIsEmpty() {
		return hospital_data == null || hospital_data.isEmpty()
				|| subject_data == null || subject_data.isEmpty();
	}
	
	/**
	 * Must run after onGetHospitalInfoSuc has filled the name arrays, and before popupWindowInit,
	 * which wraps these list views in popups.
	 */
	private void menuListViewInit() {
		listview1 = (ListView) this.getLayoutInflater().inflate(
				R.layout.spinner_menu_content, root_ll, false);// 下拉内容
		adapter1 = new SpinnerListAdapter(docGoodAt_array);
		listview1.setAdapter(adapter1);

		listview2 = (ListView) getLayoutInflater().inflate(
				R.layout.spinner_menu_content, root_ll, false);// 下拉内容
		adapter2 = new SpinnerListAdapter(keshi_name_array);
		listview2.setAdapter(adapter2);

		listview3 = (ListView) getLayoutInflater().inflate(
				R.layout.spinner_menu_content, root_ll, false);// 下拉内容
		adapter3 = new SpinnerListAdapter(hospitial_name_array);
		listview3.setAdapter(adapter3);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab1_ll) {// 专长
			if (!firstloadFin){ // 如果为首次不可用操作
				refresh.autoRefresh();
			}
			else {
				tab1_ld.setLevel(1);
				tab2_ld.setLevel(0);
				tab3_ld.setLevel(0);
				// The menu opens under the tab that was clicked; menu1 to menu3 exist only once
				// firstloadFin is true.
				menu1.showAsDropDown(v);
			}
		} else if (v.getId() == R.id.tab2_ll) {// 科室
			if (!firstloadFin) // 如果为首次不可用操作
				refresh.autoRefresh();
			else {
				tab1_ld.setLevel(0);
				tab2_ld.setLevel(1);
				tab3_ld.setLevel(0);
				menu2.showAsDropDown(v);
			}

		} else if (v.getId() == R.id.tab3_ll) {// 医院
			if (!firstloadFin) // 如果为首次不可用操作
				refresh.autoRefresh();
			else {
				tab1_ld.setLevel(0);
				tab2_ld.setLevel(0);
				tab3_ld.setLevel(1);
				menu3.showAsDropDown(v);
			}

		}
		else if (v.getId() == R.id.start_search_iv) {//點擊搜索,展示專長查詢
			if (!firstloadFin) // 如果为首次不可用操作
				refresh.autoRefresh();
			else {
				searchName = search_ed.getText().toString();
				// An empty query only shows a toast and leaves the list as it is; the keyboard is
				// hidden in both cases.
				if (searchName != null && !searchName.equals("")) {
					currentType = ClickTabType.FST;
					currentPager = 1;
					clearBeanData(data);
					adapter.refreshData(data);
					new GetSearchResultTask(FindDoctorListActivityNew.this, data,
							searchName, currentPager,
							Constant.AddPosition.HEAD).execute();
				} else 
					Toast.makeText(getApplicationContext(), "请填写搜索内容",
							Toast.LENGTH_LONG).show();
				hideKeyboard(search_ed);
			}

		} else if (v.getId() == R.id.search_back_iv) {
			doFinish();
		} else if (v.getId() == R.id.item_layout) {
			 // A doctor row carries its id in the msg_tag tag, and that id is sent to the detail
			 // screen as the "id" extra.
			 String id = (String) v.getTag(R.id.msg_tag);
			 Intent intent = new Intent(getApplicationContext(),
			 DoctorDetailActivity.class);
			 intent.putExtra("id", id);
			 this.startActivity(intent);
		}
	}


	@Override
	public void onGetDoctorListSuccess(final Constant.AddPosition pos,final int addnum) {
		Log.i("tag", "onGetDoctorListSuccess !");
		if (data == null) return; // doFinish ran while the request was under way
		adapter.refreshData(data);
		// HEAD results end a pull-down. Tail results end a load-more and scroll to the first new
		// row: with 25 rows after 5 were added, the position is 25-1-5+1 = 20, the first of rows
		// 20 to 24.
		if (pos.equals(Constant.AddPosition.HEAD))
			refresh.finishRefresh();
		else {
			refresh.finishRefreshLoadMore();
			if (addnum > 0)
				runOnUiThread(new Runnable(){
					public void run(){
						mListView.smoothScrollToPosition(data.size() - 1
								- addnum+1);
					}
				});
		}
		// 下拉刷新后如果没有新数据则推出
		if (addnum == 0) {
			Toast.makeText(getApplicationContext(), "暂时没有新数据 ",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetDoctorListFail() {
		// Undoes the increment made before the request, so the same page is asked for on the next
		// pull.
		currentPager--;// 失败后页码不需要增长
		Toast.makeText(getApplicationContext(), "刷新失败", Toast.LENGTH_SHORT)
				.show();
		refresh.finishRefresh();
		refresh.finishRefreshLoadMore();
	}
	
	
	
	@Override
	public void onGetSearchResultSuc(final int resultnum,Constant.AddPosition pos) {
		Log.i("tag", "onGetSearchResultSuc !");
		if (data == null) return; // doFinish ran while the request was under way
		adapter.refreshData(data);
		// Same head and tail handling as onGetDoctorListSuccess, using the number of search
		// results added.
		if (pos.equals(Constant.AddPosition.HEAD))
			refresh.finishRefresh();
		else {
			refresh.finishRefreshLoadMore();
			if (resultnum > 0)
				runOnUiThread(new Runnable(){
					public void run(){
						mListView.smoothScrollToPosition(data.size() -1 
								- resultnum+1);
					}
				});
		}
		// 下拉刷新后如果没有新数据则推出
		if (resultnum == 0) {
			Toast.makeText(getApplicationContext(), "没有搜索到更多的结果",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetSearchResultFai() {
		currentPager--;// 失败后页码不需要增长
		Toast.makeText(getApplicationContext(), "搜索失败", Toast.LENGTH_SHORT)
				.show();
		refresh.finishRefresh();
		refresh.finishRefreshLoadMore();
	}
	
	@Override
	public void onGetHospitalInfoSuc() {
		// The flag depends only on the hospital and department lists arriving, not on the doctor
		// list.
		firstloadFin = true;

		// The arrays take their sizes from the fetched lists; String.valueOf turns a null name
		// into the text "null" rather than failing.
		keshi_name_array = new String[subject_data.size()];
		keshi_id_array = new String[subject_data.size()];
		hospitial_name_array = new String[hospital_data.size()];
		hospital_id_array = new String[hospital_data.size()];
		for (int i = 0; i < subject_data.size(); i++) {
			keshi_id_array[i] = String.valueOf(subject_data.get(i).getId());
			keshi_name_array[i] = String.valueOf(subject_data.get(i).getName());
		}
		for (int i = 0; i < hospital_data.size(); i++) {
			hospital_id_array[i] = String.valueOf(hospital_data.get(i).getId());
			hospitial_name_array[i] = String.valueOf(hospital_data.get(i)
					.getName());
		}
		// After copying into the arrays the lists are dropped, so hospitalInfoIsEmpty reports true
		// again from here on.
		hospital_data.clear();
		subject_data.clear();// 清空以保存内存空间
		hospital_data = null;
		subject_data = null;
		// Order matters: the popups wrap the list views that menuListViewInit creates.
		menuListViewInit();
		popupWindowInit();
	}

	@Override
	public void onGetHospitalInfoFai() {
		Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT)
				.show();
		// Leaving the flag false keeps tab clicks retrying through the refresh, which fetches the
		// lists again.
		firstloadFin = false;
	}

	/**
	 * Clears and nulls each bean's three config collections, then empties the list in place.
	 * Because the same list object is kept, the adapter and later tasks that hold it see it empty.
	 * A null or empty list is left alone.
	 */
	private void clearBeanData(LinkedList<DoctorListItemJsonBean> data) {
		if (!(data == null || data.isEmpty())) {
			for (DoctorListItemJsonBean bean : data) {
				if (bean.getDiagnosisConfig() != null) {
					bean.getDiagnosisConfig().clear();
					bean.setDiagnosisConfig(null);
				}
				if (bean.getAskConfig() != null) {
					bean.getAskConfig().clear();
					bean.setAskConfig(null);
				}
				if (bean.getTeleConsultationConfig() != null) {
					bean.getTeleConsultationConfig().clear();
					bean.setTeleConsultationConfig(null);
				}
			}
			data.clear();
		}
	}

	// spinner点击下拉后展开的listview adapter
	class SpinnerListAdapter extends BaseAdapter {

		private String[] array;
		TextView tv;
		LayoutInflater inflater;

		public SpinnerListAdapter(String[] array) {
			super();
			this.array = array;
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// Returns 0 after clear() has set the array to null, so an adapter that was cleared
			// shows no rows.
			return array == null ? 0 : array.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate a deep or light layout by even or odd position. A recycled row may
			// come from the other parity, so it is recolored instead of inflated. The tag stores
			// the row's TextView for reuse.
			if (convertView == null) {
				if (position % 2 == 0)
					convertView = (LinearLayout) inflater.inflate(
							R.layout.spinner_deep_item, parent, false);
				else
					convertView = (LinearLayout) inflater.inflate(
							R.layout.spinner_light_item, parent, false);
				tv = (TextView) convertView.findViewById(R.id.spinner_tv);
				convertView.setTag(tv);
			} else {
				if (position % 2 == 0)
					convertView.setBackgroundColor(FindDoctorListActivityNew.this.getResources().getColor(
							R.color.item_color_c2));
				else
					convertView.setBackgroundColor(FindDoctorListActivityNew.this.getResources().getColor(
							R.color.item_color_c3));
			}
			tv = (TextView) convertView.getTag();
			tv.setText(array[position]);

			return convertView;
		}

		/**
		 * Called from doFinish; it drops the array but leaves the adapter attached to its list
		 * view.
		 */
		public void clear() {
			array = null;
		}
	}

}
