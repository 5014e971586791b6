/*
 * Shows one user's photo album in a grid. For the signed-in user's own album, it adds a photo by
 * taking or picking a picture, cropping it and uploading it. The grid adapter works on the shared
 * list TApplication.listphoto, which this screen clears and refills from the server. Adding runs
 * as a chain of activity results keyed by the three request codes: capture or pick, then crop into
 * the file named by imageName, then upload that file and put the server's answer at the front of
 * the list.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.adapter.PhotoAdapter;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活照: extras name (谁的相册), getCurrent (返回首页的页). 自己的相册可以添加照片.
 */
public class LifePhotoActivity extends Activity {
	/**
	 * The three request codes tell onActivityResult which step of the add chain has just finished.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private String name;
	/**
	 * File name of the photo being added; newImageName sets it when an option is chosen, and each
	 * later step reads it again, so every step uses the same file.
	 */
	private String imageName;
	private GridView gridView;
	private Button btAdd;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_photo);
		name = getIntent().getStringExtra("name");
		setViews();
		getPhotos();
	}

	private void setViews() {
		MyActionBar actionBar = (MyActionBar) findViewById(R.id.lifephoto_actionBar);
		actionBar.hideActionButton();
		actionBar.hideLoadingProgessBar();
		((TextView) actionBar.findViewById(R.id.tv_title)).setText("生活照");
		actionBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LifePhotoActivity.this, HomeActivity.class);
				// Without getCurrent, the home screen opens on page 0.
				intent.putExtra("getCurrent", getIntent().getIntExtra("getCurrent", 0));
				startActivity(intent);
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gv_lifephoto);
		gridView.setEmptyView(findViewById(R.id.tv_lifephoto_empty));
		// The shared list is emptied first so that another album's photos do not show while this
		// one loads.
		TApplication.listphoto.clear();
		adapter = new PhotoAdapter(this, TApplication.listphoto, handler);
		gridView.setAdapter(adapter);
		btAdd = (Button) findViewById(R.id.bt_lifephoto_add);
		// 只有自己的相册可以添加照片
		if (name != null && name.equals(TApplication.currentUser)) {
			btAdd.setVisibility(View.VISIBLE);
			btAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCamera();
				}
			});
		}
	}

	private void getPhotos() {
		RequestParams params = new RequestParams();
		params.put("name", name);
		// The success callback replaces the whole list, so repeated loads never duplicate photos.
		TApplication.asyncHttpClient.post(TApplication.address + "/nearby/getPhotos", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				TApplication.listphoto.clear();
				TApplication.listphoto.addAll(JsonParser.parserPhotoJson(response));
				adapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 1, sent after an upload succeeds, shows anything.
			switch (msg.arg1) {
			case 1:
				// 照片上传的结果
				Toast.makeText(LifePhotoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void showCamera() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_alert);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newImageName();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its picture straight into the named file under IMAGE_PATH.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.IMAGE_PATH, imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newImageName();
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

	/** 每张照片一个新文件名, 放在 IMAGE_PATH 下 */
	private void newImageName() {
		// Example: user "u1" at 1000 ms gives "u11000.png".
		imageName = TApplication.currentUser + System.currentTimeMillis() + ".png";
		File destDir = new File(Consts.IMAGE_PATH);
		// The directory must exist before the camera or the crop writes into it.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled steps are dropped, so backing out of the camera, the gallery or the crop ends
		// the chain without an upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The captured file is cropped in place: it is both the crop input and its output.
				startPhotoZoom(Uri.fromFile(new File(Consts.IMAGE_PATH + "/" + imageName)));
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case PHOTO_REQUEST_CUT:
				// The crop's result intent is not read; the upload uses the file the crop wrote.
				upLoadPhoto(new File(Consts.IMAGE_PATH + "/" + imageName));
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 发送裁剪信号
		intent.putExtra("return-data", false);
		// The cropped image goes to the same imageName file, as PNG to match the .png name.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.IMAGE_PATH + "/" + imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/** 上传照片, 成功后加入相册 */
	private void upLoadPhoto(File file) {
		RequestParams params = new RequestParams();
		try {
			// A missing file, for example when the crop wrote nothing, throws here, and the upload
			// is skipped with no message.
			params.put("myfile", file);
			params.put("name", TApplication.currentUser);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		TApplication.asyncHttpClient.post(TApplication.address + "/nearby/upLoadPhotos", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any status other than "0000" leaves the list as it was and shows nothing.
					if (response.getString("statusCode").equals("0000")) {
						// 新照片排在最前, 与服务器的顺序相同
						TApplication.listphoto.addAll(0, JsonParser.parserPhotoJson(response));
						adapter.notifyDataSetChanged();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = "上传成功";
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
