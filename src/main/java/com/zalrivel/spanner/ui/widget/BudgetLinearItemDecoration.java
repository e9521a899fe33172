/*
 * Adds nothing to LinearItemDecoration; it only passes the divider color through.
 */
package com.zalrivel.spanner.ui.widget;

/**
 * 预算列表的分割线，与辅助数据列表的相同
 */
public class BudgetLinearItemDecoration extends LinearItemDecoration {

    public BudgetLinearItemDecoration(int color) {
        super(color);
    }
}
