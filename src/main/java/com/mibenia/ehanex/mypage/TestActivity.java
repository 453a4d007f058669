/*
 * Activity that only sets its content view to the activity_mypage_rainbow_new layout and does
 * nothing else.
 */
package com.mibenia.ehanex.mypage;

import android.app.Activity;
import android.os.Bundle;

import com.mibenia.ehanex.R;

public class TestActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypage_rainbow_new);
    }
}
