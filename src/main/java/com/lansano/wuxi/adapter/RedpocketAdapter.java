/*
 * Binds a list of AddresseeData to addressee_item rows. Each row shows the sender, an underlined
 * phone number, the goods and a slash-joined address, and recycled rows are reused through a
 * ViewHolder stored in the view tag. The adapter holds the caller's list by reference and replaces
 * it only in updateView.
 */
package com.lansano.wuxi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansano.wuxi.baida.R;
import com.lansano.wuxi.model.AddresseeData;

import java.util.ArrayList;

public class RedpocketAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AddresseeData> addDatas;

    public RedpocketAdapter(Context c, ArrayList<AddresseeData> addDatas) {
        inflater = LayoutInflater.from(c);
        this.addDatas = addDatas;
    }

    /**
     * 更新UI
     */
    public void updateView(ArrayList<AddresseeData> addDatas) {
        this.addDatas = addDatas;
        // Swaps in the new list and asks the list view to rebind every visible row from it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns zero for a null list. getItem and getView index the list directly, so they are
        // only reached when a list is present.
        return addDatas == null ? 0 : addDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return addDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.addressee_item, null);
            viewHolder.sender = (TextView) convertView.findViewById(R.id.sender);
            viewHolder.sendphone = (TextView) convertView.findViewById(R.id.sendphone);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.huopin = (TextView) convertView.findViewById(R.id.huopin);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already has its four TextView references in the tag, so no lookups are
            // repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AddresseeData addData = addDatas.get(position);
        viewHolder.sender.setText(addData.getSender());
        // The HTML u wrapper underlines the number. A null number shows as the word null.
        viewHolder.sendphone.setText(Html.fromHtml("<u>" + addData.getSendphone() + "</u>"));
        viewHolder.huopin.setText(addData.getHuopin());
        // 收件人地址
        String address = new StringBuilder().append(addData.getProvince()).append("/").append(addData.getCity())
                .append("/").append(addData.getTown()).append("/").append(addData.getAddress()).toString();
        // The address reads province/city/town/street; a record with city X and town Y shows
        // …/X/Y/….
        viewHolder.address.setText(address);

        return convertView;
    }

    class ViewHolder {
        TextView sender;
        TextView sendphone;
        TextView address;
        TextView huopin;
    }
}
