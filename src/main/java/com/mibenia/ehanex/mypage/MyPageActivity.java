/*
 * Shows the member page: a header with the member's name and grade, three tabs that swap fragments
 * in one container, and a shared footer. onCreate sets the layout and calls initViews, which binds
 * the views and then calls initWeb to build the progress dialog and the WebInterface that loads
 * the member's grade. The WebInterface reports back through onRequestStart, onMessage and
 * onRequestFail, which show and dismiss the dialog. On a good response, handleResponse stores
 * memberGrade, redraws the header and opens the benefit tab. memberGrade is the state shared
 * between the response and later benefit-tab clicks.
 */
package com.mibenia.ehanex.mypage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, web-callback, footer-menu and logout listener, so every event on this
 * screen is handled by the methods below.
 */
@Deprecated
public class MyPageActivity extends FragmentActivity implements View.OnClickListener, WebCallback,
        CommonFooterDef.OnMenuClickListener, SettingFragment.LogoutListener {
   
   private TextView nameText;
   private ImageView gradeImage;
   private LinearLayout caseLayout1;
   private LinearLayout caseLayout2;
   private ImageView dot1Image;
   private ImageView dot2Image;
   private TextView case1Text;
   private TextView case2Text;
   private Button benefitTab;
   private Button myAddrTab;
   private Button settingTab;
   
   private RelativeLayout infoLayout;
   private RelativeLayout rightInfoLayout;
   
   private MemberBenefitFragment benefitFragment;
   private SettingFragment settingFragment;
   
   /**
    * Null until a response arrives; then "00004" when the response code is -1, otherwise the
    * server's mem_grade. showBenefitFragment reads it.
    */
   private String memberGrade;
   
   private ProgressDialog progressDialog;
   /**
    * Starting at 0 means the first back press is always more than 2000 ms later, so it only shows
    * the toast.
    */
   private long lastBackPressTime = 0;
   private WebInterface webInterface;
   
   /**
    * Cancelling the dialog also cancels the pending request, so a late response does not redraw
    * the header.
    */
   private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
         webInterface.cancel();
         progressDialog.dismiss();
      }
   };
   
   private int getLayoutId() {
      return R.layout.activity_mypage_ex;
   }
   
   private void initWeb() {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.get_grade));
      progressDialog.setOnCancelListener(cancelListener);
      
      PrefManager.getInstance().getUserId(this);
      
      // The request is sent as the WebInterface is made; the benefit tab is filled only after a
      // response reaches onMessage.
      webInterface = new WebInterface(this, RequestBuilder.buildCouponHistoryRequest(this), this);
   }
   
   private void initViews() {
      TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
      tvTitle.setVisibility(View.GONE);
      
      ImageView ivlogo = (ImageView) findViewById(R.id.ivlogo);
      ivlogo.setVisibility(View.VISIBLE);
      
      ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
      btnRight.setVisibility(View.GONE);
      
      // Highlights the my-page icon; any footer menu click then closes this activity through
      // onMenuClick.
      CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
      footer.setButtonOn(R.id.ivMyPage);
      footer.setOnMenuClickListener(this);
      
      benefitTab = (Button) findViewById(R.id.benefit_tab);
      benefitTab.setOnClickListener(this);
      myAddrTab = (Button) findViewById(R.id.my_addr_tab);
      myAddrTab.setOnClickListener(this);
      settingTab = (Button) findViewById(R.id.setting_tab);
      settingTab.setOnClickListener(this);
      
      infoLayout = (RelativeLayout) findViewById(R.id.rlInfo);
      rightInfoLayout = (RelativeLayout) findViewById(R.id.rlRightInfo);
      
      nameText = (TextView) findViewById(R.id.tv_name);
      gradeImage = (ImageView) findViewById(R.id.iv_grade);
      
      caseLayout1 = (LinearLayout) findViewById(R.id.llCase1);
      caseLayout2 = (LinearLayout) findViewById(R.id.llCase2);
      dot1Image = (ImageView) findViewById(R.id.dot1);
      dot2Image = (ImageView) findViewById(R.id.dot2);
      
      case1Text = (TextView) findViewById(R.id.tv_case1);
      case2Text = (TextView) findViewById(R.id.tv_case2);
      
      // Called last so every view field is bound before any web callback can touch it.
      initWeb();
   }
   
   private void showAddressFragment() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      
      if (fragmentManager != null) {
         MyAddressFragment myAddressFragment = new MyAddressFragment();
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.replace(R.id.fragment_content, myAddressFragment);
         transaction.commit();
      }
   }
   
   private void showBenefitFragment() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      
      if (fragmentManager != null) {
         // A new fragment replaces whatever is in fragment_content; nothing is added to the back
         // stack, so back does not return to the previous tab.
         benefitFragment = new MemberBenefitFragment();
         // If the tab is pressed before a response (memberGrade null) or after a JSON error, the
         // fragment gets no promotion id.
         if (memberGrade != null && memberGrade.length() > 0) {
            benefitFragment.setPromotionId(memberGrade);
         }
         
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.replace(R.id.fragment_content, benefitFragment);
         transaction.commit();
      }
   }
   
   private void showSettingFragment() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      
      if (fragmentManager != null) {
         // Each new settings fragment gets this activity as its logout listener so
         // onLogout can close the screen.
         settingFragment = new SettingFragment();
         // Each new settings fragment gets this activity as its logout listener, so onLogout can
         // close the screen.
         settingFragment.setOnLogoutListener(this);
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.replace(R.id.fragment_content, settingFragment);
         transaction.commit();
      }
   }
   
   private void handleResponse(JSONObject json) throws JSONException {
      String memberName = "";
      String memberGradeText = "";
      
      // Read before the code is checked, so even a code -1 reply must carry a "data" object, or a
      // JSONException is thrown and onMessage shows the parse-error toast.
      JSONObject resultObject = json.getJSONObject("data");
      if (json.getInt("code") == -1) { // 일반 회원
         memberGradeText = getString(R.string.general);
         memberGrade = "00004";
         memberName = "";
      } else {
         // When showResultError returns false, the header and benefit tab are left as they were;
         // onMessage still dismisses the dialog in its finally block.
         if (!OrderUtil.showResultError(this, json.getInt("code"))) {
            return;
         }
         memberName = resultObject.getString("mem_nm");
         memberGradeText = resultObject.getString("mem_grade_nm");
         memberGrade = resultObject.getString("mem_grade");
      }
      
      updateGradeView(memberName, memberGradeText, memberGrade);
      
      // The benefit tab opens only after memberGrade is set, so it always receives the grade from
      // this response.
      showBenefitFragment();
   }
   
   private void updateGradeView(String memberName, String memberGradeText, String memberGradeCode) {
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      int width = dm.widthPixels;
      // 오른쪽 정보 영역을 화면 너비의 45% 위치에서 시작
      int x = (int) ((width) * 0.45);
      // For example, a 720 px wide screen gives a left margin of (int)(720 * 0.45) = 324 px.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightInfoLayout.getLayoutParams();
      params.setMargins(x, 0, 0, 0);
      rightInfoLayout.setLayoutParams(params);
      
      nameText.setText(memberName);
      // Codes "00001" to "00003" get their own background, grade image and case texts; "00004" and
      // any other value fall to the last branch.
      if ("00001".equals(memberGradeCode)) {// 하트
         caseLayout1.setVisibility(View.VISIBLE);
         caseLayout2.setVisibility(View.VISIBLE);
         
         infoLayout.setBackgroundResource(R.drawable.levelbg_02);
         gradeImage.setBackgroundResource(R.drawable.leveltext02);
         case1Text.setText(R.string.heart_case);
         case2Text.setText(R.string.heart_case_lbs);
      } else if ("00002".equals(memberGradeCode)) {// 클로버
         caseLayout1.setVisibility(View.VISIBLE);
         caseLayout2.setVisibility(View.VISIBLE);
         
         infoLayout.setBackgroundResource(R.drawable.levelbg_03);
         gradeImage.setBackgroundResource(R.drawable.leveltext03);
         case1Text.setText(R.string.clover_case);
         case2Text.setText(R.string.clover_case_lbs);
      } else if ("00003".equals(memberGradeCode)) {// 다이아
         caseLayout1.setVisibility(View.VISIBLE);
         caseLayout2.setVisibility(View.VISIBLE);
         
         infoLayout.setBackgroundResource(R.drawable.levelbg_04);
         gradeImage.setBackgroundResource(R.drawable.leveltext04);
         case1Text.setText(R.string.diamond_case);
         case2Text.setText(R.string.diamond_case_lbs);
      } else { // 일반
         // The general grade hides both case rows, so case1Text and case2Text keep whatever text
         // they already had.
         caseLayout1.setVisibility(View.GONE);
         caseLayout2.setVisibility(View.GONE);
         
         infoLayout.setBackgroundResource(R.drawable.levelbg_01);
         gradeImage.setBackgroundResource(R.drawable.leveltext01);
      }
      
      // The dots are shown for every grade, including the general grade whose case rows are
      // hidden.
      dot1Image.setVisibility(View.VISIBLE);
      dot2Image.setVisibility(View.VISIBLE);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before initViews, because findViewById returns views only from the
      // content view.
      setContentView(getLayoutId());
      
      initViews();
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
   
   @Override
   public void onBackPressed() {
      // Two presses within 2000 ms close the screen. With a first press at t=10000, a second at
      // 11500 is not later than 12000, so it finishes; a second at 12500 shows the toast again and
      // resets the time.
      if (System.currentTimeMillis() > lastBackPressTime + 2000) {
         lastBackPressTime = System.currentTimeMillis();
         Utils.showToastShort(this, getString(R.string.back_close));
         return;
      }
      
      if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
         finish();
      }
   }
   
   @Override
   public void onMessage(String result) {
      try {
         // A malformed string or a missing key is caught below and turned into a toast instead of
         // a crash.
         JSONObject jsonObject = new JSONObject(result);
         handleResponse(jsonObject);
      } catch (JSONException e) {
         Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
         Utils.showToastShort(this, getString(R.string.json_parse_exception));
      } finally {
         // Runs on success, on parse failure and on the early return in handleResponse, so the
         // dialog never stays up after a reply.
         progressDialog.dismiss();
      }
      
   }
   
   @Override
   public void onRequestFail() {
      // The header stays blank and the benefit tab is not opened, but the tabs still work.
      progressDialog.dismiss();
      Utils.showToastShort(this, getString(R.string.data_transfer_exception));
   }
   
   @Override
   public void onRequestStart() {
      // Shown here, not in initWeb, so the dialog appears only while a request is running.
      progressDialog.show();
      
   }
   
   @Override
   public void onClick(View v) {
      // The chosen tab gets the bold style and a white background, and the other two get the
      // regular style and the 0xFF454D58 background. Ids not listed are ignored.
      switch (v.getId()) {
         case R.id.benefit_tab:
            benefitTab.setTextAppearance(this, R.style.grayText16_5_bold);
            myAddrTab.setTextAppearance(this, R.style.grayText16_4);
            settingTab.setTextAppearance(this, R.style.grayText16_4);
            
            benefitTab.setBackgroundColor(0xFFFFFFFF);
            myAddrTab.setBackgroundColor(0xFF454D58);
            settingTab.setBackgroundColor(0xFF454D58);
            
            showBenefitFragment();
            break;
         case R.id.my_addr_tab:
            
            benefitTab.setTextAppearance(this, R.style.grayText16_4);
            myAddrTab.setTextAppearance(this, R.style.grayText16_5_bold);
            settingTab.setTextAppearance(this, R.style.grayText16_4);
            
            benefitTab.setBackgroundColor(0xFF454D58);
            myAddrTab.setBackgroundColor(0xFFFFFFFF);
            settingTab.setBackgroundColor(0xFF454D58);
            
            showAddressFragment();
            break;
         
         case R.id.setting_tab:
            benefitTab.setTextAppearance(this, R.style.grayText16_4);
            myAddrTab.setTextAppearance(this, R.style.grayText16_4);
            settingTab.setTextAppearance(this, R.style.grayText16_5_bold);
            
            benefitTab.setBackgroundColor(0xFF454D58);
            myAddrTab.setBackgroundColor(0xFF454D58);
            settingTab.setBackgroundColor(0xFFFFFFFF);
            
            showSettingFragment();
            break;
      }
   }
   
   @Override
   public void onLogout() {
      // Called by the settings fragment after logout and closes this screen.
      finish();
   }
   
   @Override
   public void onMenuClick() {
      // Every footer menu click closes this screen, whatever the target menu is.
      finish();
   }
   
}
