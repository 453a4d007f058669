/*
 * Lets the user pick a shopping mall from a spinner, or type a URL, for the shared Service order,
 * and checks that choice before moving on. loadUsageDetail sets the service field, numbers the
 * title and reads the isTemp and backMain extras, then requestMalls sends a request built from
 * bound_gubun. Choosing a spinner entry copies its URL into mallUrlInput through onItemSelected.
 * The next button reads the input, validates it, stores the trimmed URL as jehu_site_url and opens
 * ServiceDetailProdActivity for a result. isTemp and backToMain decide whether leaving also starts
 * MainServiceActivity.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductMallurlActivity;
import com.mibenia.ehanex.service.MainServiceActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.util.ArrayList;

public class ProductMallurlActivityEx extends ProductMallurlActivity {
    
    /**
     * Used as the request code for the product screen, and onActivityResult tests the returned
     * resultCode against this same value.
     */
    private int  requestProdUrl = 20001;
    /**
     * Only compared in onActivityResult; when resultCode equals it, the spinner and URL input are
     * enabled again.
     */
    private int  requestUrlDone = 20002;
    private Service service;
    private boolean isTemp;
    private boolean backToMain;

    /**
     * Shows a one-button notice; pressing OK moves the spinner back to entry 0.
     */
    private void showMessageDialog(int resId)
	{
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(resId));

        messageDialog.show();

		messageDialog.setLeftText(R.string.ok);
		messageDialog.setMessageTextAppearance(this,
				R.style.whiteText17_bold);
		messageDialog.hideRightButton();

		messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				mallSpinner.setSelection(0);
			}
			@Override
			public void onRightClick() {

			}
        });
    }

    /**
     * The product screen's answer comes back through onActivityResult with requestProdUrl as the
     * request code.
     */
    private void startProdDetailForResult()
	{
		Intent intent = new Intent(this, ServiceDetailProdActivity.class);
		intent.putExtra("isTemp", true);

		startActivityForResult(intent, requestProdUrl);
	}

    /**
     * Only starts MainServiceActivity when the "backMain" extra was true; callers still call
     * finish themselves.
     */
    private void returnToMainService() {
    	if (backToMain) {
    		startActivity(new Intent(this, MainServiceActivity.class));
    	}
    }
    
    // falls back to entry 1 (free URL input) when no mall matches
    protected void selectUrlOption(String targetUrl) {
        for(int i = 0; i < mallOptions.length; i++) {
            if(mallOptions[i][1] != null && mallOptions[i][1].equals(targetUrl)) {
                mallSpinner.setSelection(i);
                return;
            }
        }
        
        mallSpinner.setSelection(1);
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivServiceApplication);
        footer.setInputLocked(true);
    }
    
    @Override
    protected void requestMalls() {
        prepareProgressDialog(getString(R.string.loading_page));
        String boundGubun = service.getBound_gubun();
        LogUtil.info("NLC", "getUrlList keyWord : " + boundGubun);
        initWebInterface(RequestBuilder.buildBoundGubunRequest(this, boundGubun));
    }

    @Override
    protected void loadUsageDetail() {
		// Title step number: 3 by default, 4 for "00012" and 2 for "00002". For example,
		// bound_gubun "00002" gives "2." followed by the mall_url string.
		int no = 3;
		service = Service.getInstance();
		if ("00012".equals(service.getBound_gubun())) {
			no = 4;
		} else if ("00002".equals(service.getBound_gubun())) {
			no = 2;
		}
		
		TextView t = (TextView) findViewById(R.id.tvTitle);
	    t.setText(no + "." + getString(R.string.mall_url));
        
        // Only an exact "N" hides the second description; null or any other value keeps it.
        if("N".equals(service.getInspection_option())) {
            findViewById(R.id.llDescBody2).setVisibility(View.GONE);
		}
        
        ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnPrevious.setVisibility(View.VISIBLE);
        btnPrevious.setBackgroundResource(R.drawable.selector_btn_previous);
        btnPrevious.setOnClickListener(this);
        backButton.setEnabled(true);
        backButton.setBackgroundResource(R.drawable.selector_btn_next);

        // These extras must be read before requestMalls, which uses service set just
        // above.
        isTemp = getIntent().getBooleanExtra("isTemp", false);
		backToMain = getIntent().getBooleanExtra("backMain", false);
        
        requestMalls();
    }
    
    @Override
    protected boolean checkSiteAllowed() {
        String site = siteUrl.toLowerCase();
        if(site.contains("miniaturemarket")) {
            Utils.showToastLong(this, getString(R.string.add_toy));
        }
        else if(site.contains("ebay")) {
            Utils.showToastLong(this, getString(R.string.prohibit_vintage));
        }
        else if (site.contains("redwolfairsoft") || site.contains("magpul") || site.contains("evike")) {
            Utils.showToastLong(this, getString(R.string.cannot_order_gun));
            return false;
        }
        if (service.getOrd_type_cd().equals("C")) {
            if (site.contains("walmart") || site.contains("lego.com")) {
                Utils.showToastShort(this, getString(R.string.cannot_buy));
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected void selectCurrentMall() {
        // Prefers the service-level jehu_site_url. If it is empty, the first product with a
        // non-empty URL is used, and with none, entry 0 is selected. A null service leaves the
        // spinner as it is.
        if(service != null) {
            String targetUrl = service.getJehu_site_url();
            if(TextUtils.isEmpty(targetUrl)) {
                //in case fail to get url from jehu_site_url, try in product table
                ArrayList<ServiceDetailProd> products = service.getArrProd();
                for(int i = 0; i < products.size(); i++) {
                    targetUrl = products.get(i).getJehuSiteUrl();
                    if(!TextUtils.isEmpty(targetUrl)) {
                        selectUrlOption(targetUrl);
                        return;
                    }
                }
                mallSpinner.setSelection(0);
            } else {
                selectUrlOption(targetUrl);
            }
        }
    }
    
    @Override
    protected void saveMallUrl() {
        if(service == null) {
            Utils.showToastShort(this, getString(R.string.err_input_prod_info));
            return;
        }

        if (!isInputValid()) return;

        // Only the trimmed URL is stored, so spaces around the typed text are not saved.
        siteUrl = siteUrl.trim();
        service.setJehu_site_url(siteUrl);

		startProdDetailForResult();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == requestProdUrl)
		{

        	String productUrl;
        	// A null or empty jehu_site_url becomes "", so the equals check below cannot throw.
        	if (TextUtils.isEmpty(Service.getInstance().getJehu_site_url())) {
        		productUrl = "";
        	} else {
        		productUrl = Service.getInstance().getJehu_site_url();
        	}

                // A stored URL locks the spinner on entry 1 and shows the URL read-only; with no
                // URL, both controls are enabled again.
                if (!productUrl.equals("")) {
                    mallSpinner.setSelection(1);
                    mallSpinner.setEnabled(false);

                    mallUrlInput.setText(productUrl);
                    mallUrlInput.setEnabled(false);
                    LogUtil.info("NLC", "Prdurl : ");
                    LogUtil.info("NLC", "rescode : " + resultCode);
                    LogUtil.info("NLC", "reqcode : " + requestCode);
                } else {
					mallSpinner.setEnabled(true);
					mallUrlInput.setEnabled(true);

				}
        }
        if (resultCode == requestUrlDone) {
            mallSpinner.setEnabled(true);
            mallUrlInput.setEnabled(true);
        }
    }
    
    @Override
    public void onBackPressed() { 
        // In temp mode, back may first start the main service screen and then finishes; otherwise
        // the default back handling runs.
        if(isTemp) {
            returnToMainService();
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) { 
        switch (v.getId()) {
            case R.id.btnRight:
                // readUrlInput runs first so siteUrl holds the input before saveMallUrl
                // validates it.
                readUrlInput();
                saveMallUrl();
                break;
            case R.id.btnPrevious:
				// Mirrors onBackPressed in temp mode, but this screen finishes in both cases.
				if (isTemp) {
					returnToMainService();
				}
            	finish();
                break;
        }
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        
        
        // Any exception here is logged and the selection goes on; this covers a null
        // inspection_option or a short option row. The notice is shown only for an entry whose
        // third column is "102" while inspection_option is "Y".
        try {
            if ((mallOptions != null && mallOptions[position][2].equals("102") && service.getInspection_option().equals("Y"))) {
                showMessageDialog(R.string.amazon_50_noraml);
            }
		}
		catch (Exception e) {
			LogUtil.info("에러",e.getMessage());
		}

        // A null URL in the option becomes "", and the input is hidden for every entry except 1.
        String site = mallOptions[position][1];
        if(site == null) {
        	site = "";
        }
        mallUrlInput.setText(site);
        mallUrlInput.setVisibility(View.GONE);

        // entry 1 lets the user type the URL directly
        if(position == 1) {
            mallUrlInput.setVisibility(View.VISIBLE);

            // spinnerPrefilled lets the stored jehu_site_url fill the field only the first time
            // entry 1 is chosen. Later choices of entry 1 keep mallOptions[1][1], or "" when that
            // is null.
            if(!spinnerPrefilled) {
                spinnerPrefilled = true;
                mallUrlInput.setText(service.getJehu_site_url());
            }
        }
        
    }
    
  
}
