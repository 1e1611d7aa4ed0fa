/*
 * Binds a list of FamilyMember records into RecyclerView rows of item_family. Coded fields such as
 * relationship, gender, race, health and labor skill are turned into display text through
 * EncodeUtils. Callers push data with setData, which swaps the list reference and redraws every
 * row. Callers may also register an OnRecyclerViewListener to hear which row was tapped.
 */
package com.vallato.bftnew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.FamilyMember;
import com.vallato.bftnew.utils.EncodeUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so that getItemCount returns 0 before setData is called.
     */
    private List<FamilyMember> familyMembers = new ArrayList<>();

    public void setData(List<FamilyMember> familyMembers) {
        // Keeps the caller's list reference as given, so later edits to that list show only after
        // another notify.
        this.familyMembers = familyMembers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family, parent, false);
        return new FamilyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FamilyViewHolder viewHolder = (FamilyViewHolder) holder;
        // The name is followed by the decoded relationship in brackets; a relationship that
        // decodes to X shows as "Name(X)".
        viewHolder.nameTextView.setText(familyMembers.get(position).getName() + "(" + EncodeUtils.getRelationship(familyMembers.get(position).getRelationship()) + ")");
        // Gender and race are decoded separately and joined by a single space.
        viewHolder.sexTextView.setText(EncodeUtils.getGender(familyMembers.get(position).getGender()) + " "
                + EncodeUtils.getRace(familyMembers.get(position).getRace()));
        viewHolder.idTextView.setText(familyMembers.get(position).getIdCardNum());
        viewHolder.healthTextView.setText(EncodeUtils.getHealth(familyMembers.get(position).getHealth()));
        viewHolder.laborTextView.setText(EncodeUtils.getLaborSkill(familyMembers.get(position).getLaborSkill()));

        String headImage = familyMembers.get(position).getPhotoUrl();
        // A missing photo path falls back to the bundled timg drawable; setting it explicitly also
        // replaces whatever image a recycled holder showed before.
        if (headImage == null || headImage.equals("")){
            viewHolder.headImage.setImageResource(R.drawable.timg);
        }else {
            // Photo paths are relative, so the site host is prefixed before Glide loads them;
            // DiskCacheStrategy.ALL caches both the source and the transformed image on disk.
            Glide.with(holder.itemView.getContext())
                    .load("http://www.aidapp.example" + headImage)// 加载的图片的网络地址
                    .diskCacheStrategy(DiskCacheStrategy.ALL)   //开启磁盘缓存
                    .into(viewHolder.headImage);
        }

        //如果设置了回调，则设置点击事件
        if (onRecyclerViewListener != null) {
            // The click handler is attached only if a listener exists at bind time, so a listener
            // set later reaches rows only after they are bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time with getLayoutPosition rather than taken
                    // from the bound position, which can be stale once items move.
                    int pos = holder.getLayoutPosition();
                    onRecyclerViewListener.onClickListener(holder.itemView, pos);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The null check lets setData(null) empty the list instead of crashing.
        return familyMembers == null ? 0 : familyMembers.size();
    }

    static class FamilyViewHolder extends RecyclerView.ViewHolder{

        ImageView headImage;
        TextView nameTextView;
        TextView sexTextView;
        TextView idTextView;
        TextView healthTextView;
        TextView laborTextView;

        public FamilyViewHolder(View itemView){
            super(itemView);

            headImage = (ImageView)itemView.findViewById(R.id.id_member_head);
            nameTextView = (TextView)itemView.findViewById(R.id.id_member_name);
            sexTextView = (TextView)itemView.findViewById(R.id.id_member_sex);
            idTextView = (TextView)itemView.findViewById(R.id.id_member_id);
            healthTextView = (TextView)itemView.findViewById(R.id.id_member_health);
            laborTextView = (TextView)itemView.findViewById(R.id.id_member_labor);
        }
    }

    public interface OnRecyclerViewListener{
        void onClickListener(View v, int position);
    }

    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }
}
