/*
 * Shows the applications received for one job, taken from the host activity's "id" extra, and lets
 * the employer hire or delete applicants. Network work runs on plain threads that post results to
 * the fragment's Handler. That Handler drives the flow: a loaded list triggers photo downloads,
 * finished photos build the adapter, and a confirmed hire reloads the list. The static list, the
 * bits photo list and the position-keyed maps and vismap are shared by the Handler, the threads
 * and ResumeAdapter, and all are indexed by row position.
 */
package com.lorsara.runningseven.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.PersonEvaluateActivity;
import com.lorsara.runningseven.PersonInfoShowActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.ResumeApplyed;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.HttpClients;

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

public class CompanyReleaseResumeFragment extends Fragment {
	FrameLayout resume_fl;
	private ListView resumeList;
	ResumeAdapter adapter;
	private String state,id;
	TextView lg_sq,lg_zh;
	/**
	 * Counters filled in by message 5, one for rows in state "10" and one for rows in state "30",
	 * shown in lg_sq and lg_zh.
	 */
	int zhNum=0;
	int sqNum=0;
	boolean isClick=false;
	/**
	 * Applicant photos in the same order as list, appended by the download thread in viewImage; a
	 * failed download adds null so later photos keep their row index.
	 */
	private List<Bitmap> bits=new ArrayList<Bitmap>();
	String busname;
	String aid;
	private String aj_id;
	static int positions = 0;
	 /**
	  * Per-row flag, keyed by position, saying whether the hire and delete buttons are shown;
	  * ResumeAdapter.initBtn sets every row to false.
	  */
	 HashMap<Integer, Boolean> maps = new HashMap<Integer, Boolean>();
	/**
	 * Rows currently displayed, replaced by messages 0 and 10; positions in it are the keys used
	 * by maps, vismap and bits.
	 */
	public static List<ResumeApplyed> list;
	public static List<ResumeApplyed> list1;
	/**
	 * Set to the clicked row position times 100 when hiring, so row 3 gives 300.
	 */
	private static int mark_luyong = -1;
	String wages;
	String Region;
	/**
	 * Remembers which rows are toggled open, so the next tap on a row knows which way to flip
	 * maps.
	 */
	HashMap<Integer, Boolean> vismap = new HashMap<Integer, Boolean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company_release_resume_fragment,
				container, false);
		resumeList = (ListView) view.findViewById(R.id.listview_release_resume);
	    lg_sq=(TextView)view.findViewById(R.id.lg_sq);
	    lg_zh=(TextView)view.findViewById(R.id.lg_zh);
		// The job id used by the request was read in onAttach, which runs before onCreateView.
		getDataFromSever();
		// A tap flips the row's open flag in both maps and redraws, so getView shows or hides that
		// row's hire and delete buttons; they only ever appear for state "10" rows.
		resumeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					final int position, long itemId) {
				aj_id=list.get(position).getAj_id();
				if(vismap.get(position)){
					maps.put(position, false);
					adapter.notifyDataSetChanged();
					vismap.put(position, false);
					}else if(!vismap.get(position)){
						maps.put(position, true);
						 adapter.notifyDataSetChanged();
						 vismap.put(position, true);
					}
			}
		});
		// Registers the host activity with ExitApplication.
		ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 // The job id comes from the host activity's intent, so every request in this fragment is
		 // scoped to that job.
		 id=activity.getIntent().getStringExtra("id");
	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds the fragment, so worker threads post
	 * here and the views are only touched on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				// Fresh list from getDataFromSever; its photos must be downloaded before the
				// adapter can be built.
				case 0:
					if (list != null && list.size() > 0) {
						list.clear();
					}
					list = (List<ResumeApplyed>) msg.obj;
					viewImage(list);
					break;
				// The server accepted a hire, so the list is fetched again with the new states.
				case 1:
					getDataFromSever1();
					break;
				// Hire clicked: the row position arrives as an Integer in msg.obj.
				case 2:
					final int position = (Integer) msg.obj;
					MycollectionData1(position);
					break;
				// Delete clicked. The loop looks for the matching index. aj_id is set before
				// MycollectionData starts, because that thread reads the field. The row is then
				// dropped from the list and the adapter redrawn.
				case 4:
					int position2=(Integer) msg.obj;
					if (list.size() != 0) {
						for (int i = 0; i < list.size(); i++) {
							if (i == position2) {
								aj_id=list.get(position2).getAj_id();
								MycollectionData();
								list.get(position2).setAj_state("41");
								list.remove(position2);
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// All photos are ready. Rows in state "41" are removed, and i is stepped back so
				// the element that moved into slot i is still checked. For example, states 10, 41,
				// 30, 10 leave three rows, give sqNum 2 and zhNum 1, and show "1/3人".
				case 5:
					bits=(List<Bitmap>) msg.obj;
					if(list==null){
						Toast.makeText(getActivity(), "抱歉这条兼职还没有人申请", Toast.LENGTH_SHORT).show();
					}else {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getAj_state()!=null&&list.get(i).getAj_state() .equals("41")) {
								list.remove(i);
								i--;
								continue;
							}
							if(list.get(i).getAj_state().equals("10")){  //申请人数
								sqNum++;
							}
							if(list.get(i).getAj_state().equals("30")){ //正在兼职人数
								zhNum++;
							}
						}
						lg_sq.setText(String.valueOf(sqNum)+"人");
						lg_zh.setText(String.valueOf(zhNum)+"/"+list.size()+"人");
						// The adapter is only built when every remaining row has a matching photo
						// slot.
						if(list.size()>0&&list.size()==bits.size()){
							adapter = new ResumeAdapter(getActivity(), list, null,bits);
							resumeList.setAdapter(adapter);
						}
					}
					break;
				// Reloaded list after a hire. It reuses the existing photos, and the new adapter's
				// initBtn closes every row.
				case 10:
					if (list != null && list.size() > 0) {
						list.clear();
					}
					list = (List<ResumeApplyed>) msg.obj;
					adapter = new ResumeAdapter(getActivity(), list, null,bits);
					resumeList.setAdapter(adapter);
					break;
				default:
					break;
				}
			}
		}
	};
	  /**
	   * Downloads each photo one after another on a worker thread, by GET with a 5-second connect
	   * timeout. Each result is appended to bits, and once bits holds as many entries as there are
	   * rows, message 5 is posted.
	   */
	  public void viewImage(final List<ResumeApplyed> list){
		  if(list!=null&&list.size()>0){
		     final int count=list.size();
		     String path2 ="http://www.jobs-server.example/"+list.get(0).getPhoto();
		     if(TextUtils.isEmpty(path2)){
		    	 Toast.makeText(getActivity(), " 路径不为空", Toast.LENGTH_SHORT).show();
		     }else{
		    	  new Thread(){
			        	public void run() {
			        		List<ResumeApplyed> list1=list;
			        		 for (int i = 0; i <list1.size(); i++) {
			        		String path2 ="http://www.jobs-server.example/"+list.get(i).getPhoto();
								try {
									URL url = new URL(path2);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("GET");
								conn.setConnectTimeout(5000);// 设置超时时间
								// Only an HTTP 200 response is decoded; any other code stores null
								// in that slot.
								if (conn.getResponseCode() == 200) {
								InputStream is = conn.getInputStream();// 使用输入流读取字节
								// 将输入流转换问程序可用的位图
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and
								// drops alpha, which halves memory per photo.
								opts.inPreferredConfig = Bitmap.Config.RGB_565;// 像素格式
								Bitmap fullPhoto = BitmapFactory.decodeStream(is, null, opts);
								bits.add(fullPhoto);
								}else{
									bits.add(null);
								}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									bits.add(null);
								}
							// Checked after every photo, so the message is posted as soon as the
							// last expected slot is filled.
							if(bits.size()==count){
								Message m=new Message();
								m.what=5;
								m.obj=bits;
								handler.sendMessage(m);
							}
							}
			        	}
			        }.start();
		     }
		  }
	  }
	
	/**
	 * Same request as getDataFromSever, but it posts message 10, so the list is rebound without
	 * downloading photos again.
	 */
	public void getDataFromSever1() {
		new Thread(new Runnable() {
			@Override
			public void run() {
		        final Map<String, String> map = new HashMap<String, String> ();
				try {
		           // Asks only for applications in states 10, 20, 30 and 50 for this job.
		           map.put("state", "10,20,30,50");
		           map.put("job_id", id);
					String resumes = HttpClient.Get(
							"https://www.jobs-server.example/Api/Bus/Job/applyed" + Constant.ACCESS_TOKEN, map, null);
					Log.e("resumes===>>", resumes);
					// The reply's "data" field holds the array that fastjson maps onto
					// ResumeApplyed. On any exception the error is only printed, no message is
					// sent and the current list stays on screen.
					JSONObject jsonObj = new JSONObject(resumes);
					String data = jsonObj.getString("data");
					List<ResumeApplyed> list1 = JSON.parseObject(data,
							new TypeReference<List<ResumeApplyed>>() {
							});
					Message msg = new Message();
					msg.what = 10;
					msg.obj = list1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Initial load; it posts message 0 so that photo downloading follows.
	 */
	public void getDataFromSever() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> map = new HashMap<String, String>();
				try {
					map.put("state", "10,20,30,50");
					map.put("job_id", id);
					String resumes = HttpClient.Get(
							"https://www.jobs-server.example/Api/Bus/Job/applyed" + Constant.ACCESS_TOKEN,
							map, null);
					Log.e("resumes===>>", resumes);
					JSONObject jsonObj = new JSONObject(resumes);
					String data = jsonObj.getString("data");
					List<ResumeApplyed> list = JSON.parseObject(data,
							new TypeReference<List<ResumeApplyed>>() {});
					Message msg = new Message();
					// Message 0 makes the Handler replace list and start viewImage.
					msg.what = 0;
					msg.obj = list;
					handler.sendMessage(msg);				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	//删除
	public  void MycollectionData(){
		// Sends the delete request for the aj_id field as it stands when the thread runs; the
		// response is ignored.
		new Thread(){
			
	        public void run() {
	                try {     
	                	final Map<String, String> map=new HashMap<String, String>();
	                	map.put("aj_id", aj_id);
	                	HttpClients.Get("https://www.jobs-server.example/Api/Bus/Job/busdel"+ Constant.ACCESS_TOKEN,map, null);
	                } catch (Exception e) {
	                	e.printStackTrace();
	                    Log.e("wlj", "获取json字符串错误：" + e);
	                }
	            }
	        }.start();

	}
	//录用
	public  void MycollectionData1(final int id) {
		new Thread(){
	        public void run() {
	                try {     
	                	final Map<String, String> map=new HashMap<String, String>();
	                	 map.put("aj_id",list.get(id).getAj_id());
	                     map.put("state","20");
	                	HttpClients.Get(Constant.BUS_JOB_CONFIRM+ Constant.ACCESS_TOKEN,map, null);
	                	Message msg = new Message();
						msg.what = 1;
						msg.obj = id;
						handler.sendMessage(msg);
	                } catch (Exception e) {
	                	e.printStackTrace();
	                    Log.e("wlj", "获取json字符串错误：" + e);
	                }
	            }
	        }.start();

	}
	/**
	 * Binds each application row. Its constructor resets the shared maps and vismap, so building a
	 * new adapter closes all rows.
	 */
	class ResumeAdapter extends BaseAdapter {
		private Context context;
		private String position_1;
		private List<ResumeApplyed> list;
		private LayoutInflater mInflater;
		private List<Bitmap> bit;
		ViewHolder viewHolder = null;
		public Map<Integer, Boolean> isChecked;
		public Map<Integer, Boolean> isChecked2;
		public ResumeAdapter(Context context, List<ResumeApplyed> list,
				String position, List<Bitmap> bit) {
			this.context = context;
			this.position_1 = position;
			this.list = list;
			this.bit=bit;
			if (context != null) {
				mInflater = LayoutInflater.from(context);
			}
			initBtn();
		}

		public void initBtn() {
			for (int i = 0; i < list.size(); i++) {
				maps.put(i, false);
			}
			for (int i = 0; i < list.size(); i++) {
				vismap.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through ViewHolder. Every visibility set here must also be reset in
		 * the other branch, because a recycled view keeps the previous row's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_resume_guanli_list_layout, parent, false);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.aresume_head);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.aresume_person_name);
				viewHolder.age = (TextView) convertView
						.findViewById(R.id.aresume_person_age);
				viewHolder.Region = (TextView) convertView
						.findViewById(R.id.aresume_Region);
				viewHolder.workTimes = (TextView) convertView
						.findViewById(R.id.aresume_worktimes);
				viewHolder.reputation = (TextView) convertView
						.findViewById(R.id.aresume_reputation);
				viewHolder.aresume_reputation_1 = (TextView) convertView
						.findViewById(R.id.aresume_reputation_1);
				viewHolder.lg_evaluate = (RadioButton) convertView
						.findViewById(R.id.lg_evaluate);

				viewHolder.resume_hire = (Button) convertView
						.findViewById(R.id.resume_hire);
				viewHolder.resume_delete = (Button) convertView
						.findViewById(R.id.resume_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The status label follows aj_state: 10 is applied, 20 is hired awaiting confirmation,
			// 30 is working and 50 is finished. The evaluate button is hidden for 10, 20 and 30.
			if (list.get(position).getAj_state().equals("10")) {
				viewHolder.lg_evaluate.setVisibility(View.INVISIBLE);
				viewHolder.aresume_reputation_1.setText("已申请待录用");
			} else if (list.get(position).getAj_state().equals("20")) {
				viewHolder.lg_evaluate.setVisibility(View.INVISIBLE);
				viewHolder.aresume_reputation_1.setText("已录用待确认");
			} else if (list.get(position).getAj_state().equals("30")) {
				viewHolder.aresume_reputation_1.setText("在职");
				viewHolder.lg_evaluate.setVisibility(View.INVISIBLE);
			} else if (list.get(position).getAj_state().equals("50")) {
				viewHolder.aresume_reputation_1.setText("完成");
			}
			// Tapping the photo opens the applicant's profile by uid.
			viewHolder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PersonInfoShowActivity.class);
					intent.putExtra("uid", list.get(position).getUid());
					startActivity(intent);
			
				}
			});
			viewHolder.name.setText(list.get(position).getName());
			viewHolder.age.setText(list.get(position).getAge() + "岁");
			viewHolder.Region.setText(list.get(position).getA_name());
			// Photos are only bound when bits lines up with the list, so a row never shows another
			// applicant's photo.
			if(bit.size()==list.size()){
				viewHolder.head.setImageBitmap(bit.get(position));
			}
			// The evaluation screen gets the row position as "id" and the fragment's job id as
			// "aj_id".
			viewHolder.lg_evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PersonEvaluateActivity.class);
					intent.putExtra("id", position);
					intent.putExtra("aj_id", id);
					startActivity(intent);
				}
			});
			// Finished rows show the evaluate button; bus_eva "1" means it is already evaluated,
			// so the button is labelled that way and disabled.
			if (list.get(position).getAj_state().equals("50")) {
				viewHolder.lg_evaluate.setVisibility(View.VISIBLE);
				if (list.get(position).getBus_eva() != null
						&& list.get(position).getBus_eva().equals("1")) {
					viewHolder.lg_evaluate.setText("已评价");
					viewHolder.lg_evaluate.setClickable(false);
					viewHolder.lg_evaluate.setFocusable(false);
				} else {
					viewHolder.lg_evaluate.setText("请您评价");
				}
			}
			// Both buttons show only for an open row still in state "10"; otherwise they are
			// hidden.
			if (maps.get(position)&&list.get(position).getAj_state().equals("10")) {
				viewHolder.resume_hire.setVisibility(View.VISIBLE);
				viewHolder.resume_delete.setVisibility(View.VISIBLE);
				viewHolder.resume_delete
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message msg = new Message();
								msg.what = 4;
								// The Handler reads msg.obj as the Integer row position.
								msg.obj = list;
								msg.obj = position;
								handler.sendMessage(msg);
							}
						});
				final ViewHolder holder = viewHolder;
				viewHolder.resume_hire
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The row shows the hired label at once and hides its buttons,
								// before the server replies; the reload after message 1 then
								// brings in the server's state.
								holder.aresume_reputation_1.setText("已录用待确认");
								holder.resume_hire
										.setVisibility(View.GONE);
								holder.resume_delete
										.setVisibility(View.GONE);
								mark_luyong = position * 100;
								Message msg = new Message();
								msg.what = 2;
								msg.obj = position;
								handler.sendMessage(msg);
							}
						});
			} else {
				viewHolder.resume_hire.setVisibility(View.GONE);
				viewHolder.resume_delete.setVisibility(View.GONE);
			}
			// The three counters fill the reputation percentage.
			countGoodEva(list.get(position).getRat_noe(),
					list.get(position).getRat_two(),
					list.get(position).getRat_three(), viewHolder);
			// Any value other than "女" gets the male icon.
			if (list.get(position).getSex().equals("女")) { // 性别
				fixSexIcon(R.drawable.sex_female, viewHolder);
			} else {
				fixSexIcon(R.drawable.sex_male, viewHolder);
			}
			return convertView;
		}

		/**
		 * Null counters count as "0". The good share uses integer division, so it is truncated: 2
		 * good, 1 fair and 0 bad gives 200/3 = 66%. A zero total shows 0% and so avoids dividing
		 * by zero.
		 */
		public void countGoodEva(String goodEva1, String sosoEva1,
				String badEva1, ViewHolder viewHolder) {
			goodEva1 = goodEva1 == null ? "0" : goodEva1;// 防止，好评为空
			sosoEva1 = sosoEva1 == null ? "0" : sosoEva1;// 防止，中评为空
			badEva1 = badEva1 == null ? "0" : badEva1;// 防止，差评为空
			int goodEva = Integer.parseInt(goodEva1);
			int sosoEva = Integer.parseInt(sosoEva1);
			int badEva = Integer.parseInt(badEva1);
			if (sosoEva + badEva + goodEva != 0) {
				int goodRate = (goodEva * 100 / (sosoEva + badEva + goodEva));
				viewHolder.reputation.setText("\t" + goodRate + "%");
			} else {
				viewHolder.reputation.setText("\t" + 0 + "%");
			}
		}

		public void fixSexIcon(int drawable, ViewHolder viewHolder) {
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// minimum width and height and placed to the right of the name.
			Drawable sex = getResources().getDrawable(drawable);
			sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
			viewHolder.name.setCompoundDrawables(null, null, sex, null);
		}
	}

	/**
	 * Holds one row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		ImageView head;
		TextView name, age, career, Region, workTimes, reputation,
				aresume_reputation_1;
		Button resume_delete, resume_hire;
		RadioButton lg_evaluate;
	}

}
