/*
 * Fixed spinner adapter over seven activity-type labels built in the constructor, shown in
 * item_spinner rows, with views reused through a tagged holder.
 */
package com.vallato.bftnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallato.bftnew.R;

import java.util.ArrayList;
import java.util.List;

public class TypeAdapter extends BaseAdapter {

    private Context mContext;

    private List<String> mData = new ArrayList<>();

    private LayoutInflater mInflater;

    public TypeAdapter(Context context) {
        mContext = context;
        // Insertion order fixes each label's position: 0 is 其他帮扶活动 and 6 is 节日假日慰问, and getItemId
        // returns that same index.
        mData.add("其他帮扶活动");
        mData.add("了解基本情况");
        mData.add("填写扶贫手册");
        mData.add("制定脱贫计划");
        mData.add("落实资金项目");
        mData.add("宣传扶贫政策");
        mData.add("节日假日慰问");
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
        if (view == null) {
            holder = new Holder();
            // Borrows the item_spinner layout and fills only its tv_sp_name text view.
            view = mInflater.inflate(R.layout.item_spinner, viewGroup, false);
            view.setTag(holder);
            holder.recordType = (TextView) view.findViewById(R.id.tv_sp_name);

        } else {
            holder = (Holder) view.getTag();
        }

        holder.recordType.setText(mData.get(i));

        return view;
    }

    private class Holder {
        TextView recordType;
    }
}
