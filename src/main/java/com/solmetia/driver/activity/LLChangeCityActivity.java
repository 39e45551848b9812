/*
 * Shows a list of cities fetched from a remote endpoint, sorted by an upper-cased group key, and
 * returns the chosen name to the caller under "cityname" with result code 0 before calling back().
 * The request runs in the init() of an LLLoadingCar and reports to mHandler with code 1 (data
 * ready), 998 (server message) or 999 (failure); only code 1 builds the adapter. Tapping the
 * search bar slides the main layout up, then opens a popup whose edit box filters city names by
 * substring. Dismissing the popup slides the layout back and sets mSearchFlag again so search can
 * reopen.
 */
package com.solmetia.driver.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.adapter.LLChangeCityAdapter;
import com.solmetia.driver.adapter.LLChangeCityAdapter.OnCityClickListener;
import com.solmetia.driver.responseDTO.LLChangeCityDTOResponse;
import com.solmetia.driver.responseDTO.LLCityMessageDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;
import com.solmetia.driver.view.LLSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLChangeCityActivity extends LLBaseActivity implements TextWatcher,
		OnItemClickListener, OnClickListener {

	//顶部
	private TextView title;
	private RelativeLayout back;
	//整体布局
	private RelativeLayout mChangeCityLay;
	//下方城市
	private ListView mListView;
	//索引
	private LLSidebar mSidebar;
	//搜索
	private RelativeLayout mSearchLayout;
	//弹出布局
	private View mSearch;
	private TextView mSearchCurrent;
	private PopupWindow mPopupW;

	private EditText mSearchPopup;

	private TextView mSearchCancel;
	private ListView mSearchListView;
	
	/**
	 * Rebuilt on every text change; onItemClick indexes into it, so its positions match the search
	 * list's current adapter.
	 */
	private List<String> mSearchCityList;
	//适配器
	private LLChangeCityAdapter mChangeCityAdapter;
	/**
	 * Filled by getCityMessage and sorted in handler case 1; both the main adapter and the text
	 * filter read it.
	 */
	private List<LLChangeCityDTOResponse> mChangeCityList = new ArrayList<LLChangeCityDTOResponse>();

	/**
	 * True while search is closed; cleared on the first tap so repeated taps cannot start the
	 * slide twice, and set again in onDismiss.
	 */
	private boolean mSearchFlag = true;

	/**
	 * Distance the layout slides up, kept so onDismiss slides back by the same amount.
	 */
	private float y;
	/**
	 * Start x of the search box slide; x2 is its end x.
	 */
	private float x1;
	private float x2;
	
	private View point;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent when myPost returns "1" or "2" or when the JSON cannot be parsed.
			case 999:

				LLToastCustom.makeText(LLChangeCityActivity.this,"网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				break;
				
			case 998:
				// Shows the server's "msg" text, sent when status is not 200.
				LLToastCustom.makeText(LLChangeCityActivity.this,"" + msg.obj, LLToastCustom.LENGTH_SHORT).show();
				break;
				
			case 1:
				// Runs before the adapter is built, so every city with the same head sits
				// together; Collections.sort is stable, so cities keep their array order inside a
				// group.
				Collections.sort(mChangeCityList, new PinyinComparator());
				
				mChangeCityAdapter = new LLChangeCityAdapter(LLChangeCityActivity.this, mChangeCityList);
				mListView.setAdapter(mChangeCityAdapter);
				mChangeCityAdapter.setOnCityClickListener(new OnCityClickListener() {
					
					@Override
					public void onCityClick(int item) {
						Intent i = new Intent();
						// item is a position in the already sorted list, so it looks up
						// mChangeCityList directly.
						i.putExtra("cityname", mChangeCityList.get(item).getmCityMessage().getCityName());
						setResult(0, i);
						back();
					}
				});
				
				break;
			}
		}; 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_change_city);
		topInit();
		viewInit();
		// Called after viewInit because handler case 1 needs mListView to be found already.
		getCityMessage();
		
	};

	/**
	 * 顶部
	 */
	
	private void topInit() {
		title = (TextView)findViewById(R.id.title);
		title.setText("选择城市");
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
				
			}
		});
	}
	
	/**
	 * 控件
	 */
	private void viewInit() {
		mChangeCityLay = (RelativeLayout)findViewById(R.id.lay_change_city);
		point = findViewById(R.id.point);
		// Inflated once; each PopupWindow created later reuses this view and the listeners set on
		// its children here.
		mSearch = LayoutInflater.from(this).inflate(R.layout.popule,null);
		
		mSearchPopup = (EditText)mSearch.findViewById(R.id.et_search);
		mSearchPopup.addTextChangedListener(this);
		
		mSearchCancel = (TextView)mSearch.findViewById(R.id.tv_cancel);
		mSearchCancel.setOnClickListener(this);
		
		mSearchListView = (ListView)mSearch.findViewById(R.id.lv_search);
		mSearchListView.setOnItemClickListener(this);
		
		
		
		mSearchLayout = (RelativeLayout)findViewById(R.id.lay_search);
		mSearchCurrent = (TextView)findViewById(R.id.tv_search);
		//条件变化
		mSearchLayout.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mSearchFlag) {
					mSearchFlag = false;
					// getX and getY need API level 11, hence the NewApi suppression above.
					y = mSearchLayout.getY();
					x1 = mSearchCurrent.getX();
					x2 = mSearchPopup.getX();
					// Moves the layout up by the search bar's Y position; fill-after keeps it
					// there until onDismiss reverses it.
					TranslateAnimation animation = 
							new TranslateAnimation(0, 0, 0, -y);
					//显示当前
					animation.setDuration(500);
					animation.setFillAfter(true);
					
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// 移动到搜索框
							
							Animation mSearchAnimation = 
									new TranslateAnimation(x1, x2, 0, 0);
							//显示当前
							mSearchAnimation.setDuration(500);
							mSearchAnimation.setFillAfter(false);
							// The 500 ms offset starts the search box slide just as the 500 ms
							// layout slide finishes.
							mSearchAnimation.setStartOffset(500);
							mSearchPopup.startAnimation(mSearchAnimation);
							
							// The cancel label fades in over the same window as the search box
							// slide.
							AlphaAnimation mCancelAnimation = new AlphaAnimation(0, 1);
							mCancelAnimation.setDuration(500);
							mCancelAnimation.setFillAfter(false);
							mCancelAnimation.setStartOffset(500);
							mSearchCancel.startAnimation(mCancelAnimation);	
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
							// A new popup is built each time the slide ends, sized to the parent's
							// width and its content's height.
							mPopupW = new PopupWindow(mSearch, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							mPopupW.setFocusable(true);
							mPopupW.setOutsideTouchable(true);
							mPopupW.setTouchable(true);
							// Without a background drawable, older platform versions do not
							// dismiss a PopupWindow on outside touches or the back key.
							mPopupW.setBackgroundDrawable(new BitmapDrawable()); // 其他背景设置不能点击
							
							// Clearing the text triggers onTextChanged with an empty string, which
							// empties the result list left from the last search.
							mSearchPopup.setText("");
							mPopupW.showAsDropDown(point);
							// The main layout stays hidden while the popup shows; onDismiss makes
							// it visible again.
							mChangeCityLay.setVisibility(View.GONE);
							
							//嵌套，setOnDismissListener()只针对弹出窗口有效
							mPopupW.setOnDismissListener(new OnDismissListener() {
								
								@Override
								public void onDismiss() {
									mSearchFlag = true;
									mChangeCityLay.setVisibility(View.VISIBLE);
									// Reverses the opening slide, from -y back to 0.
									TranslateAnimation Callanimation = 
											new TranslateAnimation(0, 0, -y, 0);
									//显示当前
									Callanimation.setDuration(500);
									Callanimation.setFillAfter(true);
									mChangeCityLay.startAnimation(Callanimation);
									
								}
							});
							
							// The 1000 ms delay equals the 500 ms offset plus the 500 ms search
							// box slide, so the keyboard opens after both animations.
							openKeyboard(new Handler(), 1000);
							
						}
					});
					
					mChangeCityLay.startAnimation(animation);
				}
				
			}
		});
		
		
		mListView = (ListView)findViewById(R.id.lv_city);
		
		//索引
		mSidebar =(LLSidebar)findViewById(R.id.sidebar);
		mSidebar.setListView(mListView);
	}
	
	
	/**
	 * 数据
	 */
	private void getCityMessage() {
		LLLoadingCar mLoadingCar = new LLLoadingCar(LLChangeCityActivity.this,"正在加载..") {
			@Override
			public void timeOut() {
			}
			
			@Override
			public void init() {
				LLHttpUtils mHttp = new LLHttpUtils();
				String mJson = mHttp.myPost("https://api.example/v1/index.php/city/citymsg", "");
				System.out.println("====="+mJson);
				// myPost's "1" and "2" results are treated as failures and go to the 999 branch.
				if (!mJson.equals("1") && !mJson.equals("2")) {
					try {
						JSONObject object1 = new JSONObject(mJson);
						if(object1.getInt("status") == 200){
							LLChangeCityDTOResponse mChangeCity ;
							// "result" is itself a JSON string whose "list" is an object keyed by
							// group name, each value an array of city objects.
							JSONObject object = new JSONObject(object1.getString("result"));
							object = new JSONObject(object.getString("list"));
							Iterator<?> iterator = object.keys();
							while (iterator.hasNext()) {
								String key = iterator.next().toString();
								JSONArray mArray = new JSONArray(object.getString(key));
								for (int i = 0; i < mArray.length(); i++) {
									mChangeCity = new LLChangeCityDTOResponse();
								    // Every city in a group gets the group key upper-cased as its
								    // head, which the comparator sorts on.
								    mChangeCity.setCityHead(key.toUpperCase());
								    // Gson maps each array element to a city message object.
								    mChangeCity.setmCityMessage(new Gson().fromJson(mArray.get(i).toString(), LLCityMessageDTOResponse.class));
								    mChangeCityList.add(mChangeCity);
								}
							}
							
							// The Handler was created during activity construction on the main
							// thread, so sorting and adapter setup run there.
							mHandler.sendEmptyMessage(1);
							
						}else{
							Message msg = new Message();
							msg.what = 998;
							msg.obj = object1.getString("msg");
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}else{
					mHandler.sendEmptyMessage(999);
				}
			}
		};
		mLoadingCar.start();
	}
	
	public class PinyinComparator implements Comparator<LLChangeCityDTOResponse> {  
		 
	    /**
	     * Plain String.compareTo on the upper-cased heads; for example "A" against "C" gives a
	     * negative value, so "A" comes first.
	     */
	    public int compare(LLChangeCityDTOResponse o1, LLChangeCityDTOResponse o2) {  
	    	
	        /**
	         * 按照首字母A-Z的顺序排列,此处是由小到大。
	         */  
	        return o1.getCityHead().compareTo(o2.getCityHead());
	    }  
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			// Back first closes an open popup and is consumed; only with no popup showing does it
			// reach the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mPopupW != null && mPopupW.isShowing()) {
					mPopupW.dismiss();
				}else{
					return super.onKeyDown(keyCode, event);
				}
				
			}
			// Every other key goes on to the default handling.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * EdiitText动态添加监听器
	 */

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For input "an", every city name containing "an" is added in sorted-list order; matching
		// is case-sensitive.
		mSearchCityList = new ArrayList<String>();
		for (LLChangeCityDTOResponse list : mChangeCityList) {
			String mCityName = list.getmCityMessage().getCityName();
			if (mCityName.contains(s)) {
				mSearchCityList.add(mCityName);
			}
		}
		
		// contains("") is true for every name, so an empty query would list all cities; clearing
		// makes the list empty instead.
		if (s.toString().equals("")) {
			mSearchCityList.clear();
		}
		
		//搜索后的城市
		ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, mSearchCityList);
		mSearchListView.setAdapter(mArrayAdapter);
		
	}

	/**
	 * 搜索Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		// position indexes mSearchCityList, the list backing the adapter set in the latest
		// onTextChanged.
		i.putExtra("cityname", mSearchCityList.get(position));
		setResult(0, i);
		back();
	}

	
	//键盘开启  
	private void openKeyboard(Handler mHandler, int i){
		 mHandler.postDelayed(new Runnable() { 
			  public void run() { 
			  // toggleSoftInput flips the keyboard's state rather than forcing it open, with
			  // HIDE_NOT_ALWAYS as the hide flag.
			  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			  imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			  } 
			 }, i); 
	};
	
	//popuWindow 点击事件  
	@Override
	public void onClick(View v) {
		// Only the popup's cancel label is handled; dismissing runs onDismiss, which restores the
		// layout.
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (mPopupW != null && mPopupW.isShowing()) {
				mPopupW.dismiss();
			}
			break;

		default:
			break;
		}
		
	}

	
	/**
	 * Posts a dismissal after i milliseconds, checking when it runs that the popup exists and is
	 * still showing.
	 */
	private void closePopule(Handler mHandler, int i){
		mHandler.postDelayed(new Runnable() { 
			  public void run() { 
				  if (mPopupW != null && mPopupW.isShowing()) {
						mPopupW.dismiss();
					}
			 } 
		 }, i); 
	}
	
	
	
}
