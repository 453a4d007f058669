/*
 * Shows three shopping rows. Each one opens MainShopping with an integer URL_TYPE extra that tells
 * which page: 2 for the cart, 3 for orders and 4 for cancels and returns.
 */
package com.mibenia.ehanex.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.shopping.MainShopping;

public class ShopFragment extends Fragment implements View.OnClickListener {
    /** 쇼핑카트 섹션 */
    private RelativeLayout cartRow;
    /** 주문내역 섹션 */
    private RelativeLayout buyRow;
    /** 취소.반품 섹션 */
    private RelativeLayout cancelRow;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // The activity is kept at view creation and used as the Context for the intents in
        // onClick().
        context = getActivity();
        View v = inflater.inflate(R.layout.fragment_shop,
                container, false);
        cartRow = (RelativeLayout) v.findViewById(R.id.rlCart);
        cartRow.setOnClickListener(this);
        buyRow = (RelativeLayout) v.findViewById(R.id.rlBuy);
        buyRow.setOnClickListener(this);
        cancelRow = (RelativeLayout) v.findViewById(R.id.rlCancel);
        cancelRow.setOnClickListener(this);
        return v;
    }

    public void onClick(View v) {
        Intent intent = new Intent(context, MainShopping.class);
        // CLEAR_TOP finishes any activities above an existing MainShopping instead of stacking
        // another copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // An ID not handled here starts nothing, and the prepared intent is discarded.
        switch (v.getId()) {
            case R.id.rlCart:
                intent.putExtra("URL_TYPE", 2);
                startActivity(intent);
                break;
            case R.id.rlBuy:
                intent.putExtra("URL_TYPE", 3);
                startActivity(intent);
                break;
            case R.id.rlCancel:
                intent.putExtra("URL_TYPE", 4);
                startActivity(intent);
                break;
        }
    }
}
