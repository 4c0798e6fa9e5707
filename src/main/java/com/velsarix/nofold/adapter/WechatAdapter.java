/*
 * Binds material items to RecyclerView rows, each row an image loaded with Glide plus a text, and
 * reports taps on a row's share view to one listener. The owner fills the list page by page:
 * refresh empties it, addDatas appends a fetched page, and each call redraws the whole list. Rows
 * are inflated from item_wechat and bound by position into datas.
 */
package com.velsarix.nofold.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velsarix.nofold.R;
import com.velsarix.nofold.entity.Wechatlistentity;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials of one list: image, text and a share button.
 */
public class WechatAdapter extends RecyclerView.Adapter<WechatAdapter.ViewHolder> {
    private final Context context;
    private final List<Wechatlistentity.InfoBean> datas = new ArrayList<>();
    /**
     * Optional; while it is unset, share taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * Receives the tapped view, the bound item and the adapter position the row had when it
         * was bound.
         */
        void onsharewechatClick(View v, Wechatlistentity.InfoBean item, int position);
    }

    public WechatAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clear before loading a fresh first page, so pages appended later by addDatas don't pile onto
     * old rows.
     */
    public void refresh() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so calling it once per fetched page builds a growing list; an
     * empty list only triggers a redraw.
     */
    public void addDatas(List<Wechatlistentity.InfoBean> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wechat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The item is captured as final so the click listener below reports the item this row
        // showed when it was bound.
        final Wechatlistentity.InfoBean item = datas.get(position);
        holder.content.setText(item.getContent());
        Glide.with(context).load(item.getImg()).into(holder.img);
        holder.sharewechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (onItemClickListener != null) {
                    onItemClickListener.onsharewechatClick(v, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the three child views so that binding does not search the row again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView content;
        View sharewechat;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            content = itemView.findViewById(R.id.content);
            sharewechat = itemView.findViewById(R.id.sharewechat);
        }
    }
}
