/*
 * Hosts a three-page swipeable screen whose pages stay in step with three radio buttons. initView
 * builds the page list, adapter and page listener. onClick moves the pager when a button is
 * tapped, and onPageSelected checks the matching button when the page changes, so taps and swipes
 * both keep the two in step. After setup the activity registers with ExitApplication and opens on
 * the middle page.
 */
package com.lorsara.runningseven;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lorsara.runningseven.fragment.FragmentHomepage;
import com.lorsara.runningseven.fragment.FragmentLoginRegister;
import com.lorsara.runningseven.fragment.FragmentLookAround;
import com.lorsara.runningseven.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class HomepageActivity extends FragmentActivity implements View.OnClickListener{

    private RadioButton  radiobtn_homepage;
    private RadioButton  radiobtn_look;
    private RadioButton  radiobtn_login;
    private ImageView searchBtn;
    private ViewPager   viewPager1;

    private  FragmentPagerAdapter fpAdapter;
	private List<Fragment> listData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		
		initView();
		// Registration happens only after initView, so the activity is added once its views and
		// pager are in place.
		ExitApplication.getInstance().addActivity(this);

	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Each button id maps to a fixed page index matching the order of listData. Any other id
		// leaves the current page as it is.
		switch(v.getId()){
			case R.id.radiobtn_homepage:
				viewPager1.setCurrentItem(0,true);
				break;
			case R.id.radiobtn_lookaround:

				viewPager1.setCurrentItem(1,true);
				break;
			case R.id.radiobtn_login_register:
				viewPager1.setCurrentItem(2,true);
				break;
			}
			transaction.commit();
		}

	
	/**
	 * 初始化控件
	 */
	public void initView() {
		radiobtn_homepage = (RadioButton) findViewById(R.id.radiobtn_homepage);
		radiobtn_look = (RadioButton) findViewById(R.id.radiobtn_lookaround);
		radiobtn_login = (RadioButton) findViewById(R.id.radiobtn_login_register);
		
		radiobtn_homepage.setOnClickListener(this);
		radiobtn_look.setOnClickListener(this);
		radiobtn_login.setOnClickListener(this);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.homepageFragment, new FragmentHomepage());
		transaction.commit();
		
		// The same container id is read as the ViewPager. It is looked up after the add
		// transaction above has been committed.
		viewPager1=(ViewPager)findViewById(R.id.homepageFragment);
		listData=new ArrayList<Fragment>();
		
		FragmentHomepage fragmentHomepage=new FragmentHomepage();
		FragmentLookAround fragmentView=new FragmentLookAround();
		FragmentLoginRegister fragmentMessage=new FragmentLoginRegister();
		
	    // This order fixes the page indices: 0 home, 1 look-around, 2 login/register. Both onClick
	    // and onPageSelected rely on these numbers.
	    listData.add(fragmentHomepage);
	    listData.add(fragmentView);
	    listData.add(fragmentMessage);
		
	    // The adapter serves the pre-built instances straight from listData, so getCount returns 3
	    // and getItem(2) returns fragmentMessage.
	    fpAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return listData.get(arg0);
		}
	   };
	   
	   viewPager1.setAdapter(fpAdapter);
			// With three pages, a limit of 2 keeps every page alive. From either end page the far
			// page is exactly two away.
			viewPager1.setOffscreenPageLimit(2);
			viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageSelected(int arg0) {
					// Checking the button here also covers swipes. For example, a drag from page 1
					// to page 2 checks radiobtn_login.
					switch(arg0){
					
						case 0:
							radiobtn_homepage.setChecked(true);
							break;
						case 1:
							radiobtn_look.setChecked(true);
							break;
						case 2:
							radiobtn_login.setChecked(true);
							break;
					}
				}

			});
			
			// Starting on index 1 moves away from the default page 0, so the listener above checks
			// the look-around button.
			viewPager1.setCurrentItem(1,true);
		
	}
	}
