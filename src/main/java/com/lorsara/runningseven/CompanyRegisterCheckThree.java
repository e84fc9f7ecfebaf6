/*
 * Shows, for the job and user in the launching intent's "id" and "uid" extras, a list of dates
 * with a count for each date, and opens a detail screen for the tapped date. onCreate sets up the
 * back button, hides the search button and calls personLogin. personLogin fetches the list on a
 * background thread and posts it to handler with what = 3. The handler stores it in the list field
 * and binds it through JobAdapter, and onItemClick reads that same field. The detail screen
 * receives uid, id and the tapped row's add_date as "data".
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyRegisterCheckThree extends Activity implements AdapterView.OnItemClickListener {
	private ListView listview;
	/**
	 * Set only by the handler on the main thread; onItemClick indexes it by the tapped position,
	 * which lines up because the adapter shows this same list.
	 */
	private List<RecentJob> list;
	private EditText signcheck_edt;
	private Button com_sign_search;
	private ImageButton signcheck_imgbtn_serch;
	private RelativeLayout signcheck_rel;
	private int mark = 1;
	private ImageButton com_sign_btn;
	private TextView com_sign_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_signcheck_one);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		/*
		 1.后退按钮的设置
		  */
		com_sign_title=(TextView) findViewById(R.id.com_sign_title);
		com_sign_title.setText("查看登记");
		com_sign_btn=(ImageButton) findViewById(R.id.com_sign_btn);
		com_sign_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CompanyRegisterCheckThree.this.onBackPressed();
			}
		});
		
		/*
		2.设置查询
		
		 */
		signcheck_edt=(EditText) findViewById(R.id.signcheck_edt);
		com_sign_search=(Button) findViewById(R.id.com_sign_search);
		signcheck_imgbtn_serch=(ImageButton) findViewById(R.id.signcheck_imgbtn_serch);
		signcheck_rel=(RelativeLayout) findViewById(R.id.signcheck_rel);
		com_sign_search.setVisibility(View.INVISIBLE);
		listview=(ListView) findViewById(R.id.com_sign_list);
		Intent intent1=getIntent();
		String id=intent1.getStringExtra("id");
		listview.setOnItemClickListener(this);
		// The request starts after the item listener is set; the list stays empty until the
		// handler receives the result.
		personLogin();
		ExitApplication.getInstance().addActivity(this);
	}
	/**
	 * Created on the main thread in a field initializer, so handleMessage runs on the UI thread
	 * and may touch listview; only what = 3 is acted on, and other codes are ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				list=(List<RecentJob>) msg.obj;
				JobAdapter adapter=new JobAdapter(CompanyRegisterCheckThree.this, list);
				listview.setAdapter(adapter);
				break;

			default:
				break;
			}
			
		};
	};
	/**
	 * Runs the request off the main thread, because Android does not allow network calls there.
	 * fastjson parses the response's "data" member into RecentJob objects. Any failure (network,
	 * missing "data", bad JSON) is only logged, so no message is sent and the list stays empty.
	 */
	private void personLogin(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					String id = intent.getStringExtra("id");
					String uid= intent.getStringExtra("uid");
					Map<String,String> params = new HashMap<String,String>();
					params.put("jid",id);
					params.put("uid", uid);
					// jid carries the intent's "id" and uid carries its "uid"; the access token
					// constant is appended to the URL.
					String json = HttpClient.Get("https://www.app-server.example/Api/Bus/Reg/datelist"+Constant.ACCESS_TOKEN,params, null);
					JSONObject jsonobj=new JSONObject(json);
					String da=jsonobj.getString("data");
					List<RecentJob> list = JSON.parseObject(da,new TypeReference<List<RecentJob>>(){});
					Message msg = new Message();
					msg.what = 3;
					msg.obj=list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", e.toString());
				}
			}
		}).start();
	}
	
	class JobAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater mInflater;
		private List<RecentJob> list;

		public JobAdapter(Context context,List<RecentJob> list) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of an exception.
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// The four text views are looked up once per inflated row; recycled rows reuse the
			// holder kept in the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_company_signcheck_txt, parent, false);
				viewHolder.item_comsign_txt_main= (TextView) convertView.findViewById(R.id.item_comsign_txt_main);
				viewHolder.item_comsign_txt_one = (TextView) convertView.findViewById(R.id.item_comsign_txt_one);
				viewHolder.item_comsign_shijian = (TextView) convertView.findViewById(R.id.item_comsign_shijian);
				viewHolder.item_comsign_txt_two=(TextView) convertView.findViewById(R.id.item_comsign_txt_two);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.item_comsign_txt_one.setText("签到");
			viewHolder.item_comsign_txt_two.setText("次");
			// The row shows the entry's count as its main text and its add_date as its time.
			viewHolder.item_comsign_txt_main.setText(list.get(position).getCount());
			viewHolder.item_comsign_shijian.setText(list.get(position).getAdd_date());
			return convertView;
		}
		class ViewHolder {
			TextView item_comsign_shijian;
			TextView item_comsign_txt_one;
			TextView item_comsign_txt_main;
			TextView item_comsign_txt_two;
		}
		
	}
	//点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent1=getIntent();
		String uid=intent1.getStringExtra("uid");
		String id_=intent1.getStringExtra("id");
		Intent intent = new Intent();
		intent.setClass(this,CompanyRegisterDataCheck.class );
		intent.putExtra("uid",uid );
		intent.putExtra("id",id_);
		// position indexes the list field, which is the list the adapter shows, so the date passed
		// on belongs to the tapped row.
		intent.putExtra("data",list.get(position).getAdd_date());
		startActivity(intent);
	}
}
