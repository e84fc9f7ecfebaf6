/*
 * Holds mutable static session state shared across screens, plus fixed endpoint URLs built by
 * appending a path to BASE. The static fields start null or zero, and screens read and write them
 * directly. Their values last only as long as the process.
 */
package com.lorsara.runningseven.constant;

import java.util.ArrayList;
import java.util.List;

public class Constant {

	// 会话状态
	public static String ACCESS_TOKEN = null;
	public static int view_mark = 0;
	/**
	 * Set to 1 each time the person's My page view is created.
	 */
	public static int view_in_mark = 0;
	/**
	 * The My page adds aj_num and com_num to get its badge count; a total of zero hides the badge.
	 */
	public static int aj_num = 0;
	public static int com_num = 0;
	public static int chat_num = 0;
	public static String USER_PHONE = null;
	public static String COMPANY_NAME = null;
	public static String GEXING_QIANMING = null;
	public static String QIYE_GEXING_QIANMING = null;
	public static String Person_Approve = null;
	public static String Uid = null;
	/**
	 * Created once when the class loads and shared by every user of the class.
	 */
	public static List<String> job_id = new ArrayList<String>();
	public static int OTHER_BACK = 0;

	// 接口地址
	public static final String BASE = "https://www.runningseven.example";
	/**
	 * Each endpoint is BASE plus a fixed path, so changing BASE moves all of them.
	 */
	public static final String USER_MESSAGE = BASE + "/Api/User/Chat/msgnum";
	public static final String COMPANY_MESSAGE = BASE + "/Api/Bus/Chat/msgnum";
	public static final String USER_CHECK_WORK = BASE + "/Api/User/Chat/read";
	public static final String USER_POST_EVA = BASE + "/Api/User/Bus/addComment";
	public static final String HO_ADVERT = BASE + "/Api/Open/Index/advert";
	public static final String POST_CODE = BASE + "/Api/Open/User/sendcode";
	public static final String USER_VIP = BASE + "/Api/User/Vip";
	public static final String VIP_MSG = BASE + "/Api/User/Vip/price";
	/**
	 * Fetched by POST with no parameters by both profile screens to fill their industry spinners.
	 */
	public static final String USER_INIT_INDUS = BASE + "/Api/Open/Index/industry";
	public static final String SIGN_TIME = BASE + "/Api/User/Sign/signtime";
	public static final String OPEN_APPLY_JOB = BASE + "/Api/User/Job/apply";
	public static final String USER_COLLECT_ADDCET = BASE + "/Api/User/Collect/add";
	public static final String BUS_JOB_ADDCHAT = BASE + "/Api/Bus/Chat/addchat";
	public static final String COM_FINSHI_JOB = BASE + "/Api/Bus/Job/finish";
	public static final String BUS_JOB_CONFIRM = BASE + "/Api/Bus/Job/confirm";
	public static final String ADD_HITS = BASE + "/Api/Open/Detail/hits";
}
