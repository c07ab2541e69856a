/*
 * Sets up process-wide services once in onCreate: preferences, the data parser, app config, a
 * Volley queue, the device id, video folder paths, the image loader and push. It publishes itself
 * through the static _instance that getInstance returns. Other code reaches these services through
 * getInstance() and shares screen state across activities through the many public static fields,
 * which have no locking. Login state comes from the saved user id and token, and loginOut clears
 * these along with the other saved account data.
 */
package com.torverex.qmlm.common;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torverex.qmlm.base.AppConfig;
import com.torverex.qmlm.base.BaseSharedPreferences;
import com.torverex.qmlm.itf.ISharedPreferencesFactory;
import com.torverex.qmlm.model.ApplyFormEntity;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.utils.DataParseUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：偏好设置、请求队列、图片加载和全局状态
 */
public class MyApplication extends Application {

	/**
	 * Assigned first in onCreate, so getInstance returns null until the application object has
	 * been created.
	 */
	public static MyApplication _instance;

	/** 设备标识，登录和注册时作为 machineCode 上传，不为 null */
	public static String IMEI = "";
	public static String USER_SEX, USER_CITY, USER_BIRTHDAY, USER_PHONE;
	/** 个人主页展示的标签个数 "1"~"3" */
	public static String TAG_NUMBER;
	public static String ALLIANCE_ID;
	public static String league_id, league_name, league_icon, league_time;
	/** 团购 link_id */
	public static String id;
	public static String mCity;
	public static double mLatitude, mLongitude;
	public static int WIDTH;
	public static String PATH_DOWNLOAD_VIDEO, PATH_CLIP_VIDEO, FIRST_THUM_VIDEO;

	public static boolean needRefresh, mainActivityOpen, isAllowedGprs;
	public static boolean shouYeRecommendIsOpen, shouYeFeedGroundIsOpen, shouYeAttenIsOpen;
	public static boolean mIsAtmore, mBneedRefresh, select_original, allowOpenTopic;

	/** 发布动态时 @ 的用户 */
	public static List<User> mAtUserArr = new ArrayList<User>();
	public static List<User> mAtUpdateUserArr = new ArrayList<User>();
	public static StringBuffer atSB = new StringBuffer();

	public static UnionEntity uEntity;
	public static UnionEntity cacheSetUEntity = new UnionEntity();
	/** 入盟申请表草稿 */
	public static ApplyFormEntity formBean = new ApplyFormEntity();

	public ISharedPreferencesFactory sharedPreferencesFactory;
	public DataParseUtils dataParser;
	public AppConfig appConfig;
	public ImageLoader imageLoader;
	private RequestQueue requestQueue;
	/** Weak, so that a screen registered here is not kept once it is destroyed. */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public static MyApplication getInstance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		sharedPreferencesFactory = new BaseSharedPreferences(this);
		dataParser = DataParseUtils.getInstance();
		appConfig = new AppConfig(this);
		requestQueue = Volley.newRequestQueue(this);

		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, so it is mapped to an empty string to keep IMEI non-null.
		IMEI = androidId == null ? "" : androidId;
		WIDTH = getResources().getDisplayMetrics().widthPixels;

		// getExternalFilesDir returns null when shared storage is unavailable, and internal
		// storage is used instead, giving paths such as root/download, root/clip and root/thumb.
		File root = getExternalFilesDir(null);
		if (root == null) {
			root = getFilesDir();
		}
		// Only the paths are built here; this code does not create the directories.
		PATH_DOWNLOAD_VIDEO = new File(root, "download").getAbsolutePath();
		PATH_CLIP_VIDEO = new File(root, "clip").getAbsolutePath();
		FIRST_THUM_VIDEO = new File(root, "thumb").getAbsolutePath();

		initImageLoader();

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Images are cached in memory and on disk by default. The disk cache holds 50 MB
		// (50*1024*1024 bytes) and names its files by an MD5 hash. LIFO order loads the most
		// recently requested images first, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * onCreate must have run first, because the queue is created there.
	 */
	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

	/**
	 * Only a weak reference is stored, so the list never keeps an activity alive; an entry whose
	 * activity is gone stays in the list with a null referent.
	 */
	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 已保存 user id 和 token 即为登录
	 */
	public boolean isLogin() {
		// Both values must be non-empty; loginOut writes empty strings, so this returns false
		// after logging out.
		return !TextUtils.isEmpty(sharedPreferencesFactory.getUserId())
				&& !TextUtils.isEmpty(sharedPreferencesFactory.getToken());
	}

	/**
	 * 退出登录：清除保存的会话
	 */
	public void loginOut() {
		// Empty strings are written rather than removing the keys, and isLogin treats them as
		// logged out; the stored user is cleared by passing null.
		sharedPreferencesFactory.saveUserId("");
		sharedPreferencesFactory.saveToken("");
		sharedPreferencesFactory.setPhone("");
		sharedPreferencesFactory.setWxId("");
		sharedPreferencesFactory.setSinaToken("");
		sharedPreferencesFactory.saveUser(null);
	}
}
