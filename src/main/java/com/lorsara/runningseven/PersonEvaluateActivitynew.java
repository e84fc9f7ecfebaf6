/*
 * Collects a rating and comment about a person named in the intent, posts them as an evaluation,
 * and moves on to the evaluation manager screen only when the server accepts it. init binds the
 * views, reads aj_id, name and uid from intent extras, and starts a background fetch of the job
 * detail. Both background threads report to one main-thread handler through message codes. Code 4
 * carries the fetched RecentJob into job and the title and wage views. Code 20 means the post
 * succeeded and starts the next screen. Code 30 means the server answered with another message and
 * shows a toast.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.RecentJob;
import com.lorsara.runningseven.bean.ResumeApplyed;
import com.lorsara.runningseven.company.CompanyEvaluateMangerFragmentActivity;
import com.lorsara.runningseven.company.CompanyReleaseResumeFragment;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.DateUtil;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.HttpClients;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发表评论
 */
public class PersonEvaluateActivitynew extends Activity {
	ImageButton btn_back;
	Button btn_header_right;
	TextView title;
	RadioGroup lg_evalute_rg;
	RadioButton lg_evaluate_rb_good, lg_evaluate_rb_poor, lg_evaluate_rb_ll,
			lg_evaluate_rb_sy;
	TextView lg_evaluate_tv_busname, lg_evaluate_tv_money;
	TextView lg_evaluate_tv_name;
	EditText lg_evalutate_et_content;
	Button lg_evaluate_btn_ok;
	TextView lg_evaluate_tiltename;
	List<ResumeApplyed> list;
	String uid;
	int ratingId;
	String rating;
	String content;
	String wages;
	String busname;
	/**
	 * Read from the intent extras and shown on screen. It must be non-null before a post is sent,
	 * and it is forwarded to the next screen.
	 */
	String name;
	int id;
	String aj_id;
	RecentJob job;
	List<RecentJob> listxq;
	/**
	 * Rating code sent to the server: 1 for 好评, 2 for 中评, 3 for 差评, 4 for 失约.
	 */
	String rid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before init because init looks up every view with findViewById.
		setContentView(R.layout.activity_evalute_mark);
		// 使用异常捕获类
		CrashHandler crashHandler = CrashHandler.getInstance(); // 获取CrashHandler实例
		crashHandler.init(getApplicationContext()); // 传递程序入口的上下文对象
		init();
		// 向ExitApplication中添加该activity
		ExitApplication.getInstance().addActivity(this);
	}

	public void init() {
		title = (TextView) findViewById(R.id.title);
		title.setText("发表评论");
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		btn_header_right.setText("");
		lg_evalute_rg = (RadioGroup) findViewById(R.id.lg_evalute_rg);
		lg_evaluate_rb_good = (RadioButton) findViewById(R.id.lg_evaluate_rb_good);
		lg_evaluate_rb_poor = (RadioButton) findViewById(R.id.lg_evaluate_rb_poor);
		lg_evaluate_rb_ll = (RadioButton) findViewById(R.id.lg_evaluate_rb_ll);
		lg_evaluate_rb_sy = (RadioButton) findViewById(R.id.lg_evaluate_rb_sy);
		lg_evaluate_tv_busname = (TextView) findViewById(R.id.lg_evaluate_tv_busname);
		lg_evaluate_tv_money = (TextView) findViewById(R.id.lg_evaluate_tv_money);
		lg_evaluate_tv_name = (TextView) findViewById(R.id.lg_evaluate_tv_name);
		lg_evaluate_tiltename = (TextView) findViewById(R.id.lg_evaluate_tiltename);
		lg_evalutate_et_content = (EditText) findViewById(R.id.lg_evalutate_et_content);
		lg_evaluate_btn_ok = (Button) findViewById(R.id.lg_evaluate_btn_ok);
		list = CompanyReleaseResumeFragment.list;
		Intent intent = getIntent();
		aj_id = intent.getStringExtra("aj_id");
		name = intent.getStringExtra("name");
		// Taken only from the extras, and it is not among the values checked before posting.
		uid = intent.getStringExtra("uid");
		lg_evaluate_tv_name.setText(name);
		getDataFromSever();
		lg_evaluate_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (lg_evalutate_et_content.getText().toString() != null) {
					// The comment is read once, at click time, rather than tracked while the user
					// types.
					content = lg_evalutate_et_content.getText().toString();
				}else {
					content = "";
				}
				
				// getCheckedRadioButtonId gives -1 when no button in the group is checked.
				ratingId = lg_evalute_rg.getCheckedRadioButtonId();
				if (lg_evaluate_rb_good.isChecked()) {
					rating = "好评";
					rid = "1";
				} else if (lg_evaluate_rb_poor.isChecked()) {
					rating = "差评";
					rid = "3";
				} else if (lg_evaluate_rb_ll.isChecked()) {
					rating = "中评";
					rid = "2";
				} else if (lg_evaluate_rb_sy.isChecked()) {
					rating = "失约";
					rid = "4";
				}
				if (ratingId == -1) {
					Toast.makeText(PersonEvaluateActivitynew.this, "请选择一个评价",
							Toast.LENGTH_SHORT).show();

				} else {
					// Posts only when the job id, name and rating code are all present; otherwise
					// the click does nothing visible.
					if (aj_id != null && name != null && rid != null) {
						MycollectionData();
					}

				}
			}
		});
	}

	public void MycollectionData() {
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("toid", uid);
					// Content is always sent, and it may be an empty string.
					map.put("content", content);
					map.put("rating", rid);
					// The user_type value sent with this form is 1.
					map.put("user_type", "1");
					map.put("job_id", aj_id);
					Log.e("map==>>", map.toString());
					String url = Constant.USER_POST_EVA
							+ Constant.ACCESS_TOKEN;
					Log.e("url==>>", Constant.USER_POST_EVA);
					String da = HttpClients.sendPostRequest(
							url, map, "utf-8");
					// 解析json字符串
					String df = new JSONObject(da).getString("message");
					if (df.equals("success")) {
						Message msg = new Message();
						msg.what = 20;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 30;
						handler.sendMessage(msg);
					}
					Log.e("评价的返回值", da+"\n"+map.toString()+"\n"+Constant.USER_POST_EVA);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("wlj", "获取json字符串错误：" + e);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				// The null check on obj means a message 4 without a job never replaces the stored
				// one.
				if (msg.what == 4 && msg.obj != null) {
					job = (RecentJob) msg.obj;
					DateUtil.getDateToString(Long
							.parseLong(job.getPart_time_start()));
					DateUtil.getDateToString(Long
							.parseLong(job.getPart_time_end()));
					lg_evaluate_tv_busname.setText(job.getTitle());
					lg_evaluate_tv_money.setText("￥" + job.getWages() + "/天");
				}
				// Runs only after a confirmed post. The title and money extras are added only if
				// the detail fetch has finished by then.
				if (msg.what == 20) {
					
					Intent intent = new Intent(PersonEvaluateActivitynew.this,
							CompanyEvaluateMangerFragmentActivity.class);
					// The next screen also receives the extra tag with the value "1".
					intent.putExtra("tag", "1");
						intent.putExtra("name", name);
						if (job != null) {
							intent.putExtra("title", job.getTitle());
							intent.putExtra("money", "￥" + job.getWages() + "/天");
						}
					intent.putExtra("content", content);
					intent.putExtra("rating", rating);
					startActivity(intent);
				}
				// The server rejected the evaluation, so the user stays on this screen and can try
				// again.
				if (msg.what == 30) {
					Toast.makeText(PersonEvaluateActivitynew.this, "评价有误！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public void getDataFromSever() {
		new Thread(new Runnable() {
			Map<String, String> map;

			@Override
			public void run() {
				map = new HashMap<String, String>();
				try {
					// Asks for the job whose id is aj_id. Only the "data" field of the reply is
					// parsed into a RecentJob. On any failure the error is logged and the job
					// views stay empty.
					map.put("id", aj_id);
					String url = "https://www.jobsite.example/Api/Open/Detail/job";
					String detail = HttpClient.sendGetRequest(url, map, null);
					String da = new JSONObject(detail).getString("data");
					RecentJob job = JSON.parseObject(da,
							new TypeReference<RecentJob>() {
							});
					Message msg = new Message();
					msg.what = 4;
					msg.obj = job;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("错误", "兼职详情数据获取错误：" + e);
				}

			}
		}).start();

	}
}
