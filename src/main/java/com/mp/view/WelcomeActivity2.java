/*
 * Splash screen that counts launches, fades in the version name, scales a layout, and after two
 * seconds always moves on to HomeActivity. It also holds profile setup steps that write purpose,
 * gender and age to the "myself" preferences, raising "total" for each field. The handler runs on
 * the main thread and acts on arg1. 0 opens HomeActivity, 1 reports one-key registration, 5 logs
 * in again after a failed registration, and 7 starts message receiving on success. selectage may
 * start registration on a worker thread and then requests an avatar pack, whose download task
 * reports back through the same handler. Photos go from camera or gallery through the system crop
 * into a file whose name is stored as "imagePersional".
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.TApplication;
import com.mp.biz.Factory;
import com.mp.biz.impl.LoginBizImpl;
import com.mp.dao.httpGetOn;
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

import org.apache.http.Header;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity2 extends StatActivity {
	TextView textView;
	RadioGroup radio;
	CircleImageView imageViewPersional;
	NumberPicker picker;
	TextView tv_age;
	RelativeLayout link;
	/** RadioButton中的值 */
	String gender = "male";
	/** 年龄 */
	int np_age = 18;
	/** 年龄和性别和需求都没有填写的开关 */
	int total = TApplication.instance.getSharedPreferences("myself",
			MODE_PRIVATE).getInt("total", 0);

	private int openCount;

	/**
	 * File name under Consts.IMAGE_PATH; the camera result, crop input, crop output and display
	 * all rebuild the path from it.
	 */
	private String imageName;
	/**
	 * 拍照的标记码
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * 从相册中获取照片的标记码
	 */
	private final static int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * 剪裁后获取照片的标记码
	 */
	private final static int PHOTO_REQUEST_CUT = 3;
	/**
	 * 只设置性别和年龄时的标记
	 */
	private boolean flag = false;
	/**
	 * 例如：13岁 ，年龄滚轮要显示；空两个单位，”岁“
	 */
	String[] ages = new String[101];

	/**
	 * Built as a field on the main thread, so messages sent from the registration thread or the
	 * download callbacks are handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatch is on arg1, not what; a Message whose arg1 is never set carries 0 and takes
			// the first branch.
			switch (msg.arg1) {
			case 0:
				Intent intent = new Intent(WelcomeActivity2.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				// obj must hold a String here, and it is appended to the toast text.
				String result = (String) msg.obj;
				Toast.makeText(WelcomeActivity2.this,
						"一键注册" + result, Toast.LENGTH_SHORT).show();
				// Message receiving starts only when the result is exactly 成功.
				if (result.equals("成功")) {
					Factory.getreceiveMessageBizImpl(WelcomeActivity2.this);
				}
				break;
			case 5:
				String result1 = (String) msg.obj;
				// On 注册失败 the login name is "MP" followed by the device IMEI.
				if (result1.equals("注册失败")) {
					UserEntity entity = new UserEntity();
					// 重新登陆
					entity.setName("MP" + PhoneUtils.getIMEI());
					entity.setPassword("PASSWORD_PLACEHOLDER");
					new LoginBizImpl(this).login(entity, "WelcomeActivity2");
				}
			case 7:
				if (((String) msg.obj).equals("success")) {
					Factory.getreceiveMessageBizImpl(WelcomeActivity2.this);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome2);
		openCount = getSharedPreferences("Open", MODE_PRIVATE).getInt(
				"openCount", 1);
		SharedPreferences preferences = getSharedPreferences("Open",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("openCount", openCount + 1);
		editor.commit();
		setView();
		setVersion();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					gotoMain();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		new httpGetOn(this);
	}

	private void setView() {
		textView = (TextView) findViewById(R.id.tv_welcome_version);
		link = ((RelativeLayout) findViewById(R.id.lin2));
		// Grows from 1x to 1.5x about the view's centre (pivots at 0.5 of its own size) over four
		// seconds; setFillAfter keeps it at 1.5x afterwards.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(4000);
		scaleAnimation.setFillAfter(true);
		link.setAnimation(scaleAnimation);
	}

	private void setVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			textView.setText(version);
			// Fades from 10% to full opacity over four seconds, longer than the two-second delay
			// before gotoMain.
			AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(4000);
			textView.setAnimation(animation);
			animation.start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void gotoMain() {
		final int total = TApplication.instance.getSharedPreferences("myself",
				MODE_PRIVATE).getInt("total", 0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean haveRegist = SharePreferenceUtils
						.getBoolean("myself", "haveRegist");

				// Both branches open HomeActivity; the else branch only adds a toast saying the
				// avatar pack is loading.
				if (total >= 3 && haveRegist) {
					Log.i("TAG", "firsttotal=" + total);
					startActivity(new Intent(WelcomeActivity2.this,
							HomeActivity.class));
					finish();
				} else {
					// totast头像包下载提示
					Toast.makeText(WelcomeActivity2.this, "正在加载头像包中,请稍后。",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(WelcomeActivity2.this,
							HomeActivity.class));
				}
				finish();
			}
		});

	}

	/**
	 * 头像拍照或者相册后的设置
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks leave the image unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 从相机返回的数据
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera wrote to the imageName file, so the crop reads from that same file.
			startPhotoZoom(
					Uri.fromFile(new File(Consts.IMAGE_PATH + "/" + imageName)),
					480);
			break;

		// 从相册返回的数据
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				startPhotoZoom(data.getData(), 480);
			}
			break;

		// 剪裁后的结果
		case PHOTO_REQUEST_CUT:
			// The crop wrote its PNG to the same path through EXTRA_OUTPUT, so the picture is
			// shown from disk and only its name is saved.
			ImageLoadUtil.disPlaySdcardImage(WelcomeActivity2.this,
					Consts.IMAGE_PATH + "/" + imageName, imageViewPersional);
			SharePreferenceUtils
					.putString("myself", "imagePersional", imageName);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		// Asks for a square crop (aspect 1:1) scaled to size by size, e.g. 480 by 480. It is saved
		// as PNG to the imageName file instead of returned in the Intent, and the result comes
		// back as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);// 图片长宽
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);// true:直接返回的是缩略图
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Consts.IMAGE_PATH + "/" + imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 添加目的
	 */
	private void saveProfile() {

		/**
		 * 添加年龄选择
		 */
		initAges();

		// Each of the three edits below raises total, so a stored 0 becomes 1, 2 and then 3, the
		// threshold gotoMain checks.
		int total = TApplication.instance.getSharedPreferences("myself",
				MODE_PRIVATE).getInt("total", 0);
		int purpose = RandomgInfo.getRandomPurpose();

		TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
				.edit().putInt("total", ++total).putInt("purpose", purpose).commit();

		/**
		 * 保存性别到本地数据库
		 */
		TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
				.edit().putInt("total", ++total).putString("gender", gender)
				.commit();
		/**
		 * 保存年龄
		 */
		TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
				.edit().putInt("total", ++total).putInt("age", np_age)
				.commit();

	}

	/**
	 * 只添加目的
	 */
	private void getpurpose() {
		// Purpose is not chosen by the user but drawn by RandomgInfo.
		int purpose = RandomgInfo.getRandomPurpose();
		// With flag false the purpose also counts toward total. With flag true only the value is
		// rewritten. This path raises the total field read when the activity was created, not a
		// fresh read.
		if (!flag) {
			TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
					.edit().putInt("total", ++total).putInt("purpose", purpose)
					.commit();
		} else {
			TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
					.edit().putInt("purpose", purpose).commit();
		}
		Log.i("TAG", "total=" + total);
	}

	/**
	 * 初始化年龄
	 */
	private void initAges() {
		// Fills indices 0 to 100 to match the 101-slot array, e.g. ages[18] becomes 18岁.
		for (int i = 0; i <= 100; i++) {
			ages[i] = i + "岁";
		}
	}

	/***
	 * 添加年龄
	 */
	@SuppressLint("InflateParams")
	private void selectage() {
		int total = TApplication.instance.getSharedPreferences("myself",
				MODE_PRIVATE).getInt("total", 0);
		// Same rule as purpose: the age counts toward total only while flag is false; this path
		// reads total fresh from the preferences.
		if (!flag) {
			TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
					.edit().putInt("total", ++total).putInt("age", np_age)
					.commit();
		} else {
			TApplication.instance.getSharedPreferences("myself", MODE_PRIVATE)
					.edit().putInt("age", np_age).commit();
		}

		boolean haveRegist = SharePreferenceUtils
				.getBoolean("myself", "haveRegist");
		// Registration starts only while haveRegist is false or unset; the avatar download below
		// runs either way.
		if (!haveRegist) {
			beginRegist();
		}
		// 开始头像包下载
		beginDownLoad();
		Log.i("TAG", "total=" + total);
	}

	/**
	 * 一键换头像
	 */
	private void beginDownLoad() {
		// Posts to /user/geturl and hands the response text, the SD card root and the handler to
		// DownLoadTask.
		TApplication.asyncHttpClient.post(
				TApplication.address + "/user/geturl", new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						new DownLoadTask(responseString, Consts.SD_CARD_ROOT,
								WelcomeActivity2.this, handler).execute();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// arg1 stays 0 on this new Message, so the handler takes case 0 and opens
						// HomeActivity; the text in obj is not displayed.
						Message msg = new Message();
						msg.obj = "文件获取失败～！";
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 开始注册
	 */
	protected void beginRegist() {
		// Runs on a worker thread so the UI thread is not blocked; the outcome returns through the
		// handler.
		new Thread() {
			@Override
			public void run() {
				Factory.getRegistBizImpl().onKeyRegistMethod(handler);
			}
		}.start();
	}

}
