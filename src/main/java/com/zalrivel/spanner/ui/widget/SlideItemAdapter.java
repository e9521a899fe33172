/*
 * Binds each DecorationData to an AssistDataVB row: a photo loaded by Picasso, the space name and
 * "length x width". Tapping the row or its delete button hands that row's object to the callback.
 * The adapter itself never changes the list, so a delete appears only when the callback updates
 * the list and notifies the adapter.
 */
package com.zalrivel.spanner.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.zalrivel.draw.R;
import com.zalrivel.spanner.model.bean.DecorationData;

import java.io.File;
import java.util.List;

/**
 * 辅助数据列表的适配器：每行显示照片、空间名和长宽，点击行打开，点击删除按钮删除
 */
public class SlideItemAdapter extends RecyclerView.Adapter<AssistDataVB> {

    /**
     * May be null; getItemCount then reports 0. It is held by reference, not copied.
     */
    private List<DecorationData> mDataList;
    private ItemVHClickCallback mCallback;

    public interface ItemVHClickCallback {
        void onItemClick(DecorationData dd);

        void onItemDelete(DecorationData dd);
    }

    public SlideItemAdapter(List<DecorationData> dataList, ItemVHClickCallback callback) {
        mDataList = dataList;
        mCallback = callback;
    }

    @Override
    public AssistDataVB onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assist_data, parent, false);
        return new AssistDataVB(itemView);
    }

    @Override
    public void onBindViewHolder(AssistDataVB holder, int position) {
        // final so the listeners below capture this row's object; they are set again on every
        // bind, so a recycled holder always refers to its current item.
        final DecorationData dd = mDataList.get(position);
        Context context = holder.itemView.getContext();
        //优先显示处理过的图片，其次未处理的图片，都没有时显示默认图片
        if (!TextUtils.isEmpty(dd.getDsMarkedImgPath())) {
            Picasso.with(context).load(new File(dd.getDsMarkedImgPath())).into(holder.photoIV);
        } else if (!TextUtils.isEmpty(dd.getDsUnmarkedImgPath())) {
            Picasso.with(context).load(new File(dd.getDsUnmarkedImgPath())).into(holder.photoIV);
        } else {
            Picasso.with(context).load(R.mipmap.default_photo).into(holder.photoIV);
        }
        holder.spTV.setText(dd.getDsName());
        // For example, 350 and 280 give "350x280", with no unit.
        holder.ssTV.setText(String.valueOf(dd.getDsLength()) + "x" + String.valueOf(dd.getDsWidth()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback must be non-null, as both listeners call it without a check.
                mCallback.onItemClick(dd);
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemDelete(dd);
            }
        });
    }

    @Override
    public int getItemCount() {
        // 加载结果可能为null
        return mDataList == null ? 0 : mDataList.size();
    }
}
