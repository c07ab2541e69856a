package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.GridAdapter;
import com.torverex.qmlm.adapter.RecyclerItemClickListener;
import com.torverex.qmlm.adapter.RelationActivityAdapter;
import com.torverex.qmlm.adapter.RelationLeagueAdapter;
import com.torverex.qmlm.adapter.RelationUnionAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.AtEvent;
import com.torverex.qmlm.event.PublishActivityEvent;
import com.torverex.qmlm.event.RelationFeedToThirdEvent;
import com.torverex.qmlm.event.SelectVideoEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ExtensionBean;
import com.torverex.qmlm.model.ExtensionInfo;
import com.torverex.qmlm.model.ExtensionInfoResponse;
import com.torverex.qmlm.model.ImageItem;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.photoactivity.AlbumActivity;
import com.torverex.qmlm.photoactivity.GalleryActivity;
import com.torverex.qmlm.photoutils.Bimp;
import com.torverex.qmlm.response.OnresultResponse;
import com.torverex.qmlm.response.PublishFeedResponse;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PhotoActivitiesUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.DividerItemDecoration;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;
import com.torverex.qmlm.widget.ShowWaitingViewBg;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the share toggles, the three relation rows, the video preview and
 * the ll_1, ll_2 and ll_3 entries, because it is passed to setOnClickListener in setListener and
 * to the SelectUploadPicPopupWindow constructor in initView.
 */
public class PublishActivity extends BaseActivity  implements OnClickListener{
	private GridAdapter adapter;
	private RelationUnionAdapter tagAdapter;
	private Button btn_send;
	/**
	 * 同步到第三方的确认框回调
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (tip != null) {
					int currentEvent = tip.getCurrentEvent();
					if (currentEvent == 1 || currentEvent == 2) {
						// feed_id is set only in submit's success callback, so this step must come
						// after a successful publish; a null feed_id would be concatenated as the
						// text "null".
						UMWeb web = new UMWeb("http://admin.feedsite.example/online/webapp/feed/feedDetail?id=" + feed_id);
						UMImage image = new UMImage(PublishActivity.this, "");
						web.setTitle("快来围观demo_user的一条动态");
						web.setThumb(image);
						web.setDescription("详细描述");
						new ShareAction(PublishActivity.this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
								.setCallback(shareListener).share();
					} else if (tip.getCurrentEvent() == 3) {
						UMShareAPI.get(PublishActivity.this).doOauthVerify(PublishActivity.this, SHARE_MEDIA.SINA,
								authListener);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static, so the bitmap decoded from the add-picture drawable in onCreate stays reachable from
	 * the class after this screen is destroyed and is replaced on the next onCreate.
	 */
	public static Bitmap bimap;
	private View rootView;
	private final String TAG = "PublishActivity";
	private SelectUploadPicPopupWindow popWindow;
	private GetImgUpLoadTokenImpl getImgTokenimpl;
	/**
	 * Maps each random upload key to its encoded JPEG bytes for the current send. It is cleared at
	 * the start of onsend, and submit turns its keys, in the order they were put, into the
	 * comma-separated linkUrl.
	 */
	private LinkedHashMap<String, byte[]> map = new LinkedHashMap<String, byte[]>();
	private ShowWaitingViewBg showWaitingView = new ShowWaitingViewBg();
	/**
	 * Counts picture uploads that succeeded in the current send; upLoadToQiNiu calls submit when
	 * it equals the number of selected pictures.
	 */
	private int succeedTimes;
	/**
	 * 网络请求类
	 */
	private FeedRequestImpl feedRequest;
	/**
	 * 联盟网格
	 */
	private NoScrollGridView gr_alliance_tag;
	/**
	 * 图片网格
	 */
	private NoScrollGridView noScrollgridview;
	/**
	 * 标签联盟模块，视频预览模块
	 */
	private RelativeLayout rl_tag_where, rl_video_place; 

	/**
	 * "0" by default; it becomes "1" when the screen is opened with a "type" or "activities"
	 * extra, and "1" hides the alliance tag area in initView.
	 */
	private String type = "0";
	private EditText et_input;
	private boolean isHomePage;
	private List<String> mSpaceName = new ArrayList<String>();
	/**
	 * Scratch list of user ids parsed from MyApplication.atSB in afterTextChanged. Ids are removed
	 * when their nickname leaves the text, and the buffer is then rebuilt from what remains.
	 */
	private List<String> mAtList = new ArrayList<String>();
	/**
	 * Static and overwritten by each launch that carries an "id" extra or an "activities" bundle;
	 * the same value seeds mRelationUnionId.
	 */
	public static String orgId; 
	private String link_id; 
	private String feedType; 
	/**
	 * True only when launched with an "activities" bundle; submit then sends that bundle's link_id
	 * and feed_type, written after and therefore replacing any link_id chosen from the activity
	 * list.
	 */
	private boolean isActivities = false;
	/**
	 * Set by refreshUI. True makes onsend skip picture uploads and makes submit send the video url
	 * instead of picture links.
	 */
	private boolean typeIsVideo;
	private ImageView iv_video;
	private String videoUrl = "";		// 视频地址
	private String videoPreviewUrl = "";	// 视频预览地址
	
	private LinearLayout ll_relation;
	private RelativeLayout rl_relation_alliance; 
	private RelativeLayout rl_relation_activity; 
	private RelativeLayout rl_relation_league; 
	
	private TextView tv_result_alliance; 
	private TextView tv_result_activity; 
	private TextView tv_result_league; 
	
	/**
	 * Open state of the three expandable relation pickers; onClick toggles them and an item tap
	 * closes them.
	 */
	private boolean mUnionItemIsOpen;
	private boolean mActivityItemIsOpen;
	private boolean mLeagueItemIsOpen;
	
	/**
	 * These three lists are filled by getFeedExtenInfo and shared by reference with their
	 * adapters, so they are refreshed with clear plus addAll rather than reassigned.
	 */
	private List<ExtensionBean> mUnionData = new ArrayList<ExtensionBean>();
	private List<ExtensionBean> mActivityData = new ArrayList<ExtensionBean>(); 
	private List<ExtensionBean> mLeagueData = new ArrayList<ExtensionBean>(); 
	
	private RecyclerView rv_relation_activity;
	private RecyclerView rv_relation_league; 
	
	private RelationActivityAdapter mRelationActivityAdapter;
	private RelationLeagueAdapter mRelationLeagueAdapter; 
	
	/**
	 * Comes from the "open_type" extra, or from the "activities" bundle when present. It chooses
	 * which relation rows initView shows, makes initData pre-fill a topic when it is "13", and is
	 * copied into RelationFeedToThirdEvent.
	 */
	private String mOpenType = "";
	
	private ImageView iv_right_1; 
	private ImageView iv_right_2;
	private ImageView iv_right_3; 
	
	private ImageView iv_select_wechat; 
	private ImageView iv_select_sina;  
	
	/**
	 * Chosen relation ids; null or "" means nothing is chosen, and submit sends only the non-empty
	 * ones as orgCode, link_id and league_id.
	 */
	private String mRelationUnionId;
	private String mRelationActivityId;
	private String mRelationLeagueId;
	
	/**
	 * Copied from MyApplication.select_original on every onResume. True uploads files recompressed
	 * from disk on worker threads through getBitmapAndByteArr; false encodes the in-memory bitmaps
	 * on the main thread.
	 */
	private boolean isOriginal;
	
	private int mForegroundColor = Color.parseColor("#FF8100");
	/**
	 * Chosen topics in selection order. The click, delete and text-watcher code all search the
	 * text for them in this order, each search starting from the previous match, so the order must
	 * follow the topics' order in the text.
	 */
	private List<TopicEntity> mTopics = new ArrayList<TopicEntity>();
	/**
	 * Scratch list rebuilt from mTopics before each duplicate check.
	 */
	private List<String> topicNames = new ArrayList<String>();
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    
    private String nameStr;
    private String lastNameStr; 
    /**
     * Request code for the mention picker. onActivityResult has no branch for it; chosen users are
     * handled when an AtEvent arrives.
     */
    private final int CODE_PERSON = 5; 
    private final int CODE_TOPIC = 6; 
    
    /**
     * Constants for the multipart body built in uploadImageToSina: the boundary, its "--" prefix,
     * the separator written after each header and value, and the request content type.
     */
    private static final String BOUNDARY = "FlPm4LpSXsE"; // 数据分隔线
    private static final String PREFIX = "--";
    private final static String CONTENT_TYPE = "multipart/form-data"; // 内容类型
    private static final String LINE_END = "\n\r";
    private static final String CHARSET = "utf-8"; // 设置编码
    /**
     * 10 * 10000000 is 100,000,000 ms, about 27.8 hours, and is used for both the connect and read
     * timeouts of the multipart upload.
     */
    private static final int TIME_OUT = 10 * 10000000; // 超时时间
    
	/**
	 *  分享到新浪标志位 
	 */
	boolean selectedSina;
	/**
	 *  分享到微信标志位 
	 */
	boolean selectedWechat;
	
    /**
     * Receives the Sina OAuth result started from mHandler. On success with pictures selected, it
     * sends the first picture plus text and token as a multipart upload; with no pictures, it
     * sends a form-encoded text post.
     */
    UMAuthListener authListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
			 SocializeUtils.safeShowDialog(dialog);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			SocializeUtils.safeCloseDialog(dialog);
			if (platform == SHARE_MEDIA.SINA) {
				// Only the key names of the auth data are logged, not their values.
				Log.e("pubdev","授权信息:"+data.keySet().toString());
				Toast.makeText(PublishActivity.this, "微博授权成功", Toast.LENGTH_LONG)
						.show();
				if (Bimp.tempSelectBitmap.size() > 0) {
					String imagePath = Bimp.tempSelectBitmap.get(0)
							.getImagePath();
					// 顺便将内容也拼上
					String s = et_input.getText().toString().replaceAll("#", "");
					s += "http://admin.feedsite.example/online/webapp/feed/feedDetail?id="
							+ feed_id;
					String access_token = data.get("access_token");
					// The array is passed in this order to uploadImageToSina, which pairs its
					// values by index with its own field-name array.
					String[] params = { s, access_token };
					LogMgr.e("pubdev", "新浪发布动态时已获取access_token");
					relationFeedToSina(imagePath,
							params);
				}else{
					// 只发布文本时也同步到新浪微博
					Map<String,String> map = new HashMap<String, String>();
					String access_token = data.get("access_token");
					LogMgr.e("pubdev","新浪发布动态时已获取access_token");
					map.put("access_token", access_token);
					getDataFromNetPost("https://api.weibo.com/2/statuses/share.json", map);
				}
				
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			SocializeUtils.safeCloseDialog(dialog);
			Toast.makeText(PublishActivity.this, "失败：" + t.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			SocializeUtils.safeCloseDialog(dialog);
			Toast.makeText(PublishActivity.this, "取消了", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Main-thread handler. What 1 opens the camera, 2 opens the album and switches to picture
	 * mode, 4 redraws mentions as images, CODE_BITMAP_SUCCESS carries bytes compressed on a
	 * worker, 10 refreshes the grid, and POST_RESPONSE_SUCCESS closes the screen after the Sina
	 * text post.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photo();
				break;
			case 2:
				selectePic();
				refreshUI(false);
				break;
			case 4:
				setAtImageSpan(nameStr);
				break;
			case CODE_BITMAP_SUCCESS: {
				// 原图压缩完成后获取UploadToken并上传
				byte[] imgbytes = msg.getData().getByteArray("imgbytes");
				final String key = msg.getData().getString("key");
				map.put(key, imgbytes);
				// Each compressed picture asks for its own token and then uploads under the same
				// key, which links the map entry, the stored object name and the URL built in
				// submit.
				getImgTokenimpl.getImgUploadToken(key, new OnLoadDataFinished<UpLoadTokenResponse>() {
					@Override
					public void onSucces(UpLoadTokenResponse t) {
						upLoadToQiNiu(t.getData().getUpToken(), map.get(key), key);
					}

					@Override
					public void onError(String e) {
						showWaitingView.hideRefreshingView();
						btn_send.setEnabled(true);
					}
				});
				break;
			}
			case 10:
				adapter.notifyDataSetChanged();
				break;
			case POST_RESPONSE_SUCCESS:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Result of the WeChat Moments share. In tip event 1 (both platforms chosen), success or error
	 * moves on to the Sina confirmation; in event 2 (WeChat only), success closes the screen;
	 * cancel only shows a toast.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(PublishActivity.this, "成功了", Toast.LENGTH_SHORT).show();
			if (tip.getCurrentEvent() == 1) {
				if (tip == null) {
					tip = new Tip(PublishActivity.this, mHandler);
					tip.setContent("确定同步到微博？");
					CommonMethods.addViewInWindowTop(PublishActivity.this, tip);
				}
				// Event 3 makes the next confirmation received by mHandler start the Sina OAuth
				// instead of sharing again.
				tip.setCurrentEvent(3);
				tip.show();
			} else if (tip.getCurrentEvent() == 2) {
				finish();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(PublishActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
			if (tip.getCurrentEvent() == 1) {
				if (tip == null) {
					tip = new Tip(PublishActivity.this, mHandler);
					tip.setContent("确定同步到微博？");
					CommonMethods.addViewInWindowTop(PublishActivity.this, tip);
				}
				tip.setCurrentEvent(3);
				tip.show();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(PublishActivity.this, "取消了", Toast.LENGTH_SHORT).show();
		}
	};

    /**
     * File the camera writes the photo into. Its path is saved in onSaveInstanceState and restored
     * in onCreate, so a result that arrives after the activity was recreated can still find it.
     */
    File tempFile;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// Clears mention state left in the application object by an earlier compose session, so
		// old user ids do not reach at_uid.
		MyApplication.mAtUserArr.clear();
		MyApplication.atSB = new StringBuffer(); 
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// This second inflation is never shown; it is kept only as the view passed to
		// popWindow.showAtLocation.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_publish, null);
		setContentView(R.layout.activity_publish);
		getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance
				.getParamsWithOutData());
		initView(); 
		initGridView(); 
		setListener(); 
		initData(); 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	/**
	 * Wires the activity and league lists with single-selection tap handling, starts loading the
	 * three relation lists, and for open_type "13" appends the topic passed in the intent.
	 */
	private void initData() {
		feedRequest = new FeedRequestImpl(); 
		mRelationActivityAdapter = new RelationActivityAdapter(PublishActivity.this, mActivityData); 
		rv_relation_activity.setLayoutManager(new LinearLayoutManager(this));  
		rv_relation_activity.setAdapter(mRelationActivityAdapter); 
		rv_relation_activity.setItemAnimator(new DefaultItemAnimator());  
		rv_relation_activity.addItemDecoration(new DividerItemDecoration(PublishActivity.this, 1));
		
		rv_relation_activity.addOnItemTouchListener(new RecyclerItemClickListener(PublishActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) { 
				
				// A tap first collapses the list and resets the arrow, so selecting an item always
				// closes the picker.
				mActivityItemIsOpen = false; 
				rv_relation_activity.setVisibility(View.GONE);  
				iv_right_2.setSelected(false);
				
				ExtensionBean relationActivity = mActivityData.get(position);  
				boolean mActivitySelected = relationActivity.isSelected(); 
				// Tapping the selected item clears it: the id becomes "" and the label hides.
				// Tapping another item selects it, and the loop clears every other flag; for
				// example, with A selected, tapping B sets the id to B's and unselects A.
				if (!mActivitySelected) { 
					mRelationActivityId = relationActivity.getId(); 
					tv_result_activity.setVisibility(View.VISIBLE); 
					tv_result_activity.setText(relationActivity.getActivity_name());  
				} else {
					mRelationActivityId = "";
					tv_result_activity.setVisibility(View.GONE); 
					tv_result_activity.setText(relationActivity.getActivity_name()); 
				}
				relationActivity.setSelected(!mActivitySelected);
				mRelationActivityAdapter.notifyDataSetChanged();
				
				//设置position之外的item 都setSelected(false)
				for (int i = 0; i < mActivityData.size(); i++) { 
					if (i != position) {
						mActivityData.get(i).setSelected(false);
					}
				}
			}
		}));
		
		mRelationLeagueAdapter = new RelationLeagueAdapter(PublishActivity.this, mLeagueData);
		rv_relation_league.setLayoutManager(new LinearLayoutManager(this));  
		rv_relation_league.setAdapter(mRelationLeagueAdapter);  
		rv_relation_league.addItemDecoration(new DividerItemDecoration(PublishActivity.this, 1));
		rv_relation_league.setItemAnimator(new DefaultItemAnimator());
		rv_relation_league.addOnItemTouchListener(new RecyclerItemClickListener(PublishActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) { 
				
				mLeagueItemIsOpen = false;
				iv_right_3.setSelected(false);
				rv_relation_league.setVisibility(View.GONE);
				
				ExtensionBean relationLeague = mLeagueData.get(position);  
				boolean mLeagueSelected = relationLeague.isSelected(); 
				if (!mLeagueSelected) { 
					mRelationLeagueId = relationLeague.getId(); 
					tv_result_league.setVisibility(View.VISIBLE);
					tv_result_league.setText(relationLeague.getLeague_name());														
				} else {
					mRelationLeagueId = "";
					tv_result_league.setVisibility(View.GONE);
					tv_result_league.setText(relationLeague.getLeague_name()); 
				}
				relationLeague.setSelected(!mLeagueSelected);
				mRelationLeagueAdapter.notifyDataSetChanged();
				
				//设置position之外的item 都setSelected(false)
				for (int i = 0; i < mLeagueData.size(); i++) { 
					if (i != position) {
						mLeagueData.get(i).setSelected(false);
					}
				}
			}
		})); 
		
		// The request is asynchronous; the topic pre-fill below does not depend on its result.
		getFeedExtenInfo();  
		// Unlike the picker result in onActivityResult, no '#' is deleted here; the topic text is
		// appended to the end and the cursor moves to the end, unless a topic with the same name
		// is already chosen.
		if(("13").equals(mOpenType)){
			TopicEntity defaultTopicEntity = (TopicEntity) getIntent().getSerializableExtra("topicEntity");
			 if(defaultTopicEntity!=null){
				 topicNames.clear();
				 for(int i=0;i<mTopics.size();i++){
					 topicNames.add(mTopics.get(i).getTopic()); 
				 }
				 if(topicNames.contains(defaultTopicEntity.getTopic())){
						ToastMgr.showShort(PublishActivity.this, "当前话题已选择");
				}else{
					
					mTopics.add(defaultTopicEntity);
					String topic = defaultTopicEntity.getTopic();
					et_input.setText(et_input.getText()+topic);
					et_input.setSelection(et_input.getText().toString().length());
					Log.e("pubdev", "已经选择的话题:"+mTopics.size()+","+mTopics.toString());
				}
			 } 
		}
	} 
	
	/**
	 * On success, the three lists are replaced by the server's alliance, activity and league
	 * lists. The alliance grid is hidden because it opens only when its row is tapped. Errors are
	 * ignored and the lists keep their previous contents.
	 */
	private void getFeedExtenInfo(){
		HashMap<String, String> map = BaseParams.instance.getParams();
		feedRequest.addFeedExtenInfo(map , new OnLoadDataFinished<ExtensionInfoResponse>() {
			
			@Override
			public void onSucces(ExtensionInfoResponse extensionInfoResponse) {  
				ExtensionInfo data = extensionInfoResponse.getData(); 
				List<ExtensionBean> allianceList = data.getAllianceList();  
				mUnionData.clear();
				mUnionData.addAll(allianceList); 
				tagAdapter.notifyDataSetChanged();
				gr_alliance_tag.setVisibility(View.GONE); 
				
				List<ExtensionBean> activityList = data.getActivityList(); 
				mActivityData.clear();
				mActivityData.addAll(activityList);  
				mRelationActivityAdapter.notifyDataSetChanged();
				
				List<ExtensionBean> leagueList = data.getLeagueList();  
				mLeagueData.clear();
				mLeagueData.addAll(leagueList);  
				mRelationLeagueAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String e) { 
				
			}
		});
	}
	
	/**
	 * Reads the launch extras before binding views. An "activities" bundle is read after "id" and
	 * "open_type", so its org id and open type replace those values.
	 */
	private void initView() {  
		
		mOpenType = getIntent().getStringExtra("open_type"); 
		if (getIntent().hasExtra("id")) {
			orgId = getIntent().getStringExtra("id");
			mRelationUnionId = orgId;// 在需要商家id的时候赋值
		}

		if (getIntent().hasExtra("type")) {
			type = "1";
		}

		/**
		 * 是否从个人主页跳转过来
		 */
		isHomePage = getIntent().getBooleanExtra("isHomePage", false);

		/**
		 * 足迹发布条动态
		 */
		if (getIntent().hasExtra("activities")) {
			type = "1";
			isActivities = true;
			Bundle bundle = getIntent().getBundleExtra("activities");
			feedType = "1";
			link_id = bundle.getString("id");
			orgId = bundle.getString("data");
			mOpenType = bundle.getString("open_type"); 
			mRelationUnionId = orgId;// 在需要商家id的时候赋值
		}

		ll_relation = (LinearLayout) findViewById(R.id.ll_relation); 
		rl_relation_alliance = (RelativeLayout) findViewById(R.id.rl_relation_alliance); 
		rl_relation_activity = (RelativeLayout) findViewById(R.id.rl_relation_activity); 
		rl_relation_league = (RelativeLayout) findViewById(R.id.rl_relation_league); 
		
		tv_result_alliance = (TextView) findViewById(R.id.tv_result_alliance); 
		tv_result_activity = (TextView) findViewById(R.id.tv_result_activity); 
		tv_result_league = (TextView) findViewById(R.id.tv_result_league);
		
		iv_right_1 = (ImageView) findViewById(R.id.iv_right_1); 
		iv_right_2 = (ImageView) findViewById(R.id.iv_right_2); 
		iv_right_3 = (ImageView) findViewById(R.id.iv_right_3); 
		
		iv_select_wechat = (ImageView) findViewById(R.id.iv_select_wechat); 
		iv_select_sina = (ImageView) findViewById(R.id.iv_select_sina); 
		
		
		iv_video = (ImageView) findViewById(R.id.iv_video); 
		rl_video_place = (RelativeLayout) findViewById(R.id.rl_video_place); 
		rv_relation_activity = (RecyclerView) findViewById(R.id.rv_relation_activity);  
		rv_relation_league = (RecyclerView) findViewById(R.id.rv_relation_league); 
		et_input = (EditText) findViewById(R.id.edt_publishcontent);
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		rl_tag_where = (RelativeLayout) findViewById(R.id.rl_tag_where); 
		gr_alliance_tag = (NoScrollGridView) findViewById(R.id.gr_alliance_tag); 
		btn_send = (Button) findViewById(R.id.activity_selectimg_send);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The send listener is attached here; sendContent checks the input before it starts
		// onsend.
		btn_send.setOnClickListener(sendContent()); 
		//如果是圈子相关跳转而来。则隐藏商家联盟标签
 
		if (type.equals("1")) {
			rl_tag_where.setVisibility(View.GONE);
			gr_alliance_tag.setVisibility(View.GONE);
		}
		
		// open_type selects the relation rows: "4" shows only the league row, "5" activity and
		// league, "12" and "13" all three, and "14" alliance and activity with the league preset
		// from MyApplication.league_id; any other value hides the whole section.
		if(("4").equals(mOpenType)) {
			ll_relation.setVisibility(View.VISIBLE); 
			
			rl_relation_alliance.setVisibility(View.GONE); 
			rl_relation_activity.setVisibility(View.GONE); 
			
		} else if (("5").equals(mOpenType)) {
			ll_relation.setVisibility(View.VISIBLE); 
			
			rl_relation_alliance.setVisibility(View.GONE); 
		
		} else if (("12").equals(mOpenType)) {
			ll_relation.setVisibility(View.VISIBLE); 
		
		} else if (("13").equals(mOpenType)) {
			ll_relation.setVisibility(View.VISIBLE); 
		
		} else if (("14").equals(mOpenType)) {
			mRelationLeagueId = MyApplication.league_id;
			ll_relation.setVisibility(View.VISIBLE); 
			
			rl_relation_league.setVisibility(View.GONE); 
		} else {
			ll_relation.setVisibility(View.GONE); 
		}
		// The activity is passed as the window's click listener; onClick maps ll_1, ll_2 and ll_3
		// to camera, album and video selection.
		popWindow = new SelectUploadPicPopupWindow(this, this);
		popWindow.setType(1);
		popWindow.setMessage("拍照", "从相册中选取", "拍摄或选取视频");
	}
	
	/**
	 * 在子线程中把图片和内容同步到新浪微博
	 * @param imagePath
	 * @param params
	 */
	private void relationFeedToSina(final String imagePath , final String[] params) {
		final File file = new File(imagePath);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = uploadImageToSina(file, "https://api.weibo.com/2/statuses/share.json", params); 
				LogMgr.e("pubdev", "图片同步微博result=" + result);
			}
		}).start(); 
	}

	/**
	 * Attaches the click handlers and the text-box listeners that treat inserted topics as whole
	 * units.
	 */
	private void setListener() {
		iv_select_wechat.setOnClickListener(this); 
		iv_select_sina.setOnClickListener(this);
		
		rl_relation_alliance.setOnClickListener(this); 
		rl_relation_activity.setOnClickListener(this); 
		rl_relation_league.setOnClickListener(this);
		rl_video_place.setOnClickListener(this);
		
		
		/**
		 * 美化话题，EditText内部设置 添加禁止编辑的功能
		 */
		et_input.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Log.i("TAG", ((EditText) v).getSelectionStart() + "");
            	int selectionStart = ((EditText) v).getSelectionStart(); 
            	int lastPos = 0;
    			for (int i = 0; i < mTopics.size(); i++) {
    				lastPos = et_input.getText().toString().indexOf(mTopics.get(i).getTopic(),lastPos);
    				if(lastPos != -1){
    					if (selectionStart >= lastPos && selectionStart <= (lastPos
    							+ mTopics.get(i).getTopic().length())) {
    						et_input.setSelection(lastPos
    		    					+ mTopics.get(i).getTopic().length());
    					}
    				}else{
        				// 定位下一条的书名的起始位置
    					 lastPos += ("#" + mTopics.get(i).getTopic() + "#").length();
    				}
    			} 
				
			}
		});

		/**
		 * #号话题的捕捉，实时监听，但是在监听回调中没有拿到输入的“#”字符，故使用过滤器
		 */
		et_input.setFilters(new InputFilter[] { new MyInputFilter() });
		et_input.addTextChangedListener(new TextWatcher() { 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {     
				
					String strAt = MyApplication.atSB.toString(); 
					
					if (strAt.length() > 1) {  
						mAtList.clear(); 
						strAt = strAt.substring(0, strAt.length() - 1);
						String[] atArr = strAt.split(",");  

						for (String t : atArr) {    
							mAtList.add(t);  
						}  
						String strContent = et_input.getText().toString();
						for (int i = 0; i < MyApplication.mAtUserArr.size(); i++) {
							User user = MyApplication.mAtUserArr.get(i);
							String nick_name = user.getNick_name(); 
							if (!strContent.contains(nick_name + "\u200b")) {
								for (int j = 0; j < mAtList.size(); j++) { 
									if (user.getUser_id().equals(mAtList.get(j))) { 
										mAtList.remove(j);
										Log.e("pubdev", "移除了：" + nick_name + ",id=" + user.getUser_id());
										MyApplication.mAtUserArr.remove(i);
										// i is stepped back because removing index i shifts the
										// next user into that slot.
										i--;
										break;
									}
								} 
							}
						}   
						
						MyApplication.atSB = new StringBuffer();  
						for (int i = 0; i < mAtList.size(); i++) {  
							MyApplication.atSB.append(mAtList.get(i) + ",");
						}
					}
				
				
				// spanIndexes collects start and end pairs of the topics found. The loop colors
				// each pair on its odd index, from the stored start (copyPos) to that end; for
				// example [3,6,10,14] colors 3..6 and 10..14.
				int findPos = 0;
				int copyPos = 0;
				String sText = et_input.getText().toString();
				
				List<Integer> spanIndexes = new ArrayList<>();  

				/**
				 * 遍历话题数组，变色
				 */
				for (int i = 0; i < mTopics.size(); i++) {
					String tempBookName = mTopics.get(i).getTopic();
					findPos = sText.indexOf(tempBookName, findPos);  
					// 如果findPos != -1，说明包含书名。开始分段设置字体颜色
					if (findPos != -1) {
						// 添加起始
						spanIndexes.add(findPos);
						// 添加结束
						spanIndexes.add(tempBookName.length() + findPos);
					}
				}
 
				
				// With no topic found, no span is added.
				if(spanIndexes ==null || spanIndexes.size()==0) {
					return;
				}
				for(int i = 0; i < spanIndexes.size(); i++) {
					if(i % 2 !=0) {
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(mForegroundColor);
						Log.e("pubdev", "变色开始："+copyPos+",结束:"+spanIndexes.get(i));
						s.setSpan(colorSpan, copyPos, spanIndexes.get(i),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					copyPos = spanIndexes.get(i); 
				} 
			}
		});

		/**
		 * 软删除模块
		 */
		et_input.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                	int selectionStart = et_input.getSelectionStart(); 
            		int lastPos = 0;
        			for (int i = 0; i < mTopics.size(); i++) {
        				lastPos = et_input.getText().toString().indexOf(mTopics.get(i).getTopic(),lastPos);
        				if(lastPos != -1){
        					// The selectionStart != 0 check lets a delete at the very start pass
        					// to normal handling.
        					if (selectionStart != 0 && selectionStart >= lastPos
        							&& selectionStart <= (lastPos + mTopics.get(i).getTopic().length())) {
        						String sss = et_input.getText().toString();
                            	et_input.setText(sss.substring(0, lastPos) + sss.substring(lastPos + mTopics.get(i).getTopic().length()));
                            	mTopics.remove(i);
                            	LogMgr.e("pubdev", "删除了话题"); 
                            	// setText replaced the content with plain text and dropped the
                            	// mention image spans, so they are drawn again from nameStr.
                            	setAtImageSpan(nameStr); 
                            	et_input.setSelection(lastPos);
        						return true;
        					} 
        				}else{
            				// 定位下一条的 "#" 号的起始位置
        					 lastPos += ("#" + mTopics.get(i).getTopic() + "#").length();
        				}
        			} 
        			Log.e("pubdev", "已经选择的话题:"+mTopics.size()+","+mTopics.toString());
                }
                return false;
            }
        });
		
		/**
		 * 意图阻止剪切板的粘贴
		 */
		et_input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) { 
				return false;
			}
		});
	}
	
	
	/**
	 * Returns source unchanged, so the typed character still goes into the text. The picker opens
	 * only when a whole insertion equals "@" or "#", so pasted text containing them does not open
	 * it.
	 */
	private class MyInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 输入“@”时跳转到@联系人页面，输入“#”时跳转到搜索话题页面
			if (source.toString().equalsIgnoreCase("@")
					|| source.toString().equalsIgnoreCase("@")) {
				goAtUser();
			} else if (source.toString().equalsIgnoreCase("#")) {
				goSelectTopic();
			}
			return source;
		}

	}
	

    /**
     * Code 1 switches to video mode and stores the uploaded video url and the local file path. The
     * thumbnail is requested from the url with the same frame-grab suffix that submit sends as
     * linkUrl.
     */
    public void onEventMainThread(SelectVideoEvent event) {
    	if (event.code == 1) { 
    		refreshUI(true);
    		videoUrl = event.getVideoUrl();
    		LogMgr.e("pubdev", "视频地址：" + videoUrl);  
    		String thumUrl = videoUrl + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r"; 
    		LogMgr.e("pubdev", "缩略图地址：" + thumUrl); 
    		videoPreviewUrl = event.getLocalUrl(); 
    		DisplayImageOptions option = ImageOptionsUtil.getOption(4);
        	ImageLoader.getInstance().displayImage(thumUrl, iv_video, option);
    	} 
	}

	/**
	 * @该方法的作用 EventBus通过收到At对象，判断是否在EditText输入框中已经设置了存在了@人 如果是未添加到EditText则将其赋值
	 *        到nameStr中，然后调用setAtImageSpan (nameStr)
	 */
	public void onEventMainThread(AtEvent event) {
		Log.e("atdev", "onEventMainThread收到了At对象数据：");
		if (event.getCode() == 1) {
			
			for (int i = 0; i < MyApplication.mAtUserArr.size(); i++) {
				User user = MyApplication.mAtUserArr.get(i);
				String nick_name = user.getNick_name();
				String tmpNameStr = MyApplication.mIsAtmore ? "@" + nick_name + "\u200b " + " " : "@" + nick_name
						+ "\u200b ";
				String atStr = MyApplication.atSB.toString();
				boolean bContain = false;
				if (atStr.length() > 1) {
					atStr = atStr.substring(0, atStr.length() - 1);
					String[] atArr = atStr.split(",");
					for (int j = 0; j < atArr.length; j++) {
						String id = atArr[j];
						if (id.equals(user.getUser_id())) {
							bContain = true;
							break;
						}
					}
				}
				if (!bContain) {
					MyApplication.atSB.append(user.getUser_id() + ",");
					if (nameStr == null) {
						nameStr = tmpNameStr;
					} else {
						nameStr = nameStr + tmpNameStr;
					}
					lastNameStr = tmpNameStr;
					int curIndex = et_input.getSelectionStart();
					et_input.getText().insert(curIndex, lastNameStr);
					if (curIndex >= 1) {
						et_input.getText().replace(curIndex - 1, curIndex, "");
					}
					setAtImageSpan(nameStr);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded first so the share library receives its own auth results, whatever the request
		// code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data); 
		switch (requestCode) {
		// A photo is added only when fewer than 9 are selected and the camera returned RESULT_OK;
		// the grid is switched back to picture mode in every case.
		case TAKE_PICTURE: 
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {	
				if (tempFile != null) {
					startPhotoZoom(Uri.fromFile(tempFile), 400);
				}
			}
			refreshUI(false); 
			break;
		// Data is only read when the picker returned RESULT_OK. The "#"
		// typed to open the picker is removed. The topic is appended at the end of the text and is
		// ignored if its name is already chosen.
		case CODE_TOPIC:
			 if(resultCode==RESULT_OK){
				TopicEntity topicEntity = (TopicEntity) data.getSerializableExtra("topicEntity"); 
				 if(topicEntity!=null){
					 topicNames.clear();
					 for(int i=0;i<mTopics.size();i++){
						 topicNames.add(mTopics.get(i).getTopic()); 
					 }
				int selectionStart = et_input.getSelectionStart();
				et_input.getText().delete(selectionStart - 1, selectionStart);
				 if(topicNames.contains(topicEntity.getTopic())){
						ToastMgr.showShort(PublishActivity.this, "当前话题已选择");
				}else{
					mTopics.add(topicEntity);
					String topic = topicEntity.getTopic();
					// setText drops the mention image spans, so message 4, sent 200 ms later,
					// redraws them with setAtImageSpan.
					et_input.setText(et_input.getText()+topic);
					et_input.setSelection(et_input.getText().toString().length());
					Log.e("pubdev", "已经选择的话题:"+mTopics.size()+","+mTopics.toString());
				}
				mhandler.sendEmptyMessageDelayed(4, 200);
			 } 
			}
			break;	
		default:
			break;
		}
	} 

	/**
	 * 刷新ui (选择视频与图片后界面显隐控制)
	 * 
	 * @param isVideo
	 *            true(选择视频) false(选择图片)
	 */
	private void refreshUI(boolean isVideo) { 
		if (isVideo) { //视频 
			rl_video_place.setVisibility(View.VISIBLE); 
			noScrollgridview.setVisibility(View.GONE); 
			typeIsVideo = true; 
		} else { //图片 
			rl_video_place.setVisibility(View.GONE); 
			noScrollgridview.setVisibility(View.VISIBLE); 
			typeIsVideo = false;
		}
	} 
	
	/**
	 * 跳转 @联系人 选择页面
	 */
	private void goAtUser() {
		MyApplication.mIsAtmore = false;
		Intent intent = new Intent(PublishActivity.this, AtUserActivity.class);
		startActivityForResult(intent, CODE_PERSON);
	}

	/**
	 * 跳转话题搜索页面
	 */
	private void goSelectTopic() {
		Intent intent = new Intent(PublishActivity.this,
				TopicSearchActivity.class);
		startActivityForResult(intent, CODE_TOPIC);
	}

	/**
	 * 把输入框中@的昵称替换成图片span显示
	 */
	private void setAtImageSpan(String nameStr){ 
		String content = String.valueOf(et_input.getText()); 
        if (content.endsWith("@") || content.endsWith("@")) { 
        	content = content.substring(0, content.length() - 1); 
        } 
        final String tmp = content; 
        SpannableString ss = new SpannableString(tmp); 
        if (nameStr == null) { 
        	
        } else {
        	String[] names = nameStr.split(" "); 
            if (names != null && names.length > 0) { 
            	for (final String name : names) { 
            		if(name == null || name.trim().length()<=0) continue;  
            		final Bitmap bmp = getNameBitmap(name);

            		// Only the first occurrence is found with indexOf, so a name that appears
            		// twice gets one image.
            		if(tmp.indexOf(name)<0 || tmp.indexOf(name)+name.length()>tmp.length()) continue; 
            		
            		ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {

            	        @Override 
                        public Drawable getDrawable() {  
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                            drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight()); //这里一定要设置，否则无法显示图片  
                            return drawable; 
                        }
            	     }, tmp.indexOf(name), tmp.indexOf(name) + name.length(),
            	      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	} 
            }
        }
		et_input.setTextKeepState(ss);
	}

	/**
	 * 把@的名字用主题色绘制成图片
	 * 
	 * @param name
	 * @return
	 */
	private Bitmap getNameBitmap(String name){
		float textSize = et_input.getPaint().getTextSize();
		String s = "" + name;
		Paint paint = new Paint(); 
		paint.setColor(getResources().getColor(R.color.main_color)); 
		paint.setAntiAlias(true); 
		paint.setTextSize(textSize); 
		Rect rect = new Rect();
		paint.getTextBounds(s, 0, s.length(), rect);  
		int width = (int) paint.measureText(s); 
		Bitmap bmp = Bitmap.createBitmap(width, rect.height(), Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bmp); 
		canvas.drawText(s, rect.left, rect.height() - rect.bottom, paint); 
		return bmp;
	}

	/**
	 * 把输入框中的名字替换成图片span显示
	 */
	private void setThemeImageSpan(String nameStr){
		String content = String.valueOf(et_input.getText()); 
        if (content.endsWith("@") || content.endsWith("@")) {
            content = content.substring(0, content.length() - 1);
        }
        final String tmp = content;
        SpannableString ss = new SpannableString(tmp);
        if (nameStr == null) { 
            
        } else {
        	String[] names = nameStr.split(" ");
            if (names != null && names.length > 0) { 
            	for (final String name : names) {
            		if(name == null || name.trim().length()<=0) continue; 
            		final Bitmap bmp = getNameBitmap(name); 
            		if(tmp.indexOf(name)<0 || tmp.indexOf(name)+name.length()>tmp.length()) continue;
            		
            		ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {
            		    @Override
            		    public Drawable getDrawable() {
            		        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
            		        drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());  //这里一定要设置，否则无法显示图片 
            		        return drawable;
            		    } 
            		}, tmp.indexOf(name), tmp.indexOf(name) + name.length(),
            		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}

            } 
        }

		et_input.setTextKeepState(ss);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics page timing is started here and ended in onPause.
		MobclickAgent.onPageStart("发布动态");
		MobclickAgent.onResume(this);
		// A chooser window still open when the screen comes back is dismissed.
		if (popWindow != null && popWindow.isShowing())
		{
			popWindow.dismiss();
		}
		// Read on every resume, so the value in effect at send time is the last one seen on
		// resume.
		isOriginal = MyApplication.select_original;
		
	}
 

	@Override
	protected void onPause() { 
		super.onPause();
		MobclickAgent.onPageEnd("发布动态");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() { 
		// The grid adapter is refreshed before super when the screen restarts after another
		// screen, such as the album opened without a result.
		adapter.update(); 
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() { 
		
		LogMgr.d(TAG, "ondestory");
		// Releases the share library, clears the static picture selection and Bimp.max, and
		// deletes the local video file before unregistering; the original-picture flag is reset
		// after super.
		UMShareAPI.get(PublishActivity.this).release();  
		adapter =null;
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0; 
		deleteTempVideo();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		MyApplication.select_original=false; 
	}

 
	@Override
	public void onBackPressed() {
		LogMgr.d(TAG, "onbackpressed");
		super.onBackPressed();
		Log.i(TAG, "onbac");
		// Only logs the selected paths; afterwards every screen held in
		// PhotoActivitiesUtil.activityList is finished.
		int t = Bimp.tempSelectBitmap.size();
		for (int i = 0; i < t; i++) {
			String arg = Bimp.tempSelectBitmap.get(i).imagePath;
			Log.i(TAG, arg);
		}
		int photoActivities = PhotoActivitiesUtil.activityList.size();
		for (int i = 0; i < photoActivities; i++) {
			PhotoActivitiesUtil.activityList.get(i).finish();
		}
	}

	@Override
	public void onBack(View v) {
		LogMgr.d(TAG, "back");
		// Finishes the same photo screens as onBackPressed before the base back handling.
		int photoActivities = PhotoActivitiesUtil.activityList.size();
		for (int i = 0; i < photoActivities; i++) {
			PhotoActivitiesUtil.activityList.get(i).finish();
		} 
		super.onBack(v);
	}

	/**
	 * For DIP units applyDimension multiplies by the screen density; 10 dp at density 2.0 gives 20
	 * px.
	 */
	public static float dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				valueInDp, metrics);
	} 

	private View.OnClickListener toShowDialog() { 

		return new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
	}
	
	/**
	 * The picture grid and the alliance tag grid get their adapters and tap handlers; the tag grid
	 * shares mUnionData with its adapter.
	 */
	private void initGridView() {
		adapter = new GridAdapter(this,mhandler);
		tagAdapter = new RelationUnionAdapter(PublishActivity.this, mUnionData);
		gr_alliance_tag.setAdapter(tagAdapter); 
		adapter.update(); 
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The cell at index equal to the picture count opens the source chooser; any lower
				// index opens GalleryActivity at that picture with position "3".
				if (position == Bimp.tempSelectBitmap.size()) {  
					CommonMethods.showAndDideSoftInput(PublishActivity.this);
					if(popWindow!=null) {
						popWindow.backgroundAlpha(0.45f);
						popWindow.showAtLocation(rootView, Gravity.BOTTOM|Gravity.CENTER, 0, 0);
					} 
				} else { 
					Intent intent = new Intent(PublishActivity.this,GalleryActivity.class);
					intent.putExtra("position", "3");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		
		/**
		 * 选择相关商家的adapter点击事件
		 */
		gr_alliance_tag.setOnItemClickListener(new OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {  
				gr_alliance_tag.setVisibility(View.GONE); 
				mUnionItemIsOpen = false;
				iv_right_1.setSelected(false); 
				ExtensionBean extensionBean = mUnionData.get(position);   
				boolean mUnionSelect = extensionBean.isSelected(); 
				if(!mUnionSelect){
					mRelationUnionId = extensionBean.getId();  
					tv_result_alliance.setVisibility(View.VISIBLE); 
					tv_result_alliance.setText(extensionBean.getName());  
				} else {
					mRelationUnionId = "";
					tv_result_alliance.setVisibility(View.GONE); 
					tv_result_alliance.setText(extensionBean.getName()); 
				}
				extensionBean.setSelected(!mUnionSelect); 
				
				for (int i = 0; i < mUnionData.size(); i++) {
					if(i!=position){
						mUnionData.get(i).setSelected(false);
					}
				}
				tagAdapter.notifyDataSetChanged();
			}
		}); 
	}

	
	/**
	 * 上传图片到七牛，全部上传成功后提交动态
	 * @param upLoadToken
	 * @param imgbytes
	 * @param key
	 */
	private void upLoadToQiNiu(String upLoadToken, byte[] imgbytes,
			final String key) {

		if (!TextUtils.isEmpty(upLoadToken)) {
			getImgTokenimpl.upImpToQiniu(imgbytes, key, upLoadToken,new OnLoadDataFinished<Integer>() {

						@Override
						public void onSucces(Integer t) {
							// This counter is shared by all pictures of one send; onsend resets it.
							succeedTimes++;
							// submit runs once, when the count reaches the number of selected
							// pictures; with 3 pictures, the third success triggers it.
							if (succeedTimes == Bimp.tempSelectBitmap.size()) {
								submit();
							}
						}

						@Override
						public void onError(String e) {
							LogMgr.d("cccc");
							showWaitingView.hideRefreshingView();
							btn_send.setEnabled(true);
						}
					});
		}
	} 

	
	/**
	 * Uses its own counter, successTimes, compared with the size of map. A failure removes the
	 * entry whose key equals event.message, which lowers the target for the remaining successes.
	 */
	public void onEventMainThread(OnresultResponse event) {
		if (event.isSuccess) {
			successTimes++;
			if (successTimes == map.size()) {
				submit();
			}
		} else {
			map.remove(event.message);
		}
	}

	private int successTimes;
	
	/**
	 * The button is disabled at once to block a second send and re-enabled on every failure path.
	 * Empty text with an adapter count of 1 or less is refused before any upload starts.
	 */
	private View.OnClickListener sendContent() {
		
		return new OnClickListener() {
			@Override
			public void onClick(View v) { 
				btn_send.setEnabled(false); 
				int count = adapter.getCount(); 
				LogMgr.d(TAG, "照片数量 "+count);
				if (TextUtils.isEmpty(et_input.getText().toString()) && count<=1) {
					ToastMgr.showShort(PublishActivity.this, "请输入发布内容");
					btn_send.setEnabled(true);
					return;
				}
				showWaitingView.showRefreshingView(PublishActivity.this);
				onsend();
			}
		};
	}
	
	String feed_id;
	//记录要发布的动态的文字内容
	String content = "";
	/**
	 * The text is copied into content here, so edits made while uploads run are not posted. With
	 * no pictures or in video mode it goes straight to submit; otherwise each picture gets a
	 * random "<uuid>.jpg" key and starts its own upload.
	 */
	private void onsend() {
		int pics = Bimp.tempSelectBitmap.size(); 
		// A resend after an error uploads every picture again under new keys.
		succeedTimes = 0;
		map.clear();
		content = et_input.getText().toString();
		
		//拍视频的动态不用走下面的流程。
		if(pics <=0 || typeIsVideo ) {
			submit();
		} else {
			for (int i = 0; i < pics; i++) {
				// Without original quality, the in-memory bitmap is rotated by its EXIF degree and
				// encoded on the main thread, and a new token helper is created for each picture.
				if(!isOriginal) {
					final String key = UUID.randomUUID() + ".jpg";
					LogMgr.e("pubdev", "选取的本地图片路径:"+Bimp.tempSelectBitmap.get(i).getImagePath());
					int d= ImageUtils.readPictureDegree(Bimp.tempSelectBitmap.get(i).getImagePath());
					byte[] imgbytes = ImageUtils.bmpToByteArray(ImageUtils.adjustPhotoRotation(Bimp.tempSelectBitmap.get(i).getBitmap(),d), true);
					map.put(key,imgbytes);
					// 1.获取UploadToken
					getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams
							.instance.getParamsWithOutData());
					getImgTokenimpl.getImgUploadToken(key, new OnLoadDataFinished<UpLoadTokenResponse>() {
						@Override
						public void onSucces(UpLoadTokenResponse t) { 
							upLoadToQiNiu(t.getData().getUpToken(), map.get(key), key);
						}
						@Override
						public void onError(String e) {
							showWaitingView.hideRefreshingView();
							btn_send.setEnabled(true);
						}
					});
				} else {
					// For original quality, each picture gets its own thread, and the result comes
					// back through mhandler as CODE_BITMAP_SUCCESS.
					final String key = UUID.randomUUID() + ".jpg"; 
					final String localUrl = Bimp.tempSelectBitmap.get(i).getImagePath();
					LogMgr.e("pubdev", "选取的本地图片路径:" + Bimp.tempSelectBitmap.get(i).getImagePath());
					new Thread(new Runnable() {

						@Override
						public void run() {
							getBitmapAndByteArr(key, localUrl);
						}
					}).start();
				} 
			}
		}
		LogMgr.d(TAG, "temp "+Bimp.tempSelectBitmap.size());
	} 
	
	
	/**
	 * Runs on a worker thread. The lock on the activity lets one picture decode and compress at a
	 * time, which bounds peak memory, and the bytes are handed to mhandler so map is written on
	 * the main thread. The 1.5f*1024 = 1536 size target is in the units compressBitmap uses.
	 */
	private void getBitmapAndByteArr(String key,String localUrl) {
		synchronized (this) {
			long starBitmapTime = System.currentTimeMillis();
			Bitmap bitmap = ImageUtils.getDiskBitmap(localUrl);
			long endBitmapTime = System.currentTimeMillis();
			LogMgr.e("pubdev", "获取bitmap========所需时间："+(endBitmapTime-starBitmapTime));
			int d = ImageUtils.readPictureDegree(localUrl);
			Bitmap bm = ImageUtils.adjustPhotoRotation(bitmap, d);
			long starTime = System.currentTimeMillis();
			byte[] imgbytes = ImageUtils.compressBitmap(bm, new File(localUrl), 1.5f*1024); 
			long endTime = System.currentTimeMillis();
			LogMgr.e("pubdev", "获取imbytes所需时间："+(endTime-starTime));
			Message message = Message.obtain();
			Bundle bundle = new Bundle(); 
			bundle.putByteArray("imgbytes", imgbytes);
			bundle.putString("key", key);
			message.setData(bundle);
			message.what = CODE_BITMAP_SUCCESS;
			mhandler.sendMessage(message);
		} 
	}
	
	/**
	 * Builds the publish parameters from the state left by onsend and the pickers. For picture
	 * posts, linkUrl joins the image host prefix plus each key in map order, so keys a.jpg and
	 * b.jpg give "prefix a.jpg,prefix b.jpg" without the spaces.
	 */
	private void submit() { 
		HashMap<String, String> params = BaseParams.instance.getParams();
		StringBuilder sb = new StringBuilder();
		if (map.size() > 0 && !typeIsVideo) { 
			for (String key : map.keySet()) { 
				key = "http://cdn.imagebucket.example/" + key;
				sb.append(key);
				sb.append(","); 
			}
			String linkUrl = sb.substring(0, sb.length() - 1); 
			params.put("linkUrl", linkUrl);
		}
		
		//如何是传视频动态 
		if (typeIsVideo && !TextUtils.isEmpty(videoUrl)) {
			params.put("video_url", videoUrl); 
			params.put("linkUrl", videoUrl+"?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r"); 
		}
		
		if(isOriginal){
			params.put("original_drawing", "1");
		} else {
			params.put("original_drawing", "0"); 
		}
		
		if (!TextUtils.isEmpty(mRelationUnionId)) {
			params.put("orgCode", mRelationUnionId); 
		} 
		
		if (!TextUtils.isEmpty(mRelationActivityId)) {
			params.put("link_id", mRelationActivityId); 
		} 
		
		if (!TextUtils.isEmpty(mRelationLeagueId)) {
			params.put("league_id", mRelationLeagueId); 
		}
		// Put after the activity list's id, so for an "activities" launch its link_id wins.
		if (isActivities) {
			params.put("link_id", link_id);
			params.put("feed_type", feedType);
		}
		params.put("source", "1");
		// The trailing comma of atSB is cut off, so "7,9," is sent as "7,9"; an empty buffer sends
		// "".
		String atStr = MyApplication.atSB.toString();
		if(TextUtils.isEmpty(atStr)){
			params.put("at_uid", "");
		}else{
			params.put("at_uid", atStr.substring(0, atStr.length() - 1));//过滤结尾的逗号 
		}
		
		if (!TextUtils.isEmpty(content)) {
			for (int i = 0; i < MyApplication.mAtUserArr.size(); i++) {
				User user = MyApplication.mAtUserArr.get(i);
				if (content.contains(user.getNick_name() + "\u200b")) {
					content = content.replace(user.getNick_name() + "\u200b",
							"\u200b\u200b" + user.getNick_name() + "\u200b");
				} else {
					content = content;
				}
			}
			params.put("feedContent", content);
		}
		
		String topicStr = getTopicsJson();
		if(!TextUtils.isEmpty(topicStr)){
			params.put("topic_list", topicStr);
		}
		
		LogMgr.e(TAG, "发布参数："+params.toString());
		FeedRequestImpl feedImp = new FeedRequestImpl();
		// Asynchronous. On success it stores feed_id, posts PublishActivityEvent(1) and, when a
		// share toggle is on, posts a RelationFeedToThirdEvent carrying the sharing work before
		// closing the screen. Type "1" is both platforms, "2" WeChat only and "3" Sina only.
		feedImp.creatFeed(params, new OnLoadDataFinished<PublishFeedResponse>() {
					@Override
					public void onSucces(PublishFeedResponse t) {
						feed_id = t.getData().getFeed_id(); 
						LogMgr.e("pubdev", "动态发布成功："+feed_id);
						ToastMgr.showShort(PublishActivity.this, "发布成功");
						
						EventBus.getDefault().post(new PublishActivityEvent(1));
						
						//如果选择了分享到第三方
						if (iv_select_wechat.isSelected() || iv_select_sina.isSelected()) {
							selectedWechat = iv_select_wechat.isSelected();
							selectedSina = iv_select_sina.isSelected();
							RelationFeedToThirdEvent event = new RelationFeedToThirdEvent(1); 
							event.setFeed_id(feed_id); 
							String s = et_input.getText().toString();
							event.content = s; 
							if (selectedWechat && selectedSina) { 
								event.setType("1"); 
								//微信和朋友圈的link_url
								event.setLink_url("http://admin.feedsite.example/online/webapp/feed/feedDetail?id="+feed_id);
							} else if (selectedWechat && !selectedSina) { 
								event.setType("2");
								//微信和朋友圈的link_url
								event.setLink_url("http://admin.feedsite.example/online/webapp/feed/feedDetail?id="+feed_id);
							} else if (selectedSina && !selectedWechat) { 
								event.setType("3"); 
							} 
							
							// The share image is the first picture's local path; for a video it is
							// a frame of the local video saved under a millisecond-timestamp jpg
							// name.
							if(Bimp.tempSelectBitmap.size()>0 && TextUtils.isEmpty(videoUrl)) { 
								String url = Bimp.tempSelectBitmap.get(0).getImagePath();
								LogMgr.e("pubdev", "所选本地图片地址："+url); 
								event.setUrl(url);
							} else if (!TextUtils.isEmpty(videoUrl)) { 
								Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoPreviewUrl, MediaStore.Images.Thumbnails.MINI_KIND);  
								long timeTemps = CommonMethods.getTimeStemp();
								String videoFirstName = timeTemps + ".jpg";  // 命名以时间戳命令 
								File file = FileUtils.saveBitmapToFile(videoBitmap , MyApplication.FIRST_THUM_VIDEO, videoFirstName);
								String url = file.getAbsolutePath(); 
								LogMgr.e("pubdev", "所截取的视频图片地址："+url); 
								event.setUrl(url);
							}
							event.setOpen_type(mOpenType);
							EventBus.getDefault().post(event);
						}
						finish();
					}
					
					@Override
					public void onError(String e) { 
						btn_send.setEnabled(true);
						ToastMgr.showShort(PublishActivity.this, "发布失败");
					}
				});
		// This runs right after the request is queued, so the waiting view hides before the
		// publish callback arrives.
		showWaitingView.hideRefreshingView();  
	} 
	
	/**
	 * Adds the status text (input without '#' plus the post link) to params and form-encodes them
	 * on the calling thread. The POST then runs on a new thread with a 5 s connect timeout; a 200
	 * reply sends POST_RESPONSE_SUCCESS to mhandler, which closes the screen, and other codes are
	 * only logged.
	 */
	private void getDataFromNetPost(final String url, Map<String , String> params) {
		String s  = et_input.getText().toString().replaceAll("#", "");
		s  = s + "http://admin.feedsite.example/online/webapp/feed/feedDetail?id=" + feed_id;
		params.put("status", s);
		// The body is already URL-encoded ASCII, so the default charset of getBytes does not
		// change the bytes.
		final byte data[] = getRequestData(params, "UTF-8").toString().getBytes();
	    new Thread(new Runnable() { 
			
			@Override
			public void run() { 
				try {
					URL temUrl = new URL(url);
				    HttpURLConnection connection = (HttpURLConnection) temUrl.openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(5000);
					connection.setDoOutput(true); 
					connection.setDoInput(true); 
					
					connection.setUseCaches(false); 
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(data); 
					outputStream.close();
					int resposeCode = connection.getResponseCode(); 
					if(resposeCode == HttpURLConnection.HTTP_OK) { 
						DataInputStream dis = new DataInputStream(connection.getInputStream());
						String result = dealResponseResult(dis);
						dis.close();
						LogMgr.e("pubdev", "sina发布成功:" + result);
						Message message = Message.obtain();
						message.obj = result;
						message.what = POST_RESPONSE_SUCCESS;
						mhandler.sendMessage(message);
					} else { 
						Log.e("pubdev", "网络请求失败："+connection.getResponseCode());
					}
					connection.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}).start(); 
	}
	
	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it with the platform default charset.
	 * On an IOException it returns what was read so far; the caller closes the stream.
	 */
	public static String dealResponseResult(InputStream inputStream) {
	    String resultData = null;      //存储处理结果 
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    byte[] data = new byte[1024];
	    int len = 0;
	    try {
			while ((len = inputStream.read(data)) != -1) {
			    byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    resultData = new String(byteArrayOutputStream.toByteArray());  
	    return resultData;
	}
	
	/**
	 * @param params
	 *            请求的参数集合
	 * @param encode
	 *            // 请求参数编码
	 * @return 拼接成字符串的请求参数 StringBuffer，形如：param1=1&param2=2
	 */
	public static StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);// 删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Chooses the confirmation step from the two toggles: 1 for both platforms, 2 for WeChat only,
	 * 3 for Sina only, and closes the screen when neither is on. The tip's text is set only when
	 * it is first created and is not changed when it is reused.
	 */
	private void relationFeedToThird(String feed_id) {
		selectedWechat = iv_select_wechat.isSelected();
		selectedSina = iv_select_sina.isSelected();
		if (selectedWechat && selectedSina) {
			if (tip == null) {
				tip = new Tip(PublishActivity.this, mHandler);
				tip.setContent("确定同步到微信？");
				CommonMethods.addViewInWindowTop(PublishActivity.this, tip);
			}
			tip.setCurrentEvent(1);
			tip.show();
		} else if (selectedWechat && !selectedSina) {
			if (tip == null) {
				tip = new Tip(PublishActivity.this, mHandler);
				tip.setContent("确定同步到微信？");
				CommonMethods.addViewInWindowTop(PublishActivity.this, tip);
			}
			tip.setCurrentEvent(2);
			tip.show();
		} else if (selectedSina && !selectedWechat) {
			if (tip == null) {
				tip = new Tip(PublishActivity.this, mHandler);
				tip.setContent("确定同步到微博？");
				CommonMethods.addViewInWindowTop(PublishActivity.this, tip);
			}
			tip.setCurrentEvent(3);
			tip.show();
		} else {
			finish();
		}
	}

	/**
	 * 把已选话题转成json数组字符串，没有话题时返回空串
	 */
	private String getTopicsJson() {
		String s;
		if (mTopics.size() > 0) {
			JSONArray arr = new JSONArray();
			for (int i = 0; i < mTopics.size(); i++) {
				TopicEntity topic = mTopics.get(i);
				JSONObject obj = new JSONObject();
				try {
					obj.put("id", topic.getId());
					obj.put("topic", topic.getTopic());
					arr.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			s = arr.toString();
		} else {
			s = "";
		}
		return s;
	}
    
    /**
     * Shared confirmation view; its current event records the pending share step, which mHandler
     * and shareListener read.
     */
    private Tip tip; 
	
	/**
	 * Message codes for mhandler, distinct from the literal codes 1, 2, 4 and 10 it also handles.
	 */
	private final static int CODE_BITMAP_SUCCESS = 7;
	private final static int POST_RESPONSE_SUCCESS = 100;

	/**
	 * 删除临时视频文件
	 */
	private void deleteTempVideo() {
		if(!TextUtils.isEmpty(videoPreviewUrl)) {
			try {
				File tempVideoFile = new File(videoPreviewUrl);
				tempVideoFile.delete();
				LogMgr.e("pubdev", "发布之后临时视频文件删除成功..."+tempVideoFile.toString());
			} catch (Exception e) {
				e.toString();
				LogMgr.e("pubdev", "发布之后临时视频文件删除失败...");
			}
		}
	}
	
	private static final int TAKE_PICTURE = 1;
	/**
	 * The camera writes the full-size photo into tempFile through EXTRA_OUTPUT, and
	 * onActivityResult under TAKE_PICTURE reads it from there.
	 */
	public void photo() {
		tempFile = FileUtils.getTempFile(new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/"));
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mUri = Uri.fromFile(tempFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

		startActivityForResult(openCameraIntent, TAKE_PICTURE);
		
		
	}
 
	/**
	 * Started without a result; the grid picks up the album's selection when onRestart calls
	 * adapter.update.
	 */
	private void selectePic() {
		Intent intent = new Intent(PublishActivity.this, AlbumActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
	}
	
	/**
	 * Decodes the captured file downsampled to fit 800 by 800, rotates it by its EXIF degree and
	 * appends it to the shared selection with its file path. Any exception is only printed, and
	 * then no picture is added.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		
		if (uri != null) {
			try {
				//file解析文件成bitmap
				Bitmap selectedPicBitmap = ImageUtils.decodeSampledBitmapFromUri(getApplicationContext(), uri,800,800);
				int d= ImageUtils.readPictureDegree(tempFile.toString());
				Bitmap bm = ImageUtils.adjustPhotoRotation(selectedPicBitmap,d );
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(tempFile.toString());
				Bimp.tempSelectBitmap.add(takePhoto);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_video_place:  // 预览视频 
			// The size is only logged before the preview screen opens with the local path.
			String strSize = CommonMethods.getAutoFileOrFilesSize(videoPreviewUrl);
			LogMgr.e("pubdev", "视频大小:"+strSize);
			Intent intent = new Intent(PublishActivity.this, VideoPreviewActivity.class);
			intent.putExtra("source",videoPreviewUrl); 
			intent.putExtra("open_type", "10");
			startActivity(intent);
			break; 
		case R.id.iv_select_wechat:
			iv_select_wechat.setSelected(!iv_select_wechat.isSelected());
			break;
		case R.id.iv_select_sina:
			iv_select_sina.setSelected(!iv_select_sina.isSelected()); 
			break; 
		
		// Opening a relation row hides its result label; closing it shows the label again only if
		// an id is chosen. The activity and league rows below follow the same pattern.
		case R.id.rl_relation_alliance:
			if(mUnionItemIsOpen){
				mUnionItemIsOpen = false; 
				iv_right_1.setSelected(false);
				gr_alliance_tag.setVisibility(View.GONE);  
				if(!TextUtils.isEmpty(mRelationUnionId)){
					tv_result_alliance.setVisibility(View.VISIBLE);
				}
			}else{
				iv_right_1.setSelected(true);
				mUnionItemIsOpen = true;
				tv_result_alliance.setVisibility(View.GONE); 
				gr_alliance_tag.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_relation_activity:
			if(mActivityItemIsOpen){
				iv_right_2.setSelected(false); 
				mActivityItemIsOpen = false;  
				rv_relation_activity.setVisibility(View.GONE); 
				if(!TextUtils.isEmpty(mRelationActivityId)){
					tv_result_activity.setVisibility(View.VISIBLE); 
				} 
			}else{
				mActivityItemIsOpen = true; 
				iv_right_2.setSelected(true);
				rv_relation_activity.setVisibility(View.VISIBLE);
				tv_result_activity.setVisibility(View.GONE);
			} 
			break;
		case R.id.rl_relation_league: 
			if(mLeagueItemIsOpen){
				mLeagueItemIsOpen = false;
				iv_right_3.setSelected(false);
				rv_relation_league.setVisibility(View.GONE); 
				if(!TextUtils.isEmpty(mRelationLeagueId)){
					tv_result_league.setVisibility(View.VISIBLE);
				} 
			}else{
				mLeagueItemIsOpen = true; 
				iv_right_3.setSelected(true);
				rv_relation_league.setVisibility(View.VISIBLE);
				tv_result_league.setVisibility(View.GONE);
			} 
			break; 
			
		case R.id.ll_1:
			photo(); 
			break;
		case R.id.ll_2:
			selectePic();
			break;
		case R.id.ll_3:
			selectVideo();
			break; 
		default:
			break;
		}
	}

	private void selectVideo() {
		Intent intent = new Intent(PublishActivity.this, SelectVideoActivity.class);
		startActivity(intent);
	}
	
	private static final String IMAGE_TYPE = "image/jpg";
	/** 以multipart表单方式把图片和文字上传到新浪微博 */
	public String uploadImageToSina(final File file , String requestURL , String[] values) {  
		try {
			URL url = new URL(requestURL);
			final HttpURLConnection conn = ((HttpURLConnection) url
					.openConnection());
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);
			try {
			if (file != null) {
				/**
				 * 当文件不为空时执行上传
				 */
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				String[] params = new String[] {"\"access_token\"","\"status\"" };
				for (int i = 0; i < params.length; i++) {
					StringBuffer sb = new StringBuffer();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);

					sb.append("Content-Disposition: form-data; name="+params[i] +LINE_END);

					sb.append(LINE_END);
					sb.append(values[i]);
					sb.append(LINE_END);
					dos.write(sb.toString().getBytes());
				}
				
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"data\";"
						+ "filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: " + IMAGE_TYPE + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());

				InputStream is = new FileInputStream(file);
				try {
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				} finally {
					is.close();
				}
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				int res = conn.getResponseCode();
				Log.e("PublishActivity", "response code:" + res);
				if (res == 200) {
					StringBuffer response = new StringBuffer();
					BufferedReader input = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					try {
						// readLine drops line breaks, so a reply spread over several lines comes
						// back joined into one string.
						for (String oneLine = ""; (oneLine = input.readLine()) != null; response
								.append(oneLine));
						return response.toString();
					} finally {
						input.close();
					}
				}
				return res + "";
			}else{
				return "file not found";
			}
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "failed";
	}  
}
