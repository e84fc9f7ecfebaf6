/*
 * Submits a check-in for one job. On creation a location client starts, and each address it
 * delivers fills the location text. A tap on the photo row opens the camera and keeps the returned
 * thumbnail. The sign button then posts job id, address, note and an optional JPEG photo from a
 * worker thread. sign() refuses to post while location is null, and the worker reports through
 * handler: what 1 closes the screen, what 2 shows a message.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 签到：当前位置、备注和可选的照片，提交到该兼职的签到记录 */
public class ActivityPerSignDetail extends Activity {
	private TextView per_sign_area_1;
	private EditText per_sign_edt_1;
	private ImageView per_sign_img_1;
	/**
	 * Taken from the "id" intent extra and sent as job_id; it is null if the extra is absent.
	 */
	private String id;
	/**
	 * Address from the latest location callback. It stays null until one arrives, or when a fix
	 * has no address, and sign() stops on null.
	 */
	private String location;
	/**
	 * Thumbnail from the last successful capture. While it is null the photo field is left out of
	 * the post.
	 */
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_sign_detail);
		CrashHandler.getInstance().init(getApplicationContext());
		((TextView) findViewById(R.id.title)).setText("签到");
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		id = getIntent().getStringExtra("id");
		per_sign_area_1 = (TextView) findViewById(R.id.per_sign_area_1);
		per_sign_edt_1 = (EditText) findViewById(R.id.per_sign_edt_1);
		per_sign_img_1 = (ImageView) findViewById(R.id.per_sign_img_1);
		findViewById(R.id.per_sign_lin_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is not checked in onActivityResult, which takes any RESULT_OK
				// result as the photo.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			}
		});
		findViewById(R.id.per_sign_btn_qiandao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sign() runs only when Utils.isFastDoubleClick() returns true.
				if (Utils.isFastDoubleClick()) {
					sign();
				}
			}
		});
		LocationClient mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation l) {
				// A null location object and a fix without an address both set location to null,
				// which blocks signing and shows the not-found text.
				location = l == null ? null : l.getAddrStr();
				per_sign_area_1.setText(location == null ? "未能获取位置" : location);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		// Address lookup has to be on for getAddrStr() to return the text that location relies on.
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		// The client is started before requestLocation() asks for a fix.
		mLocClient.start();
		mLocClient.requestLocation();
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The capture intent carries no output URI, so the result holds a small Bitmap under
			// the "data" extra.
			photo = (Bitmap) data.getExtras().get("data");
			per_sign_img_1.setImageBitmap(photo);
		}
	}

	private void sign() {
		if (location == null) {
			Toast.makeText(this, "未能获取位置，无法签到", Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("job_id", id);
		map.put("location", location);
		map.put("text_log", per_sign_edt_1.getText().toString());
		if (photo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 80, then Base64 with NO_WRAP so the whole image is one form value
			// without line breaks.
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
			map.put("photo", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String data = HttpClient.sendPostRequest("https://www.runningseven.example/Api/User/Sign/add"
							+ Constant.ACCESS_TOKEN, map, "utf-8");
					JSONObject object = new JSONObject(data);
					// Any message other than "success" counts as failure and its info is shown. A
					// missing message key throws and ends in the catch.
					msg.what = object.getString("message").equals("success") ? 1 : 2;
					msg.obj = object.optString("info");
				} catch (Exception e) {
					// Network, parsing and missing-key failures all end here as what 2 with a
					// network hint.
					msg.what = 2;
					msg.obj = "请检查网络";
				}
				// Views are touched only in handler, so the result is passed there instead of
				// being shown from this thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(ActivityPerSignDetail.this, "签到成功", Toast.LENGTH_SHORT).show();
				// The screen closes only after a confirmed success; on failure it stays open so
				// the user can sign again.
				finish();
			} else {
				Toast.makeText(ActivityPerSignDetail.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
