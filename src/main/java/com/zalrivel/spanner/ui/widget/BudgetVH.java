/*
 * Row holder for a RecyclerView budget list that finds the text views for space name, length,
 * width, area, per price and total once per row view, for reuse when an adapter binds data.
 */
package com.zalrivel.spanner.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrivel.draw.R;

class BudgetVH  extends RecyclerView.ViewHolder {
    TextView spaceNameTV;
    TextView lengthTV;
    TextView widthTV;
    TextView areaTV;
    TextView perPriceTV;
    TextView totalPerPriceTV;

    /**
     * The row layout must contain all six ids; any missing one leaves its field null.
     */
    public BudgetVH(View itemView) {
        super(itemView);
        spaceNameTV = itemView.findViewById(R.id.tv_space_name);
        lengthTV = itemView.findViewById(R.id.tv_length);
        widthTV = itemView.findViewById(R.id.tv_width);
        areaTV = itemView.findViewById(R.id.tv_area);
        perPriceTV = itemView.findViewById(R.id.tv_per_price);
        totalPerPriceTV = itemView.findViewById(R.id.tv_total_per_price);
    }
}
