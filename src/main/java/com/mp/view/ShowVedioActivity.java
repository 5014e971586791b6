/*
 * Plays a video beside a two-page chat/detail pager in one of two modes chosen by the "getCurrent"
 * intent extra. "bendi" plays a serialized entity's address through a Player on a SurfaceView with
 * a seek bar, while "web" plays an intent URL in a Vitamio VideoView under a scrolling-comment
 * (danmu) overlay. onCreate finds the views, builds the fragments and fills data before attaching
 * listeners, and every step branches on the static page field, so that field is set first.
 * Comments and gifts are posted asynchronously to endpoints under TApplication.address. Danmu
 * lines come from a background Runnable that posts one message per item to MyHandler, which
 * animates each line on the main thread in a free row tracked by existMarginValues.
 */
package com.mp.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mp.TApplication;
import com.mp.adapter.gifAdapter;
import com.mp.android.view.AnimationHelper;
import com.mp.android.view.Player;
import com.mp.android.view.ScreenUtils;
import com.mp.android.view.TanmuBean;
import com.mp.entity.ShiPinEntity;
import com.mp.entity.danmuString;
import com.mp.fragemt.showvideo.chat.Fragment_ShowRoomDetail;
import com.mp.fragemt.showvideo.chat.Fragment_ShowVedioChat;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ViewPager's page-change listener, so swiping keeps the title radio group in
 * step with the pager.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ShowVedioActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Filled only in "bendi" mode, from the "vedioInfo" extra; initialData, sendGift and
	 * sendComment read it in that mode.
	 */
	public static ShiPinEntity entity;
	private Player mPlayer;
	private TextView tv_mmName;
	ProgressBar progress;
	private RelativeLayout containerVG;
	ImageView iv_sendComment;
	private Switch dm;
	EditText et_send;
	private ImageView mm;
	private FllowerAnimation fllowerAnimation;
	private RelativeLayout rlt_animation_layout;
	RadioGroup rgSelect;
	ViewPager viewPager;
	private MyFragmentPageAdapter myAdapter;
	/**
	 * Holds "bendi" or "web", and nearly every method branches on it, so it must be assigned
	 * before any setup runs.
	 */
	public static String page;
	ImageView iv_sendGift;
	ImageView iv_firstRecharge;
	GridView gridview;
	private gifAdapter faceAdater;
	LayoutInflater inflater;
	private TanmuBean tanmuBean;
	private SurfaceView mSurfaceView;
	private VideoView videoview;
	private SeekBar mSeekBar;
	/**
	 * Assigned at the end of onCreate, after addListener; the danmu producer only runs after a
	 * three-second delay, by which time this is set.
	 */
	private MyHandler handler;
	private TextView tv_start;
	boolean ifUpdate;
	private String path = "";
	private ImageView iv_showVedio_back;
	/**
	 * Twelve gift images for the gift grid; sendGift turns grid position p into gift id p + 1.
	 */
	String[] faceFileName = new String[] { "liwu1.png", "liwu2.png",
			"liwu3.png", "liwu4.png", "liwu5.png", "liwu6.png", "liwu7.png",
			"liwu8.png", "liwu9.png", "liwu10.png", "liwu11.png", "liwu12.png" };
	/**
	 * Live-room id from the "rid" extra, sent as video_id when commenting in "web" mode.
	 */
	public static String rid = "";
	/**
	 * The danmu producer thread, kept so onDestroy can stop it.
	 */
	private Thread thread;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Vitamio.isInitialized(this);
		// Keeps the screen on during playback, and pans rather than resizes the window when the
		// keyboard opens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_show_vedio);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		ShowVedioActivity.page = intent.getStringExtra("getCurrent");
		System.out.println("当前页面是：" + page);
		// An exception anywhere in mode setup is printed, and execution still falls through to
		// addListener.
		try {
			if (ShowVedioActivity.page.equals("bendi")) {
				ShowVedioActivity.entity = (ShiPinEntity) bundle
						.getSerializable("vedioInfo");
				path = ShowVedioActivity.entity.getShiPinAddress();
				// setViews must run first, because addFragment needs viewPager and initialData
				// needs gridview, tv_mmName, mSeekBar and rlt_animation_layout.
				setViews();
				addFragment();
				initialData();
				// The start label is shown here; playback begins only when it is tapped, in
				// addListener.
				tv_start.setVisibility(View.VISIBLE);
				mm = (ImageView) findViewById(R.id.ee);
				mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
				videoview = (VideoView) findViewById(R.id.video_view);
				mm.setVisibility(View.GONE);
				mSurfaceView.setVisibility(View.VISIBLE);
				videoview.setVisibility(View.GONE);
				// The Player is handed the surface, seek bar, start label and loading bar it plays
				// into.
				mPlayer = new Player(mSurfaceView, mSeekBar, tv_start, progress);// 创建对象
				// Local mode has no danmu, so the switch that toggles it is hidden.
				dm.setVisibility(View.GONE);
			} else if (ShowVedioActivity.page.equals("web")) {
				path = intent.getStringExtra("url");
				ShowVedioActivity.rid = intent.getStringExtra("rid");
				setViews();
				addFragment();
				initialData();
				mm = (ImageView) findViewById(R.id.ee);
				videoview = (VideoView) findViewById(R.id.video_view);
				mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
				mm.setVisibility(View.VISIBLE);
				videoview.setVisibility(View.VISIBLE);
				mSurfaceView.setVisibility(View.GONE);
				tv_start.setVisibility(View.GONE);
				dm.setVisibility(View.VISIBLE);
				// With an empty URL, onCreate returns before addListener and before handler is
				// created, so no click handlers are attached.
				if (path == "") {
					Toast.makeText(
							this,
							"Please edit VideoViewDemo Activity, and set path"
									+ " variable to your media file URL/path",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					videoview.setVideoPath(path);
					videoview.requestFocus();
					videoview
							.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
									// Sets normal 1.0x speed once the stream is prepared.
									mediaPlayer.setPlaybackSpeed(1.0f);
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		addListener();
		handler = new MyHandler(this);
	}

	private void initialData() {
		containerVG = (RelativeLayout) findViewById(R.id.danmu);
		tanmuBean = new TanmuBean();
		// The danmu lines come from danmuString.danmus, and CreateTanmuThread posts one message
		// per index of this array.
		tanmuBean.setItems(danmuString.danmus);
		faceAdater = new gifAdapter(this, faceFileName);
		gridview.setAdapter(faceAdater);
		if (ShowVedioActivity.page.equals("bendi")) {
			tv_mmName.setText(ShowVedioActivity.entity.getName());
		} else if (ShowVedioActivity.page.equals("web")) {
			tv_mmName.setText("直播");
			mSeekBar.setVisibility(View.GONE);
		}
		rlt_animation_layout.setVisibility(View.VISIBLE);
		// The flower view fills the animation layer; sendGift starts it after a gift succeeds.
		fllowerAnimation = new FllowerAnimation(ShowVedioActivity.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		fllowerAnimation.setLayoutParams(params);
		rlt_animation_layout.addView(fllowerAnimation);
	}

	private void addListener() {
		if (ShowVedioActivity.page.equals("bendi")) {
			// Radio buttons drive the pager here, and onPageSelected drives the radio group back.
			rgSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.chat:
						viewPager.setCurrentItem(0);
						break;
					case R.id.xiangqin:
						viewPager.setCurrentItem(1);
						break;
					}
				}
			});
			tv_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_start.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					// playUrl runs on a new thread so the click handler returns at once, while the
					// loading bar stays visible.
					new Thread() {
						public void run() {
							mPlayer.playUrl(path);// 播放视频
						}
					}.start();
				}
			});
			mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());// 拖动视频播放
		} else if (ShowVedioActivity.page.equals("web")) {
			containerVG.setVisibility(View.VISIBLE);
			// Waits three seconds, then starts the producer only if the danmu layer has no
			// children yet. Clearing existMarginValues frees every row. getRandomTopMargin reads
			// the container's bounds, which are zero until the layout pass.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						if (containerVG.getChildCount() <= 0) {
							existMarginValues.clear();
							// 弹幕线程创建
							thread = new Thread(new CreateTanmuThread());
							thread.start();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Checked before the listener is attached, so setting the initial state fires no
			// callback.
			dm.setChecked(true);// 弹幕状态成为开启
			dm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// 开关控制弹幕显示
					if (isChecked) {
						containerVG.setVisibility(View.VISIBLE);
					} else {
						containerVG.setVisibility(View.GONE);
					}
				}
			});
		}
		iv_sendComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		iv_sendGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the gift grid; picking a cell sends that gift.
				if (gridview.getVisibility() == View.GONE) {
					gridview.setVisibility(View.VISIBLE);
				} else {
					gridview.setVisibility(View.GONE);
				}
			}
		});
		iv_firstRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "class" extra names this screen for RechargeActivity, and this screen is
				// finished.
				Intent intent = new Intent(ShowVedioActivity.this,
						RechargeActivity.class);
				intent.putExtra("class", "ShowVedioActivity");
				startActivity(intent);
				finish();
			}
		});
		iv_showVedio_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to HomeActivity with "getCurrent" set to 1 and closes this screen.
				Intent intent = new Intent(ShowVedioActivity.this,
						HomeActivity.class);
				intent.putExtra("getCurrent", 1);
				startActivity(intent);
				finish();
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sendGift(position);
			}
		});
	}

	/**
	 * Requires a logged-in user, then checks the cached "vitualgold" balance. A non-empty balance
	 * below 200 shows the recharge dialog; an empty string skips the check and posts. For example,
	 * "150" opens the dialog and "250" posts the gift. On a "success" message the flower animation
	 * runs, a toast shows and the grid hides; any other message shows the same low-balance dialog.
	 * An HTTP failure is only logged.
	 */
	protected void sendGift(int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (TApplication.currentUser == null) {
			Toast.makeText(ShowVedioActivity.this, "登录后才能送礼物哦", Toast.LENGTH_SHORT)
					.show();
		} else {
			String gold = SharePreferenceUtils.getString(
					TApplication.currentUser, "vitualgold");
			if (!gold.equals("") && Double.parseDouble(gold) < 200) {
				AlertDialog dialog = new AlertDialog.Builder(
						ShowVedioActivity.this)
						.setTitle("失败！")
						.setMessage("您账户至少需要200金币才能送礼物！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming opens RechargeActivity without finishing this
										// screen.
										startActivity(new Intent(
												ShowVedioActivity.this,
												RechargeActivity.class));
										dialog.cancel();
									}
								}).setNegativeButton("取消", null).create();
				dialog.show();
			} else {
				String userid = SharePreferenceUtils.getString(
						TApplication.currentUser, "userid");
				params.put("user_id", userid);
				// 礼物编号是格子的位置加1；本地视频送给上传者，直播间不带主播的id，仍送给3号用户
				params.put("shopping_mall_id", position + 1);
				params.put("receive_user_id", ShowVedioActivity.page.equals("bendi")
						? ShowVedioActivity.entity.getUserId() : "3");
				params.put("shopping_mall_num", 1);
				client.post(TApplication.address + "/shopingmall/sendgift",
						params, new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								Log.i("TAG", "TAG=" + responseString);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								Log.i("sendResult", response.toString());
								try {
									if (response.getString("message").equals(
											"success")) {
										ShowVedioActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														fllowerAnimation
																.startAnimation();
													}
												});
										Toast.makeText(ShowVedioActivity.this,
												"主播收到您一个礼物",
												Toast.LENGTH_SHORT).show();
										gridview.setVisibility(View.GONE);
									} else {
										AlertDialog dialog = new AlertDialog.Builder(
												ShowVedioActivity.this)
												.setTitle("失败！")
												.setMessage("您账户至少需要200金币才能送礼物！")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																startActivity(new Intent(
																		ShowVedioActivity.this,
																		RechargeActivity.class));
																dialog.cancel();
															}
														})
												.setNegativeButton("取消", null)
												.create();
										dialog.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}

	/**
	 * The field is looked up again before reading it. Empty text only sets an error. Text over 500
	 * bytes in the default charset (UTF-8 on Android) shows an error but is still trimmed and
	 * sent. For example, 300 Chinese characters take 900 bytes: the substring keeps min(300, 499)
	 * = 300 characters, then the loop drops one character at a time until 166 remain, which is 498
	 * bytes.
	 */
	private void sendComment() {
		et_send = (EditText) findViewById(R.id.et_showvedio);
		String comment = et_send.getText().toString();
		if (comment.length() == 0) {
			et_send.setError("请您输入评论内容");
		} else {
			if (comment.getBytes().length > 500) {
				et_send.setError("评论不超过500字节");
				comment = comment.substring(0, Math.min(comment.length(), 499));
				while (comment.getBytes().length > 500) {
					comment = comment.substring(0, comment.length() - 1);
				}
			}
			// A guest is sent to LoginActivity with a "className" extra, and this screen finishes
			// without posting.
			if (TApplication.currentUser == null) {
				Toast.makeText(ShowVedioActivity.this, "请先登录再发表评论！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ShowVedioActivity.this,
						LoginActivity.class);
				intent.putExtra("className", "ShowVedioActivity");
				startActivity(intent);
				finish();
				return;
			}
			String user_id = SharePreferenceUtils.getString(
					TApplication.currentUser, "userid");
			String url = TApplication.address + "/videoreview/savevideoreview";
			RequestParams params = new RequestParams();
			// The video id is the room id in "web" mode and the entity id in "bendi" mode.
			if (ShowVedioActivity.page.equals("web")) {
				params.put("video_id", ShowVedioActivity.rid);
			} else if (ShowVedioActivity.page.equals("bendi")) {
				params.put("video_id", ShowVedioActivity.entity.getId());
			}
			params.put("review_str", comment);
			params.put("user_id", user_id);
			TApplication.asyncHttpClient.post(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// Only statusCode "0000" counts as saved; any other code is
								// silently ignored. Both modes broadcast the same "ReflashList"
								// intent, with the new comment count from JsonParser under
								// "number".
								if (response.getString("statusCode").equals(
										"0000")) {
									int number = JsonParser
											.getCommentNumber(response);
									Toast.makeText(ShowVedioActivity.this,
											"发表成功", Toast.LENGTH_SHORT).show();
									et_send.setText("");
									if (ShowVedioActivity.page.equals("bendi")) {
										Intent intent = new Intent();
										intent.setAction("ReflashList");
										intent.putExtra("number", number);
										sendBroadcast(intent);
									} else if (ShowVedioActivity.page
											.equals("web")) {
										Intent intent = new Intent();
										intent.setAction("ReflashList");
										intent.putExtra("number", number);
										sendBroadcast(intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Toast.makeText(ShowVedioActivity.this, "发表失败",
									Toast.LENGTH_SHORT).show();
							// On failure the toast shows and the pager's adapter is told to
							// refresh its pages.
							myAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Sets HomeActivity.currentPage to 1 after a local video and to 0 otherwise.
		if (ShowVedioActivity.page.equals("bendi")) {
			HomeActivity.currentPage = 1;
		} else {
			HomeActivity.currentPage = 0;
		}
		// Resumes only a Player that already holds a media player, that is, one whose playback was
		// started from the start label.
		if ((mPlayer != null) && (mPlayer.mediaPlayer != null)) {
			mPlayer.play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the local player in step with the resume logic; the Vitamio view is not touched
		// here.
		if ((mPlayer != null) && (mPlayer.mediaPlayer != null)) {
			mPlayer.pause();
		}
		StatService.onPause(this);
	}

	// 对控件初始化的方法
	private void setViews() {
		// Only looks views up, so it must precede any method that uses these fields.
		dm = (Switch) findViewById(R.id.open);
		// 动画的父布局
		rlt_animation_layout = (RelativeLayout) findViewById(R.id.sv_showvedio);
		gridview = (GridView) findViewById(R.id.gridView_video);
		viewPager = (ViewPager) findViewById(R.id.vp_fragment_showvedio);
		rgSelect = (RadioGroup) findViewById(R.id.rg_chat_title);
		mSeekBar = (SeekBar) findViewById(R.id.progressBar1);
		tv_start = (TextView) findViewById(R.id.tv_player);
		et_send = (EditText) findViewById(R.id.et_showvedio);
		iv_sendComment = (ImageView) findViewById(R.id.iv_showvedio_send);
		iv_sendGift = (ImageView) findViewById(R.id.iv_showvedio_gift);
		iv_firstRecharge = (ImageView) findViewById(R.id.iv_showVedio_shouchong);
		progress = (ProgressBar) findViewById(R.id.pgb_loading);
		iv_showVedio_back = (ImageView) findViewById(R.id.iv_showVedio_back);
		tv_mmName = (TextView) findViewById(R.id.tv_title);
	}

	// 实例化fragment在对应的界面
	private void addFragment() {
		// Builds a pager of two fragments, chat at index 0 and room detail at index 1, matching
		// the chat and xiangqin radio ids.
		FragmentManager fm = getSupportFragmentManager();
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		addFragment(list);
		myAdapter = new MyFragmentPageAdapter(fm, list);
		Log.i("TAG", "size=" + list.size());
		viewPager.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(this);
	}

	private void addFragment(ArrayList<Fragment> list) {
		list.add(new Fragment_ShowVedioChat());
		list.add(new Fragment_ShowRoomDetail());
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// check() also fires the radio listener attached in "bendi" mode, which sets the pager to
		// the same item.
		switch (position) {
		case 0:
			viewPager.setCurrentItem(0);
			rgSelect.check(R.id.chat);
			myAdapter.notifyDataSetChanged();
			break;
		case 1:
			viewPager.setCurrentItem(1);
			rgSelect.check(R.id.xiangqin);
			myAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a seek-bar position into a media time and seeks only when the drag ends, not on every
	 * change.
	 */
	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Multiplies before dividing so integer division keeps precision. For example, with
			// max 100 and a 200000 ms duration, position 25 becomes 25 * 200000 / 100 = 50000 ms.
			this.progress = progress
					* mPlayer.mediaPlayer.getDuration() / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo() 的参数是相对与影片时间的数字， 而不是与 seekBar.getMax() 相对的数字
			mPlayer.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the flag before interrupting: SystemClock.sleep ignores interrupts, so the flag
		// checked after each sleep is what ends the producer loop.
		if (ShowVedioActivity.page.equals("web")) {
			if (thread != null) {
				tanmuStopped = true;
				thread.interrupt();
			}
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive. A message
	 * with what 1 carries the item index in arg1.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ShowVedioActivity> ref;

		MyHandler(ShowVedioActivity ac) {
			ref = new WeakReference<ShowVedioActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ShowVedioActivity ac = ref.get();
				if ((ac != null) && (ac.tanmuBean != null)) {
					int index = msg.arg1;
					String content = ac.tanmuBean.getItems()[index];
					// Scales the minimum size by a random factor in [1, 1 + range); for example, a
					// minimum of 12 with range 0.5 gives sizes from 12 up to just under 18.
					float textSize = (float) (ac.tanmuBean.getMinTextSize() * (1.0f + Math
							.random() * ac.tanmuBean.getRange()));
					int textColor = ac.tanmuBean.getColor();
					ac.showTanmu(content, textSize, textColor);
				}
			}
		}

	}

	private void showTanmu(final String content, float textSize, int textColor) {
		final TextView textView = new TextView(this);
		textView.setTextSize(textSize);
		textView.setText(content);
		textView.setTextColor(textColor);
		// Starts the line at the container's width minus its left padding and moves it to minus
		// the screen width, so it crosses the whole view from right to left.
		int leftMargin = containerVG.getRight() - containerVG.getLeft()
				- containerVG.getPaddingLeft();
		int verticalMargin = getRandomTopMargin();
		// The tag keeps the row's margin so onAnimationEnd can free that row again.
		textView.setTag(verticalMargin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = verticalMargin;
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		Animation anim = AnimationHelper.createTranslateAnim(this, leftMargin,
				-ScreenUtils.getScreenW(this));
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Removing the view and its margin lets later lines reuse the row.
				containerVG.removeView(textView);
				int verticalMargin = (Integer) textView.getTag();
				existMarginValues.remove(verticalMargin);
			}
		});
		textView.startAnimation(anim);
		containerVG.addView(textView);
	}

	/**
	 * Caches the usable height and row count on the first call, so later size changes are not
	 * seen. Rows are as tall as the largest text can be. For example, with 600 px of space,
	 * minimum 12 and range 0.5, if dp2px(18) returns 36 the result is 16 rows of 37 px. Zero rows
	 * throws.
	 */
	private int getRandomTopMargin() {
		if (validHeightSpace == 0) {
			validHeightSpace = containerVG.getBottom()
					- containerVG.getTop() - containerVG.getPaddingTop()
					- containerVG.getPaddingBottom();
		}
		if (linesCount == 0) {
			linesCount = validHeightSpace
					/ ScreenUtils.dp2px(this,
							tanmuBean.getMinTextSize()
									* (1 + tanmuBean.getRange()));
			if (linesCount == 0) {
				throw new RuntimeException("Not enough space to show text.");
			}
		}

		int lineHeight = validHeightSpace / linesCount;
		int startLine;
		int marginValue;
		// 找一个空行；所有行都被占用时不再等，与别的弹幕共用一行
		do {
			// Picks a random row until a free one is found; once every row is taken the loop exits
			// and rows are shared.
			startLine = (int) (Math.random() * linesCount);
			marginValue = startLine * lineHeight;
		} while (existMarginValues.contains(marginValue)
				&& existMarginValues.size() < linesCount);

		existMarginValues.add(marginValue);
		return marginValue;
	}

	/**
	 * Written on the main thread in onDestroy and read by the producer thread, hence volatile.
	 */
	private volatile boolean tanmuStopped;
	private int validHeightSpace;
	/**
	 * Top margins of rows currently showing a line; showTanmu adds them and animation end removes
	 * them.
	 */
	private Set<Integer> existMarginValues = new HashSet<Integer>();
	private int linesCount;

	/**
	 * Posts each item index once, two seconds apart, and stops at the end of the list or when
	 * tanmuStopped is set; the list is not repeated.
	 */
	private class CreateTanmuThread implements Runnable {

		@Override
		public void run() {
			int N = tanmuBean.getItems().length;
			for (int i = 0; i < N; ++i) {
				handler.obtainMessage(1, i, 0).sendToTarget();
				SystemClock.sleep(2000);
				if (tanmuStopped)
					break;
			}
		}
	}
}
