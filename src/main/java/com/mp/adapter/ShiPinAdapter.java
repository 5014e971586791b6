/*
 * Shows one preview picture per video entry. The picture is read from the "shipin" subfolder of
 * the local image directory when a file of that name exists. Otherwise it is requested from the
 * server with "shipin" placed before the file name. The launcher icon is shown when an entry has
 * no picture address or the load throws. Items have no click handling here.
 */
package com.mp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mp.TApplication;
import com.mp.entity.ShiPinEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;

import java.io.File;
import java.util.ArrayList;

public class ShiPinAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<ShiPinEntity> list;

	public ShiPinAdapter(Context context, ArrayList<ShiPinEntity> list) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BitMapHolder bitMapHolder = null;
		if (convertView == null) {
			bitMapHolder = new BitMapHolder();
			convertView = inflater.inflate(
					R.layout.item_fragment_lvshipin, null);
			bitMapHolder.vedioPic = (ImageView) convertView
					.findViewById(R.id.iv_shipin);
			convertView.setTag(bitMapHolder);
		}
		// The tag is read back in both cases. For a new row it is the holder just stored, and for
		// a recycled row it is the holder stored when that row was first inflated.
		bitMapHolder = (BitMapHolder) convertView.getTag();
		ShiPinEntity entity = list.get(position);
		String netAddress = entity.getPicAddress();
		if (netAddress != null) {
			int lastSeparatorIndex = netAddress.lastIndexOf("/");
			// For "/v/c.png", name is "c.png" and fileAddress is "/v/". A cache miss loads address
			// + "/v/shipinc.png", while the local copy is looked for at IMAGE_PATH/shipin/c.png.
			String name = netAddress.substring(netAddress.lastIndexOf("/") + 1);
			String fileAddress = netAddress.substring(0,
					lastSeparatorIndex + 1);

			File bitMapFile = new File(Consts.IMAGE_PATH + "/shipin/" + name);
			if (bitMapFile.exists()) {
				ImageLoadUtil.disPlaySdcardImage(bitMapHolder.vedioPic
						.getContext(), Consts.IMAGE_PATH  + "/shipin/" + name,
						bitMapHolder.vedioPic);
			} else {
				
				try {
					File dir = new File(Consts.IMAGE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					ImageLoadUtil.disPlayNetworkImage(
					bitMapHolder.vedioPic.getContext(),
							TApplication.address + fileAddress + "shipin" + name,
							bitMapHolder.vedioPic);
				} catch (Exception e) {
					bitMapHolder.vedioPic
							.setImageResource(R.drawable.ic_launcher);
					e.printStackTrace();
				}

			}
		} else {
			// Setting the icon when there is no address keeps a recycled row from showing another
			// video's picture.
			bitMapHolder.vedioPic.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	class BitMapHolder {
		ImageView vedioPic;
	}
}
