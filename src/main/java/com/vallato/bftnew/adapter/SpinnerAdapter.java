/*
 * Supplies spinner rows for a list of PoorBasic records. Each row shows the name followed by a
 * suffix for its poverty status. Recycled rows are reused through a holder kept in the view's tag.
 */
package com.vallato.bftnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.PoorBasic;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private Context mContext;

    private List<PoorBasic> mData;

    private LayoutInflater mInflater;

    /**
     * Stores the given list reference; getCount requires it to be non-null.
     */
    public SpinnerAdapter(Context context, List<PoorBasic> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A fresh row is inflated only when no convertView is offered; the holder is set as the
        // tag so the else branch can recover it on reuse.
        if (view == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.item_spinner, viewGroup, false);
            view.setTag(holder);
            holder.poorName = (TextView) view.findViewById(R.id.tv_sp_name);
            holder.status = (ImageView) view.findViewById(R.id.iv_sp_status);
        } else {
            holder = (Holder) view.getTag();
        }
        String status = mData.get(i).getPoorStatus();

        // Only the status "1" gets the 已脱贫 suffix; null, empty or any other value gets 未脱贫, so "0"
        // shows the name + " (未脱贫)".
        if (status == null || "".equals(status)) {
            holder.poorName.setText(mData.get(i).getName()+" (未脱贫)");
        } else {
            if (status.equals("1")) {
                holder.poorName.setText(mData.get(i).getName()+" (已脱贫)");
            } else {
                holder.poorName.setText(mData.get(i).getName()+" (未脱贫)");
            }
        }

        return view;
    }


    private class Holder {
        TextView poorName;
        ImageView status;
    }
}
