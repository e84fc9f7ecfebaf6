package com.lorsara.runningseven.company;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

public class CompanyBrowseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	RadioButton radiobtn_qiuzhi;
	RadioButton radiobtn_com_require;
	RadioButton radiobtn_pro_info;
	TextView headerText;
	Button btn_header_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_browse_fragmentactivity);
		headerText = (TextView)findViewById(R.id.title);
		headerText.setText("浏览");
		btn_header_right = (Button)findViewById(R.id.btn_header_right);
		btn_header_right.setText("城市");
		/*
		 * 建立与组件的监听
		 */
		radiobtn_qiuzhi = (RadioButton)findViewById(R.id.radiobtn_qiuzhi);
		radiobtn_com_require = (RadioButton)findViewById(R.id.radiobtn_com_require);
		radiobtn_pro_info= (RadioButton)findViewById(R.id.radiobtn_pro_info);
		
		radiobtn_qiuzhi.setOnClickListener(this);
		radiobtn_com_require.setOnClickListener(this);
		radiobtn_pro_info.setOnClickListener(this);
		
		/*
		 * 设置fragment
		 */
		FragmentManager manager01 = getSupportFragmentManager();
		FragmentTransaction transaction01 = manager01.beginTransaction();
		CompanyResumeFragment resumeFragment = new CompanyResumeFragment();
		transaction01.add(R.id.fragment_company_browse,resumeFragment);
		transaction01.commit();
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	public void onClick(View v) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
	
		switch(v.getId()) {
		case R.id.radiobtn_qiuzhi:
			//界面切换
			CompanyResumeFragment resumeFragment = new CompanyResumeFragment();
			transaction.replace(R.id.fragment_company_browse, resumeFragment);
			break;
		case R.id.radiobtn_com_require:
			//界面切换
			CompanyRequireFragment requireFragment = new CompanyRequireFragment();
			transaction.replace(R.id.fragment_company_browse, requireFragment);
			break;
		case R.id.radiobtn_pro_info:
			//界面切换
			CompanySupplierInfoFragment supplierInfoFragment = new CompanySupplierInfoFragment();
			transaction.replace(R.id.fragment_company_browse, supplierInfoFragment);
			break;
		}
		transaction.commit();
	}
	
}
