package com.gu.patientclient.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gu.patientclient.tab.addresslist.AddressListFragment;
import com.gu.patientclient.tab.finddoctor.FindDoctorFragment;
import com.gu.patientclient.tab.me.MeFragment;
import com.gu.patientclient.tab.message.MessageFragment;

/**
 * Pages the four main tabs. Positions 0..3 must match the tab indices used in MainActivity.
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{
	
	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public enum FRAGMENT_NAME{
		MESSAGE,ADDRESS_LIST,FIND_DOCTOR,ME;
	}
	
	/**
	 * Each position returns that tab's shared getInstance() fragment. Any other position yields
	 * null.
	 */
	@Override
	public Fragment getItem(int position) {
		System.out.println("getItem position="+position);
		Fragment f = null;
		switch (position) {
		case 0:
			f = MessageFragment.getInstance();
			break;
		case 1:
			f = AddressListFragment.getInstance();
			break;
		case 2:
			f = FindDoctorFragment.getInstance();
			break;
		case 3:
			f = MeFragment.getInstance();
			break;
		default:
			break;
		}
		if(f==null){
			System.out.println("error!!!!! MyFragmentPagerAdapter.getItem() f==null!!!!!!!");
		}
		return f;
	}

	@Override
	public int getCount() {
		// Must equal the number of cases in getItem.
		return 4;
	}

}
