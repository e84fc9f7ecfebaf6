/*
 * Shows a scrolling list of comments fetched from two server endpoints, switched by two buttons:
 * one tab is backed by list and bits, the other by list1 and bits1, and clickmark records which
 * tab is active. Each fetch runs on a new background thread, parses the JSON "data" field into
 * CommentBean objects and posts them to handler, which runs on the main thread. The handler
 * installs an adapter with no bitmaps and starts another thread that downloads each commenter
 * photo. When there is one bitmap per comment, a second message replaces or extends the bitmap
 * list and rebuilds the adapter, so rows draw photos by index. Pull-to-refresh resets a tab's page
 * counter and reloads page one; load-more fetches the next page and appends both comments and
 * bitmaps, until an empty page clears that tab's flag.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsara.runningseven.bean.CommentBean;
import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;
import com.lorsara.runningseven.view.CustomProgressDialog;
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

/**
 * Implements OnClickListener for the two tab buttons and the back button, and IXListViewListener
 * for the list's pull-to-refresh and load-more callbacks.
 */
public class PersonEvaluationActivity extends Activity implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so null
     * means no dialog is currently held.
     */
    private CustomProgressDialog progressDialog = null;

    // 标题
    TextView headerText;

    /**
     * Kept in the layout, but onCreate gives it empty text.
     */
    Button btn_header_right;
    // 回退按钮
    ImageButton btn_back;

    // 公司评价
    Button btn_companylogin;

    // 个人评价
    Button btn_register;

    /**
     * Shared by every row: getView sets it from each comment's rating just before writing it into
     * that row's label.
     */
    String ratingText;

    // 评价ListView
    private XListView listview_evaluation;

    // 分页页数
    private int pageNo = 1;
    /**
     * Page counter for the list1 tab, used the way pageNo is used for the list tab.
     */
    private int collectionPageNo = 1;

    // 标记点击“企业评价” 还是 “个人评价”
    private String clickmark = "2";

    // 是否加载更多标记
    private Boolean mark = true;
    /**
     * Load-more flag for the list1 tab, as mark is for the list tab; an empty page clears it and
     * message 1 sets it again.
     */
    private Boolean mark1 = true;

    /**
     * Comments of the list tab. It is null until loaded, or when the server returned empty data,
     * and onClick uses null to decide whether to fetch again.
     */
    List<CommentBean> list;
    /**
     * Comments of the list1 tab, with the same meaning for null.
     */
    List<CommentBean> list1;
    HomepageListAdapter adapter;

    /**
     * Photos for list, matched to it by index; message 20 replaces it and message 2 extends it.
     */
    private List<Bitmap> bits = new ArrayList<Bitmap>();
    /**
     * Photos for list1, matched by index; message 30 replaces it and message 3 extends it.
     */
    private List<Bitmap> bits1 = new ArrayList<Bitmap>();

    /**
     * Dispatch on msg.what: 0 and 1 bring first-page comments for the list and list1 tabs, 4 and 5
     * bring later pages, 20 and 30 bring complete first-page bitmap lists, 2 and 3 bring bitmaps
     * for a later page, and 50 reports no more data. Built in a field initializer with no Looper
     * argument, the handler binds to the thread that creates the activity, the main thread, so
     * views may be touched here while workers only send messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // First page for the list tab. mark is set again so load-more works after an
                // earlier empty page, and the received list replaces the field outright.
                if (msg.what == 0) {
                    mark = true;
                    list = new ArrayList<CommentBean>();
                    List<CommentBean> list2 = (List<CommentBean>) msg.obj;
                    list = list2;

                    // A null list arrives when the server's data field was an empty string. The
                    // view is hidden rather than emptied, and stays hidden until a later message
                    // or a tab switch makes it visible.
                    if (list == null || list.size() == 0) {
                        listview_evaluation.setVisibility(View.INVISIBLE);
                    } else {
                        // This local bits shadows the field. An empty bitmap list makes getView
                        // start each row's placeholder animation until message 20 arrives with the
                        // photos.
                        List<Bitmap> bits = new ArrayList<Bitmap>();
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list, bits);
                        listview_evaluation.setAdapter(adapter);
                        // Photos are fetched off the main thread for exactly these comments, in
                        // order, so bitmap i belongs to comment i.
                        viewImage(list2);
                    }
                }

                // Same as case 0 for the list1 tab, setting mark1 again; its photos come back as
                // message 30.
                if (msg.what == 1) {
                    mark1 = true;
                    list1 = new ArrayList<CommentBean>();
                    List<CommentBean> list2 = (List<CommentBean>) msg.obj;
                    list1 = list2;

                    if (list1 != null && list1.size() != 0) {
                        List<Bitmap> bits = new ArrayList<Bitmap>();
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list1, bits);
                        listview_evaluation.setAdapter(adapter);
                        viewImage1(list2);
                    } else {
                        listview_evaluation.setVisibility(View.INVISIBLE);
                    }
                }

                // Sent by the pagers when a page has empty data, and by onLoadMore when the tab's
                // flag is already false. It also dismisses the dialog that onLoadMore opened;
                // stopProgressDialog does nothing if none is held.
                if (msg.what == 50) {
                    Toast.makeText(PersonEvaluationActivity.this, "抱歉，没有更多数据",
                            Toast.LENGTH_SHORT).show();
                    stopProgressDialog();
                }

                // Bitmaps for a later list page. They are appended to the field bits, which
                // already holds the earlier pages' photos, so bits.size() reaches list.size() and
                // getView draws photos. Example: page one gives 10 comments and 10 bitmaps; page
                // two adds 10 comments (message 4), then 10 bitmaps here, giving 20 and 20.
                if (msg.what == 2) {
                    if (list != null) {
                        List<Bitmap> list1 = new ArrayList<Bitmap>();
                        list1 = (List<Bitmap>) msg.obj;
                        if (list1 != null && list1.size() != 0) {
                            Log.e("bits_1>>", list1.size() + "");
                            for (int i = 0; i < list1.size(); i++) {
                                bits.add(list1.get(i));

                            }

                        }
                        Log.e("list==>>", list.size() + "");
                        Log.e("bits==>>", bits.size() + "");
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list, bits);
                        listview_evaluation.setAdapter(adapter);
                        listview_evaluation.setVisibility(View.VISIBLE);
                    } else {
                        listview_evaluation.setVisibility(View.INVISIBLE);
                    }
                }

                // Complete bitmap list for the first list page. It replaces bits instead of
                // extending it, so a refresh drops the earlier photos; the adapter is rebuilt and
                // the view shown again.
                if (msg.what == 20) {
                    if (list != null) {
                        bits = new ArrayList<Bitmap>();

                        bits = (List<Bitmap>) msg.obj;
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list, bits);
                        listview_evaluation.setAdapter(adapter);
                        listview_evaluation.setVisibility(View.VISIBLE);
                    } else {
                        listview_evaluation.setVisibility(View.INVISIBLE);
                    }
                }

                // Same as case 20 for the list1 tab, replacing bits1.
                if (msg.what == 30) {
                    if (list1 != null) {
                        bits1 = new ArrayList<Bitmap>();

                        bits1 = (List<Bitmap>) msg.obj;
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list1, bits1);
                        listview_evaluation.setAdapter(adapter);
                        listview_evaluation.setVisibility(View.VISIBLE);
                    } else {
                        listview_evaluation.setVisibility(View.INVISIBLE);
                    }
                }

                // 分页时
                if (msg.what == 4) {
                    // Next page of the list tab. Its items are appended onto list in place, so
                    // list must already hold the earlier pages.
                    List<CommentBean> list2 = new ArrayList<CommentBean>();
                    list2 = (List<CommentBean>) msg.obj;
                    for (int i = 0; i < list2.size(); i++) {

                        list.add(list2.get(i));

                    }
                    Log.e("list==bb", list.size() + "");
                    if (list != null && list.size() != 0) {
                        // The adapter is rebuilt over the longer list with no bitmaps, so each row
                        // shows the placeholder until message 2 brings this page's photos and bits
                        // matches list in length again.
                        List<Bitmap> bits = new ArrayList<Bitmap>();
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list, bits);
                        listview_evaluation.setAdapter(adapter);
                        // Only the new page's comments are passed, so the returned bitmaps can be
                        // appended to bits in the same order.
                        viewImage3(list2);

                    }

                }

                // Same as case 4 for the list1 tab; photos arrive as message 3 and are appended to
                // bits1.
                if (msg.what == 5) {
                    List<CommentBean> list2 = new ArrayList<CommentBean>();
                    list2 = (List<CommentBean>) msg.obj;
                    for (int i = 0; i < list2.size(); i++) {

                        list1.add(list2.get(i));

                    }
                    Log.e("list1==bb", list1.size() + "");
                    if (list1 != null && list1.size() != 0) {
                        List<Bitmap> bits = new ArrayList<Bitmap>();
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list1, bits);
                        listview_evaluation.setAdapter(adapter);
                        viewImage4(list2);

                    }

                }

                // 分页时
                if (msg.what == 3) {
                    // Bitmaps for a later list1 page, appended onto bits1 the way case 2 appends
                    // to bits.
                    if (list1 != null) {
                        List<Bitmap> list2 = new ArrayList<Bitmap>();
                        list2 = (List<Bitmap>) msg.obj;
                        if (list2 != null && list2.size() != 0) {
                            Log.e("bits_1>>", list2.size() + "");
                            for (int i = 0; i < list2.size(); i++) {
                                bits1.add(list2.get(i));

                            }

                        }
                        Log.e("list1==>>", list1.size() + "");
                        Log.e("bits1==>>", bits1.size() + "");
                        HomepageListAdapter adapter = new HomepageListAdapter(
                                PersonEvaluationActivity.this, list1, bits1);
                        listview_evaluation.setAdapter(adapter);
                        listview_evaluation.setVisibility(View.VISIBLE);
                    } else {
                        listview_evaluation.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

    };

    /**
     * 弹出加载框
     */
    private void startProgressDialog() {
        // The dialog is built once and reused while it is held; after stopProgressDialog nulls it,
        // the next call builds a new one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("拼命加载中...");
        }
        progressDialog.show();
    }

    /**
     * 关闭加载框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference is what makes the next start build a fresh dialog and makes a
            // second stop call do nothing.
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_ecaluation_activity);
        // Crash handling is set up with the application context before any view setup.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        headerText = (TextView) findViewById(R.id.title);
        headerText.setText("查看评价");
        btn_header_right = (Button) findViewById(R.id.btn_header_right);
        btn_header_right.setText("");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);

        btn_companylogin = (Button) findViewById(R.id.btn_companylogin1);
        btn_register = (Button) findViewById(R.id.btn_register1);
        btn_companylogin.setOnClickListener(this);
        btn_register.setOnClickListener(this);

        // The activity itself receives the list's refresh and load-more callbacks, and load-more
        // is enabled from the start.
        listview_evaluation = (XListView) findViewById(R.id.listview_ecaluation);
        listview_evaluation.setXListViewListener(this);
        listview_evaluation.setPullLoadEnable(true);

        // clickmark starts at "2", so the list tab is fetched first, without a page parameter;
        // pageNo stays 1 until the first load-more.
        MycollectionData();
        // Registered with ExitApplication's shared instance.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Downloads the photo of each comment in list on a new thread and posts them as message 20,
     * which replaces bits for the list tab. The list must hold at least one element, because the
     * first photo path is built before the thread starts.
     */
    public void viewImage(final List<CommentBean> list) {
        if (list != null) {
            final int count = list.size();
            String headurl = "http://www.app.example/" + list.get(0).getPhoto();
            // headurl begins with a fixed non-empty prefix, so TextUtils.isEmpty returns false and
            // the download thread is the branch that runs.
            if (TextUtils.isEmpty(headurl)) {
                Toast.makeText(PersonEvaluationActivity.this, " 路径不为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        List<CommentBean> listt = list;
                        String path = "";

                        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        // Downloads run one after another on this single thread, so bitmaps keeps
                        // the order of list.
                        for (int i = 0; i < listt.size(); i++) {
                            path = "http://www.app.example/" + listt.get(i).getPhoto();
                            URL url = null;
                            try {
                                url = new URL(path);
                                HttpURLConnection conn = (HttpURLConnection) url
                                        .openConnection();
                                conn.setRequestMethod("GET"); // 设置请求方法为GET
                                conn.setConnectTimeout(5 * 1000); // 设置请求过时时间为5秒
                                int code = conn.getResponseCode();// 获得服务器的响应码
                                // Only HTTP 200 is decoded. Any other status stores the bundled
                                // head drawable, so this comment's slot is still filled.
                                if (code == 200) {
                                    InputStream inputStream = conn
                                            .getInputStream();

                                    Bitmap bitmap;

                                    BitmapFactory.Options options = new BitmapFactory.Options();// 为了节省，必须把options参数中的inPreferredConfig设为Bitmap.Config.RGB_565，其默认为Bitmap.Config.ARGB_8888
                                    // RGB_565 takes two bytes per pixel instead of four for
                                    // ARGB_8888, halving the memory per photo; inPurgeable asks
                                    // for reclaimable pixel memory on platform versions that
                                    // honour it.
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    options.inPurgeable = true;

                                    bitmap = BitmapFactory.decodeStream(
                                            inputStream, null, options);
                                    if (bitmap != null) {
                                        bitmaps.add(bitmap);
                                    } else {
                                        // decodeStream returns null for data it cannot decode; the
                                        // head drawable takes its place so the count still
                                        // advances.
                                        Bitmap bitmap1 = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.head);
                                        bitmaps.add(bitmap1);
                                    }
                                } else {

                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.head);
                                    bitmaps.add(bitmap);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                // A connection or read failure also yields the head drawable,
                                // which keeps bitmaps matched to list by index.
                                bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
                                e.printStackTrace();
                            }
                            // The message is sent at most once, when the slot for the last comment
                            // is filled. For example, with 5 comments it fires after the fifth
                            // download and hands the whole list to the handler.
                            if (bitmaps.size() == count) {
                                Message msg = new Message();
                                msg.what = 20;

                                msg.obj = bitmaps;
                                handler.sendMessage(msg);
                            }

                        }

                    }
                }.start();
            }
        }

    }

    /**
     * Same download loop as viewImage, but for a later list1 page; the result goes out as message
     * 3 and is appended to bits1.
     */
    public void viewImage4(final List<CommentBean> list) {
        if (list != null) {
            final int count = list.size();
            String headurl = "http://www.app.example/" + list.get(0).getPhoto();
            if (TextUtils.isEmpty(headurl)) {
                Toast.makeText(PersonEvaluationActivity.this, " 路径不为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        List<CommentBean> listt = list;
                        String path = "";

                        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        for (int i = 0; i < listt.size(); i++) {
                            path = "http://www.app.example/" + listt.get(i).getPhoto();
                            URL url = null;
                            try {
                                url = new URL(path);
                                HttpURLConnection conn = (HttpURLConnection) url
                                        .openConnection();
                                conn.setRequestMethod("GET"); // 设置请求方法为GET
                                conn.setConnectTimeout(5 * 1000); // 设置请求过时时间为5秒
                                int code = conn.getResponseCode();// 获得服务器的响应码
                                if (code == 200) {
                                    InputStream inputStream = conn
                                            .getInputStream();

                                    Bitmap bitmap;

                                    BitmapFactory.Options options = new BitmapFactory.Options();// 为了节省，必须把options参数中的inPreferredConfig设为Bitmap.Config.RGB_565，其默认为Bitmap.Config.ARGB_8888
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    options.inPurgeable = true;

                                    bitmap = BitmapFactory.decodeStream(
                                            inputStream, null, options);
                                    if (bitmap != null) {
                                        bitmaps.add(bitmap);
                                    } else {
                                        Bitmap bitmap1 = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.head);
                                        bitmaps.add(bitmap1);
                                    }
                                } else {

                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.head);
                                    bitmaps.add(bitmap);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
                                e.printStackTrace();
                            }
                            if (bitmaps.size() == count) {
                                Message msg = new Message();
                                msg.what = 3;

                                msg.obj = bitmaps;
                                handler.sendMessage(msg);
                            }

                        }

                    }
                }.start();
            }
        }

    }

    /**
     * Same download loop for a later list page; the result goes out as message 2 and is appended
     * to bits.
     */
    public void viewImage3(final List<CommentBean> list) {
        if (list != null) {
            final int count = list.size();
            String headurl = "http://www.app.example/" + list.get(0).getPhoto();
            if (TextUtils.isEmpty(headurl)) {
                Toast.makeText(PersonEvaluationActivity.this, " 路径不为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        List<CommentBean> listt = list;
                        String path = "";

                        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        for (int i = 0; i < listt.size(); i++) {
                            path = "http://www.app.example/" + listt.get(i).getPhoto();
                            URL url = null;
                            try {
                                url = new URL(path);
                                HttpURLConnection conn = (HttpURLConnection) url
                                        .openConnection();
                                conn.setRequestMethod("GET"); // 设置请求方法为GET
                                conn.setConnectTimeout(5 * 1000); // 设置请求过时时间为5秒
                                int code = conn.getResponseCode();// 获得服务器的响应码
                                if (code == 200) {
                                    InputStream inputStream = conn
                                            .getInputStream();

                                    Bitmap bitmap;

                                    BitmapFactory.Options options = new BitmapFactory.Options();// 为了节省，必须把options参数中的inPreferredConfig设为Bitmap.Config.RGB_565，其默认为Bitmap.Config.ARGB_8888
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    options.inPurgeable = true;

                                    bitmap = BitmapFactory.decodeStream(
                                            inputStream, null, options);
                                    if (bitmap != null) {
                                        bitmaps.add(bitmap);
                                    } else {
                                        Bitmap bitmap1 = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.head);
                                        bitmaps.add(bitmap1);
                                    }
                                } else {

                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.head);
                                    bitmaps.add(bitmap);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
                                e.printStackTrace();
                            }
                            if (bitmaps.size() == count) {
                                Message msg = new Message();
                                msg.what = 2;

                                msg.obj = bitmaps;
                                handler.sendMessage(msg);
                            }

                        }

                    }
                }.start();
            }
        }

    }

    /**
     * Same download loop for the first list1 page; the result goes out as message 30 and replaces
     * bits1.
     */
    public void viewImage1(final List<CommentBean> list) {
        if (list != null) {
            final int count = list.size();
            String headurl = "http://www.app.example/" + list.get(0).getPhoto();
            if (TextUtils.isEmpty(headurl)) {
                Toast.makeText(PersonEvaluationActivity.this, " 路径不为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        List<CommentBean> listt = list;
                        String path = "";

                        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        for (int i = 0; i < listt.size(); i++) {
                            path = "http://www.app.example/" + listt.get(i).getPhoto();
                            URL url = null;
                            try {
                                url = new URL(path);
                                HttpURLConnection conn = (HttpURLConnection) url
                                        .openConnection();
                                conn.setRequestMethod("GET"); // 设置请求方法为GET
                                conn.setConnectTimeout(5 * 1000); // 设置请求过时时间为5秒
                                int code = conn.getResponseCode();// 获得服务器的响应码
                                if (code == 200) {
                                    InputStream inputStream = conn
                                            .getInputStream();

                                    Bitmap bitmap;

                                    BitmapFactory.Options options = new BitmapFactory.Options();// 为了节省，必须把options参数中的inPreferredConfig设为Bitmap.Config.RGB_565，其默认为Bitmap.Config.ARGB_8888
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    options.inPurgeable = true;

                                    bitmap = BitmapFactory.decodeStream(
                                            inputStream, null, options);
                                    if (bitmap != null) {
                                        bitmaps.add(bitmap);
                                    } else {
                                        Bitmap bitmap1 = BitmapFactory
                                                .decodeResource(
                                                        getResources(),
                                                        R.drawable.head);
                                        bitmaps.add(bitmap1);
                                    }
                                } else {

                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.head);
                                    bitmaps.add(bitmap);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.head));
                                e.printStackTrace();
                            }
                            if (bitmaps.size() == count) {
                                Message msg = new Message();
                                msg.what = 30;

                                msg.obj = bitmaps;
                                handler.sendMessage(msg);
                            }

                        }

                    }
                }.start();
            }
        }

    }

    /**
     * 设置图片尺寸
     * 
     * @param options
     * @param screenWidth
     * @param screenHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int screenWidth, int screenHeight) {
        /** 源图片高度宽度 **/
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // options must already carry outWidth and outHeight. When the image fits within both
        // targets, the result stays 1, meaning no downsampling.
        if (height > screenHeight || width > screenWidth) {
            /** 计算出实际高度和目标高度的比率 **/
            final int heightRatio = Math.round((float) height
                    / (float) screenHeight);
            /** 计算出实际宽度和目标宽度的比率 **/
            final int widthRatio = Math.round((float) width / (float) screenWidth);
            /** 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终的最终的图片保证宽和高，一定会大于等于目标的宽和高 **/
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
            System.out.println("inSampleSize====" + inSampleSize);
            // Math.round can give 0 when a side is under half its target, for example a width of
            // 200 against 480 gives round(0.42)=0, so the clamp keeps the result at least 1.
            // Example: height 2000 and width 1000 against 800 and 480 give round(2.5)=3 and
            // round(2.08)=2, so the result is 2.
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        }
        return inSampleSize;
    }

    /**
     * 个人评价
     */
    private void MycollectionData() {
        // Fetches the first page of the list tab on a new thread. The access token is appended to
        // the endpoint, and the result reaches the UI only through message 0.
        new Thread() {
            @Override
            public void run() {
                try {
                    String collection = HttpClient.sendGetRequest("https://www.app.example/Api/User/Bus/forComment"
                            + Constant.ACCESS_TOKEN, null, null);
                    JSONObject data = new JSONObject(collection);
                    // Nothing is posted unless message is "success". Any other reply, or any
                    // exception from the request or from parsing, leaves the current list on
                    // screen and is only logged.
                    if (data.getString("message").equals("success")) {
                        String da = data.getString("data");
                        Log.e("collection<<----->", da);
                        // An empty data string posts null, which case 0 turns into a hidden list;
                        // the field list is also set to null here, on the worker thread.
                        if (da.equals("")) {
                            list = null;
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = list;
                            handler.sendMessage(msg);
                        } else {

                            // This local list shadows the field; the field is replaced only when
                            // the handler receives the message.
                            List<CommentBean> list = JSON.parseObject(da,
                                    new TypeReference<List<CommentBean>>() {
                                    });
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = list;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("PersonEvaluation", "获取json字符串错误：" + e);
                }
            }
        }.start();
    }

    /**
     * 个人评价分页加载
     */
    private void MycollectionData2() {
        // Loads page pageNo of the list tab. onLoadMore has already incremented it, so the first
        // call asks for p=2.
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> maps = new HashMap<String, String>();
                    Log.e("~~~~~~~~~", pageNo + "");
                    // The page number goes out as the "p" parameter through HttpClient.Get instead
                    // of sendGetRequest.
                    maps.put("p", pageNo + "");
                    String collection = HttpClient.Get("https://www.app.example/Api/User/Bus/forComment"
                            + Constant.ACCESS_TOKEN, maps, null);
                    Log.e("collection==>.", collection);
                    JSONObject jsonObject = new JSONObject(collection);
                    String da = jsonObject.getString("data");
                    // Unlike the first-page loader, message is not checked here. An empty data
                    // string means no further pages: mark turns false, and later load-more calls
                    // go straight to message 50 with no request until a first-page result sets
                    // mark again.
                    if (da.equals("")) {
                        mark = false;
                        handler.sendEmptyMessage(50);

                    } else {

                        // A non-empty page goes to case 4, which appends it to list.
                        List<CommentBean> list = JSON.parseObject(da,
                                new TypeReference<List<CommentBean>>() {
                                });
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    stopProgressDialog();
                    Log.i("PersonEvaluation", "获取json字符串错误：" + e);
                }
            }
        }.start();
    }

    /**
     * 切换评价类型及回退
     */
    @Override
    public void onClick(View view) {
        // 企业评价
        if (btn_companylogin == view) {
            // Switching to the list1 tab reuses what is already loaded. A null list1 means it was
            // never loaded or came back empty, so it is fetched again; the view is made visible
            // first because an earlier empty result may have hidden it.
            clickmark = "1";
            if (list1 != null) {
                HomepageListAdapter adapter = new HomepageListAdapter(
                        PersonEvaluationActivity.this, list1, bits1);
                listview_evaluation.setVisibility(View.VISIBLE);
                listview_evaluation.setAdapter(adapter);
            } else {
                collectioncpData();
            }

        }

        // 个人评价
        else if (btn_register == view) {
            clickmark = "2";
            // Same choice for the list tab: show the loaded list with its bits, or fetch again
            // when list is null.
            if (list != null) {
                HomepageListAdapter adapter = new HomepageListAdapter(
                        PersonEvaluationActivity.this, list, bits);
                listview_evaluation.setVisibility(View.VISIBLE);
                listview_evaluation.setAdapter(adapter);
            } else {
                MycollectionData();
            }

        }

        // 回退
        else if (btn_back == view) {
            // onBackPressed does not pass through onKeyDown, so this route does not start
            // PersonFragmentActivity.
            onBackPressed();
        }

    }

    /**
     * 公司评价
     */
    private void collectioncpData() {
        // First page of the list1 tab, mirroring MycollectionData but against the other endpoint
        // and posting message 1.
        new Thread() {
            @Override
            public void run() {
                try {
                    String collection = HttpClient.sendGetRequest("https://www.app.example/Api/User/Bus/myComment"
                            + Constant.ACCESS_TOKEN, null, null);
                    JSONObject data = new JSONObject(collection);
                    if (data.getString("message").equals("success")) {
                        String da = data.getString("data");
                        Log.e("qqqqcollection=-=->>", da);
                        // Empty data posts null, and case 1 then hides the list.
                        if (da.equals("")) {
                            list1 = null;
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = list1;
                            handler.sendMessage(msg);
                        } else {

                            List<CommentBean> list = JSON.parseObject(da,
                                    new TypeReference<List<CommentBean>>() {
                                    });
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = list;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("PersonEvaluation", "获取json字符串错误：" + e);
                }
            }
        }.start();
    }

    /**
     * 公司评价分页加载
     */
    private void collectioncpData2() {
        // Next list1 page using collectionPageNo, mirroring MycollectionData2: empty data clears
        // mark1 and posts 50, otherwise message 5 appends the page to list1.
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> maps = new HashMap<String, String>();
                    Log.e("~~~~~~~~~11", collectionPageNo + "");
                    maps.put("p", collectionPageNo + "");
                    String collection = HttpClient.Get("https://www.app.example/Api/User/Bus/myComment"
                            + Constant.ACCESS_TOKEN, maps, null);
                    Log.e("collection==>.", collection);
                    JSONObject jsonObject = new JSONObject(collection);
                    String da = jsonObject.getString("data");
                    if (da.equals("")) {
                        mark1 = false;
                        handler.sendEmptyMessage(50);

                    } else {

                        List<CommentBean> list = JSON.parseObject(da,
                                new TypeReference<List<CommentBean>>() {
                                });
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    stopProgressDialog();
                    Log.i("PersonEvaluation", "获取json字符串错误：" + e);
                }
            }
        }.start();
    }

    /**
     * 页面跳转
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts, because auto-repeat events have a
        // non-zero repeat count.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // When an access token is present, PersonFragmentActivity is started with tag "2".
            if (Constant.ACCESS_TOKEN != null) {
                Intent intent = new Intent(PersonEvaluationActivity.this, PersonFragmentActivity.class);
                intent.putExtra("tag", "2");
                startActivity(intent);
            }

        }
        // The event still goes to the superclass, so the platform's usual back handling follows
        // the launch.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 评价列表适配器
     */
    class HomepageListAdapter extends BaseAdapter {
        Context context;
        List<CommentBean> list;
        /**
         * Matched to list by index; photos are drawn only when the two lengths are equal.
         */
        List<Bitmap> bit;
        private LayoutInflater mInflater;

        public HomepageListAdapter(Context context, List<CommentBean> list,
                                   List<Bitmap> bit) {
            this.context = context;
            this.list = list;
            this.bit = bit;
            /* 从组件所在窗口获取其中的布局填充器 */
            if (context != null)
                mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows, so getView is then never asked for a row.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; appending a page leaves the ids of earlier rows unchanged.
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            CommentBean commentbean = list.get(position);
            // 自定义视图
            if (convertView == null) {
                // A new row inflates the item layout and caches its views in a ViewHolder tag.
                // Recycled rows reuse those views, so each field below must be set on every call
                // or it keeps the previous row's value.
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(
                        PersonEvaluationActivity.this).inflate(
                        R.layout.person_ecaluation_listitem, parent, false);
                viewHolder.img_head = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                viewHolder.textview1 = (TextView) convertView
                        .findViewById(R.id.text_companyname);
                viewHolder.textview2 = (TextView) convertView
                        .findViewById(R.id.text_ecaluation);
                viewHolder.textview3 = (TextView) convertView
                        .findViewById(R.id.text_good);
                viewHolder.per_pingjia_title = (TextView) convertView
                        .findViewById(R.id.per_pingjia_title);
                viewHolder.per_pingjia_wage = (TextView) convertView
                        .findViewById(R.id.per_pingjia_wage);
                viewHolder.text_companyname_job = (TextView) convertView
                        .findViewById(R.id.text_companyname_job);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 头像未加载时播放占位动画
            if (bit == null || bit.size() <= 0) {
                // With no bitmaps yet, the ImageView's background is started as a placeholder
                // animation; this requires that background to be an AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.img_head
                        .getBackground();
                animationDrawable.start();
            }

            // Title and content are read through list.get(position), the same bean as commentbean.
            viewHolder.text_companyname_job.setText(list.get(position)
                    .getTitle());
            viewHolder.per_pingjia_title.setText(list.get(position)
                    .getContent());
            viewHolder.textview1.setText(commentbean.getBus_name());
            viewHolder.textview2.setText("评价:");
            // Rating codes 1 to 4 map to the four labels. Because ratingText is an activity field,
            // any other code leaves the label from the last row bound.
            if (commentbean.getRating().toString().equals("1")) {

                ratingText = "好评";
            } else if (commentbean.getRating().toString().equals("2")) {
                ratingText = "中评";
            } else if (commentbean.getRating().toString().equals("3")) {
                ratingText = "差评";
            } else if (commentbean.getRating().toString().equals("4")) {
                ratingText = "失约(违约)";
            }
            viewHolder.textview3.setText(ratingText);

            // Photos are set only when bit holds one bitmap per comment. A partial set, for
            // example 20 comments but still 10 bitmaps, leaves the current background in place.
            if (list != null && bit.size() == list.size() && list.size() > 0) {
                // View.setBackground needs API 16, which is what the NewApi suppression on getView
                // covers.
                BitmapDrawable bd = new BitmapDrawable(bit.get(position));
                viewHolder.img_head.setBackground(bd);
            }

            return convertView;

        }

        /**
         * Cached child views of one row, stored as the row's tag so the lookups run once per
         * inflated row.
         */
        class ViewHolder {
            ImageView img_head; // 头图标
            TextView textview1; // 企业名称
            TextView textview2; // 评价标签
            TextView textview3; // 评价等级
            TextView textview4;

            TextView per_pingjia_title; // 评价内容
            TextView per_pingjia_wage;
            TextView text_companyname_job; // 标题
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets the active tab's page counter and reloads page one, so the next load-more
        // asks for page 2 again.
        if (clickmark.equals("2")) {
            pageNo = 1;
            MycollectionData();
        }
        if (clickmark.equals("1")) {
            collectionPageNo = 1;
            collectioncpData();
        }
        // onLoad runs right away, so the header spinner stops before the request finishes; the new
        // data arrives later through the handler.
        onLoad();

    }

    @Override
    public void onLoadMore() {
        if (clickmark.equals("2")) {
            // When mark is true, the next page is requested. When it is false because an earlier
            // page was empty, the dialog is shown and message 50 is posted, which shows the toast
            // and dismisses the dialog with no request.
            if (mark) {
                pageNo++;
                MycollectionData2();
            } else if (!mark) {
                startProgressDialog();
                handler.sendEmptyMessage(50);
            }
        }

        if (clickmark.equals("1")) {

            if (mark1) {

                collectionPageNo++;
                collectioncpData2();
            } else if (!mark1) {
                startProgressDialog();
                handler.sendEmptyMessage(50);
            }
        }

        // The footer spinner stops immediately here as well, independent of the request.
        onLoad();
    }

    /**
     * XListView停止刷新
     */
    private void onLoad() {
        // Ends both the pull-down and the load-more animations and sets the header's refresh-time
        // text.
        listview_evaluation.stopRefresh();
        listview_evaluation.stopLoadMore();
        listview_evaluation.setRefreshTime("刚刚");
    }
}
