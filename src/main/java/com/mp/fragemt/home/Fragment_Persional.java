/*
 * Shows the signed-in user's personal page inside the home screen: name, id, avatar and a gold
 * balance, plus entry rows that open other screens. lazyLoad binds the views and listeners once
 * the view exists and the fragment is visible, then shows the stored profile and starts a timer
 * that polls the server for the gold balance. Background results reach the UI through handler,
 * keyed by msg.arg1. Changing the avatar runs camera or gallery, then crop, then upload, with each
 * step started from onActivityResult. The file name in imageName and the request codes tie those
 * steps together.
 */
package com.mp.fragemt.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mp.TApplication;
import com.mp.android.view.LazyFragment;
import com.mp.biz.impl.LoginBizImpl;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.CompleteDetailActivity;
import com.mp.view.HomeActivity;
import com.mp.view.LifePhotoActivity;
import com.mp.view.LoginActivity;
import com.mp.view.ModifyDetailActivity;
import com.mp.view.RechargeActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Persional extends LazyFragment {

	private LinearLayout exitTextView;
	private TextView nameTextView;
	private TextView idTextView;
	private TextView goldTextView;
	private LinearLayout btLogin;
	private ImageView imageView;
	private String imageName;
	private LinearLayout llRechage;
	private LinearLayout llModify;
	private LinearLayout llComplete;
	private LinearLayout llLifePhoto;
	private LinearLayout llTask;
	private LinearLayout kefu;
	private LinearLayout Appupdate;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to pick
	 * the next step of the avatar flow.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Set in onAttach and used as the dialog context, so the dialogs need the fragment to be
	 * attached.
	 */
	Activity context;
	/**
	 * Latest gold value from the polling task, kept static so it outlives a single fragment
	 * instance.
	 */
	public static String gold;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.context = context;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}


	/**
	 * Built on the thread that creates the fragment, so the view updates run there and not on the
	 * timer thread; arg1 0 sets the gold text, 1 and 2 show msg.obj as a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				// 当前用户金币变化
				goldTextView.setText((String) msg.obj);
				break;
			case 1:
				// 头像上传成功
				String result = (String) msg.obj;
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String phone = (String) msg.obj;
				Toast.makeText(getActivity(), phone, Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};

	/**
	 * Only one poll timer is kept; goldThread replaces it and onDestroy cancels it.
	 */
	private Timer goldTimer;

	// 定时获取自己的金币变化, 再次显示时换掉上一个定时器, 销毁时停止
	private void goldThread() {

		// Cancelling the old timer first means repeated lazyLoad calls never leave two timers
		// polling at once.
		if (goldTimer != null) {
			goldTimer.cancel();
		}
		final Timer timer = new Timer();
		goldTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// After logout sets currentUser to null, the next run cancels this timer, so
				// polling stops without a call from the exit dialog.
				if (TApplication.currentUser == null) {
					timer.cancel();
				} else {
					// All runs of a Timer share one background thread with no Looper.
					// Looper.prepare throws if called twice on a thread, so only the first run
					// prepares one.
					Looper loop = Looper.myLooper();
					if (loop == null) {
						Looper.prepare();
					}
					// The synchronous client blocks this timer thread until the response is
					// handled, and onSuccess runs here too, which is why the text is set through
					// handler.
					SyncHttpClient client = new SyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("name", TApplication.currentUser);
					client.post(TApplication.address + "/user/userSearchNoPassworld", params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							UserEntity user = JsonParser.parserUserJson(response);
							gold = user.getVitual_gold();
							Message msg = new Message();
							msg.obj = gold;
							msg.arg1 = 0;
							handler.sendMessage(msg);
						}
					});
				}
			}

		}, 1000,// 延时一秒执行
				10000/* 10秒 循环 */	);
	}

	View view;
	/**
	 * Set once the layout is inflated, so lazyLoad can tell whether the view fields can be looked
	 * up yet.
	 */
	private boolean isPrepared;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_persional, null);
		isPrepared = true;
		// If the fragment is not visible yet, this call returns at once and nothing is bound until
		// lazyLoad runs again.
		lazyLoad();
		return view;

	}

	@Override
	protected void lazyLoad() {
		// Both conditions are needed: view lookups fail without an inflated view, and binding
		// while hidden would start polling for a page nobody sees.
		if (!isPrepared || !isVisible) {
			return;
		}
		HomeActivity.currentPage = 4;
		// Must come before addRegist and addExitListener, which set listeners on the fields this
		// fills in.
		addFragmentView(view);
		addRegist();
		addExitListener();
		// The stored haveLogin flag, not TApplication.currentUser, decides whether the profile is
		// shown and polling starts.
		boolean loginFlag = SharePreferenceUtils.getBoolean("myself", "haveLogin");
		if (loginFlag == true) {
			showName();
			goldThread();
		}

	}

	private void addRegist() {
		btLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not logged in this opens the login screen with getCurrent 4 and finishes
				// the host activity, so the home screen is rebuilt after login.
				if (TApplication.thisLogin) {
					Toast.makeText(getActivity(), "您已经登录", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
					intent.putExtra("getCurrent", 4);
					getActivity().startActivity(intent);
					getActivity().finish();
				}

			}
		});
		llRechage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(TApplication.currentUser)) {
					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(), RechargeActivity.class);
					intent.putExtra("name", 5);
					intent.putExtra("getCurrent", 4);
					startActivity(intent);
				}
			}
		});
		llTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(TApplication.currentUser)) {
					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_LONG).show();
				} else {
					InputStream is;
					try {
						is = getActivity().getAssets().open("weixinpengyou.png");
						FileOutputStream fos = new FileOutputStream(new File(Consts.IMAGE_PATH, "weixinpengyou.png"));
						byte[] buffer = new byte[1024];
						int count = 0;
						while ((++count) != -1) {
							int len = is.read(buffer);
							if (len == -1) {
								break;
							}
							fos.write(buffer, 0, len);
						}
						is.close();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					File file = new File(Consts.IMAGE_PATH, "weixinpengyou.png");
					try {
						// startActivity throws when no activity matches the explicit component in
						// shareToFriend; that case, like any other failure here, ends in the
						// not-installed toast.
						shareToFriend(file);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "您还未安装微信哦！", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		kefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens a custom-scheme chat URI; if no app handles it the exception is printed
				// and nothing is shown.
				try {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Appupdate.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) { 
				// Asks for confirmation first; only the positive button opens the download address
				// in a viewer activity.
				new AlertDialog.Builder(context).setTitle(R.string.warning).setIcon(
			            R.drawable.icon_warning).setMessage("是否前往更新?")  
			            .setNegativeButton("取消",null)
			            .setPositiveButton("更新",  
			                    new DialogInterface.OnClickListener() {  
			                        public void onClick(DialogInterface dialog,  
			        int which) {  
			                            // 跳转到APP下载链接地址
			            	Uri uri = Uri.parse("https://appupdate.example/app.apk");
			            	Intent it = new Intent(Intent.ACTION_VIEW, uri);
			            	startActivity(it);
			                        }  
			                    }).show();
			}
		});
		
		llComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(TApplication.currentUser)) {
					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_LONG).show();
				} else {
					Intent intent;
					// Any failure building or starting this intent, including reading the user
					// from preferences, is printed and the tap does nothing.
					try {
						intent = new Intent(getActivity(), CompleteDetailActivity.class);
						intent.putExtra("name", SharePreferenceUtils.getUser(TApplication.currentUser));
						intent.putExtra("getCurrent", 4);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		llModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(TApplication.currentUser)) {
					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(), ModifyDetailActivity.class);
					intent.putExtra("getCurrent", 4);
					startActivity(intent);
				}
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			// 上传头像
			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(TApplication.currentUser)) {
					showCamera();
				} else {
					Toast.makeText(getActivity(), "亲，您还没有登录！", Toast.LENGTH_LONG).show();
				}

			}
		});
		llLifePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LifePhotoActivity.class);
				// The started intent always carries getCurrent 5, because this 4 is overwritten in
				// the only branch that calls startActivity.
				intent.putExtra("getCurrent", 4);
				if (!TextUtils.isEmpty(TApplication.currentUser)) {
					intent.putExtra("getCurrent", 5);
					intent.putExtra("name", TApplication.currentUser);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，您还没有登录！", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	protected void addFragmentView(View view) {
		exitTextView = (LinearLayout) view.findViewById(R.id.ll_fragment_exit);
		nameTextView = (TextView) view.findViewById(R.id.textView_name);
		idTextView = (TextView) view.findViewById(R.id.textView_id);
		imageView = (ImageView) view.findViewById(R.id.imageView_persional);
		btLogin = (LinearLayout) view.findViewById(R.id.tv_fragment_login);
		goldTextView = (TextView) view.findViewById(R.id.textView_gold);
		llRechage = (LinearLayout) view.findViewById(R.id.ll_frament_persional_rechrgeGold);
		llModify = (LinearLayout) view.findViewById(R.id.ll_frament_persional_modify);
		llComplete = (LinearLayout) view.findViewById(R.id.ll_frament_persional_complete);
		llLifePhoto = (LinearLayout) view.findViewById(R.id.ll_frament_persional_photo);
		llTask = (LinearLayout) view.findViewById(R.id.ll_frament_persional_task);
		kefu = (LinearLayout) view.findViewById(R.id.ll_frament_persional_kefu);
		Appupdate = (LinearLayout) view.findViewById(R.id.ll_frament_persional_update);
	}

	private void addExitListener() {
		// Does nothing when the stored flag says the user is not logged in.
		exitTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 首先判断是否登录
				boolean loginFlag = SharePreferenceUtils.getBoolean("myself", "haveLogin");
				if (loginFlag == true) {
					AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.exit_login)
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Puts the header back to the logged-out texts, then clears
									// login state in preferences and in the TApplication statics.
									// The null currentUser also makes the poll timer cancel itself
									// on its next run.
									nameTextView.setText("请登录");
									nameTextView.setTextColor(Color.WHITE);
									idTextView.setText("赢积分，快速升级");
									idTextView.setTextColor(Color.WHITE);
									SharePreferenceUtils.putBoolean("myself", "haveLogin", false);
									TApplication.currentUser = null;
									TApplication.thisLogin = false;
									SharePreferenceUtils.putString("myself", "name", "");
									imageView.setImageResource(R.drawable.ic_launcher);
									TApplication.connection.disconnect();
								}
							}).create();
					dialog.show();
				}

			}
		});
	}

	private void showName() {
		// The user's password, id and avatar path are stored under keys or preference files named
		// after the name kept in "myself".
		String name = SharePreferenceUtils.getString("myself", "name");
		String pswd = SharePreferenceUtils.getString(name, "password");
		String id = SharePreferenceUtils.getString(name, "userid");
		SharePreferenceUtils.getString(name, "level");
		String bitmapAddr = SharePreferenceUtils.getString("bitmapAddress", name);
		// Keeps only the last path segment of the server path: "/upload/img/abc.png" has its last
		// slash at 11, so index 12 gives "abc.png" and userPic becomes IMAGE_PATH + "/abc.png".
		// With no slash, index is 0 and the whole string is used.
		int index = bitmapAddr.lastIndexOf("/") + 1;
		final String userPic = "" + Consts.IMAGE_PATH + "/" + bitmapAddr.substring(index);

		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pswd)) {
			// A stored name and password with no stored id triggers a login tagged
			// "fragmentPersional"; name and id are then read again before being shown.
			if (TextUtils.isEmpty(id)) {
				UserEntity user = new UserEntity();
				user.setName(name);
				user.setPassword(pswd);
				LoginBizImpl loginBizImpl = new LoginBizImpl();
				loginBizImpl.login(user, "fragmentPersional");
			}
		}

		name = SharePreferenceUtils.getString("myself", "name");
		id = SharePreferenceUtils.getString(name, "userid");
		nameTextView.setText(name);
		idTextView.setText(id);

		Log.i("TAGPersional", "userPic=" + userPic);
		File f = new File(userPic);
		// Prefers the cached local copy of the avatar and only falls back to loading the server
		// address plus the stored path.
		if (f.exists()) {
			ImageLoadUtil.disPlaySdcardImage(getActivity(), userPic, imageView);
		} else {
			try {
				ImageLoadUtil.disPlayNetworkImage(getActivity(), TApplication.address + bitmapAddr, imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private void showCamera() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The content view is set after show() so the AlertDialog's own layout, installed when it
		// is shown, does not replace the custom one.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_alert);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Both choices use currentUser + ".png" as the single working file for capture,
				// crop and upload, and delete any old copy first. They also make sure IMAGE_PATH
				// exists, because the camera and crop write into it.
				imageName = TApplication.currentUser + ".png";
				// ---判断内存中是否已经存在，如果存在则删除
				File file = new File(Consts.IMAGE_PATH + "/" + imageName);
				if (file.exists()) {
					file.delete();
				}
				File destDir = new File(Consts.IMAGE_PATH);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this file instead of returning a thumbnail;
				// the take-photo result then crops from the same file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.IMAGE_PATH, imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO); // 采用ForResult打开

				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageName = TApplication.currentUser + ".png";
				// ---判断内存中是否已经存在，如果存在则删除
				File file = new File(Consts.IMAGE_PATH + "/" + imageName);
				if (file.exists()) {
					file.delete();
				}
				File destDir = new File(Consts.IMAGE_PATH);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

				dlg.cancel();
			}
		});
		TextView tv_dismiss = (TextView) window.findViewById(R.id.tv_content3);
		tv_dismiss.setText("取消");
		tv_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored at every step, so the avatar chain simply stops.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				startPhotoZoom(Uri.fromFile(new File(Consts.IMAGE_PATH + "/" + imageName)), 480);
				break;
			case PHOTO_REQUEST_GALLERY:
				// The gallery pick returns a content URI in data; a null data is skipped and the
				// flow ends.
				if (data != null) {
					startPhotoZoom(data.getData(), 480);
				}
				break;
			case PHOTO_REQUEST_CUT:
				String newFileName = imageName;
				// The crop step wrote its output over imageName (see startPhotoZoom), so this
				// reads the cropped image. It is shown at once, before the upload finishes.
				final Bitmap photo = BitmapFactory.decodeFile(Consts.IMAGE_PATH + "/" + newFileName);
				SharePreferenceUtils.putString("myself", "imagePersional", newFileName);
				imageView.setImageBitmap(photo);
				// 拿到当前的用户名
				final String name = SharePreferenceUtils.getString("myself", "name");
				RequestParams params = new RequestParams();
				File file = new File(Consts.IMAGE_PATH + "/" + newFileName);
				try {
					// The upload is a multipart post with the file under "myfile" and the stored
					// user name under "name"; if the file is missing, only the error is printed
					// and the request is still sent.
					params.put("myfile", file);
					params.put("name", name);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				TApplication.asyncHttpClient.post(TApplication.address + "/user/upload", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only status "0000" counts as success. The returned picture path is
							// stored under "bitmapAddress" keyed by name, the same entry showName
							// reads to find the avatar later.
							if (response.getString("statusCode").equals("0000")) {
								Log.i("TAGPersional", "response=" + response.toString());
								UserEntity user = JsonParser.parserUserJson(response);
								String bitmapAddress = user.getUser_picture();
								SharePreferenceUtils.putString("bitmapAddress", name, bitmapAddress);
								Message msg = new Message();
								msg.arg1 = 1;
								msg.obj = "上传成功";
								handler.sendMessage(msg);
								HomeActivity.viewPager.setCurrentItem(4);
								// Same last-segment rule as in showName, applied to the new server
								// path to find a local copy.
								int index = bitmapAddress.lastIndexOf("/") + 1;
								final String userPic = "" + Consts.IMAGE_PATH + "/" + bitmapAddress.substring(index);
								File f = new File(userPic);
								if (f.exists()) {
									ImageLoadUtil.disPlaySdcardImage(getActivity(), userPic, imageView);
								} else {
									ImageLoadUtil.disPlayNetworkImage(getActivity(), TApplication.address + bitmapAddress,
											imageView);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		// The crop output goes to the same imageName file as PNG, and return-data false keeps the
		// bitmap out of the result extras. The result comes back as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 发送裁剪信号
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.IMAGE_PATH + "/" + imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		java.util.Date now = new java.util.Date(System.currentTimeMillis());
		// Month, day, hour, minute, second and milliseconds with no separators; "SS" prints at
		// least two digits, so 3 ms gives "03" and 123 ms gives "123".
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmssSS");
		return sdf.format(now);
	}

	private void shareToFriend(File file) {
		Intent intent = new Intent();
		// An explicit component plus ACTION_SEND with a file URI stream sends the image straight
		// to one share screen and skips the chooser.
		ComponentName com = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(com);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Stops the poll timer so no more network calls or handler messages happen after the
		// fragment is gone.
		if (goldTimer != null) {
			goldTimer.cancel();
		}
		super.onDestroy();
	}
}
