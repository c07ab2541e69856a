/*
 * Shows a paged recommendation list in an AutoListView that mixes feed entries with rows of
 * suggested users, and keeps it current through EventBus events. onCreateView registers for
 * events, builds the list and adapter over the shared mList, then calls onRefresh. Refresh and
 * load-more both go through getData, whose callback either replaces (what 0) or appends to (what
 * 1) mList before notifying the adapter. The other event handlers reload the list, open a topic,
 * or change the comment count of the row saved by setPosition, and onDestroy unregisters.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.TopicDetailActivity;
import com.torverex.qmlm.adapter.SuggestAdapter1;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.event.PublishActivityEvent;
import com.torverex.qmlm.event.RefreshEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.SuggestUser;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.RecommentResponse;
import com.torverex.qmlm.response.SuggestFeedListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShouyeRecommendFragment extends BaseFragment implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	
	private final String TAG="ShouyeRecommendFragment1";
	private AutoListView mlv;
	private SuggestAdapter1 adapter;
	private FeedRequestImpl feedImpl;
	private ArrayList<RecommentResponse> mList = new ArrayList<>();
	private int pageSize = 8;
	private int pageIndex = 1;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The guard matters because onCreateView can run again on the same instance, and EventBus
		// throws if a subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
		rootView = inflater.inflate(R.layout.lv_listview, null);
		initView(rootView);
		// feedImpl must exist before onRefresh on the next line, because getData calls it at once.
		feedImpl = new FeedRequestImpl(); 
		onRefresh();
		return rootView;
	}
	
	public void onEventMainThread(PublishActivityEvent event) {
	   if(event.code == 1){
		   onRefresh();
	   }
	}
	
	private void initView(View v) {
		mlv = (AutoListView) v.findViewById(R.id.list_view);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		// The adapter is given mList itself, so getData and the event handlers only change this
		// list and then call notifyDataSetChanged.
		adapter = new SuggestAdapter1(getActivity(),mList, v);
		adapter.setFragment(this);
		mlv.setAdapter(adapter);
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("推荐"); // 统计页面
	}
	
	public void onEventMainThread(TopicClickEvent event) {
	    if(event.code == 1){
	    	  
	    	// The lookup runs only when both MyApplication flags are set; otherwise the event is
	    	// ignored.
	    	if(MyApplication.mainActivityOpen&&MyApplication.shouYeRecommendIsOpen){
	    	String topicName = event.topicName ;
	    	
	    	// The first topic in mList whose name matches wins, and isBreak stops the outer loop
	    	// too; if nothing matches, the activity still starts with id "".
	    	String id="";
	    	boolean isBreak=false;
			for(int i=0;i<mList.size()&&!isBreak;i++){
				RecommentResponse recommentResponse = mList.get(i);
				List<TopicEntity> topic_list = recommentResponse.getTopic_list();
				for(int j=0;j<topic_list.size();j++){
					TopicEntity topicEntity = topic_list.get(j);
					String topic = topicEntity.getTopic();
					if(topicName.equals(topic)){
						id = topicEntity.getId();
						isBreak=true;
						break;
						}
				 }
			   }
			Log.e("yufs", "话题id="+id+",话题name="+topicName);
			Intent intent=new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("id", id);
			getActivity().startActivity(intent);
			}
	     
	   } 
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推荐");
	}
    
	@Override
	public void onLoad() {
		// Page number derived from rows already shown: with getCurrentSize() 16 and getPageSize8()
		// 8, this asks for page 3.
		getData(1, mlv.getPageSize8(), mlv.getCurrentSize() / mlv.getPageSize8()+1);
		pageSize++;
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1 with what 0, so the callback rebuilds mList from the
		// start.
		getData(0, mlv.getPageSize8(),1);
	}
	
	
	/**
	 * what picks the callback branch, 0 to replace or 1 to append; the pageSize parameter hides
	 * the field of the same name.
	 */
	private void getData( final int what,int pageSize,int curPage){
		HashMap<String,String> map = BaseParams.instance.getParams();
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("flag", "1");
		LogMgr.d(TAG, "推荐动态参数："+map.toString());
		feedImpl.getSuggestFeed(map, new OnLoadDataFinished<SuggestFeedListResponse>() {
			
			@Override
			public void onSucces(SuggestFeedListResponse t) {
				List<FeedEntity> feedList = t.getData().getResult().getFeedList();
				List<SuggestUser> suggestUsers = t.getData().getResult().getSuggestUserList();
				List<RecommentResponse> recommendList = new ArrayList<RecommentResponse>();
				if(feedList!=null){
					recommendList.addAll(feedList);
				}
				switch (what) {
				case 0:
					mlv.onRefreshComplete();
					// This zeroes the count that onLoad divides to choose the next page, since
					// mList now starts again from page 1.
					mlv.setCurrentSize(0);
					mList.clear();
					if(feedList!=null){
						mList.addAll(recommendList);
					}
					if(suggestUsers!=null){
						List<RecommentResponse> suggestList = resultSuggestUser(suggestUsers);
						mList.addAll(suggestList);
					}
					break;
				case 1:
					mlv.onLoadComplete();
					if(feedList!=null){
						mList.addAll(recommendList);
					}
					if(suggestUsers!=null){
						List<RecommentResponse> suggestList = resultSuggestUser(suggestUsers);
						mList.addAll(suggestList);
					}
					break;
				default:
					break;
				}
				// Only feed entries are counted, so 8 feeds plus 4 suggested users add 10 rows to
				// mList but report a result size of 8.
				mlv.setResultSize(feedList == null ? 0 : feedList.size());
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String e) {
				// Any error ends both refresh and load states; only error "4" also empties the list.
				mlv.onRefreshComplete();
				mlv.onLoadComplete();
				if(!TextUtils.isEmpty(e)&&e.equals("4")){
					mList.clear();
					adapter.notifyDataSetChanged();
					mlv.onRefreshComplete();
					mlv.setCurrentSize(0);
					mlv.setResultSize(0);
					mlv.onLoadComplete();
				}
			}
		});
	}

	// Packs suggested users two per row
	private List<RecommentResponse> resultSuggestUser(List<SuggestUser> list) {
		List<RecommentResponse> _list = new ArrayList<RecommentResponse>();
		// With an odd count the last user is left out: 5 users give 2 rows, and the fifth is never
		// shown.
		for(int i=0;i<list.size()/2;i++){
			RecommentResponse recommentResponse = new RecommentResponse();
			recommentResponse.setNick_name1(list.get(2*i).getNick_name());
			recommentResponse.setUser_id1(list.get(2*i).getUser_id());
			recommentResponse.setAvatar1(list.get(2*i).getAvatar());
			recommentResponse.setTag1(list.get(2*i).getTag());
			recommentResponse.setIsVip1(list.get(2*i).getIsVip());
			
			recommentResponse.setNick_name2(list.get(2*i+1).getNick_name());
			recommentResponse.setUser_id2(list.get(2*i+1).getUser_id());
			recommentResponse.setAvatar2(list.get(2*i+1).getAvatar());
			recommentResponse.setTag2(list.get(2*i+1).getTag());
			recommentResponse.setIsVip2(list.get(2*i+1).getIsVip());
			
			_list.add(recommentResponse);
		}
		return _list;
	}
	
	public void onEventMainThread(OnrefreshEvent event){
		LogMgr.d("关注刷新："+event.success);
		// success is a string, so only the exact text "true" triggers a reload.
		if(event.success.equals("true")){
			onRefresh();
		}
	}
	
	/**
	 * Stays -1 until setPosition is called, and CommentEvent ignores any position outside mList.
	 */
	int mlvPosition = -1;
	public void setPosition(int position){
		mlvPosition = position;
	}
	
	public void onEventMainThread(CommentEvent event){
		if(mlvPosition<0||mlvPosition>=mList.size()){
			return;
		}
		RecommentResponse item = mList.get(mlvPosition);
		String feedId = item.getFeed_id();
		// The event applies only when comment_type is "2" and its object id matches the feed at
		// the saved position.
		if(event.comment_type.equals("2")&&event.comment_object_id.equals(feedId)){
			// The count is stored as text, so it is parsed, changed by one and written back: "5"
			// becomes "4" on a delete and "6" otherwise.
			int total ;
			if(event.isDel){
				total = Integer.valueOf(item.getCommentCount())-1;
			}else{
				total = Integer.valueOf(item.getCommentCount())+1;
			}
			
			item.setCommentCount(""+total);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onEventMainThread(RefreshEvent event){
		onRefresh();
		// Posting puts setSelection after the current main-thread handler finishes; the refreshed
		// data still arrives later, in getData's callback.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mlv.setSelection(1);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreateView.
		EventBus.getDefault().unregister(this);
	}   

}
