/*
 * Shows one DecorationData per budget row, binding name, length, width, area in square metres,
 * unit price and the total from PriceUtil into a BudgetVH. The list is kept by reference, so
 * changes to it need a notify call to appear.
 */
package com.zalrivel.spanner.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrivel.draw.R;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.utils.PriceUtil;

import java.util.List;

/**
 * 预算列表的适配器：每行显示空间名、长、宽、面积、单价和该项总价
 */
public class BudgetItemAdapter extends RecyclerView.Adapter<BudgetVH> {

    /**
     * Must be non-null, since getItemCount calls size on it directly.
     */
    private List<DecorationData> mDataList;

    public BudgetItemAdapter(List<DecorationData> dataList) {
        mDataList = dataList;
    }

    @Override
    public BudgetVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_budget, parent, false);
        return new BudgetVH(itemView);
    }

    @Override
    public void onBindViewHolder(BudgetVH holder, int position) {
        DecorationData dd = mDataList.get(position);
        holder.spaceNameTV.setText(dd.getDsName());
        holder.lengthTV.setText(String.valueOf(dd.getDsLength()));
        holder.widthTV.setText(String.valueOf(dd.getDsWidth()));
        // 长宽以厘米计，面积换算为平方米，与PriceUtil同样除以10000并截取两位小数
        holder.areaTV.setText(String.valueOf((int) (dd.getDsLength() * dd.getDsWidth() / 10000.0f * 100) / 100f));
        holder.perPriceTV.setText(String.valueOf(dd.getDsUPrice()));
        holder.totalPerPriceTV.setText(String.valueOf(PriceUtil.getTotalPrice(dd)));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
