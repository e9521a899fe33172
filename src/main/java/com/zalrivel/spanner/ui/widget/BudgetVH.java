package com.zalrivel.spanner.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrivel.draw.R;

/**
 * Caches one budget row's six text views (space name, length, width, area, per price, total) so
 * binding skips findViewById.
 */
class BudgetVH  extends RecyclerView.ViewHolder {
    TextView spaceNameTV;
    TextView lengthTV;
    TextView widthTV;
    TextView areaTV;
    TextView perPriceTV;
    TextView totalPerPriceTV;

    public BudgetVH(View itemView) {
        super(itemView);
        spaceNameTV = (TextView) itemView.findViewById(R.id.tv_space_name);
        lengthTV = (TextView) itemView.findViewById(R.id.tv_length);
        widthTV = (TextView) itemView.findViewById(R.id.tv_width);
        areaTV = (TextView) itemView.findViewById(R.id.tv_area);
        perPriceTV = (TextView) itemView.findViewById(R.id.tv_per_price);
        totalPerPriceTV = (TextView) itemView.findViewById(R.id.tv_total_per_price);
    }
}
