/*
 * Loads the list of system messages once when the screen is created and shows it in a ListView,
 * while onResume fills the driver header from stored login JSON. getSystemMessage does the POST
 * inside the init of an LLLoadingCar that it starts, and passes each outcome to mHandler by
 * message code. Code 1 means mSystemDTOList is ready, 998 carries the server's msg text, and 999
 * means the request or the JSON parsing failed.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.adapter.LLSystemAdapter;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.responseDTO.LLSystemDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLSystemMessageActivity extends LLBaseActivity{

    private ImageView                   back;
    private TextView                    mUserName, mAnthenty, mPhone;
    private RelativeLayout              mLayAnthenty;
    private ListView                    mSystemList;
    private LLLoginDTOResponse          mLoginResponse;
    /**
     * Set inside init just before message 1 is sent; the handler reads it when it builds the
     * adapter.
     */
    private List<LLSystemDTOResponse>   mSystemDTOList;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    // A new adapter over the whole list is set each time, replacing any earlier
                    // one.
                    LLSystemAdapter mSystemAdapter = new LLSystemAdapter(LLSystemMessageActivity.this, mSystemDTOList);
                    mSystemList.setAdapter(mSystemAdapter);
                    break;
                case 998:
                    // msg.obj holds the server's "msg" string; concatenating it with "" turns a
                    // null into the text "null".
                    LLToastCustom.makeText(LLSystemMessageActivity.this, msg.obj + "", LLToastCustom.LENGTH_SHORT).show();
                    break;
                case 999:
                    LLToastCustom.makeText(LLSystemMessageActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        topInit();
        viewInit();
        // Fetched only in onCreate, so coming back to this screen shows the list already loaded,
        // without a new request.
        getSystemMessage();
    }

    private void topInit(){
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void viewInit(){
        mUserName = (TextView) findViewById(R.id.tv_name);
        mLayAnthenty = (RelativeLayout) findViewById(R.id.lay_anthenty);
        mLayAnthenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Same rule as on the settings screen: only a status other than 1 opens
            	// authentication. mLoginResponse comes from onResume, which runs before any tap.
            	if(mLoginResponse.getIsAuthenty() != 1)
            		startActivity(new Intent(LLSystemMessageActivity.this, LLAuthenticationActivity.class));
            }
        });
        mAnthenty = (TextView) findViewById(R.id.tv_anthenty);
        mPhone = (TextView) findViewById(R.id.tv_phone);
        mSystemList = (ListView) findViewById(R.id.lv_system);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoginResponse = new Gson().fromJson(new LLMyDBDriver(this, LLMyConstant.DRIVER_USER).getData(), LLLoginDTOResponse.class);
        mUserName.setText(mLoginResponse.getUserName());
        if(mLoginResponse.getIsAuthenty() == -1){
            mAnthenty.setBackgroundResource(R.drawable.authenty_no);
        }
        else if(mLoginResponse.getIsAuthenty() == 0){
            mAnthenty.setBackgroundResource(R.drawable.authenty_wait);
        }
        else if(mLoginResponse.getIsAuthenty() == 1){
            mAnthenty.setBackgroundResource(R.drawable.authenty);
        }
        else if(mLoginResponse.getIsAuthenty() == 2){
            mAnthenty.setBackgroundResource(R.drawable.authenty_no_press);
        }
        mPhone.setText(mLoginResponse.getUserAccount());
    }
    private void getSystemMessage(){
        new LLLoadingCar(LLSystemMessageActivity.this, "正在加载..") {
            @Override
            public void timeOut() {
            }

            @Override
            public void init() {
                LLHttpUtils utils = new LLHttpUtils();
                // The request is a POST with an empty body, so every driver gets the same request.
                String result = utils.myPost("https://apis.freight-app.example/v1/driver.php/history/system", "");
                System.out.println("系统返回==" + result);
                // The results "1" and "2" are treated as failures without parsing. For example,
                // "1" leads to message 999 and the network error toast, and any other string is
                // parsed as JSON.
                if(!result.equals("1") && !result.equals("2")){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any status other than 200, for example 401, sends code 998 with the
                        // response's "msg" text for a toast.
                        if(jsonObject.getInt("status") != 200){
                            Message msg = new Message();
                            msg.what = 998;
                            msg.obj = jsonObject.getString("msg");
                            mHandler.sendMessage(msg);
                        }
                        else{
                            // "result" is read as a string and parsed again, so it must hold a
                            // JSON object. Its "list" array is turned into an ArrayList of
                            // LLSystemDTOResponse through Gson and a TypeToken.
                            JSONObject jsonObjectResult = new JSONObject(jsonObject.getString("result"));
                            JSONArray jsonArray = jsonObjectResult.getJSONArray("list");
                            Type type = new TypeToken<ArrayList<LLSystemDTOResponse>>() {}.getType();
                            mSystemDTOList = new Gson().fromJson(jsonArray.toString(), type);
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing "status", "msg", "result" or "list" key ends here
                        // and shows the network error toast through code 999.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(999);
                    }
                }
                else{
                    mHandler.sendEmptyMessage(999);
                }

            }
        }.start();
    }
}
