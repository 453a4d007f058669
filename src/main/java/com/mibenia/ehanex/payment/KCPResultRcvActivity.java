/*
 * Receives the deep-link intent that a payment app opens when it returns to the merchant, records
 * the intent's URI on the shared application object, and closes at once. Code that reads
 * application.ready and application.uri sees them only after this activity has run.
 */
package com.mibenia.ehanex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mibenia.ehanex.EhanexApplication;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.Utils;

public class KCPResultRcvActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("PaySample","[ResultRcvActivity] called__onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kcp_result);

        EhanexApplication application = (EhanexApplication)this.getApplication();
        Intent intent = getIntent();
        Log.d("PaySample","[ResultRcvActivity] launch_uri=[" + intent.getData().toString() + "]");

        //결제 App 에서 가맹점으로 복귀시 "ehanex" scheme 인 경우만 application.uri 저장
        Utils.showToastShort(this,"스키마: "+intent.getData().getScheme());

        // Only this branch sets ready to true; any other scheme clears uri but leaves ready at its
        // old value.
        if(intent.getData().getScheme().equals("ehanex"))
        {
            application.ready = true;
            application.uri = intent.getData();
        }
        else
        {
            application.uri = null;
        }

        // Finishes without setting a result, because the URI is handed over only through the
        // application object.
        finish();
    }
}
