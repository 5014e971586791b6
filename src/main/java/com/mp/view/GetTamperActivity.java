/*
 * Collects a user's gender, age and avatar, stores them in the "myself" preferences, then starts
 * one-key registration and a file download. onCreate wires the gender radio group, the age picker
 * and the avatar view. Tapping the avatar offers camera or gallery, and either one leads to a
 * square 480px crop written to IMAGE_PATH/user.png. A click on the confirm-button id stores a
 * purpose and the gender and asks once for an avatar. selectage then stores the age, calls
 * beginRegist unless haveRegist is set, and always calls beginDownLoad. flag, set in onResume,
 * decides whether the "total" counter is bumped. Results from registration, login and the download
 * return through handler, which branches on msg.arg1.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.TApplication;
import com.mp.biz.Factory;
import com.mp.biz.impl.LoginBizImpl;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.task.DownLoadTask;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.PhoneUtils;
import com.mp.utils.RandomgInfo;
import com.mp.utils.SharePreferenceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.http.Header;

/**
 * 用户信息收集界面
 * 
 */
public class GetTamperActivity extends StatActivity implements View.OnClickListener {
	RadioGroup radio;
	NumberPicker picker;
	TextView tv_age;
	ImageButton button;
	CircleImageView imageViewPersional;
	String gender = "male";
	/**
	 * total is read from preferences once, when the activity object is created; getpurpose and
	 * onClick increment this field and write it back.
	 */
	int np_age = 18, total = TApplication.instance.getSharedPreferences(
			"myself", Context.MODE_PRIVATE).getInt("total", 0);
	/**
	 * Holds labels "0岁" through "100岁", one for each picker value from 0 to 100.
	 */
	String[] ages = new String[101];
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 剪切
	private String imageName;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("tang", "handler"+handler);
			// Branches on arg1, not what: 0 shows the text and moves to HomeActivity, 1 reports a
			// registration result, 5 handles a failed registration, 7 a login result.
			switch (msg.arg1) {
			case 0:
				Toast.makeText(GetTamperActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(GetTamperActivity.this,
						HomeActivity.class);
				startActivity(intent);
				GetTamperActivity.this.finish();
				break;
			case 1:
				String result = (String) msg.obj;
				Log.i("tang", "handler"+handler);
				Toast.makeText(GetTamperActivity.this, "一键注册" + result,
						Toast.LENGTH_SHORT).show();
				if (result.equals("成功")) {
					Factory.getreceiveMessageBizImpl(GetTamperActivity.this);
				}
				break;
			case 5:
				if (((String) msg.obj).equals("注册失败")) {
					UserEntity entity = new UserEntity();
					// The fallback login uses a username built from the device IMEI with an "MP"
					// prefix.
					entity.setName("MP" + PhoneUtils.getIMEI());
					entity.setPassword("2015");
					new LoginBizImpl(handler).login(entity,
							"GetTamperActivity");
				}
			case 7:
				if (((String) msg.obj).equals("success")) {
					Factory.getreceiveMessageBizImpl(GetTamperActivity.this);
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gender_select);
		setViews(); // 设置各个View
		addListener(); // 为各个View设置监听器
	}

	private void addListener() {
		// 为checkgroup增加监听事件
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bt_gender_male:// 男性
					gender = "male";
					break;
				case R.id.bt_gender_female:// 女性
					gender = "female";
					break;
				default:
					gender = "male"; // 如果用户没选择性别，默认为男性
					break;
				}
			}
		}); // 为numberpicker增加监听事件
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv_age.setText(newVal + "岁");
				np_age = newVal;
			}
		}); // 为头像控件设置点击监听事件
		imageViewPersional.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCamera();
			}
		});
	}

	private void showCamera() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的布局dialog_alert.xml
		window.setContentView(R.layout.dialog_alert);
		// 拍照
		TextView tv_paizhao = (TextView) window
				.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Both capture paths use the same name, so the crop output replaces the file and
				// PHOTO_REQUEST_CUT can load it by that name.
				imageName = "user.png";
				File file = new File(Consts.IMAGE_PATH+"/" + imageName);
				// 已选好的头像留到新头像裁剪好为止，取消选择时不丢
				if (file.exists() && TextUtils.isEmpty(SharePreferenceUtils.getString(
						"myself", "imagePersional"))) {
					file.delete();
				}

				File temp_file = new File(Consts.IMAGE_PATH);
				if (!temp_file.exists()) {
					temp_file.mkdirs();
				}

				// 方式1：直接拍摄
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image straight to IMAGE_PATH/user.png, which is why
				// the TAKEPHOTO result reads that file and not the returned Intent.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Consts.IMAGE_PATH,
								imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		// 相册
		TextView tv_xiangce = (TextView) window
				.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageName = "user.png";
				File file = new File(Consts.IMAGE_PATH+"/" + imageName);
				// 已选好的头像留到新头像裁剪好为止，取消选择时不丢
				if (file.exists() && TextUtils.isEmpty(SharePreferenceUtils.getString(
						"myself", "imagePersional"))) {
					file.delete();
				}

				File temp_file = new File(Consts.IMAGE_PATH);
				if (!temp_file.exists()) {
					temp_file.mkdirs();
				}

				// 方式2：从相册选择
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
		// 取消
		TextView tv_dismiss = (TextView) window
				.findViewById(R.id.tv_content3);
		tv_dismiss.setText("取消");
		tv_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	// 拍摄或者选择图片后回调方法
	@SuppressLint("SdCardPath")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case PHOTO_REQUEST_GALLERY:
				// The gallery returns the picked image as data's Uri; a null Intent skips
				// cropping.
				if (data != null)
					startPhotoZoom(data.getData(), 480);
				break;
			// 如果是调用相机拍照时
			case PHOTO_REQUEST_TAKEPHOTO:
				startPhotoZoom(
						Uri.fromFile(new File(Consts.IMAGE_PATH+"/" + imageName)),
						480);
				break;
			// 取得裁剪后的图片
			case PHOTO_REQUEST_CUT:
				// The crop has overwritten IMAGE_PATH/user.png; saving its name under
				// imagePersional is what later lets onClick accept the avatar as chosen.
				ImageLoadUtil.disPlaySdcardImage(this, Consts.IMAGE_PATH + "/"
						+ imageName, imageViewPersional);
				SharePreferenceUtils.putString("myself", "imagePersional",
						imageName);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 裁剪图片方法实现 */
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true"); // aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1); // outputX outputY 是裁剪图片宽高
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data false, the cropped image goes only to the EXTRA_OUTPUT file, not into
		// the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Consts.IMAGE_PATH+"/" + imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void setViews() {
		initAges();
		radio = (RadioGroup) findViewById(R.id.rg_getTamperActivity_gender_image);
		picker = (NumberPicker) findViewById(R.id.np_age);
		imageViewPersional = (CircleImageView) findViewById(R.id.civ_getTamperActivity);
		button = (ImageButton) findViewById(R.id.bt_getTamperActivity_ensure);
		// Displayed values are indexed by picker value, so value 18 shows "18岁"; the array needs
		// at least max - min + 1 = 101 entries.
		picker.setDisplayedValues(ages);
		picker.setMaxValue(0);
		picker.setMaxValue(100);
		picker.setValue(18);
		// Reflection finds NumberPicker's private divider field and replaces its drawable with the
		// no_color color; the loop stops once that field is handled.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					// 通过反射修改NumberPicker分割线的颜色
					pf.set(picker, new ColorDrawable(getResources().getColor(
							R.color.no_color)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			} else if (pf.getName().equals("mInputText")) {
				pf.setAccessible(true);
			}
		}
		tv_age = (TextView) findViewById(R.id.tv_getTamperActivity_age);
		tv_age.setText("18岁");
	}

	/**
	 * 判断是否曾经第一次进入过
	 * */
	private boolean flag = false;

	@Override
	public void onResume() {
		super.onResume();
		int ageResult = TApplication.instance.getSharedPreferences("myself",
				Context.MODE_PRIVATE).getInt("age", 0);
		String genderResult = TApplication.instance.getSharedPreferences(
				"myself", Context.MODE_PRIVATE).getString("gender", "");
		int purpose = TApplication.instance.getSharedPreferences("myself",
				Context.MODE_PRIVATE).getInt("purpose", -1);
		// 判断是用户是不是第一次进来，是不是要触发total自增之后就不会自增了
		if (ageResult != 0 && !TextUtils.isEmpty(genderResult) && purpose != -1) {
			flag = true;
		}
	}

	/**
	 * 用于控制是否要上传文件的逻辑
	 * */
	private boolean click;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt_getTamperActivity_ensure:
			// The button is disabled at once; only the missing-avatar branch below enables it
			// again.
			button.setClickable(false);
			Log.i("tang", "11111" + click);
			getpurpose();// 先把值计算出来
			// 这里需要判断用户是否设立过
			if (!flag) {
				Log.i("tang", "2222" + flag);
				// 必须要注意total全局变量的逻辑，并不能完全算每一个用户
				TApplication.instance.getSharedPreferences("myself",
						Context.MODE_PRIVATE).edit().putInt("total", ++total)
						.putString("gender", gender).commit();
			} else {
				Log.i("tang", "3333" + flag);
				TApplication.instance.getSharedPreferences("myself",
						Context.MODE_PRIVATE).edit()
						.putString("gender", gender).commit();
			}
			String imageName = SharePreferenceUtils.getString(
					"myself", "imagePersional");
			// click lets a second press go on without an avatar: the first press with no
			// imagePersional shows the toast and sets click, and the next press reaches selectage.
			if (TextUtils.isEmpty(imageName) && !click) {
				Log.i("tang", "4444" + TextUtils.isEmpty(imageName));
				Toast.makeText(this, "请上传头像，点击头像开始上传！", Toast.LENGTH_SHORT).show();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				click = true;
				this.button.setClickable(true);
				break;
			} else {
				Log.i("tang", "5555" + flag);
				// 做好变量的输入
				selectage();
				break;
			}
		default:
			break;
		}
	}

	private void getpurpose() {
		int purpose = RandomgInfo.getRandomPurpose();
		if (!flag) {
			Log.i("tang", "6666" + flag);
			TApplication.instance.getSharedPreferences("myself",
					Context.MODE_PRIVATE).edit().putInt("total", ++total)
					.putInt("purpose", purpose).commit();
		} else {
			Log.i("tang", "7777" + flag);
			TApplication.instance.getSharedPreferences("myself",
					Context.MODE_PRIVATE).edit().putInt("purpose", purpose)
					.commit();
		}
		Log.i("TAG", "total=" + total);
	}

	private void initAges() {
		for (int i = 0; i <= 100; i++) {
			ages[i] = i + "岁";
		}
	}

	@SuppressLint("InflateParams")
	private void selectage() {
		// This local total shadows the field and rereads preferences, which already hold the
		// increments from getpurpose and onClick.
		int total = TApplication.instance.getSharedPreferences("myself",
				Context.MODE_PRIVATE).getInt("total", 0);
		if (!flag) {
			Log.i("tang", "8888" + flag);
			SharedPreferences.Editor editor = TApplication.instance.getSharedPreferences(
					"myself", Context.MODE_PRIVATE).edit();
			editor.putInt("total", ++total).putInt("age", np_age).commit();
		} else {
			Log.i("tang", "9999" + flag);
			TApplication.instance.getSharedPreferences("myself", Context.MODE_PRIVATE)
					.edit().putInt("age", np_age).commit();
		}
		// Registration starts only when haveRegist is not set, but the download below runs in both
		// cases.
		boolean haveRegist = SharePreferenceUtils.getBoolean("myself", "haveRegist");
		if (!haveRegist) {
			Log.i("tang", "10" + haveRegist);
			beginRegist();
		}
		Log.i("tang", "11" + haveRegist);
		beginDownLoad();
		Log.i("tang", "total====" + total);
	}

	private void beginDownLoad() {
		TApplication.asyncHttpClient.post(TApplication.address + "/user/geturl",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The response body of /user/geturl is used as the download source, saved
						// under SD_CARD_ROOT, with results posted to handler.
						new DownLoadTask(responseString, Consts.SD_CARD_ROOT,
								GetTamperActivity.this, handler)
								.execute();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// arg1 stays 0 on this new Message, so handler's case 0 shows this text,
						// opens HomeActivity and finishes; the what value is not read by the
						// switch.
						Message msg = new Message();
						msg.obj = "文件获取失败～！";
						msg.what = 1312;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Registration runs on a worker thread, and its outcome comes back to the main thread through
	 * handler, whose case 1 and case 5 read the message text.
	 */
	protected void beginRegist() {
		// 在子线程中进行一键注册
		new Thread() {
			public void run() {
				Factory.getRegistBizImpl().onKeyRegistMethod(handler);
			}
		}.start();
	}
}
