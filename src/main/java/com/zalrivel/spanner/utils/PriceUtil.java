/*
 * Multiplies each DecorationData's length, width and unit price, divides by 10000 and truncates to
 * two decimals; null or empty input gives 0.
 */
package com.zalrivel.spanner.utils;

import com.zalrivel.spanner.model.bean.DecorationData;

import java.util.List;

public class PriceUtil {

    public static float getAllTotalPrice(List<DecorationData> ddList) {
        float allPrice = 0.0f;

        if (ddList != null && ddList.size() > 0) {
            for (DecorationData dd : ddList) {
                allPrice += (float) (dd.getDsLength() * dd.getDsWidth() * dd.getDsUPrice());
            }
            // Truncates once after summing: 38745 becomes 3.8745, then 387.45, then 387, then
            // 3.87. The int cast cuts toward zero rather than rounding.
            allPrice = (int) (allPrice / 10000.0f * 100) / 100f;
        }

        return allPrice;
    }

    public static float getTotalPrice(DecorationData dd) {
        float totalPrice = 0.0f;

        if (dd != null) {
            // Truncates per item, so adding these results can differ from getAllTotalPrice on the
            // same list.
            totalPrice = (int) ((totalPrice + dd.getDsLength() * dd.getDsWidth() * dd.getDsUPrice())
                    / 10000.0f * 100) / 100f;
        }

        return totalPrice;
    }

}
