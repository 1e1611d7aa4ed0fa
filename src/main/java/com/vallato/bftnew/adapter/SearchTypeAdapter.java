/*
 * Feeds an array of strings to an AdapterView, one row per element, each showing its string in the
 * tv_sp_name text of the item_spinner layout. getView reuses recycled rows through a Holder kept
 * in the view's tag, so findViewById runs once per inflated row.
 */
package com.vallato.bftnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallato.bftnew.R;

public class SearchTypeAdapter extends BaseAdapter {

    private Context mContext;

    private String[] mData;

    private LayoutInflater mInflater;

    public SearchTypeAdapter(Context context, String[] data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int i) {
        return mData[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row already carries its Holder in the tag; only a new row is inflated and
        // wired up.
        if (view == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.item_spinner, viewGroup, false);
            view.setTag(holder);
            holder.searchType = (TextView) view.findViewById(R.id.tv_sp_name);

        } else {
            holder = (Holder) view.getTag();
        }

        holder.searchType.setText(mData[i]);

        return view;
    }

    private class Holder {
        TextView searchType;
    }
}
