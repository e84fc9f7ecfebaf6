/*
 * Shows a list of registration entries, each row holding two layouts, where a horizontal swipe
 * swaps the first layout for the second. onCreate fills a list with two identical sample maps and
 * hands it to AddAdapter, which binds the name, phone, address and job values to recycled rows.
 * The adapter's x, ux, layout01 and layout02 fields are shared by every row's touch listener. A
 * swipe on one row is therefore remembered, and the next press on any row undoes it.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsara.runningseven.util.ExitApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAllInfoActivity extends Activity implements View.OnClickListener{
	
	private TextView pageTitle;
	private ImageButton addAll;
	private Button locCity;
	private ListView addList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info_all_layout);
		//出错捕获
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(getApplicationContext());
		
		pageTitle = (TextView)findViewById(R.id.pageTitle);
		locCity = (Button)findViewById(R.id.locCity);
		
		pageTitle.setText("全部登记");
		locCity.setVisibility(View.GONE);
		addList = (ListView)findViewById(R.id.add_all_list);
		// Each map must use the keys name, phone, address and job, since getView reads exactly
		// those; a missing key just yields null text.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(int i = 0 ;i < 2; i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "张三");
			map.put("phone", "13000000000");
			map.put("address", "示例区示例路1号");
			map.put("job", "农商银行大堂经理");
			list.add(map);
		}
		AddAdapter adapter = new AddAdapter(list,this);
		addList.setAdapter(adapter);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View arg0) {
		
	}
	class AddAdapter extends BaseAdapter{
		
		//存数据
		private List<Map<String,String>> list;
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * Finger x positions at ACTION_DOWN and ACTION_UP; the distance between them decides
		 * whether a release counts as a swipe.
		 */
		private float x;
		private float ux;
		/**
		 * Layouts of the row last revealed by a swipe, kept across rows so that the next press
		 * anywhere can hide it again; null until the first swipe.
		 */
		private LinearLayout layout01;
		private LinearLayout layout02;
	
		public AddAdapter(List<Map<String, String>> list, Context context) {
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list yields an empty ListView instead of a crash.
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
				ViewHolder viewHolder;
				// Only a newly inflated row looks up its views; a recycled row reuses the
				// ViewHolder stored in its tag, which the touch listener also reads back.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_add_all_layout, parent,false);
				
					
					viewHolder.name = (TextView) convertView.findViewById(R.id.add_all_name);
					viewHolder.phone = (TextView)convertView.findViewById(R.id.add_all_phone);
					viewHolder.address = (TextView)convertView.findViewById(R.id.add_all_loc);
					viewHolder.job = (TextView)convertView.findViewById(R.id.add_all_job);
					
					viewHolder.layout01 = (LinearLayout) convertView.findViewById(R.id.layout01);
					viewHolder.layout02 = (LinearLayout) convertView.findViewById(R.id.layout02);
					
					convertView.setTag(viewHolder);
					
				}else{
					viewHolder =(ViewHolder)convertView.getTag();
				}
				// Listeners are replaced on every bind so the captured position matches the row's
				// current data; the toast shows the zero-based position, so the top row reads 0.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Toast.makeText(context, "你点击了第"+position+"条数据", Toast.LENGTH_SHORT).show();
					}
				});
				convertView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ViewHolder viewHolder= (ViewHolder) v.getTag();
						// Returning true keeps the row's own touch handling from seeing the event,
						// so a release that ends a swipe does not also fire the click toast, while
						// a plain tap returns false and does.
						if (event.getAction() == MotionEvent.ACTION_DOWN){
							//按下
							x = event.getX();
							//如果当前的Item的第二个布局可见。将它隐藏，它显示第一个布局
							if(layout02 != null && layout02.getVisibility() == View.VISIBLE){
								//加动画
								Animation animation =	AnimationUtils.loadAnimation(context, R.anim.swipe_dismiss);
								//隐藏
								layout02.startAnimation(animation);
								layout02.setVisibility(View.GONE);
							    layout01.setVisibility(View.VISIBLE);
								return true;
							}
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							//手指抬起
							ux = event.getX();
							//显示第二个布局
							if(viewHolder.layout02 != null && Math.abs(x - ux) > 20){
								viewHolder.layout02.setVisibility(View.VISIBLE);
								//给第一个布局隐藏
								viewHolder.layout01.setVisibility(View.GONE);
								layout01 = viewHolder.layout01;
								layout02 = viewHolder.layout02;
								//添加动画
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.swipe_show);
								layout02.startAnimation(animation);
								
								return true;
							}
						}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return true;
						}
						return false;
					}
				});
					// Text is rebound on every call so a recycled row never shows another entry's
					// values.
					viewHolder.name.setText(list.get(position).get("name"));
					viewHolder.phone.setText(list.get(position).get("phone"));
					viewHolder.address.setText(list.get(position).get("address"));
					viewHolder.job.setText(list.get(position).get("job"));
			
					return convertView;	
		}
		
		class ViewHolder{
			 TextView  name;
			 TextView  phone;
			 TextView  address;
			 TextView  job;
			 
			 LinearLayout layout01;
			 LinearLayout layout02;
			 
		}
	}
}
