/*
 * Shows a pull-to-refresh list of advert images. A worker thread fetches advert records and posts
 * them to the main-thread handler, which starts a second thread that downloads each record's
 * picture. Records are kept in list and decoded bitmaps in bits_1, in the same order, so one
 * position indexes both. The adapter is rebuilt after each complete batch of bitmaps arrives.
 * Refresh resets paging to page 1 and clears both lists, while load-more raises p and appends.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.HomepageAdvert;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;
import com.lorsara.runningseven.view.DragImageView;
import com.lorsara.runningseven.view.XListView;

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

public class FindpageActivity extends Activity implements XListView.IXListViewListener{

	private XListView frgment_list_hom; 
	private MsgListAdapter adapter;
  	/**
  	 * Reset to 1 on refresh and raised before each load-more fetch, so the first load-more asks
  	 * for page 2.
  	 */
  	private int p=1;//加载更多时请求页面
    /**
     * Decoded images in the same order as list; handler message 6 replaces it and message 7
     * appends to it.
     */
    private List<Bitmap> bits_1 = new ArrayList<Bitmap>();
    /**
     * Starts true and is set false by handler messages 2 and 4 when a page returns nothing; while
     * false, onLoadMore only shows a toast.
     */
    private Boolean mark = true;//true：可加载更多;false:不可
  
  	private CustomProgressDialog progressDialog = null;//圆圈等待
  	/**
  	 * After onCreate this holds one fifth of the display height in pixels, used as each row
  	 * image's minimum height.
  	 */
  	private int screenH;
  	private TextView xiaoqi;
  	private ImageView searchBtn;
	
  	/**
  	 * The dialog is created lazily and reused until stopProgressDialog nulls it, so calling this
  	 * while one is showing does not stack a second dialog.
  	 */
  	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
		    progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	/**
	 * Dropping the reference makes the next start build a fresh dialog; with no dialog this does
	 * nothing.
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
             progressDialog=null;
		}
	}
   
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_homepage);
		
		CrashHandler crashHandler = CrashHandler.getInstance();   
		crashHandler.init(getApplicationContext());
		
		xiaoqi=(TextView) findViewById(R.id.xiaoqi);
		xiaoqi.setText("发现之旅");
		searchBtn=(ImageView) findViewById(R.id.searchBtn);
		searchBtn.setVisibility(View.INVISIBLE);
		
		//获取当前屏幕的大小    
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		screenH = metric.heightPixels;  
		// For example, a 1920 px tall display gives 384.
		screenH = screenH / 5; 
		
		
		frgment_list_hom=(XListView) findViewById(R.id.frgment_list_hom);
		frgment_list_hom.setXListViewListener(this);
		frgment_list_hom.setPullLoadEnable(true);
		
	    // The dialog is dismissed by the handler once bitmaps are set, or by the fetch thread when
	    // the result is empty or an exception occurs.
	    startProgressDialog();
	    initimageurl();
	  }
    
	//下拉刷新
	@Override
	public void onRefresh() {
		startProgressDialog();
		p=1;
		if(list!=null){
			list.clear();
		}
		if(bits_1!=null){
			bits_1.clear();
		}
		
		// The fetch runs on its own thread, so onLoad below stops the pull indicators without
		// waiting for data; only the dialog tracks the request.
		initimageurl();
		onLoad();
	}
	
	//上拉加载更多
	@Override
	public void onLoadMore() {
		startProgressDialog();
		if(mark){
			// Paging only advances while more data is expected, so a page number is never skipped
			// after an empty page.
			p++;
			Log.e("gs-----", p+"");
			initimage_re();//加载更多
		}else{
			stopProgressDialog();
			Toast.makeText(getApplicationContext(), "无更多数据", Toast.LENGTH_SHORT).show();
		}
		onLoad();
	}
	
	//4.停止刷新或下拉加载
	private void onLoad() {
		frgment_list_hom.stopRefresh();
		
		frgment_list_hom.stopLoadMore();
		
		frgment_list_hom.setRefreshTime("刚刚");
	}
	
	/**
	 * Advert records behind the list; message 1 replaces it, message 2 extends it, and each new
	 * adapter is built over this same object.
	 */
	private List<HomepageAdvert> list    = new ArrayList<HomepageAdvert>();
	
	 
   /**
    * Fetches the first page of adverts on a worker thread and hands a non-empty result to the
    * handler as message 1.
    */
   public void initimageurl(){//首页
		new Thread(){
			@Override
			public void run() {
				try{                                                                       
					Map<String, String> maps = new HashMap<String, String>();
					// Unlike initimage_re, this request carries no p parameter.
					maps.put("id", "3");
					String data=HttpClient.sendGetRequest(Constant.HO_ADVERT,maps,null);
					JSONObject jsonObj = new JSONObject(data);
					String sda = jsonObj.getString("data");
					List<HomepageAdvert> list = JSON.parseObject(sda, new TypeReference<List<HomepageAdvert>>() {});
					// An empty result sends no message, so the list keeps its current adapter and
					// only the dialog is closed.
					if(list!=null && list.size()>0){
						Message msg = new Message();
						msg.what=1;
						msg.obj=list;
						handler.sendMessage(msg);
					}else{
						stopProgressDialog();
					}
					
				}catch (Exception e) {
					Log.e("报错", e.toString());
					stopProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}
     
   /**
    * Fetches page p on a worker thread; records go to the handler as message 2, and an empty page
    * is reported as message 4.
    */
   public void initimage_re(){//首页  加载更多
		new Thread(){
			@Override
			public void run() {
				try{                                                                       
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("id", "3");
					maps.put("p", p+"");
					String data=HttpClient.sendGetRequest(Constant.HO_ADVERT,maps,null);
					Log.e("加载更多", data);
					JSONObject jsonObj = new JSONObject(data);
					String sda = jsonObj.getString("data");
					// Parsing still continues after this message, so an empty page can produce
					// message 4 twice.
					if(sda.equals("")){
						handler.sendEmptyMessage(4);
					}
					List<HomepageAdvert> list_ab = JSON.parseObject(sda, new TypeReference<List<HomepageAdvert>>() {});
					if(list_ab!=null && list_ab.size()>0){
						Message msg = new Message();
						msg.what=2;
						msg.obj=list_ab;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(4);
					}
					
					
				}catch (Exception e) {
					Log.e("报错", e.toString());
					stopProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Created during field initialization on the main thread, so messages from the worker threads
	 * run there. Codes: 1 first-page records, 2 load-more records, 4 no more data, 6 first-page
	 * bitmaps, 7 load-more bitmaps.
	 */
	private  Handler handler = new Handler() {
	 public void handleMessage(Message msg) {
		if(msg.what==1){
			// Records replace the field immediately; their bitmaps follow later as message 6.
			list=(List<HomepageAdvert>)msg.obj;
			viewImage2(list);
		}
		
		if(msg.what==2){
			List<HomepageAdvert> list_pa=(List<HomepageAdvert>)msg.obj;
			if(list_pa!=null && list_pa.size()>0){
				for(int i=0;i<list_pa.size();i++){
					// Records are appended before their bitmaps arrive so the count check in
					// message 7 can match. For example, 10 shown plus 5 new makes list 15, and
					// bits_1 reaches 15 after message 7.
					list.add(list_pa.get(i));
				}
				viewImage2_re(list_pa);
			}else{
				Toast.makeText(getApplicationContext(), "无更多数据", Toast.LENGTH_SHORT).show();
				mark=false;
			}
		}
		
		if(msg.what==4){//无更多数据
			Toast.makeText(getApplicationContext(), "无更多数据", Toast.LENGTH_SHORT).show();
			mark=false;
			stopProgressDialog();
		}
		
		if(msg.what==7){//加载更多
			List<Bitmap> bits_2=new ArrayList<Bitmap>();
			bits_2=(List<Bitmap>) msg.obj;
			if(bits_2!=null && bits_2.size()>0){
				for(int i=0;i<bits_2.size();i++){
					bits_1.add(bits_2.get(i));
				}
				// Rebuilding only on equal counts keeps bitmap and record positions aligned; if an
				// earlier batch came up short, the counts never match and the adapter is not
				// rebuilt.
				if(bits_1.size()==list.size()){
					adapter = new  MsgListAdapter(FindpageActivity.this,list,bits_1);
				       frgment_list_hom.setAdapter(adapter);
				}

			}
			stopProgressDialog();
		}
		
		if(msg.what==6){
			// The whole list is replaced, so this message only fits the first page or a refresh.
			bits_1=(List<Bitmap>) msg.obj;
			if(bits_1!=null && bits_1.size()>0){
				adapter = new  MsgListAdapter(FindpageActivity.this,list,bits_1);
		       frgment_list_hom.setAdapter(adapter);
					
			}
		  stopProgressDialog();
		}
	 }

	};
    
    /**
     * Downloads pictures for the first-page records one at a time on a worker thread and posts
     * them as message 6 once every record has a bitmap.
     */
    private void viewImage2(final List<HomepageAdvert> list) {//首页初始化
		if (list != null) {
		final int size = list.size();
		// Callers pass only non-empty lists, so get(0) has an element.
		String path = "http://www.app-server.example/"+list.get(0).getPic();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, " 路径不为空", Toast.LENGTH_SHORT).show();
			} else {
				
				new Thread() {

					@Override
					public void run() {
						List<HomepageAdvert> list1=list;
						List<Bitmap> bits_2=new ArrayList<Bitmap>();
						for (int i = 0; i < list1.size(); i++) {
						String path = ("http://www.app-server.example/"+list1.get(i).getPic());
						try {
							URL url = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							// The 5000 ms limit applies to connecting only, not to reading the
							// stream.
							conn.setConnectTimeout(5000);
							if (conn.getResponseCode() == 200) {
								InputStream is = conn.getInputStream();// 获取流
							
								BitmapFactory.Options opt = new BitmapFactory.Options();
					            opt.inPreferredConfig = Bitmap.Config.RGB_565;//各像素4字节 （32位）--》2字节（16位）
					           
					            Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);//把水流转换成图片
					            if(bmp!=null){
					            	 bits_2.add(bmp);
					            }else{
					            	// A picture that fails to decode gets a local placeholder so
					            	// the bitmap count still matches the record count.
					            	bmp = BitmapFactory.decodeResource(getResources(),R.drawable.homepage_1);//获取本地图片
					            	bits_2.add(bmp);
					            }
							} else {
								Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.fail);//获取本地图片
								bits_2.add(bmp);
							}
						} catch (MalformedURLException e) {
							// This branch adds no bitmap, so bits_2 never reaches size and message
							// 6 is not sent; only the dialog is closed.
							stopProgressDialog();
							e.printStackTrace();
						} catch (IOException e) {
							bits_2.add(BitmapFactory.decodeResource(getResources(),R.drawable.fail));//获取本地图片
							stopProgressDialog();
							e.printStackTrace();
						}
						// The check runs on each pass, but it only succeeds after the last record.
						// For example, 3 records reach 3 bitmaps at i = 2.
						if(bits_2.size()==size){
							Message msg=new Message();
							msg.what=6;
							msg.obj=bits_2;
							handler.sendMessage(msg);
						}
						}
						
					}
				     }.start();
			    }
		    }
	     }
    
    /**
     * Same download loop as viewImage2, but for one load-more page; the result is posted as
     * message 7 and appended by the handler.
     */
    private void viewImage2_re(final List<HomepageAdvert> list) {//加载更多
		if (list != null) {
			final int size = list.size();
			String path = "http://www.app-server.example/"+list.get(0).getPic();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, " 路径不为空", Toast.LENGTH_SHORT).show();
			} else {
				
				new Thread() {
					@Override
					public void run() {
						List<HomepageAdvert> list1=list;
						List<Bitmap> bits_2=new ArrayList<Bitmap>();
						for (int i = 0; i < list1.size(); i++) {
						String path = ("http://www.app-server.example/"+list1.get(i).getPic()); 
						try {
							URL url = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(5000);
							if (conn.getResponseCode() == 200) {
								InputStream is = conn.getInputStream();// 获取流
							
								BitmapFactory.Options opt = new BitmapFactory.Options();
					            opt.inPreferredConfig = Bitmap.Config.RGB_565;//各像素4字节 （32位）--》2字节（16位）
					           
					            Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);//把水流转换成图片
					            if(bmp!=null){
					            	 bits_2.add(bmp);
					            }else{
					            	bmp = BitmapFactory.decodeResource(getResources(),R.drawable.homepage_1);//获取本地图片
					            	bits_2.add(bmp);
					            }
							} else {
								Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.fail);//获取本地图片
								bits_2.add(bmp);
							}
						} catch (MalformedURLException e) {
							stopProgressDialog();
							e.printStackTrace();
						} catch (IOException e) {
							bits_2.add(BitmapFactory.decodeResource(getResources(),R.drawable.fail));//获取本地图片
							stopProgressDialog();
							e.printStackTrace();
						}
						// size is this page's record count, not the full list's count.
						if(bits_2.size()==size){
							Message msg=new Message();
							msg.what=7;
							msg.obj=bits_2;
							handler.sendMessage(msg);
						}
						}
						
					}
				     }.start();
			    }
		    }
	     }
    

   

	
    
    /**
     * Shows one image row per record, drawing the bitmap with the same index; a click opens the
     * record's link.
     */
    class MsgListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<HomepageAdvert> list;
		private List<Bitmap> bit;
		private Context context;
	
		
	 public MsgListAdapter(Context context,List<HomepageAdvert> list,List<Bitmap> bit) {
		 this.context=context;
		 this.bit=bit;
		 this.list=list;
		 if (context!=null) {
		    mInflater = LayoutInflater.from(context);
          }
		}
    
		@Override
		public int getCount() {
			// A null list yields zero rows.
			return  list == null ? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			DragImageView img_head;

		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // The holder is kept in the view's tag, so a recycled row reuses its image view
			 // instead of calling findViewById again.
			 ViewHolder viewHolder = new ViewHolder();
			 if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.frgment_list_hom,parent,false);
				viewHolder.img_head=(DragImageView) convertView.findViewById(R.id.frgment_item_img);
				convertView.setTag(viewHolder);
			   } else {
				  viewHolder = (ViewHolder)convertView.getTag();
				  Log.e("--------》", "----->");
			   }
			    
			 try{
				 // The index must exist first. For example, position 4 needs at least 5 bitmaps;
				 // otherwise a recycled row keeps its previous background.
				 if(bit!=null  && bit.size()>=position+1){
			       Drawable drawable = new BitmapDrawable(bit.get(position));
			       
			       // Sets the minimum row height to one fifth of the screen height, computed in
			       // onCreate.
			       viewHolder.img_head.setMinimumHeight(screenH);
			       viewHolder.img_head.setBackground(drawable);//setBackground 需要 API 16
				 }
			 }catch(Exception e){
				 Log.e("错误--->", e.toString());
			 }
			  
		     
			 
			 
			 
			
			 
			 viewHolder.img_head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						startProgressDialog();
						// Only a non-null, non-empty link starts an ACTION_VIEW intent; if it
						// cannot be parsed or started, the catch shows a toast instead.
						if(list!=null && list.get(position).getLink()!=null && !list.get(position).getLink().equals("") ){
							try{
								Intent intent = new Intent(Intent.ACTION_VIEW);  
								Uri content_url = Uri.parse(list.get(position).getLink());  
								intent.setData(content_url);  
								startActivity(intent);  
							}catch (Exception e) {
								Toast.makeText(context, "链接有误。", Toast.LENGTH_SHORT).show();
							}
						}else{
							
							Toast.makeText(FindpageActivity.this, "无链接", Toast.LENGTH_SHORT).show();
							stopProgressDialog();
						}
						// Whichever branch ran, the dialog is closed after 2 seconds, because
						// nothing else closes it once a link has opened.
						new Handler().postDelayed(new Runnable(){
  							public void run() {
  								stopProgressDialog();
  							} 
  							}, 2000);
					}
				});
			 
			 
			 // The listener is set again on every call, so a recycled row always opens the link
			 // for its current position.
			 return convertView;
					 
		}
    
	 }

}
