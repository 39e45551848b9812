/*
 * Collects six photos and the vehicle details a driver must give for verification, uploads each
 * photo on its own and then submits the form. Each image button records its slot in currentNum and
 * opens a camera-or-picker chooser; onActivityResult compresses the result, saves it as a PNG for
 * that slot in the external cache photo folder and keeps its path. On commit the form is checked,
 * then six uploads share one progress dialog and one success counter, and the sixth success starts
 * getAuthentication. Background loaders report only through mHandler messages, and the photo
 * folder is deleted in onDestroy.
 */
package com.solmetia.driver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLAuthenticationDTORequest;
import com.solmetia.driver.responseDTO.LLCarModelDTOResponse;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLImageTools;
import com.solmetia.driver.util.LLToastCustom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the six image buttons, the car model field and the commit button in one
 * switch keyed on the view id.
 */
public class LLAuthenticationActivity extends LLBaseActivity implements View.OnClickListener {
	/**
	 * Request code for the camera capture; LOCAL_RESULT is used both as the request code for the
	 * picker and as the result code that onActivityResult expects back from it.
	 */
	public static final int CAMERA_RESULT = 8888;
	public static final int LOCAL_RESULT = 9999;
	private TextView title;
	private RelativeLayout back;
	/**
	 * Slot number 1 to 6 for the image being chosen; it must be set before the camera or picker
	 * opens, because onActivityResult and saveOtherFile read it to decide which view and file name
	 * get the result.
	 */
	private int currentNum = 0;// 当前上传图片的编号
	/**
	 * The six slot paths stay empty until a photo is saved for that slot; the commit check treats
	 * an empty string as "not taken yet".
	 */
	private String mDriLicenseFileName = "";
	private String mIdFileName = "";
	private String mHeadFileName = "";
	private String mDrivingFileName = "";
	private String mDrivingHeadFileName = "";
	private String mCarBodyFileName = "";

	private String photoFileName = "";
	private ImageView mDriLicense;// 行驶证
	private ImageView mId;// 身份证
	private ImageView mHead;// 照片(大头照)
	private ImageView mDriving;// 驾驶证信息页
	private ImageView mDrivingHead;// 时不时车主本人拿驾驶证的时候,头和车牌号一起拍
	private ImageView mCarBody;// 车身的图片
	private Button mCommit;
	private EditText mDriverSeller;// 车主
	private EditText mCarModel;// 车型
	private EditText mCarNum;// 车辆号码
	private EditText mCarType;// 品牌型号
	private EditText mCarLength;// 车长
	private EditText mCarWeight;// 车辆载重
	private EditText mCarArea;// 常驻地
	private File mPhotoFile;
	private FinalHttp finalHttp;
	private ProgressDialog mProgressDialog;
	private String mPhotoPath;
	private List<LLCarModelDTOResponse> mCarModelList;// 车型有关的
	/**
	 * Raw server replies from the six uploads, filled in onSuccess by upload type and copied as
	 * they are into the authentication request.
	 */
	private String drivingLicense = "";
	private String idCard = "";
	private String head = "";
	private String driving = "";
	private String drivingHead = "";
	private String carBody = "";
	/**
	 * Used only by the success branch of mHandler; upload and getAuthentication read their own
	 * local copy from the stored driver record.
	 */
	private LLLoginDTOResponse mLoginResponse;
	/**
	 * Stays -1 until a car model is picked from the dialog, and commit is refused while it is -1.
	 */
	private int carTypeId = -1;// 车型id
	/**
	 * Counts successful uploads in the current batch; reaching 6 means every photo has a reply and
	 * the form can be submitted.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		topInit();
		viewInit();
	}

	private void topInit() {
		title = (TextView) findViewById(R.id.title);
		title.setText("信息认证");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts the main screen first only when no instance of it exists, so leaving this
				// screen never leaves the user with nothing behind it.
				if (LLMainActivity.getInstance() == null) {
					startActivity(new Intent(LLAuthenticationActivity.this,
							LLMainActivity.class));
				}
				LLAuthenticationActivity.this.back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (LLMainActivity.getInstance() == null) {
				startActivity(new Intent(LLAuthenticationActivity.this,
						LLMainActivity.class));
			}
			LLAuthenticationActivity.this.back();

		}
		// Returns true for the back key so the event counts as handled here and the default
		// handling is skipped; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void viewInit() {
		finalHttp = new FinalHttp();
		// All photo uploads go through this one FinalHttp instance, so this timeout applies to
		// each of the six posts.
		finalHttp.configTimeout(10000);
		mDriLicense = (ImageView) findViewById(R.id.btn_driving_license);
		mDriLicense.setOnClickListener(this);
		mId = (ImageView) findViewById(R.id.btn_id);
		mId.setOnClickListener(this);
		mHead = (ImageView) findViewById(R.id.btn_head);
		mHead.setOnClickListener(this);
		mDriving = (ImageView) findViewById(R.id.btn_driving);
		mDriving.setOnClickListener(this);
		mDrivingHead = (ImageView) findViewById(R.id.btn_driving_head);
		mDrivingHead.setOnClickListener(this);
		mCarBody = (ImageView) findViewById(R.id.btn_car_body);
		mCarBody.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
		mDriverSeller = (EditText) findViewById(R.id.et_driver_seller);
		mCarModel = (EditText) findViewById(R.id.et_carmodel);
		// The car model field is clickable so a tap loads the model list from the server and shows
		// it as a choice dialog rather than relying on typed text.
		mCarModel.setOnClickListener(this);
		mCarNum = (EditText) findViewById(R.id.et_carnum);
		mCarType = (EditText) findViewById(R.id.et_cartype);
		mCarLength = (EditText) findViewById(R.id.et_carlength);
		mCarWeight = (EditText) findViewById(R.id.et_carweight);
		mCarArea = (EditText) findViewById(R.id.et_cararea);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_driving_license:
			showLLDialog(1);
			break;
		case R.id.btn_id:
			showLLDialog(2);
			break;
		case R.id.btn_head:
			showLLDialog(3);
			break;
		case R.id.btn_driving:
			showLLDialog(4);
			break;
		case R.id.btn_driving_head:
			showLLDialog(5);
			break;
		case R.id.btn_car_body:
			showLLDialog(6);
			break;
		case R.id.btn_commit:
			// Checks stop at the first failure and show one toast for it: the six photos in button
			// order, then the car model, then the text fields.
			if (mDriLicenseFileName.equals("")) {
				LLToastCustom.makeText(this, "请拍摄行驶证号", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mIdFileName.equals("")) {
				LLToastCustom.makeText(this, "请拍摄身份证号", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mHeadFileName.equals("")) {
				LLToastCustom.makeText(this, "请拍摄大头照", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mDrivingFileName.equals("")) {
				LLToastCustom.makeText(this, "请拍摄驾照", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mDrivingHeadFileName.equals("")) {
				LLToastCustom.makeText(this, "请拍摄车头和车牌号", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mCarBodyFileName.equals("")) {
				LLToastCustom.makeText(this, "请拍摄车身", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (carTypeId == -1) {
				LLToastCustom.makeText(this, "请选择车型", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mCarNum.getText().toString().trim().equals("")) {
				LLToastCustom.makeText(this, "车牌号码不能为空", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			// Length is counted after trimming and must be exactly 7 characters, so a 6-character
			// entry such as "AB1234" is rejected.
			if (mCarNum.getText().toString().trim().length() != 7) {
				LLToastCustom.makeText(this, "车牌号码位数不符", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mCarType.getText().toString().trim().equals("")) {
				LLToastCustom.makeText(this, "请输入车辆型号", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mCarLength.getText().toString().trim().equals("")) {
				LLToastCustom.makeText(this, "请输入车辆长度", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mCarWeight.getText().toString().trim().equals("")) {
				LLToastCustom.makeText(this, "请输入车辆载重", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			if (mCarArea.getText().toString().trim().equals("")) {
				LLToastCustom.makeText(this, "请输入常住地", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			// a new batch: its own dialog and count, so late answers of an earlier one are ignored
			count = 0;
			mProgressDialog = null;
			// Each upload is sent with a type name that onSuccess later uses to route the reply
			// into the matching field.
			upload("driving_license", mDriLicenseFileName);
			upload("id", mIdFileName);
			upload("head", mHeadFileName);
			upload("driving", mDrivingFileName);
			upload("driving_head", mDrivingHeadFileName);
			upload("car_body", mCarBodyFileName);
			break;
		case R.id.et_carmodel:
			getCarModel();
			break;
		}
	}

	/**
	 * 图片来源的选择
	 * 
	 * @param item
	 */
	private void showLLDialog(int item) {
		// The slot is stored before the chooser opens because the result arrives later in
		// onActivityResult with no slot of its own.
		currentNum = item;
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setItems(new String[] { "拍照", "本地" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						switch (arg1) {
						case 0:
							openCamera();
							break;
						case 1:
							startActivityForResult(new Intent(
									LLAuthenticationActivity.this,
									LLPictureActivity.class), LOCAL_RESULT);
							break;
						}
					}
				});
		adb.create().show();
	}

	/**
	 * 打开相机
	 */
	private void openCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Every capture writes to the same temporary file, so each new photo overwrites the last;
		// onActivityResult copies it to a per-slot PNG before the next capture.
		File file = new File(getExternalCacheDir() + "/photo/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// The camera app is told to write the full image to this file, which is why
		// onActivityResult reads the file by path and not from the returned intent.
		Uri imageUri = Uri.fromFile(new File(getExternalCacheDir()
				+ "/photo/", "authentytemp.jpg"));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, CAMERA_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results count only with RESULT_OK; cancelling the camera leaves the slot path and
		// preview as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_RESULT) {
				photoFileName = getExternalCacheDir() + "/photo/"
						+ "authentytemp.jpg";
				// The temp file is compressed once and the same bitmap is both shown in the slot's
				// view and saved under the slot's name.
				Bitmap newBitmap = LLImageTools.compressImage(photoFileName);
				switch (currentNum) {
				case 1:
					mDriLicense.setImageBitmap(newBitmap);
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir() + "/photo/", "driLicense");
					mDriLicenseFileName = getExternalCacheDir() + "/photo/"
							+ "driLicense.png";
					break;
				case 2:
					mId.setImageBitmap(newBitmap);
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir() + "/photo/", "id");
					mIdFileName = getExternalCacheDir() + "/photo/" + "id.png";
					break;
				case 3:
					mHead.setImageBitmap(newBitmap);
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir() + "/photo/", "head");
					mHeadFileName = getExternalCacheDir() + "/photo/"
							+ "head.png";
					break;
				case 4:
					mDriving.setImageBitmap(newBitmap);
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir() + "/photo/", "driving");
					mDrivingFileName = getExternalCacheDir() + "/photo/"
							+ "driving.png";
					break;
				case 5:
					mDrivingHead.setImageBitmap(newBitmap);
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir() + "/photo/", "drivingHead");
					mDrivingHeadFileName = getExternalCacheDir() + "/photo/"
							+ "drivingHead.png";
					break;
				case 6:
					mCarBody.setImageBitmap(newBitmap);
					LLImageTools.savePhotoToSDCard(newBitmap,
							getExternalCacheDir() + "/photo/", "carBody");
					mCarBodyFileName = getExternalCacheDir() + "/photo/"
							+ "carBody.png";
					break;
				}
			}
		} else if (resultCode == LOCAL_RESULT) {
			// A picked image is recognised by result code LOCAL_RESULT together with request code
			// LOCAL_RESULT, and its path comes from the "filePath" extra.
			if (requestCode == LOCAL_RESULT) {
				switch (currentNum) {
				case 1:
					mDriLicenseFileName = data.getStringExtra("filePath");
					// The picked file is not uploaded directly; saveOtherFile replaces the path
					// with that of a compressed copy in the photo folder.
					mDriLicenseFileName = saveOtherFile(mDriLicenseFileName);
					ImageLoader.getInstance().displayImage(
							"file://" + mDriLicenseFileName, mDriLicense);
					break;
				case 2:
					mIdFileName = data.getStringExtra("filePath");
					mIdFileName = saveOtherFile(mIdFileName);
					ImageLoader.getInstance().displayImage(
							"file://" + mIdFileName, mId);
					break;
				case 3:
					mHeadFileName = data.getStringExtra("filePath");
					mHeadFileName = saveOtherFile(mHeadFileName);
					ImageLoader.getInstance().displayImage(
							"file://" + mHeadFileName, mHead);
					break;
				case 4:
					mDrivingFileName = data.getStringExtra("filePath");
					mDrivingFileName = saveOtherFile(mDrivingFileName);
					ImageLoader.getInstance().displayImage(
							"file://" + mDrivingFileName, mDriving);
					break;
				case 5:
					mDrivingHeadFileName = data.getStringExtra("filePath");
					mDrivingHeadFileName = saveOtherFile(mDrivingHeadFileName);
					ImageLoader.getInstance().displayImage(
							"file://" + mDrivingHeadFileName, mDrivingHead);
					break;
				case 6:
					mCarBodyFileName = data.getStringExtra("filePath");
					mCarBodyFileName = saveOtherFile(mCarBodyFileName);
					ImageLoader.getInstance().displayImage(
							"file://" + mCarBodyFileName, mCarBody);
					break;
				}
			}
		}
	}

	/**
	 * Posts one photo file with the user account and type, sharing one progress dialog and the
	 * count field with the other five uploads of the same commit.
	 */
	public void upload(final String type, String picUrl) {
		// The first of the six calls creates the dialog and the other five reuse it, so the whole
		// batch has one dialog.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", "正在上传图片,请耐心等待..",
					true);
		}
		// Each callback keeps the dialog of its own batch; if mProgressDialog has since been
		// cleared or replaced, a late reply from that batch no longer matches and is dropped.
		final ProgressDialog batch = mProgressDialog;
		try {
			File file = new File(picUrl);
			AjaxParams params = new AjaxParams();
			params.put("pic", file);
			// The user account comes from the driver record saved by LLMyDBDriver as JSON and
			// parsed back into LLLoginDTOResponse.
			LLLoginDTOResponse mLoginResponse = new Gson().fromJson(
					new LLMyDBDriver(LLAuthenticationActivity.this,
							LLMyConstant.DRIVER_USER).getData(),
					LLLoginDTOResponse.class);
			params.put("userAccount", mLoginResponse.getUserAccount());
			params.put("type", type);
			String url = "https://apis.freight.example/v1/driver.php/reg/upload";
			synchronized (finalHttp) {
				finalHttp.post(LLHttpUtils.toServer(url), params, new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Stops a reply from an ended or replaced batch from touching the counter,
						// the dialog or the toasts.
						if (batch != mProgressDialog) {
							return;
						}
						System.out.println(errorNo + "====" + strMsg);
						System.out.println("失败=====");
						// The first failure closes the dialog, clears it and resets the count;
						// later callbacks of the same batch then fail the batch check and do
						// nothing.
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							count = 0;
							LLToastCustom.makeText(
									LLAuthenticationActivity.this, "上传失败，请检查网络..",
									LLToastCustom.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (batch != mProgressDialog) {
							return;
						}
						// Counts only successes, so the batch moves on only when all six uploads
						// succeed.
						count++;
						System.out.println(count + "--------------------");
						System.out.println(t + "--------------------");
						if (type.equals("driving_license")) {
							drivingLicense = t;
						} else if (type.equals("id")) {
							idCard = t;
						} else if (type.equals("head")) {
							head = t;
						} else if (type.equals("driving")) {
							driving = t;
						} else if (type.equals("driving_head")) {
							drivingHead = t;
						} else if (type.equals("car_body")) {
							carBody = t;
						}
						// On the sixth success the dialog is cleared before the submit starts, so
						// any later reply from this batch is ignored.
						if (count == 6) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
								count = 0;
								getAuthentication();
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception while building a request, such as from the file or the stored record,
			// closes the dialog if it is still showing and asks the user to choose the image
			// again.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				LLToastCustom.makeText(LLAuthenticationActivity.this,
						"上传失败，请重新选择图片", LLToastCustom.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the main thread and takes the loaders' outcomes: 0 shows the car model list, 1
	 * finishes a successful submit, 999 shows a generic network error, 998 shows the server's own
	 * msg text.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Any exception while building the car model dialog is swallowed, so the tap then
				// shows nothing.
				try {
					showCarModelDialog();
				} catch (Exception e) {
				}
				break;
			case 1:
				LLToastCustom.makeText(LLAuthenticationActivity.this,
						"认证成功,请等待审核..", LLToastCustom.LENGTH_LONG).show();
				// Reloads the stored driver record so the car type and verification flag can be
				// changed and written back.
				mLoginResponse = new Gson().fromJson(new LLMyDBDriver(
						LLAuthenticationActivity.this,
						LLMyConstant.DRIVER_USER).getData(),
						LLLoginDTOResponse.class);
				// The push tag is the car type id joined with LLMyConstant.currentCity; the old
				// tag is removed before the record takes the new car type, then the new tag is
				// set.
				if (!mLoginResponse.getCarTypeId().equals("")) {
					XGPushManager.deleteTag(LLAuthenticationActivity.this,
							mLoginResponse.getCarTypeId()+LLMyConstant.currentCity);
					System.out.println("删除tags==="+mLoginResponse.getCarTypeId()+LLMyConstant.currentCity);
				}
				// Marks the stored record with verification state 0 and the newly chosen car type
				// id before saving it.
				mLoginResponse.setIsAuthenty(0);
				mLoginResponse.setCarTypeId(carTypeId + "");
				new LLMyDBDriver(LLAuthenticationActivity.this,
						LLMyConstant.DRIVER_USER).setData(new Gson()
						.toJson(mLoginResponse));
				if (!mLoginResponse.getCarTypeId().equals("")) {
					XGPushManager.setTag(LLAuthenticationActivity.this,
							mLoginResponse.getCarTypeId()+LLMyConstant.currentCity);
					System.out.println("设置tags==="+mLoginResponse.getCarTypeId()+LLMyConstant.currentCity);
				}
				// As with the back button, the main screen is started only if no instance of it
				// exists before this screen closes.
				if (LLMainActivity.getInstance() == null) {
					startActivity(new Intent(
							LLAuthenticationActivity.this,
							LLMainActivity.class));
				}
				back();
				break;
			case 999:
				LLToastCustom.makeText(LLAuthenticationActivity.this, "网络异常请重试！",
						LLToastCustom.LENGTH_SHORT).show();
				break;
			case 998:
				LLToastCustom.makeText(LLAuthenticationActivity.this,
						msg.obj + "", LLToastCustom.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Builds the choice dialog from mCarModelList, so it must only be called after getCarModel has
	 * filled that list.
	 */
	private void showCarModelDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("请选择车型");
		String[] str = getCarModels();
		adb.setItems(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The dialog's index matches the list index because getCarModels builds its labels
				// in list order, so arg1 picks the same element here.
				mCarModel.setText(mCarModelList.get(arg1).getCarType());
				carTypeId = mCarModelList.get(arg1).getCarId();
			}
		});
		adb.create().show();
	}

	/**
	 * 获得可以选择的车型
	 * 
	 * @return
	 */
	private String[] getCarModels() {
		// Returns one label per car model, in the same order as mCarModelList.
		String[] str = new String[mCarModelList.size()];
		for (int i = 0; i < mCarModelList.size(); i++) {
			str[i] = mCarModelList.get(i).getCarType();
		}
		return str;
	}

	/**
	 * 获得车型
	 */
	private void getCarModel() {
		// The loader's init does the request and sends its result to mHandler instead of touching
		// views itself; timeOut is left empty.
		LLLoadingCar car = new LLLoadingCar(this, "正在加载..") {

			@Override
			public void timeOut() {

			}

			@Override
			public void init() {
				LLHttpUtils http = new LLHttpUtils();
				String result = http.myPost(
						"https://apis.freight.example/v1/driver.php/type/cartype", "");
				System.out.println(result + "=========");
				// A reply of exactly "1" or "2" from myPost is treated as a failed request and
				// shown as the generic network error.
				if (result.equals("1") || result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Any status other than 200 passes the server's msg on to the user as
						// message 998.
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
							// The list sits in a JSON string under result.list and is parsed with
							// Gson into LLCarModelDTOResponse items before message 0 is sent.
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("result"));
							Type type = new TypeToken<ArrayList<LLCarModelDTOResponse>>() {
							}.getType();
							mCarModelList = new Gson().fromJson(
									jsonObject2.getString("list"), type);
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}
			}

		};
		car.start();
	}

	/**
	 * 认证
	 */
	private void getAuthentication() {
		// Sends the six upload replies and the form values as one JSON body; it runs only after
		// all six uploads have succeeded.
		LLLoadingCar car = new LLLoadingCar(this, "正在提交认证..") {

			@Override
			public void timeOut() {

			}

			@Override
			public void init() {
				LLAuthenticationDTORequest mAuthenticationDTO = new LLAuthenticationDTORequest();
				mAuthenticationDTO.setDrivingLicense(drivingLicense);
				mAuthenticationDTO.setIdCard(idCard);
				mAuthenticationDTO.setHead(head);
				mAuthenticationDTO.setDriving(driving);
				mAuthenticationDTO.setDrivingHead(drivingHead);
				mAuthenticationDTO.setCarBody(carBody);
				// The user account is read again from the stored driver record and not kept from
				// upload.
				LLLoginDTOResponse mLoginResponse = new Gson().fromJson(
						new LLMyDBDriver(LLAuthenticationActivity.this,
								LLMyConstant.DRIVER_USER).getData(),
						LLLoginDTOResponse.class);
				mAuthenticationDTO.setUserAccount(mLoginResponse
						.getUserAccount());
				mAuthenticationDTO.setDriverSeller(mDriverSeller.getText()
						.toString().trim());
				mAuthenticationDTO.setCarTypeId(carTypeId);
				mAuthenticationDTO.setCarNumber(mCarNum.getText().toString()
						.trim());
				mAuthenticationDTO.setCarType(mCarType.getText().toString()
						.trim());
				mAuthenticationDTO.setCarLength(mCarLength.getText().toString()
						.trim());
				mAuthenticationDTO.setWeight(mCarWeight.getText().toString()
						.trim());
				mAuthenticationDTO.setArea(mCarArea.getText().toString().trim());
				// Gson turns the request object into the JSON body posted to the registration
				// endpoint.
				String query = new Gson().toJson(mAuthenticationDTO);
				LLHttpUtils http = new LLHttpUtils();
				String result = http.myPost(
						"https://apis.freight.example/v1/driver.php/reg/driverreg", query);
				System.out.println(result + "=========");
				// Uses the same reply handling as getCarModel: "1" or "2" means network error, a
				// non-200 status shows the server's message, and 200 sends message 1.
				if (result.equals("1") || result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}
			}

		};
		car.start();
	}

	/**
	 * 保存图片
	 * 
	 * @param str
	 * @return
	 */
	private String saveOtherFile(String str) {
		// Compresses the picked file and saves it under the fixed name of the current slot, so a
		// later pick for that slot overwrites the earlier one.
		Bitmap newBitmap = LLImageTools.compressImage(str);
		switch (currentNum) {
		case 1:
			LLImageTools.savePhotoToSDCard(newBitmap,
					getExternalCacheDir() + "/photo/", "driLicense");
			str = getExternalCacheDir() + "/photo/" + "driLicense.png";
			break;
		case 2:
			LLImageTools.savePhotoToSDCard(newBitmap,
					getExternalCacheDir() + "/photo/", "id");
			str = getExternalCacheDir() + "/photo/" + "id.png";
			break;
		case 3:
			LLImageTools.savePhotoToSDCard(newBitmap,
					getExternalCacheDir() + "/photo/", "head");
			str = getExternalCacheDir() + "/photo/" + "head.png";
			break;
		case 4:
			LLImageTools.savePhotoToSDCard(newBitmap,
					getExternalCacheDir() + "/photo/", "driving");
			str = getExternalCacheDir() + "/photo/" + "driving.png";
			break;
		case 5:
			LLImageTools.savePhotoToSDCard(newBitmap,
					getExternalCacheDir() + "/photo/", "drivingHead");
			str = getExternalCacheDir() + "/photo/" + "drivingHead.png";
			break;
		case 6:
			LLImageTools.savePhotoToSDCard(newBitmap,
					getExternalCacheDir() + "/photo/", "carBody");
			str = getExternalCacheDir() + "/photo/" + "carBody.png";
			break;
		}
		// Returns the new PNG path for slots 1 to 6; for any other slot number the input path
		// comes back unchanged.
		return str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every saved and temporary photo when the screen is destroyed, so nothing from
		// this screen stays in the cache folder.
		File file = new File(getExternalCacheDir() + "/photo/");
		delete(file);
	}

	/**
	 * Deletes a file, or a folder together with everything under it, depth first.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null if the folder cannot be read; then, as for an empty folder,
			// only the folder itself is deleted.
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
