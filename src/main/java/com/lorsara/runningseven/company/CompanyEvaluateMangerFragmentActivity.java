package com.lorsara.runningseven.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsara.runningseven.CompanyEvaluationActivity;
import com.lorsara.runningseven.PersonEvaluationActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.Evaluate;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CompanyEvaluateMangerFragmentActivity extends Activity {
	RadioButton btn_jlmanage;
	RadioButton btn_details;
	TextView lg_my_tv_name;
	TextView lg_my_tv_title;
	TextView lg_my_tv_evalute;
	TextView lg_my_tv_money;
	TextView lg_my_et_content;
	TextView lg_my_tv_evaluatetitle;
	ImageView lg_my_iv_head;
	String name;
	String money;
	String title;
	String content;
	String rating;
	private Button eva_btn_queding;
	String wages ;
	String titles;
	String id;
	String photo;
	Evaluate evaluate;
	TextView headerText;
	Button btn_header_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_myevaluate_fragment);
		initmessage2();
		headerText = (TextView) findViewById(R.id.title);
		headerText.setText("评价详情");
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		/*
		 * 接收传递的参数
		 */
		Intent intent = getIntent();
		name =intent.getStringExtra("name");
		photo =intent.getStringExtra("photo");
		title = intent.getStringExtra("title");
		 money =intent.getStringExtra("money");
		content = intent.getStringExtra("content");
		rating = intent.getStringExtra("rating");
		
		/*
		 * 建立与组件的监听
		 */
		lg_my_tv_name = (TextView)findViewById(R.id.lg_my_tv_name);
		lg_my_tv_title = (TextView)findViewById(R.id.lg_my_tv_title);
		lg_my_tv_money = (TextView)findViewById(R.id.lg_my_tv_money);
		lg_my_tv_evaluatetitle = (TextView)findViewById(R.id.lg_my_tv_evaluatetitle);
		lg_my_tv_evalute= (TextView)findViewById(R.id.lg_my_tv_evalute);
		lg_my_et_content = (TextView)findViewById(R.id.lg_my_et_content);
		lg_my_iv_head = (ImageView)findViewById(R.id.lg_my_iv_head);
		eva_btn_queding = (Button) findViewById(R.id.eva_btn_queding);
		eva_btn_queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent1=getIntent();
				if(intent1.getStringExtra("tag")!=null&&intent1.getStringExtra("tag").equals("1")){
					Intent intent = new Intent(CompanyEvaluateMangerFragmentActivity.this,PersonEvaluationActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(CompanyEvaluateMangerFragmentActivity.this,CompanyEvaluationActivity.class);
					startActivity(intent);
				}
			}
		});
		lg_my_tv_name.setText(name);
		lg_my_tv_title.setText(title);
		lg_my_tv_money.setText(money);
		lg_my_et_content.setText(content);
		lg_my_tv_evalute.setText(rating);
		ExitApplication.getInstance().addActivity(this);
		String path1 = "http://www.appserver.example/"+photo;
		personLogin(path1);
	}
	private void personLogin(final String path1) {
		// 后台线程下载头像图片
		new Thread() {

			public void run() {
				try {
					URL url = new URL(path1);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");//申请方法
					connection.setConnectTimeout(5000);//请求时间
					
					int code = connection.getResponseCode();//获取代码
					Log.e("code=>?>>", String.valueOf(code));

					if(code == 200){
						InputStream is = connection.getInputStream();
						Bitmap bitmap =BitmapFactory.decodeStream(is);
						if(bitmap !=null){
							Message msg = new Message();
							msg.what = 10;
							msg.obj = bitmap;
							handler.sendMessage(msg);
						}else{
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.boy_2);
							Message msg = new Message();
							msg.what = 10;
							msg.obj = bmp;
							handler.sendMessage(msg);
						}

					}else{
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.boy_2);
						Message msg = new Message();
						msg.what = 10;
						msg.obj = bmp;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {			
				}
			}
		}.start();
	}

	Bitmap bitmaps;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				bitmaps = (Bitmap) msg.obj;
				lg_my_iv_head.setImageBitmap(bitmaps);
				break;
			case 1:
				bitmaps = (Bitmap) msg.obj;
				lg_my_iv_head.setImageBitmap(bitmaps);
				break;
			case 2:
				bitmaps = (Bitmap) msg.obj;
				lg_my_iv_head.setImageBitmap(bitmaps);
				break;
			case 10:
				Bitmap bit = (Bitmap) msg.obj;
				lg_my_iv_head.setImageBitmap(bit);
				break;
			}
		};
	};
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if((keyCode == KeyEvent.KEYCODE_BACK)&&event.getRepeatCount()==0)  
		{  

			Intent intent1=getIntent();
			if(intent1.getStringExtra("tag")!=null&&intent1.getStringExtra("tag").equals("1")){

				Intent intent = new Intent(CompanyEvaluateMangerFragmentActivity.this,PersonEvaluationActivity.class);
				startActivity(intent);
			}else{

				Intent intent = new Intent(CompanyEvaluateMangerFragmentActivity.this,CompanyEvaluationActivity.class);
				startActivity(intent);
			}
		}  
		return super.onKeyDown(keyCode, event);  
	}
	
	
	public void initmessage2(){
		new Thread() {
			public void run() {
				try {
				    String data = HttpClient.sendGetRequest(Constant.USER_MESSAGE+Constant.ACCESS_TOKEN, null, null);
				    JSONObject  da1=new JSONObject(data);
				    String aj_num =da1.getString("aj_num");//工作安排通知
				    String com_num =da1.getString("com_num");//招聘通知
				    String chat_num =da1.getString("chat_num");
				    Constant.aj_num=Integer.valueOf(aj_num);
				    Constant.com_num=Integer.valueOf(com_num);
				    Constant.chat_num=Integer.valueOf(chat_num);
				} catch (Exception e) {
				    Log.e("报错",e.toString());
				    e.printStackTrace();
				}
			}
		}.start();
	}
	
}
