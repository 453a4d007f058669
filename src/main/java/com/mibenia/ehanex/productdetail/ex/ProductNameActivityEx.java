/*
 * Edits the English product name of one product in the shared Service, chosen by the "index"
 * extra. loadDetail looks up the product, shows a translate button only for some bound_gubun
 * values, adjusts the second description and fills the field. Clicks on btnRight go to the
 * parent's onClick. submitName, after validateName, writes productName to the product and returns
 * RESULT_OK with REQ_CODE_6 and the index in codeAndIndex.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductNameActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.service.TranslateActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductNameActivityEx extends ProductNameActivity implements View.OnClickListener
{
    
    private void showProductName() {
        if(serviceDetail != null) {
            productNameInput.setText(serviceDetail.getJehuProdNmEng());
        }
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews so this title replaces the one set there.
        titleView.setText(getString(R.string.prod_name_eng));
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivServiceApplication);
    }
    
    @Override
    protected void loadDetail() {
        itemIndex = getIntent().getIntExtra("index", -1);
        serviceDetail = Service.getInstance().getProd(itemIndex);
        backButton.setEnabled(true);
        // The click listener is attached only when the button is made visible.
        translateButton = (Button) findViewById(R.id.btnTraslate);
        
        String accCode = Service.getInstance().getBound_gubun();
        if ("00006".equals(accCode) || "00004".equals(accCode) || "00007".equals(accCode) || "00010".equals(accCode) || "00011".equals(accCode) || "00012".equals(accCode)) {
            translateButton.setVisibility(View.VISIBLE);
            translateButton.setOnClickListener(this);
        } else {
            translateButton.setVisibility(View.GONE);
        }
        // equals is called on bound_gubun and inspection_option, so both must be non-null here.
        // The other text applies only to "00005" together with "Y".
        if(Service.getInstance().getBound_gubun().equals("00005") && Service.getInstance().getInspection_option().equals("Y")) {
            TextView text = (TextView) findViewById(R.id.descBody2);
            text.setText(R.string.desc_prod_name_2_or);
        }
        
        // For "00012", the second description is hidden only when vehicle is "S", and getVehicle
        // must then be non-null. Every other bound_gubun shows it.
        if(Service.getInstance().getBound_gubun().equals("00012")) {
        	if (Service.getInstance().getVehicle().equals("S")) {
            findViewById(R.id.llDescBody2).setVisibility(View.GONE);
        	} else {
        		findViewById(R.id.llDescBody2).setVisibility(View.VISIBLE);
        	}
        } else {
        	findViewById(R.id.llDescBody2).setVisibility(View.VISIBLE);
        }
        
        showProductName();
    }
    
    @Override
    protected void submitName() {
        if (!validateName()) return;
        
        if(serviceDetail == null){
            Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
            return;
        }
        serviceDetail.setJehuProdNmEng(productName);

        Bundle data = new Bundle();
        data.putIntArray("codeAndIndex", new int[]{ServiceDetailProdActivity.REQ_CODE_6, itemIndex});
        
        Intent intent = new Intent();
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();
    }
    

    
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btnRight:
                super.onClick(v);
                break;
            // Opens TranslateActivity with the current bound_gubun and not for a result. CLEAR_TOP
            // closes the activities above an existing TranslateActivity in the task.
            case R.id.btnTraslate:
				Intent intent = new Intent(this, TranslateActivity.class);
				intent.putExtra("bound_gubun", Service.getInstance().getBound_gubun());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
                break;
        }
    }


}
