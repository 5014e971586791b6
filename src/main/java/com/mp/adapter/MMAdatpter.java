/*
 * Shows nearby users as ListView rows from lv_elm_item, sorting the shared list on every getView
 * before taking the row's entity. Each row shows age and province, display name, distance, gold
 * and a cached or downloaded avatar. The avatar opens LifePhotoActivity with the page given at
 * construction, and the row opens PrivateChatActivity. When someone is logged in, the say-hi
 * button stores two local messages through MessageDAO (an outgoing greeting and a reply from the
 * other user), moves HomeActivity's pager to item 2, and opens GetTamperActivity the first time.
 * With no login it shows a dialog whose button opens GetTamperActivity and moves the pager to item
 * 5.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.SPUtils;
import com.mp.TApplication;
import com.mp.biz.SortComparator;
import com.mp.dao.MessageDAO;
import com.mp.entity.MMEntity;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.RandomUtil;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.GetTamperActivity;
import com.mp.view.HomeActivity;
import com.mp.view.LifePhotoActivity;
import com.mp.view.PrivateChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MMAdatpter extends BaseAdapter {
	ArrayList<MMEntity> list = new ArrayList<MMEntity>();
	Context context;
	LayoutInflater inflater;
	int currentFragment = 1;
	/**
	 * Passed on unchanged as the getCurrent extra when the avatar is tapped.
	 */
	private int page;
	

	public MMAdatpter(Context context, ArrayList<MMEntity> list,int page) {
		super();
		this.context = context;
		this.list = list;
		this.page=page;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and id 0 for every row; row data is read only through list inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sorted before this row's entity is taken, so each row shows its place in distance order.
		Comparator<MMEntity> comp = new SortComparator();
		// Sorting happens in place on the caller's list, so the owner sees the new order too.
		Collections.sort(list, comp);//排顺序
		final MMEntity entity = list.get(position);
		if (convertView == null) {
			EatMMHolder eatMMHolder = new EatMMHolder();
			convertView = inflater.inflate(R.layout.lv_elm_item, null);
			eatMMHolder.view = (CircleImageView) convertView.findViewById(R.id.civ_eat_item_pic);
			eatMMHolder.button = (ImageView) convertView.findViewById(R.id.bt_eat_item_look);
			eatMMHolder.tvBase = (TextView) convertView.findViewById(R.id.tv_eat_item_base);
			eatMMHolder.tvName = (TextView) convertView.findViewById(R.id.tv_eat_item_name);
			eatMMHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_eat_item_distance);
			eatMMHolder.tvGold = (TextView) convertView.findViewById(R.id.tv_eat_item_gold);
			convertView.setTag(eatMMHolder);
		}
		// The holder is read from the tag on both paths, whether the row was just inflated or
		// recycled.
		EatMMHolder holder = (EatMMHolder) convertView.getTag();
		String base = entity.getAge() + "岁" + "   " + entity.getProvince();//得到年龄加上城市
		holder.tvGold.setText(entity.getVirtualGold()+"G");
		holder.tvBase.setText(base);
		String hollyName = entity.getHollyName();
		final String name = entity.getName();
		if (!TextUtils.isEmpty(hollyName)) {
			holder.tvName.setText(hollyName);
		}else{
			holder.tvName.setText(name);
		}
		// Same rounding as in FriendsAdatpter: the value is divided by 1000 and rounded half up,
		// so 2500 shows as 3km.
		int distance = (int) Math.round(entity.getDistance() / 1000d);

		holder.tvDistance.setText( distance + "km");

		String netAddress = entity.getBitMapAddress();
		// A cached file with the same name is shown from storage; otherwise the URL is the server
		// address, the directory, "image" and the file name, and any exception shows the launcher
		// icon.
		if (entity.getBitMapAddress() != null) {
			int index = netAddress.lastIndexOf("/")+1;
			String newSubStr = netAddress.substring(index);
			String address = netAddress.substring(0, index);
			File cacheFile = new File(Consts.IMAGE_PATH, newSubStr);
			if (!cacheFile.exists()) {
				try {
					File filepath = new File(Consts.IMAGE_PATH);
					if (!filepath.exists()) {
						filepath.mkdirs();
					}
					ImageLoadUtil.disPlayNetworkImage(holder.view.getContext(),
							TApplication.address+address+"image"+newSubStr, holder.view);
					Log.i("trzz",address+"image"+newSubStr+"2");
				} catch (Exception e) {
					holder.view.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}else {
				ImageLoadUtil.disPlaySdcardImage(holder.view.getContext(),
						Consts.IMAGE_PATH+"/"+newSubStr, holder.view);
				Log.i("trzz",newSubStr+"1");
			}
		}
		holder.view.setOnClickListener(new View.OnClickListener() {//查看生活照

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, LifePhotoActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("getCurrent", page);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		holder.button.setOnClickListener(new View.OnClickListener() {//sayhi的点击事件

			@Override
			public void onClick(View v) {
				// This branch does not return; the separate non-null check below is what keeps the
				// message code from running without a login.
				if (TApplication.currentUser == null) {
					new AlertDialog.Builder(context)
					.setTitle("登录")
					.setMessage("请您先登录")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(context, GetTamperActivity.class));
							HomeActivity.viewPager.setCurrentItem(5);
						}
					})
					.show();
				}
				if (TApplication.currentUser != null) {

					Message message = new Message();
					// The greeting body is picked by RandomUtil from the row position, and the
					// reply body from position + 1.
					String body = RandomUtil.getRandomBody(position);
					message.setBody(body);//Sayhi信息
					message.setTo(name);
					message.setFrom(TApplication.currentUser);
					final long currentTimeMillis = System.currentTimeMillis();
					message.setTime(currentTimeMillis);
					message.setType("text");
					// The sent message carries the address stored for the current user, while the
					// reply below reads the one stored for name.
					String myAddress = SharePreferenceUtils.getString("bitmapAddress", TApplication.currentUser);
					message.setbitMapAddress(myAddress);
					MessageDAO messageDAO = new MessageDAO(context);
					// The outgoing greeting is stored with flag 0; the second insert stores the
					// reply with flag 1.
					messageDAO.insert(message.getFrom(), message.getTo(),
							message.getBody(), message.getType() + "",
							message.getTime() + "", 0,myAddress);

					String body1 = RandomUtil.getRandomBody(position+1);
					message.setBody(body1);
					message.setTo(TApplication.currentUser);
					message.setFrom(name);
					// The reply is stamped 1000 ms after the current time, so its timestamp is
					// later than the greeting's.
					message.setTime(System.currentTimeMillis()+1000);
					message.setType("text");
					myAddress = SharePreferenceUtils.getString("bitmapAddress", name);
					message.setbitMapAddress(myAddress);
					messageDAO = new MessageDAO(context);
					messageDAO.insert(message.getFrom(), message.getTo(),
							message.getBody(), message.getType() + "",
							message.getTime() + "", 1,myAddress);
					// Switches the home pager to item 2 only after both messages are stored.
					HomeActivity.viewPager.setCurrentItem(2);

					// key6 records that GetTamperActivity has been opened from say-hi: while it is
					// empty it is set to 666 and the activity starts, and later greetings skip
					// that step.
					String tamperFlag = SPUtils.get(context, "key6", "").toString();
					if (TextUtils.isEmpty(tamperFlag)) {
						SPUtils.put(context, "key6", "666");
						context.startActivity(new Intent(context, GetTamperActivity.class));
					}
					Toast.makeText(context, "打招呼成功,快去聊天吧", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The chat opens with only KEY_DATA, with no getCurrent extra, and any failure to start it
		// is caught and logged.
		convertView.setOnClickListener(new View.OnClickListener() {//进聊天界面
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, PrivateChatActivity.class);
					intent.putExtra("KEY_DATA", entity.getName());
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Child views found once per inflated row and stored as its tag.
	 */
	class EatMMHolder {
		CircleImageView view;
		TextView tvBase, tvName, tvDistance, tvGold;
		ImageView button;
	}

	public class sayHiClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

		}
	}
}
