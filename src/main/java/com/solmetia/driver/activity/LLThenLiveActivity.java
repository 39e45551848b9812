/*
 * Shows a paged list fetched from a server for the logged-in driver, with pull-down refresh and
 * scroll-to-load. getThenLive builds a request from the stored login inside an LLLoadingCar task's
 * init. It parses the JSON reply into mTempList and posts a code to mHandler. handleMessage then
 * appends the page, builds the adapter (code 2) or notifies it (code 1), advances pageNum and ends
 * the pull state through closedPullDownUpRefresh. Codes 999 and 998 report failures, and code 0
 * raises the static count badge.
 */
package com.solmetia.driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.adapter.LLThenLiveAdapter;
import com.solmetia.driver.customview.list.PullToRefreshBase;
import com.solmetia.driver.customview.list.PullToRefreshListView;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLPagingDTOResquest;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.responseDTO.LLThenLiveDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLThenLiveActivity extends LLBaseActivity implements PullToRefreshBase.OnRefreshListener,AdapterView.OnItemClickListener{
private TextView title,msgCount;
private RelativeLayout back,message;
private PullToRefreshListView mPullListView;
private Handler mHandler;
/**
 * Backing list handed to the adapter in case 2; it is cleared on refresh and grown by each page,
 * so the adapter always reads this same instance.
 */
private List<LLThenLiveDTOResponse> mThenLiveList=new ArrayList<LLThenLiveDTOResponse>();
/**
 * Last parsed page, passed from init to handleMessage; it is read only after message 1 or 2 is
 * sent.
 */
private List<LLThenLiveDTOResponse> mTempList;
private ListView mListView;
private LLThenLiveAdapter mThenAdapter;
/**
 * True until the first page of a refresh is parsed; it decides between message 2 (new adapter) and
 * message 1 (notify).
 */
private boolean firstLoadFlag=true;
private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
/**
 * The server's isNextPage; any value but 1, including the initial -1, makes
 * closedPullDownUpRefresh report no more data.
 */
private int isNextPage=-1;
/**
 * Static, so the badge count is shared across instances; it resets in onResume and when the
 * message area is tapped.
 */
private static int count=0;
/**
 * Zero-based page sent with each request; it advances only after a page is shown, so a failed load
 * asks for the same page again.
 */
private int pageNum=0;
private final int PAGESIZE=10;
/**
 * Set false when a pull starts a load and back to true in closedPullDownUpRefresh, so pulls during
 * a load are ignored.
 */
private boolean refreshLoadFlag=true;
/**
 * Set in onCreate so getInstance() and getmHandler() reach the current screen; cleared in
 * onDestroy.
 */
private static LLThenLiveActivity instance;
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_thenlive);
	instance=this;
	topInit();
	viewInit();
	// The handler is created last; onResume, which follows onCreate, makes the first getThenLive
	// call that posts to it.
	createHandler();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	instance=null;
}
public static LLThenLiveActivity getInstance(){
	return instance;
}
public Handler getmHandler() {
	return mHandler;
}
private void topInit() {
	title=(TextView)findViewById(R.id.title);
	title.setText("可接订单");
	back=(RelativeLayout)findViewById(R.id.back);
	back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When LLMainActivity.getInstance() is null, the main screen is started before back()
			// runs.
			if (LLMainActivity.getInstance()==null) {
				startActivity(new Intent(LLThenLiveActivity.this, LLMainActivity.class));
			}
			back();
		}
	});
	showMsg();
}
private void viewInit() {
	mPullListView=(PullToRefreshListView)findViewById(R.id.lv_thenlive);
	mPullListView.setPullLoadEnabled(false);
	mPullListView.setScrollLoadEnabled(true);
	mPullListView.setOnRefreshListener(this);
	mListView=mPullListView.getRefreshableView();
	mListView.setVerticalScrollBarEnabled(false);
	mListView.setDivider(null);
	mListView.setOnItemClickListener(this);
    setLastUpdateTime();
	
}

@Override
protected void onResume() {
	super.onResume();
	// Each return to the screen clears the badge and reloads from page 0.
	count=0;
	msgCount.setVisibility(View.GONE);
	firstLoadFlag=true;
	getThenLive("refresh");
}
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// Re-reads the stored login on each tap: isAuthenty 1 opens details with the row's hyId, -1 or
	// 2 opens authentication, and any other value shows a waiting toast.
	LLLoginDTOResponse mLogin=new Gson().fromJson(new LLMyDBDriver(LLThenLiveActivity.this, LLMyConstant.DRIVER_USER).getData(), LLLoginDTOResponse.class);
	if (mLogin.getIsAuthenty()==1) {
		Intent i=new Intent(LLThenLiveActivity.this, LLAuthentyInfoActivity.class);
		i.putExtra("hyId", mThenLiveList.get(position).getHyId());
		startActivity(i);
	}else if (mLogin.getIsAuthenty()==-1||mLogin.getIsAuthenty()==2) {
		startActivity(new Intent(LLThenLiveActivity.this, LLAuthenticationActivity.class));
		LLToastCustom.makeText(LLThenLiveActivity.this, "请先认证", LLToastCustom.LENGTH_SHORT).show();
	}else {
		LLToastCustom.makeText(LLThenLiveActivity.this, "认证审核中，请等待..", LLToastCustom.LENGTH_SHORT).show();
	}

}
@SuppressLint("NewApi")
private void getThenLive(final String state) {
	// Pull refresh stays off during the request; handleMessage turns it back on in cases 999, 998,
	// 1 and 2.
	mPullListView.setPullRefreshEnabled(false);
	// "refresh" restarts at page 0 and forces a new adapter; any other state, such as "loading",
	// keeps pageNum and appends.
	if (state.equals("refresh")) {
		pageNum=0;
		firstLoadFlag=true;
	}
	new LLLoadingCar(LLThenLiveActivity.this, "正在加载..") {
		@Override
		public void timeOut() {}
		@Override
		public void init() {
			LLLoginDTOResponse mLogin=new Gson().fromJson(new LLMyDBDriver(LLThenLiveActivity.this, LLMyConstant.DRIVER_USER).getData(), LLLoginDTOResponse.class);
			LLPagingDTOResquest mPage=new LLPagingDTOResquest();
			// Car type and authentication status are sent as strings, with the current city, a
			// page size of 10 and pageNum.
			mPage.setCxId(mLogin.getCarTypeId()+"");
			mPage.setIsAuthenty(mLogin.getIsAuthenty()+"");
			mPage.setDriverCity(LLMyConstant.currentCity);
			mPage.setPageSize(PAGESIZE);
			mPage.setPageNumber(pageNum);
			System.out.println(new Gson().toJson(mPage)+"pppppppppppp");
			String result=new LLHttpUtils().myPost("https://api.freight-app.example/v1/driver.php/work/driverwork",new Gson().toJson(mPage));
			System.out.println(result+"=========");
			// The list is emptied before the result is checked, so a failed refresh leaves it
			// empty; on the UI thread, with the adapter told, as the list view reads it there.
			if (state.equals("refresh")) {
				runOnUiThread(new Runnable() {
					public void run() {
						mThenLiveList.clear();
						if (mThenAdapter!=null) {
							mThenAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			// myPost results "1" and "2" take the same path as a JSON parse error: message 999.
			if (result.equals("1") || result.equals("2")) {
				mHandler.sendEmptyMessage(999);
			}else {
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Any status other than 200 sends 998 with the server's msg text for the
					// toast.
					if (jsonObject.getInt("status")!=200) {
						Message msg=new Message();
						msg.what=998;
						msg.obj=jsonObject.getString("msg");
						mHandler.sendMessage(msg);
					}else {
						// The result field is read as a string and parsed again; it holds
						// isNextPage and the list array.
						JSONObject jsonObject2=new JSONObject(jsonObject.getString("result"));
						isNextPage=jsonObject2.getInt("isNextPage");
						JSONArray jsonArray=jsonObject2.getJSONArray("list");
						Type type=new TypeToken<ArrayList<LLThenLiveDTOResponse>>() {
						}.getType();
						mTempList=new Gson().fromJson(jsonArray.toString(), type);
						// firstLoadFlag is cleared here, so later pages of the same refresh send 1
						// and reuse the adapter.
						if (firstLoadFlag) {
							mHandler.sendEmptyMessage(2);
							firstLoadFlag=false;
						}else {
							mHandler.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(999);
				}
			}
		}
	}.start();
}
private void createHandler() {
	mHandler=new Handler(){
		@SuppressLint("ShowToast") @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 999 and 998 differ only in toast text; both redraw an emptied list, end the
			// pull animations and stop loading more.
			case 999:
				LLToastCustom.makeText(LLThenLiveActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				if (mThenAdapter!=null&&mThenLiveList.size()==0) {
					mThenAdapter.notifyDataSetChanged();
				}
				closedPullDownUpRefresh();
				mPullListView.setHasMoreData(false);
				mPullListView.setPullRefreshEnabled(true);
				break;
			case 998:
				LLToastCustom.makeText(LLThenLiveActivity.this, msg.obj+"", LLToastCustom.LENGTH_SHORT).show();
				if (mThenAdapter!=null&&mThenLiveList.size()==0) {
					mThenAdapter.notifyDataSetChanged();
				}
				closedPullDownUpRefresh();
				mPullListView.setHasMoreData(false);
				mPullListView.setPullRefreshEnabled(true);
				break;
			// Appends to the list the adapter already holds; pageNum goes from 1 to 2 after the
			// second page, for example.
			case 1:
				try {
					mThenLiveList.addAll(mTempList);
					mThenAdapter.notifyDataSetChanged();
					pageNum=pageNum+1;
					closedPullDownUpRefresh();
					mPullListView.setPullRefreshEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Builds a fresh adapter over mThenLiveList, so the first page of every refresh
			// replaces the previous adapter.
			case 2:
				try {
					mThenLiveList.addAll(mTempList);
					mThenAdapter=new LLThenLiveAdapter(LLThenLiveActivity.this, mThenLiveList);
					mListView.setAdapter(mThenAdapter);
					pageNum=pageNum+1;
					closedPullDownUpRefresh();
					mPullListView.setPullRefreshEnabled(true);
				} catch (Exception e) {	
					e.printStackTrace();
				}
				break;
			// Message 0 arrives through getmHandler; each one adds one to the static count shown
			// in the badge.
			case 0:
				count++;
				msgCount.setVisibility(View.VISIBLE);
				msgCount.setText(String.valueOf(count)+"");
				break;
			default:
				break;
			}
		}
	};
}
private void showMsg() {
	msgCount=(TextView)findViewById(R.id.tv_msg);
	msgCount.setVisibility(View.GONE);
	message=(RelativeLayout)findViewById(R.id.lay_msg);
	message.setVisibility(View.VISIBLE);
	message.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the message area clears the badge and reloads from page 0.
			count=0;
			msgCount.setVisibility(View.GONE);
			firstLoadFlag=true;
			getThenLive("refresh");
		}
	});
}


@Override
public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	if (refreshLoadFlag) {
		System.out.println("2");
		refreshLoadFlag=false;
		getThenLive("refresh");
	}
}
@Override
public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	if (refreshLoadFlag) {
		System.out.println("2");
		refreshLoadFlag=false;
		getThenLive("loading");
	}
}
private void closedPullDownUpRefresh() {
	setLastUpdateTime();
	mPullListView.onPullUpRefreshComplete();
	mPullListView.onPullDownRefreshComplete();
	// With isNextPage equal to 1, the has-more state is left unchanged.
	if (isNextPage!=1) {
		mPullListView.setHasMoreData(false);
	}
	refreshLoadFlag=true;
}
private void setLastUpdateTime() {
	String text = formatDateTime(System.currentTimeMillis());
	mPullListView.setLastUpdatedLabel(text);
}
private String formatDateTime(long time) {
	// A time of 0 gives an empty label; any other time is formatted as "MM-dd HH:mm".
	if (0 == time) {
		return "";
	}
	return mDateFormat.format(new Date(time));
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back opens the main screen when none is registered, then the default handling closes this
	// screen.
	if (keyCode==KeyEvent.KEYCODE_BACK&&LLMainActivity.getInstance()==null) {
		startActivity(new Intent(LLThenLiveActivity.this,LLMainActivity.class));
	}
	return super.onKeyDown(keyCode, event);
}
	
}
