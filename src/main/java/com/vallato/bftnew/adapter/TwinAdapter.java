/*
 * Renders PoorBasic search results as item_twinpoor rows for the list in TwinningActivity. Photos
 * load through Universal Image Loader, and the property and primary-reason codes are decoded by
 * EncodeUtils.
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
import com.vallato.bftnew.utils.EncodeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TwinAdapter extends BaseAdapter {

    private Context mContext;
    private List<PoorBasic> mData;

    private LayoutInflater mInflater;

    /**
     * TwinningActivity builds a new adapter for each result set rather than updating this one's
     * list.
     */
    public TwinAdapter(Context mContext, List<PoorBasic> mData) {
        this.mContext = mContext;
        this.mData = mData;
        mInflater = LayoutInflater.from(mContext);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and never uses convertView, so nothing carries over
            // from an earlier item; that is why a missing photo needs no reset.
            View view = mInflater.inflate(R.layout.item_twinpoor, parent, false);

            ImageView headImageView = view.findViewById(R.id.id_twin_head);
            TextView nameTextView = view.findViewById(R.id.id_twin_name);
            TextView sexTextView = view.findViewById(R.id.id_twin_sex);
            TextView idTextView = view.findViewById(R.id.id_twin_id);
            TextView countTextView = view.findViewById(R.id.id_twin_health);
            TextView reasonTextView = view.findViewById(R.id.id_twin_labor);

        PoorBasic resultBean = mData.get(position);

        String url = resultBean.getPhotoUrl();
        // The photo URL is relative and gets the host prefixed; with no URL, the image view keeps
        // the layout's default.
        if (url != null && !url.equals("")) {
            ImageLoader.getInstance().displayImage("http://www.aidapp.example" + url, headImageView);
        }
        nameTextView.setText(resultBean.getName());
        // sexTextView shows the decoded poor property, countTextView shows the households value,
        // and reasonTextView shows the decoded primary reason.
        sexTextView.setText(EncodeUtils.getProperty(resultBean.getPoorProperty()));
        idTextView.setText(resultBean.getIdCard());
        countTextView.setText(resultBean.getHouseholds());
        reasonTextView.setText(EncodeUtils.getPrimaryReason(resultBean.getPoorPrimaryReason()));
        return view;
    }

    class Holder {
        ImageView headImageView;
        TextView nameTextView;
        TextView sexTextView;
        TextView idTextView;
        TextView countTextView;
        TextView reasonTextView;
    }
}
