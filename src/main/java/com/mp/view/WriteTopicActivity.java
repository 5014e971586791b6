/*
 * Form for publishing a post with a title, content and an optional photo, uploaded to
 * /gossip/savegossip. gossip_type comes from the launching Intent, is sent with the post and is
 * passed on to MinXinShiShiActivity when the server accepts it. A dialog offers camera or gallery;
 * both lead to the system crop, which writes writeTopic.png under Consts.IMAGE_PATH. Once cropped,
 * that file becomes gossip_photo and is previewed. Submit re-reads both fields, checks the title
 * and then the content for emptiness, and only then calls click to upload.
 */
package com.mp.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.bagua.MinXinShiShiActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteTopicActivity extends StatActivity {

	private MyActionBar actionBar;
	private EditText et_tilte;
	private EditText et_content;

	int gossip_type;// 说说的类别
	private String gossip_title;// 说说的标题
	private String gossip_article;// 说说的内容
	private File gossip_photo;// 图片
	private ImageView et_photo;
	private Button bt_upLoad;

	private ImageView iv_submit;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_topic);
		// Defaults to 1 when the launching Intent has no gossip_type extra.
		gossip_type = getIntent().getIntExtra("gossip_type", 1);
		setViews();
		addListener();
	}

	private void addListener() {
		bt_upLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCamera();
			}
		});
		iv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fields are re-read on every tap. The title is checked first, so with both empty
				// only the title shows an error.
				initialData();
				if (TextUtils.isEmpty(gossip_title)) {
					et_tilte.setError("请输入话题内容");
				} else if (TextUtils.isEmpty(gossip_article)) {
					et_content.setError("请输入内容");
				} else {
					click();
				}
			}
		});
	}

	private void showCamera() {
		final AlertDialog dlg = new AlertDialog.Builder(WriteTopicActivity.this)
				.create();
		// The dialog is shown first, and its window content is then replaced with the three-option
		// layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_alert);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View arg0) {
				// Camera and gallery both use the fixed name writeTopic.png, so a pick first
				// deletes a file left over; a photo already chosen stays until a new one is cropped.
				imageName = "writeTopic.png";
				File file = new File(Consts.IMAGE_PATH + "/" + imageName);
				// 如果存在就删除
				if (gossip_photo == null && file.exists()) {
					file.delete();
				}
				// Creates the image folder if absent so the camera and crop have somewhere to
				// write.
				File files = new File(Consts.IMAGE_PATH);
				if (!files.exists()) {
					files.mkdirs();
				}
				// 启动相机程序
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera saves the full image into this file instead of returning it in the
				// result Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageName = "writeTopic.png";
				File file = new File(Consts.IMAGE_PATH + "/" + imageName);
				// 如果存在就删除
				if (gossip_photo == null && file.exists()) {
					file.delete();
				}
				File files = new File(Consts.IMAGE_PATH);
				if (!files.exists()) {
					files.mkdirs();
				}
				// The gallery returns the chosen image as a Uri in the result data, which
				// onActivityResult passes to the crop.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
		TextView tv_dismiss = (TextView) window.findViewById(R.id.tv_content3);
		tv_dismiss.setText("取消");
		tv_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 头像拍照或者相册后的设置
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves the current photo in place.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 从相机返回的数据
		case PHOTO_REQUEST_TAKEPHOTO:
			// Crops the file the camera just wrote, named by imageName.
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
			// gossip_photo is assigned only here, so a post carries a photo only after a crop
			// completes; before that it is null.
			gossip_photo = new File(Consts.IMAGE_PATH + "/" + imageName);
			// Decodes the cropped file, 480 by 480 as requested in startPhotoZoom, for the
			// preview.
			Bitmap bitmap = BitmapFactory.decodeFile(gossip_photo
					.getAbsolutePath());
			// The post photo name has its own key, apart from the profile picture's
			// "imagePersional".
			SharePreferenceUtils
					.putString("myself", "imageTopic", imageName);
			et_photo.setImageBitmap(bitmap);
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
		// Requests a 1:1 crop scaled to size by size, written as PNG to the imageName file; the
		// result returns as PHOTO_REQUEST_CUT.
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

	private void setViews() {
		initialActionBar();
		et_tilte = (EditText) findViewById(R.id.et_write_topic_tilte);
		et_content = (EditText) findViewById(R.id.et_write_topic_content);
		et_photo = (ImageView) findViewById(R.id.et_write_topic_photo);
		bt_upLoad = (Button) findViewById(R.id.bt_write_topic_upload);
		iv_submit = (ImageView) findViewById(R.id.iv_write_topic_submit);
	}

	private void initialActionBar() {
		// Hides the progress bar and action button, so only the title shows, in white.
		actionBar = (MyActionBar) findViewById(R.id.action_bar_write_topic);
		actionBar.hideLoadingProgessBar();
		actionBar.setTitleText(R.string.title_activity_write_topic,
				R.color.white);
		actionBar.hideActionButton();
	}

	private void initialData() {
		gossip_title = et_tilte.getText().toString();
		gossip_article = et_content.getText().toString();
	}

	/**
	 * 添加留言按钮的点击事件
	 */
	public void click() {
		RequestParams params = new RequestParams();
		// The user id is read from the preferences file named by TApplication.currentUser.
		String userid = SharePreferenceUtils
				.getString(TApplication.currentUser, "userid");
		params.put("user_id", userid);
		params.put("gossip_type", gossip_type);
		params.put("gossip_title", gossip_title);
		params.put("gossip_article", gossip_article);
		// If put throws FileNotFoundException, the exception is only printed and the request is
		// still sent.
		try {
			params.put("gossip_photo", gossip_photo);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		TApplication.asyncHttpClient.post(
				TApplication.address + "/gossip/savegossip", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Only statusCode 0000 counts as success. Then a toast is shown,
							// MinXinShiShiActivity opens with the same gossip_type, and this
							// screen closes. Other codes change nothing on screen.
							if (response.getString("statusCode").equals("0000")) {
								Toast.makeText(WriteTopicActivity.this,
										"发表成功！", Toast.LENGTH_SHORT).show();
								// 跳转到对应的Activity中
								Intent intent = new Intent(
										WriteTopicActivity.this,
										MinXinShiShiActivity.class);
								intent.putExtra("gossip_type", gossip_type);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
