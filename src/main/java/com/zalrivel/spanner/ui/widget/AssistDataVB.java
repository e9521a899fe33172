/*
 * Row holder for a RecyclerView list that looks up a row's photo, two text fields, a next arrow
 * and a delete button once, so an adapter can bind data without repeated findViewById calls.
 */
package com.zalrivel.spanner.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivel.draw.R;

    class AssistDataVB extends RecyclerView.ViewHolder {
        ImageView photoIV;
        TextView spTV;
        TextView ssTV;
        ImageView itemNextIV;
        Button delBtn;

        /**
         * Each id must exist in the row layout passed in; a missing one leaves its field null.
         */
        public AssistDataVB(View itemView) {
            super(itemView);
            photoIV = itemView.findViewById(R.id.iv_photo);
            spTV = itemView.findViewById(R.id.tv_sp);
            ssTV = itemView.findViewById(R.id.tv_ss);
            itemNextIV = itemView.findViewById(R.id.iv_item_next);
            delBtn = itemView.findViewById(R.id.btn_delete);
        }
    }
