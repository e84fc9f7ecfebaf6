/*
 * Shows up to three advert images on the home page and opens each advert's link when it is tapped.
 * When the fragment is first visible, lazyLoad starts a progress dialog and initimageurl fetches
 * the advert list on a worker thread. The list is passed as a message to the main-thread handler,
 * which stores it in list, loads each picture into its ImageView and sets mHasLoadedOnce. onClick
 * then reads the entry at the same index (0, 1 or 2) to open its link with ACTION_VIEW. The
 * progress dialog is opened and closed through the shared progressDialog field.
 */
package com.lorsara.runningseven.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.CrashHandler;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.bean.HomepageAdvert;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.BaseFragment;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.util.Utils;
import com.lorsara.runningseven.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentHomepage extends BaseFragment implements View.OnClickListener{
	
	private LinearLayout homepage_lin_1;
	private ImageView homepage_image_1;
	private ImageView homepage_image_2;
	private ImageView homepage_image_3;
	private ImageButton btn_back;
	private ImageView searchBtn;

	/**
	 * Replaced whole by the handler once loading succeeds. Entry i belongs to image slot i+1. It
	 * stays empty until then, so every click path checks its size before reading it.
	 */
	private List<HomepageAdvert> list =new ArrayList<HomepageAdvert>();
	private Drawable drawable;

    private boolean isPrepared;

    /**
     * Once true, lazyLoad returns without fetching again, so the adverts load once per fragment
     * instance.
     */
    public boolean mHasLoadedOnce;


    /**
     * Null means no dialog is showing. stopProgressDialog sets it back to null, so the next start
     * builds a new dialog.
     */
    private CustomProgressDialog progressDialog=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_homepage_new, container,false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getActivity());

		homepage_image_1=(ImageView)view.findViewById(R.id.homepage_image_1);
		homepage_image_2=(ImageView)view.findViewById(R.id.homepage_image_2);
		homepage_image_3=(ImageView)view.findViewById(R.id.homepage_image_3);

		homepage_lin_1=(LinearLayout)view.findViewById(R.id.homepage_lin_1_gs);
		homepage_lin_1.setOnClickListener(this);
		homepage_image_2.setOnClickListener(this);
		homepage_image_3.setOnClickListener(this);

		searchBtn = (ImageView) view.findViewById(R.id.searchBtn);
		searchBtn.setVisibility(View.GONE);

        // Runs here so that a fragment that is already visible when its view is created starts
        // loading right away.
        lazyLoad();
        ExitApplication.getInstance().addActivity(getActivity());
		return view;
	}
	
	//点击图片的事件监听
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.homepage_lin_1_gs:
             startProgressDialog();
			// The tint and the link are handled only when Utils.isFastDoubleClick returns true.
			// The dialog has already been started either way and is closed by the 2000 ms runnable
			// below.
			if(Utils.isFastDoubleClick()){
			drawable=homepage_image_1.getDrawable();
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			homepage_image_1.setImageDrawable(drawable);
			// A delay of 0 queues the reset behind the current click handling, so the gray tint
			// clears on a later pass of the main loop.
			new Handler().postDelayed(new Runnable() {
		            public void run() {
		                drawable.clearColorFilter();
		                homepage_image_1.setImageDrawable(drawable);
		            }
		        }, 0);
			// Opens a link only if there is a first entry and its link is non-empty. For example,
			// an empty list shows the toast and closes the dialog at once instead of waiting two
			// seconds.
			if (list.size() > 0 && list.get(0).getLink()!=null && !list.get(0).getLink().equals("")) {
			Uri uri = Uri.parse(list.get(0).getLink());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			}else {
				Toast.makeText(getActivity(), "无连接", Toast.LENGTH_SHORT).show();
                stopProgressDialog();
			}
			}
            // Closes the dialog two seconds after every tap, whichever branch ran. If it was
            // already closed, stopProgressDialog sees null and does nothing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    stopProgressDialog();
                }
            }, 2000);
			break;
		case R.id.homepage_image_2:
            startProgressDialog();

        if (Utils.isFastDoubleClick()) {
			drawable=homepage_image_2.getDrawable();
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			homepage_image_2.setImageDrawable(drawable);
					new Handler().postDelayed(new Runnable() {
						    public void run() {
						        drawable.clearColorFilter();
						        homepage_image_2.setImageDrawable(drawable);
						    }
						}, 0);
			
						
				// The second slot needs at least two entries. Only this slot wraps the parse and
				// launch in try, so a link no app can open shows a toast instead of throwing.
				if (list.size() > 1 && list.get(1).getLink() != null && !list.get(1).getLink().equals("")) {
					try {
						Uri uri = Uri.parse(list.get(1).getLink());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "链接有误。", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
					Toast.makeText(getActivity(), "无连接", Toast.LENGTH_SHORT).show();
                     stopProgressDialog();
				}
						
		}
        new Handler().postDelayed(new Runnable() {
            public void run() {
                stopProgressDialog();
            }
        }, 2000);
			break;
		case R.id.homepage_image_3:
             startProgressDialog();
			if(Utils.isFastDoubleClick()){
			drawable=homepage_image_3.getDrawable();
			// Only the third image checks for a missing drawable before tinting. If it has none,
			// no link is opened for this tap.
			if(drawable!=null){
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			homepage_image_3.setImageDrawable(drawable);
			new Handler().postDelayed(new Runnable() {
		            public void run() {
		                drawable.clearColorFilter();
		                homepage_image_3.setImageDrawable(drawable);
		            }
		        }, 0);
			 if (list.size() > 2 && list.get(2).getLink()!=null && !list.get(2).getLink().equals("")) {
			Uri uri = Uri.parse(list.get(2).getLink());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			}else {
				Toast.makeText(getActivity(), "无连接", Toast.LENGTH_SHORT).show();
                stopProgressDialog();
			}
			}
			}
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    stopProgressDialog();
                }
            }, 2000);
			break;
		default:
			break;
		}
	}
	
	//设置图片
		private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(android.os.Message msg) {
	            switch (msg.what) {
	            case 1:
	            	// Only what == 1 is handled. initimageurl sends it with a non-empty list,
	            	// which is why get(0) is read without a size check.
	            	list=(List<HomepageAdvert>) msg.obj;
	                initimage("http://www.images.example/"+list.get(0).getPic(), homepage_image_1,false);
	                if (list.size() > 1)
	                initimage("http://www.images.example/"+list.get(1).getPic(), homepage_image_2,false);
	                // The third image passes mark true, so initimage also closes the dialog once
	                // that load has been started.
	                if (list.size() > 2)
	                initimage("http://www.images.example/"+list.get(2).getPic(), homepage_image_3,true);
                    mHasLoadedOnce=true;
                    stopProgressDialog();
	                break;
	            }
	        };
	    };
	    
	    //进度条
      private void startProgressDialog() {
          // Reuses a dialog that is already showing, so repeated starts do not stack new dialogs.
          if (progressDialog == null) {
              progressDialog = CustomProgressDialog.createDialog(getActivity());
              progressDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
              progressDialog.setMessage("初始化界面中...");
          }

          progressDialog.show();
      }

      private void stopProgressDialog() {
          if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
          }
       }
	    
	    //获取图片的url
		public void initimageurl(){
			new Thread() {
				public void run() {
					try {
						Map<String, String> maps = new HashMap<String, String>();
						// Requests the advert set with id "2". The reply must be a JSON object
						// whose "data" string fastjson can parse into a list of HomepageAdvert.
						maps.put("id", "2");
						String data = HttpClient.sendGetRequest(Constant.HO_ADVERT, maps, null);
						JSONObject jobj = new JSONObject(data);
						String sda = jobj.getString("data");
						List<HomepageAdvert> list = JSON.parseObject(sda, new TypeReference<List<HomepageAdvert>>() {});
						// Only a non-empty list reaches the handler. An empty or null result just
						// closes the dialog and leaves mHasLoadedOnce false, so a later lazyLoad
						// will try again.
						if (list != null && list.size() > 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							stopProgressDialog();
						}
					} catch (Exception e) {
						// A failed request or a failed parse is logged and the dialog is closed.
						// The old list and images stay as they were.
						Log.e("报错",e.toString());
                        stopProgressDialog();
						e.printStackTrace();
					}
				}
			}.start();
		}
	
    //加载图片
    @SuppressWarnings("deprecation")
	private void initimage(String url,ImageView imageview,boolean mark){
    	//初始化imageloader
    	ImageLoader imageloader = ImageLoader.getInstance();
    	// Called on the shared ImageLoader instance every time an image is loaded, using the
    	// default configuration for the activity.
    	imageloader.init(ImageLoaderConfiguration.createDefault(getActivity()));
    	//使用builder配置组件
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.title_a)
		.showImageForEmptyUri(R.drawable.title_a)
		.showImageOnFail(R.drawable.title_a)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(0))//圆角效果
		.build();
    	//使用ImageLoader显示图片
    	imageloader.displayImage(url, imageview, options);
        // displayImage loads asynchronously, so the dialog can close before the third picture has
        // actually appeared.
        if(mark)
        stopProgressDialog();
    }

    @Override
    protected void lazyLoad() {
        // Skips the fetch while the fragment is hidden or after a load has already succeeded.
        if(!isVisible || mHasLoadedOnce ){
            return;
        }
        startProgressDialog();
        initimageurl();
    }
	
}
