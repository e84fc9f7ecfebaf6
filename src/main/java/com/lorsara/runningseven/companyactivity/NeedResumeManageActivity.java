/*
 * Shows a demand-management screen whose list holds ten identical hard-coded resume rows, drawn by
 * ResumeAdapter with a view holder per row. onCreate builds the row data and adapter, then
 * initView wires the back button and two radio buttons to onClick. The details button opens
 * ReleaseRequireContentActivity; back plays a shrink animation and starts an Intent aimed at
 * CompanyReleaseJobFragment.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsara.runningseven.R;
import com.lorsara.runningseven.company.CompanyReleaseJobFragment;
import com.lorsara.runningseven.util.ExitApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 需求管理
 * 
 */
public class NeedResumeManageActivity extends Activity implements
		View.OnClickListener {
	TextView headerText;
	Button btn_header_right;
	ListView resumeList;
	ImageButton btn_back;
	RadioButton btn_details;
	RadioButton btn_jlmanage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_resumemage_layout);
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("需求管理");
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		resumeList = (ListView) findViewById(R.id.listview_resume);
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Builds ten rows with the same values; the map keys must match the ones getView reads
		// back.
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("resumeName", "文明");
			map.put("resumeAge", "21岁");
			map.put("resumeCareer", "学生");
			map.put("resumeLoc", "锦江区");
			map.put("resumeReputation", "好评率89%");
			list.add(map);
		}
		ResumeAdapter adapter = new ResumeAdapter(NeedResumeManageActivity.this, list);
		resumeList.setAdapter(adapter);
		// Runs after setContentView so findViewById can find the buttons in the inflated layout.
		initView();
		ExitApplication.getInstance().addActivity(this);
	}
	public void initView() {
		btn_details = (RadioButton) findViewById(R.id.btn_details);
		btn_jlmanage = (RadioButton) findViewById(R.id.btn_jlmanage);
		btn_back = (ImageButton) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(this);
		btn_details.setOnClickListener(this);
		btn_jlmanage.setOnClickListener(this);
	}

	class ResumeAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private List<HashMap<String, String>> list;

		public ResumeAdapter(Context context,
				List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows rather than an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_resume_list_layout, parent, false);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.resume_head);
				viewHolder.name = (TextView) convertView.findViewById(R.id.resume_person_name);
				viewHolder.age = (TextView) convertView.findViewById(R.id.resume_person_age);
				viewHolder.career = (TextView) convertView.findViewById(R.id.resume_person_career);
				viewHolder.loc = (TextView) convertView.findViewById(R.id.resume_loc);
				viewHolder.reputation = (TextView) convertView.findViewById(R.id.resume_reputation);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every bound field is rewritten on each call, so a recycled row never shows an
			// earlier position's text.
			viewHolder.name.setText(list.get(position).get("resumeName"));
			viewHolder.age.setText(list.get(position).get("resumeAge"));
			viewHolder.career.setText(list.get(position).get("resumeCareer"));
			viewHolder.loc.setText(list.get(position).get("resumeLoc"));
			viewHolder.reputation.setText(list.get(position).get("resumeReputation"));
			return convertView;
		}
		
		class ViewHolder {
			ImageView head;
			TextView name;
			TextView age;
			TextView career;
			TextView loc;
			TextView reputation;
			TextView workTimes;
			
		}

	}

	@Override
	public void onClick(View arg0) {
		// Buttons are matched by object identity against the fields set in initView.
		if (btn_details == arg0) {
			Intent intent = new Intent(this, ReleaseRequireContentActivity.class);
			startActivity(intent);
		} else if (btn_jlmanage == arg0) {

		} else if (btn_back == arg0) {
			// Shrinks the button from full size to 80% around its own centre, since both pivots
			// are 0.5 relative to itself.
			ScaleAnimation animation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(200);
			btn_back.startAnimation(animation);
			// Back starts a new Intent instead of finishing, so this screen stays on the back
			// stack underneath.
			Intent intent = new Intent(this, CompanyReleaseJobFragment.class);
			startActivity(intent);
		}
	}

}
