/*
 * Displays the order held in LLMyConstant.mAuthentyInfo while it waits for payment, and lets the
 * driver dial the customer, take an arrival photo and submit the arrival. Tapping the picture
 * starts the camera, which writes to a fixed cache file. onActivityResult compresses that file,
 * saves a PNG copy and records its path in arriveFileName. The commit button passes that path to
 * upload, whose success callback stores the server reply in arrivePic and calls getArrive;
 * getArrive sends the end-of-work request and reports the outcome to mHandler as message codes.
 * onDestroy deletes the whole photo cache directory.
 */
package com.solmetia.driver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLAuthentyWaitDTORequest;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLImageTools;
import com.solmetia.driver.util.LLToastCustom;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LLAuthentyWaitPayActivity extends LLBaseActivity implements OnClickListener {
	private RelativeLayout back;
	private TextView title;
	
	private TextView driverName;
	private TextView toAdress;
	private TextView stepCost;
	private TextView mileageCost;
	private TextView allmileage;
	private TextView orderAllCost;
	private ImageView mCall;
	private ImageView pic;
	private ImageView imgPlus;
	private EditText say;
	//确定到达提交
	private Button arriveCommit;
	
	private FinalHttp finalHttp;
	/**
	 * Overwritten in viewInit by the intent extra "hyId", so it becomes null when that extra is
	 * missing; getArrive sends it unchanged.
	 */
	private String hyId = "";
	public static final int CAMERA_RESULT=8888;
	/**
	 * Stays "" until a photo comes back, and the commit button will not upload while it is "".
	 * After a capture it holds the compressed PNG copy, not the camera's JPEG.
	 */
	private String arriveFileName = "";
	/**
	 * Raw response body of the upload, passed unchanged as the arrival picture in the end-of-work
	 * request.
	 */
	private String arrivePic = "";

	/**
	 * Non-null only while an upload is pending: upload creates it only when it is null, and every
	 * outcome dismisses it and sets it back to null.
	 */
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentywaitpay);
		
		topInit();
		viewInit();
		
	}

	private void topInit() {
		title = (TextView)findViewById(R.id.title);
		title.setText("等待支付");
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
	}

	/**
	 * Must run after setContentView, because the findViewById lookups need the layout.
	 * LLMyConstant.mAuthentyInfo must already be populated, or the setText calls below fail.
	 */
	private void viewInit() {
		finalHttp = new FinalHttp();
		finalHttp.configTimeout(10000);
		
		hyId = getIntent().getStringExtra("hyId");
		
		driverName = (TextView)findViewById(R.id.tv_driver);
		toAdress = (TextView)findViewById(R.id.tv_to_address);
		stepCost = (TextView)findViewById(R.id.tv_step_cost);
		mileageCost = (TextView)findViewById(R.id.tv_mileage_cost);
		allmileage = (TextView)findViewById(R.id.tv_all_mileage);
		orderAllCost = (TextView)findViewById(R.id.tv_order_cost_all);
		driverName.setText(LLMyConstant.mAuthentyInfo.getBoss());
		toAdress.setText(LLMyConstant.mAuthentyInfo.getToAddr());
		stepCost.setText(LLMyConstant.mAuthentyInfo.getStepMoney()+"元(5公里内)");
		mileageCost.setText(LLMyConstant.mAuthentyInfo.getDistanceMoney()+"/km");
		allmileage.setText(LLMyConstant.mAuthentyInfo.getDistance()+"km");
		orderAllCost.setText(LLMyConstant.mAuthentyInfo.getOrderMoney()+"元");
		
		mCall = (ImageView)findViewById(R.id.iv_call);
		pic = (ImageView)findViewById(R.id.iv_img);
		imgPlus = (ImageView)findViewById(R.id.iv_img_plus);
		say = (EditText)findViewById(R.id.et_say);
		arriveCommit = (Button)findViewById(R.id.btn_commit);
		
		mCall.setOnClickListener(this);
		pic.setOnClickListener(this);
		arriveCommit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_call:
			Intent intentCall;
			intentCall = new Intent();
			intentCall.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			intentCall.setData(Uri.parse("tel:"+LLMyConstant.mAuthentyInfo.getBossTel()));
			startActivity(intentCall);
			break;
		case R.id.iv_img:
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into this directory, so it is created first if it is absent.
			File file = new File(getExternalCacheDir()+"/photo/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// Every capture uses the fixed name arrivetemp.jpg, so a new photo overwrites the
			// previous one.
			Uri imageUri = Uri.fromFile(new File(getExternalCacheDir()+"/photo/","arrivetemp.jpg"));
			//指定照相机拍照保存图片的路径
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, CAMERA_RESULT);
			break;
		case R.id.btn_commit:
			if(arriveFileName.equals("")){
				LLToastCustom.makeText(this, "请拍摄落地照片", LLToastCustom.LENGTH_SHORT).show();
			}else{
				upload("arrivePic", arriveFileName);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("回来了？");
        // A cancelled capture returns a result other than RESULT_OK, which leaves the previous
        // photo path and preview untouched.
        if(resultCode == RESULT_OK){
        	switch (requestCode) {
				case CAMERA_RESULT:
					// Briefly points at the camera's raw JPEG so it can be compressed.
					arriveFileName = getExternalCacheDir()+"/photo/arrivetemp.jpg";
					
					Bitmap newBitmap = LLImageTools.compressImage(arriveFileName);
					pic.setImageBitmap(newBitmap);
					//显示压缩后保存图片
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir()+"/photo/", "arrive");
					
					arriveFileName = getExternalCacheDir()+"/photo/arrive.png";
					
					// Hides the plus overlay once a photo is shown.
					imgPlus.setVisibility(View.GONE);
					break;

				default:
					break;
				}
        	
		}
	}
	
	public void upload(String type,String picUrl){
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(
					LLAuthentyWaitPayActivity.this,
					"",
					"正在上传图片,请耐心等待..",
					true);
		}
		try {
			File file = new File(picUrl);  
			AjaxParams params = new AjaxParams();
			params.put("pic", file);  
			// The account comes from the stored login JSON parsed into LLLoginDTOResponse. Any
			// exception here, such as missing stored data, reaches the catch below before a
			// request is sent.
			params.put("userAccount", new Gson().fromJson(new LLMyDBDriver(this, LLMyConstant.DRIVER_USER).getData(), LLLoginDTOResponse.class).getUserAccount());
			params.put("type", type);
			String url = "https://apis.freight-service.example/v1/driver.php/work/upload";
			
			finalHttp.post(LLHttpUtils.toServer(url), params, new AjaxCallBack<String>() {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println(errorNo+"============");
					// The dialog check ensures the dialog is dismissed and the toast shown only
					// once per upload.
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
						LLToastCustom.makeText(LLAuthentyWaitPayActivity.this, "上传失败，请检查网络..", LLToastCustom.LENGTH_SHORT).show();
					}
					
				}

				@Override
				public void onStart() {
					super.onStart();
					System.out.println("开始上传====");
					
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					System.out.println(t+"--------------------");
					// Stored before the dialog check, so the reply is kept even when getArrive is
					// not called.
					arrivePic = t;
					
					// getArrive runs only while the upload dialog is still showing. A reply
					// arriving after the dialog is gone stores arrivePic but sends no end-of-work
					// request.
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
						//直接提交到达
						getArrive();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The dialog was created at the top of this method, so it is non-null here.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			LLToastCustom.makeText(LLAuthentyWaitPayActivity.this, "上传失败，请重新选择图片", LLToastCustom.LENGTH_SHORT).show();
		}
	}
	
	private void getArrive() {
		new LLLoadingCar(this,"正在加载..") {
			@Override
			public void timeOut() {
				
			}
			
			@Override
			public void init() {
				// The request combines the order id, the uploaded picture reply and the trimmed
				// remarks text.
				LLAuthentyWaitDTORequest mAuthentyWait = new LLAuthentyWaitDTORequest();
				mAuthentyWait.setHyId(hyId);
				mAuthentyWait.setArrivePic(arrivePic);
				mAuthentyWait.setRemarks(say.getText().toString().trim());
				String result = new LLHttpUtils().myPost("https://apis.freight-service.example/v1/driver.php/work/endwork",new Gson().toJson(mAuthentyWait));
				System.out.println(new Gson().toJson(mAuthentyWait)+"]]]]]]]");
				
				System.out.println(result+"=======wait==========");
				// The bodies "1" and "2" are treated like an unparseable reply and give code 999.
				// Other bodies are parsed as JSON: status 200 gives code 0; any other status gives
				// 998 with the server's "msg".
				if (result.equals("1")) {
					mHandler.sendEmptyMessage(999);
				}else if (result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						}else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}
			}
		}.start();
		
	}
	
	/**
	 * Code 0 shows success, sends message 3 to LLHistoryActivity's handler if one exists, and
	 * leaves the screen. Code 999 shows a generic network error, and code 998 shows the server's
	 * message text.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				LLToastCustom.makeText(LLAuthentyWaitPayActivity.this, "订单完成！", LLToastCustom.LENGTH_SHORT).show();
				if(LLHistoryActivity.getInstance()!=null && LLHistoryActivity.getInstance().getmHandler()!=null){
					LLHistoryActivity.getInstance().getmHandler().sendEmptyMessage(3);
				}
				back();
				break;
			case 999:
				LLToastCustom.makeText(LLAuthentyWaitPayActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				break;
			case 998:
				// There is no break after this case, so it falls through into default, which only
				// breaks.
				LLToastCustom.makeText(LLAuthentyWaitPayActivity.this, ""+msg.obj, LLToastCustom.LENGTH_SHORT).show();
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes arrivetemp.jpg, arrive.png and the directory itself when the screen is
		// destroyed.
		File file = new File(getExternalCacheDir()+"/photo/");
        delete(file);
        
	}
	
	/**
	 * Depth-first recursive delete. A file is deleted directly. A directory's children are deleted
	 * before the directory, because a directory can only be removed once it is empty. A null
	 * listFiles result is handled like an empty directory. A path that does not exist is left
	 * alone, and the results of delete are ignored.
	 */
	public static void delete(File file) {  
	    if (file.isFile()) {  
	        file.delete();  
	        return;  
	    }  
	    if (file.isDirectory()) {  
	        File[] childFiles = file.listFiles();  
	        if (childFiles == null || childFiles.length == 0) {  
	            file.delete();  
	            return;  
	        }  
	        for (int i = 0; i < childFiles.length; i++) {  
	            delete(childFiles[i]);  
	        }  
	        file.delete();  
	    }  
	}  

}
