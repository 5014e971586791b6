/*
 * Binds photo entries to items of the item_horizental_scrollview layout, each showing the picture
 * and, as its caption, the picture's file name. A picture is read from the local image directory
 * when a file of that name exists. Otherwise it is requested from the server with "image" placed
 * before the file name. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.entity.LifePhotoEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyScrollViewAdapter extends BaseAdapter{
	Context context;
	List<LifePhotoEntity> mData;
	LayoutInflater inflater;
	

	/**
	 * Stores the caller's list by reference, so entries added to it later are counted on the next
	 * refresh.
	 */
	public MyScrollViewAdapter(Context context, ArrayList<LifePhotoEntity> list) {
		this.context = context;
		this.mData = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
        if (convertView == null) {  
            holder = new ViewHolder();  
            convertView=inflater.inflate(R.layout.item_horizental_scrollview, null);  
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_content);  
            holder.mTextView = (TextView) convertView.findViewById(R.id.tv_content);  
            convertView.setTag(holder);
        } else {  
        	holder = (ViewHolder) convertView.getTag();  
        }  
        LifePhotoEntity entity = mData.get(position);
        // Stays null when the entry has no picture, so the caption is then set to null as well.
        String name = null;
        String netAddress = entity.getPicture();
		if (netAddress != null) {
			// For "/p/x.jpg", name is "x.jpg" and fileAddress is "/p/", so a cache miss loads
			// address + "/p/imagex.jpg".
			int lastSeparatorIndex = netAddress.lastIndexOf("/");
			name = netAddress.substring(netAddress
					.lastIndexOf("/") + 1);
			String fileAddress = netAddress.substring(0,
					lastSeparatorIndex + 1);

			File bitMapFile = new File(Consts.IMAGE_PATH, name);
			if (bitMapFile.exists()) {
				ImageLoadUtil.disPlaySdcardImage(holder.mImageView
						.getContext(), Consts.IMAGE_PATH + "/" + name,
						holder.mImageView);
			} else {
				try {
					File dir = new File(Consts.IMAGE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					ImageLoadUtil.disPlayNetworkImage(
							holder.mImageView.getContext(),
							TApplication.address + fileAddress + "image"
									+ name, holder.mImageView);
				} catch (Exception e) {
					// If starting the network load throws, the launcher icon is shown.
					holder.mImageView.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}
			}
		} else {
			// With no picture, the drawable is cleared so a recycled item does not keep the
			// previous picture.
			holder.mImageView.setImageDrawable(null);
		}
        
        holder.mTextView.setText(name);  
        return convertView;
	}
	
	class ViewHolder {  
        ImageView  mImageView; 
        TextView mTextView;
    }
}
