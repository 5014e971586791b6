/*
 * Feeds a two-level expandable list of comments, where each group is one HashMap whose key is a
 * top-level comment and whose value is the list of replies to it. getGroup, getChild and the two
 * view builders read that map through getParentEntity and getChildList, and both of those take the
 * first entry the map iterates. Group rows and reply rows fill the same five widgets from a
 * TopicCommentEntity. Each row also shows a round avatar, read from the local image folder when
 * the file is there and otherwise loaded from the server address.
 */
package com.mp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.entity.TopicCommentEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BaGuaByMXSSDetailsAdatpter extends BaseExpandableListAdapter {
	// 每个HashMap的key：父条目，value：子条目的List集合

	Context context;
	/**
	 * One map per group; the adapter keeps the caller's list, so changes to it show up the next
	 * time the list view asks for data.
	 */
	List<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> list = new ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>>();
	LayoutInflater inflater;

	public BaGuaByMXSSDetailsAdatpter(Context context,
			ArrayList<HashMap<TopicCommentEntity, ArrayList<TopicCommentEntity>>> mLists) {
		this.context = context;
		this.list = mLists;
		inflater = LayoutInflater.from(context);
	}

	// 获取组的个数
	@Override
	public int getGroupCount() {
		return list.size();
	}

	// 获取指定组中的子元素个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives 0 when the group's map is empty; otherwise it is the size of the first reply list
		// the map yields.
		int sum = 0;
		Collection<ArrayList<TopicCommentEntity>> collect = list.get(
				groupPosition).values();
		Iterator<ArrayList<TopicCommentEntity>> iterator = collect.iterator();
		if (iterator.hasNext()) {
			ArrayList<TopicCommentEntity> list = iterator.next();
			sum = list.size();
		}
		return sum;

	}

	// 获取指定组中的数据
	@Override
	public Object getGroup(int groupPosition) {
		// May return null when the group's map has no entry, and getGroupView then leaves the
		// recycled row's old text in place.
		return getParentEntity(groupPosition);
	}

	// 获取指定组中的指定子元素数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 获取子条目对应的List
		return getChildList(groupPosition).get(childPosition);
	}

	// 获取组的编号
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they shift whenever groups are added or removed; that is why
		// hasStableIds reports false.
		return groupPosition;
	}

	// 获取指子元素的ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	// ID是否稳定
	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 获取显示指定组的视图对象
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ParentViewHolder holder = null;
		// A new row is inflated only when there is nothing to recycle; its widgets are looked up
		// once and kept in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ParentViewHolder();
			convertView = inflater.inflate(
					R.layout.item_mxsss_details_item, null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_topic_item_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_topic_item_base);
			holder.tv_getGood = (TextView) convertView
					.findViewById(R.id.tvZan);
			holder.tv_replyCount = (TextView) convertView
					.findViewById(R.id.tvBack);
			holder.view = (CircleImageView) convertView
					.findViewById(R.id.civ_topic_item_pic);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}

		TopicCommentEntity et = getParentEntity(groupPosition);

		if (et != null) {
			// Shows the time, then on a new line the reply user's name, "回复" and the user's name;
			// child rows use the opposite name order.
			holder.tv_time.setText(et.getDate_time() + "\n"+et.getReply_user_name() + "回复"+et.getUser_name());
			holder.tv_getGood.setText(et.getUserlike() + "");
			// The number of replies in this group.
			holder.tv_replyCount.setText(getChildList(groupPosition).size() + "");
			// The avatar field is a server-relative path: for "a/b/c.png" the index is 4, so
			// fileName is "c.png" and dir is "a/b/". With no slash the index is 0, dir is empty
			// and the whole string is the file name.
			String netAddress = et.getUser_photo();
			if (!TextUtils.isEmpty(netAddress)) {
				int index = netAddress.lastIndexOf("/") + 1;
				String fileName = netAddress.substring(index);
				String dir = netAddress.substring(0,index);
				File file = new File(Consts.IMAGE_PATH, fileName);
				// A file of the same name in the local image folder is used without going to the
				// network.
				if (file.exists()) {
					ImageLoadUtil.disPlaySdcardImage(holder.view.getContext(),
							Consts.IMAGE_PATH + "/" + fileName, holder.view);
				} else {
					// 本地没有头像图片，就去服务端获取
					try {
						// The local image folder is created first if it does not exist yet.
						File image_path = new File(Consts.IMAGE_PATH);
						if (!image_path.exists()) {
							image_path.mkdirs();
						}
						// The server URL is the application's base address followed by the
						// avatar's own path, dir plus fileName.
						ImageLoadUtil.disPlayNetworkImage(
								holder.view.getContext(), TApplication.address + dir
								 + fileName,
								holder.view);
					} catch (Exception e) {
						// If building or starting the network load throws, the default icon is
						// shown instead.
						holder.view.setImageResource(R.drawable.icon);
						e.printStackTrace();
					}
				}
			} else {
				// With no avatar path, the default icon is set, so a recycled row never keeps
				// another person's picture.
				holder.view.setImageResource(R.drawable.icon);
			}
			holder.tv_content.setText(et.getReview_str());

		}

		return convertView;
	}

	// 获取指定组的父条目
	private TopicCommentEntity getParentEntity(int groupPosition) {
		// Each group map is expected to hold a single entry, so taking the first key yields that
		// group's parent comment.
		Set<TopicCommentEntity> resultList = list.get(groupPosition).keySet();
		TopicCommentEntity et = null;
		Iterator<TopicCommentEntity> iterator = resultList.iterator();
		if (iterator.hasNext()) {
			et = iterator.next();
		}
		return et;

	}

	// 获取指定组的子条目List
	private ArrayList<TopicCommentEntity> getChildList(int groupPosition) {
		Collection<ArrayList<TopicCommentEntity>> resultList = list.get(groupPosition).values();
		// When the map is empty, this fresh empty list is returned instead of null, so callers can
		// ask for its size without a null check.
		ArrayList<TopicCommentEntity> detaileList = new ArrayList<TopicCommentEntity>();
		Iterator<ArrayList<TopicCommentEntity>> iterator = resultList.iterator();
		if (iterator.hasNext()) {
			detaileList = iterator.next();
		}
		return detaileList;

	}

	// 获取显示指定组中的指定子元素数据视图
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 通过groupPosition关联子条目对应的List
		// 再通过子条目的positon得到要显示的数据
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(
					R.layout.item_mxsss_details_item_child, null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_topic_item_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_topic_item_base);
			holder.tv_getGood = (TextView) convertView
					.findViewById(R.id.tvZan);
			holder.tv_replyCount = (TextView) convertView
					.findViewById(R.id.tvBack);
			holder.view = (CircleImageView) convertView
					.findViewById(R.id.civ_topic_item_pic);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Uses the same first-value lookup as getChildrenCount, so childPosition stays within the
		// size reported for this group.
		ArrayList<TopicCommentEntity> detailsList = getChildList(groupPosition);
		TopicCommentEntity et = detailsList.get(childPosition);

		if (et != null) {
			// Reply rows put the writer's name before "回复" and the replied-to name after it.
			holder.tv_time.setText(et.getDate_time() + "\n"+et.getUser_name() + "回复"+et.getReply_user_name());
			holder.tv_getGood.setText(et.getUserlike() + "");
			holder.tv_replyCount.setText(list.get(groupPosition).values().size() + "");
			String netAddress = et.getUser_photo();
			if (!TextUtils.isEmpty(netAddress)) {
				int index = netAddress.lastIndexOf("/") + 1;
				String fileName = netAddress.substring(index);
				String dir = netAddress.substring(0,index);
				File file = new File(Consts.IMAGE_PATH, fileName);
				if (file.exists()) {
					ImageLoadUtil.disPlaySdcardImage(holder.view.getContext(),
							Consts.IMAGE_PATH + "/" + fileName, holder.view);
				} else {
					// 本地没有头像图片，就去服务端获取
					try {
						File image_path = new File(Consts.IMAGE_PATH);
						if (!image_path.exists()) {
							image_path.mkdirs();
						}
						ImageLoadUtil.disPlayNetworkImage(
								holder.view.getContext(), TApplication.address + dir
								 + fileName,
								holder.view);
					} catch (Exception e) {
						holder.view.setImageResource(R.drawable.icon);
						e.printStackTrace();
					}
				}
			} else {
				holder.view.setImageResource(R.drawable.icon);
			}
			holder.tv_content.setText(et.getReview_str());
		}
		return convertView;
	}

	// 设置子元素是否可以选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 父条目的ViewHolder
	class ParentViewHolder {
		public TextView tv_content;
		public TextView tv_getGood;
		public TextView tv_replyCount;
		public CircleImageView view;
		public TextView tv_time;
	}

	// 子条目的ViewHolder
	class ChildViewHolder {
		public TextView tv_content;
		public TextView tv_getGood;
		public TextView tv_replyCount;
		public CircleImageView view;
		public TextView tv_time;
	}
}
