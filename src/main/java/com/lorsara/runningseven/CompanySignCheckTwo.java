/*
 * Shows one job's sign-ups as a list, with an optional search by name. onCreate starts a
 * background POST built from the launching Intent's "id", "adddata" and "search" extras. The JSON
 * "data" array is parsed into RecentJob objects and handed to the handler on the UI thread. The
 * handler drops entries whose count is "0", shows the rest without photos, then calls viewImage.
 * viewImage downloads one photo per kept entry on another thread, and when it has one bitmap per
 * row it sends message 30, so the handler installs an adapter that also draws the photos.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanySignCheckTwo extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView listview;
	private ImageButton com_sign_btn;
	private Button com_sign_search;
	private ImageButton signcheck_imgbtn_serch;
	private EditText signcheck_edt;
	private RelativeLayout signcheck_rel;
	/**
	 * Raw list from the last server reply; list1 below holds only the rows actually shown, so list
	 * positions in onItemClick index into list1.
	 */
	private List<RecentJob> list;
	private List<RecentJob> list1;
	/**
	 * 1 while the search panel is hidden and 0 while it is shown; each tap on the search button
	 * flips it.
	 */
	private int mark = 1;
	/**
	 * Built with no Looper while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread. Codes 1 and 2 carry results from the name search and the initial
	 * load, 3 reports a failed search, and 30 carries rows plus downloaded bitmaps.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = (List<RecentJob>) msg.obj;
				if (list1!=null) {
					list1.clear();
				}
				list1 = new ArrayList<RecentJob>();
				for (int i = 0; list != null && i < list.size(); i++) {
					// Keeps rows whose count is not the text "0"; counts "3", "0", "1" give two
					// rows.
					if (!list.get(i).getCount().equals("0")) {
						list1.add(list.get(i));
					}
				}
				// Tests the raw list, not list1, so a reply whose every count is "0" still sets an
				// adapter with zero rows, and viewImage then returns at once.
				if (list!=null&&list.size()!=0) {
					// An empty bitmap list never matches the row count, so getView leaves each
					// image at its default background until message 30 arrives.
					List<Bitmap> bits_3=new ArrayList<Bitmap>();
					JobAdapter adapter3 = new JobAdapter(CompanySignCheckTwo.this,
							list1,bits_3);
					listview.setAdapter(adapter3);
					viewImage(list1);
				}
				
				break;
			case 2:
				list = (List<RecentJob>) msg.obj;
				if (list1!=null) {
					list1.clear();
				}
				list1 = new ArrayList<RecentJob>();
				for (int i = 0; list != null && i < list.size(); i++) {
					if (!list.get(i).getCount().equals("0")) {
						list1.add(list.get(i));
					}
				}
				if (list!=null&&list.size()!=0) {
					List<Bitmap> bits_2=new ArrayList<Bitmap>();
					JobAdapter adapter2 = new JobAdapter(CompanySignCheckTwo.this,
							list1,bits_2);
					listview.setAdapter(adapter2);
					viewImage(list1);
				}
				
				break;
			case 3:
				// Sent both when the reply's data is null and when personLogin2 hits any
				// exception.
				Toast.makeText(getApplicationContext(), "搜索的人名不存在", Toast.LENGTH_SHORT).show();
				break;
			case 30:
				//求出新的Adapter
				List<Object> gs_list=(List<Object>) msg.obj;
				// Built by viewImage: index 0 is the row list and index 1 its bitmaps, in the same
				// order.
				List<RecentJob> data_list=(List<RecentJob>) gs_list.get(0);
				List<Bitmap> bit=(List<Bitmap>) gs_list.get(1);
				JobAdapter adapter = new JobAdapter(CompanySignCheckTwo.this,
						data_list,bit);
				listview.setAdapter(adapter);
				
				break;

			}
		};
	};

	/*
	 * 生命周期
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler=CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
		setContentView(R.layout.activity_com_signcheck_one);
		com_sign_btn = (ImageButton) findViewById(R.id.com_sign_btn);
		com_sign_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				CompanySignCheckTwo.this.onBackPressed();
			}
		});
		signcheck_edt = (EditText) findViewById(R.id.signcheck_edt);
		com_sign_search = (Button) findViewById(R.id.com_sign_search);
		signcheck_imgbtn_serch = (ImageButton) findViewById(R.id.signcheck_imgbtn_serch);
		signcheck_rel = (RelativeLayout) findViewById(R.id.signcheck_rel);
		com_sign_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mark == 1) {
					mark = 0;
					signcheck_rel.setVisibility(View.VISIBLE);
				} else {
					mark = 1;
					signcheck_rel.setVisibility(View.GONE);
				}
			}
		});
		// Any non-null "mark" extra hides the search toggle.
		if (getIntent().getStringExtra("mark") != null) {
			com_sign_search.setVisibility(View.INVISIBLE);
		}
		this.listview = (ListView) this.findViewById(R.id.com_sign_list);
		getIntent().getStringExtra("id");
		listview.setOnItemClickListener(this);
		personLogin1();
		signcheck_imgbtn_serch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String name = signcheck_edt.getText().toString();
				// Empty text sends no request and leaves the list as it is.
				if (!name.equals("")) {
					personLogin2(name);
				}
			}
		});
		ExitApplication.getInstance().addActivity(this);

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Intent intent1 = getIntent();
		String id1 = intent1.getStringExtra("id");
		intent.putExtra("id", id1);
		intent.putExtra("uid", list1.get(position).getUid());
		// The extra holds the literal text "null" when no search term was given; in that case the
		// tap opens registration and passes adddata along instead of opening the detail screen.
		if (intent1.getStringExtra("search").equals("null")) {
			intent.putExtra("data", intent1.getStringExtra("adddata"));
			intent.setClass(this, CompanyDataRegistrationActivity.class);
		} else {
			intent.setClass(this, CompanySignCheckThree.class);
		}
		startActivity(intent);
	}

	/*adapter*/
	class JobAdapter extends BaseAdapter {
		private List<RecentJob> list;
		private Context context;
		private LayoutInflater mInflater;
		private List<Bitmap> bit;
		public JobAdapter(Context context, List<RecentJob> list,List<Bitmap> bit) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.bit=bit;
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and looks up child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_company_signcheck_icon,
						parent, false);
				viewHolder.item_comsign_img=(ImageView) convertView.findViewById(R.id.item_comsign_img);
				viewHolder.item_comsign_name=(TextView) convertView.findViewById(R.id.item_comsign_name);
				viewHolder.item_comsign_icon_one=(TextView) convertView.findViewById(R.id.item_comsign_icon_one);
				viewHolder.item_comsign_icon_two=(TextView) convertView.findViewById(R.id.item_comsign_icon_two);
				viewHolder.item_comsign_icon_main=(TextView) convertView.findViewById(R.id.item_comsign_icon_main);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if (bit==null) {
				AnimationDrawable animationDrawable=(AnimationDrawable) viewHolder.item_comsign_img.getBackground();
				animationDrawable.start();
			}
			// Bitmaps are used only when there is one per row; viewImage appends exactly one per
			// entry in list order, so bit.get(position) belongs to that row.
			if (bit.size()==list.size()) {
				Drawable drawable = new BitmapDrawable(bit.get(position));
				viewHolder.item_comsign_img.setBackgroundDrawable(drawable);
			}
			
			viewHolder.item_comsign_name
					.setText(list.get(position).getName());
			viewHolder.item_comsign_icon_main.setText(list.get(position).getCount());
			return convertView;
		}
		
		class ViewHolder{
			ImageView item_comsign_img;
			TextView item_comsign_name;
			TextView item_comsign_icon_one;
			TextView item_comsign_icon_two;
			TextView item_comsign_icon_main;
		}
		
	}

	/*
	 * 联网请求数据
	 */
	private void personLogin1() {
		new Thread(new Runnable() {

			public void run() {
				try {
					Intent intent = getIntent();
					Map<String, String> params = new HashMap<String, String>();
					params.put("jid", intent.getStringExtra("id"));
					// "null" as text marks an absent date, so add_date is left out of the request.
					if (!intent.getStringExtra("adddata").equals("null")) {
						params.put("add_date",
								intent.getStringExtra("adddata"));
					}
					if (!intent.getStringExtra("search").equals("null")) {
						params.put("search", intent.getStringExtra("search"));
					}

					// The reply must be a JSON object with a "data" key. Otherwise the exception
					// is caught and logged and no message is sent, so the list stays empty.
					String recentJobs = HttpClient.sendPostRequest(
							"https://www.signcheck-api.example/Api/Bus/Sign/signSearch"
									+ Constant.ACCESS_TOKEN, params, "utf-8");
					// 得到json对象
					JSONObject json = new JSONObject(recentJobs);
					// 得到以data为key的数据
					String da = json.getString("data");
					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					msg.what = 2;
					msg.obj = list; 
					handler.sendMessage(msg); 
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", e.toString());
				}
			}
		}).start();
	}

	private void personLogin2(final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = getIntent();
					String id = intent.getStringExtra("id");
					Map<String, String> params = new HashMap<String, String>();
					params.put("jid", id);
					params.put("search", name);
					// The typed name replaces any search term from the Intent; the date filter
					// from the Intent still applies.
					if (!intent.getStringExtra("adddata").equals("null")) params.put("add_date", intent.getStringExtra("adddata"));
					String recentJobs = HttpClient.sendPostRequest(
							"https://www.signcheck-api.example/Api/Bus/Sign/signSearch"
									+ Constant.ACCESS_TOKEN, params, "utf-8");
					JSONObject json = new JSONObject(recentJobs);
					String da = json.getString("data");

					List<RecentJob> list = JSON.parseObject(da,
							new TypeReference<List<RecentJob>>() {
							});
					Message msg = new Message();
					// JSONObject.getString returns the text "null" for a JSON null, which is
					// treated as no match.
					if (da.equals("null")) {
						handler.sendEmptyMessage(3);
					} else {
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(3);
					e.printStackTrace();
					Log.e("错误", e.toString());
				}
			}
		}).start();
	}

	/**
	 * Example: a 1000x600 image with a 200x200 target gives height ratio 5 and width ratio 3, so 3
	 * is returned and the image decodes at about 333x200.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			System.out.println("inSampleSize====" + inSampleSize);
			
			// Rounding can give 0. A 250x90 image with a 200x200 target passes the check on
			// height, but its width ratio rounds 0.45 to 0, so the result is raised to 1.
			if (inSampleSize<1) {
				inSampleSize=1;
			}
		}
		return inSampleSize;
	}
	
	//联网，得到Bitmap数组，再发送给Handler
	public void viewImage(final List<RecentJob> list2) {
		// A null or empty list starts no thread and sends no message.
		if (list2 !=null && !list2.isEmpty()) {
			Log.e("进入了取图片的方法", "进入了取图片的方法");
			final int size=list2.size();
			final String path = "http://www.signcheck-api.example/"
					+ list2.get(0).getPhoto();
			if (!TextUtils.isEmpty(path)) {
				// 创建Thread
				new Thread() {
					public void run() {
						List<RecentJob> list1=list2;
						List<Bitmap> bits=new ArrayList<Bitmap>();
						// Downloads one at a time, so bits fills in list order and stays aligned
						// with the row positions.
						for (int i = 0; i < list1.size(); i++) {
							String path2="http://www.signcheck-api.example/"
									+ list1.get(i).getPhoto();
							try {
								URL url = new URL(path2);
								// 得到connection对象。
								HttpURLConnection connection = (HttpURLConnection) url
										.openConnection();
								// 设置请求方式为GET
								connection.setRequestMethod("GET");
								// 超时响应时间为5秒
								connection.setConnectTimeout(5 * 1000);
								// 通过connection连接，获取输入流
								int code=connection.getResponseCode();
								// A non-200 reply, and below an undecodable stream or an
								// IOException, adds the fail drawable so the row still has a
								// bitmap in its slot.
								if (code == HttpURLConnection.HTTP_OK) {
								InputStream is = connection.getInputStream();
								BitmapFactory.Options options = new BitmapFactory.Options();
								// 使用RGB_565图片规则
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inPurgeable = true;
								// 将输入流转换为Bitmap
								Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
								if (bitmap!=null) {
									bits.add(bitmap);
									
								}else{
									Resources res=getResources();
									Bitmap bmp=BitmapFactory.decodeResource(res, R.drawable.fail);
									bits.add(bmp);
								}
								}else{
									Resources res=getResources();
									Bitmap bmp=BitmapFactory.decodeResource(res, R.drawable.fail);
									bits.add(bmp);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								Resources res=getResources();
								Bitmap bmp=BitmapFactory.decodeResource(res, R.drawable.fail);
								bits.add(bmp);
							}
							// Checked inside the loop; bits grows by at most one per pass, so it
							// can equal size only after the last entry.
							if (bits.size()==size) {
								Log.e("线程里的bits大小",bits.size()+"");
									//发送信息
								Message m=new Message();
								m.what=30;
								List<Object> list_1=new ArrayList<Object>();
								// list2 is the same list1 the handler passed in, so message 30
								// rebuilds the adapter over the rows that onItemClick indexes.
								list_1.add(list2);
								list_1.add(bits);
								m.obj=list_1;
								handler.sendMessage(m);
								
							}
							
						}
					};

				}.start();
			}
		}

	}

}
