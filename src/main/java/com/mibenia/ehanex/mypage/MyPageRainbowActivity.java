/*
 * Shows the member's my-page screen. On first resume it creates a WebInterface with the
 * coupon-usage request and this activity as callback. The JSON reply arrives in onMessage and is
 * parsed into grade, premium, discount, usage, count and point values, which fill the header views
 * and rebuild the benefit tab. Three tab buttons swap a fragment in fragment_content and restyle
 * themselves so the chosen tab is bold on white. The cart, buy and cancel rows hand off to
 * MainShopping with a URL_TYPE extra. The loaded flag limits the request to the first resume,
 * though a successful return from the point screen reloads, and back must be pressed twice within
 * 2 seconds to close.
 */
package com.mibenia.ehanex.mypage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.point.PointInfoActivity;
import com.mibenia.ehanex.shopping.MainShopping;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity fills several callback roles: click listener for the tabs, rows and point view,
 * WebCallback for request start, reply and failure, footer menu listener, and logout listener for
 * SettingFragment. Both the footer menu callback and the logout callback just finish the activity.
 */
public class MyPageRainbowActivity extends FragmentActivity implements View.OnClickListener,
        WebCallback, CommonFooterDef.OnMenuClickListener, SettingFragment.LogoutListener {

    /** 회원 혜택 정보 화면 버튼 */
    private Button benefitTab;
    /** 배송지 관리 화면 버튼 */
    private Button myAddrTab;
    /** 설정 정보 화면 버튼 */
    private Button settingTab;
    /** 회원 등급 정보와 쿠폰 사용 정보 레이아웃 */
    private LinearLayout infoLayout;
    /** "회원 등급" 텍스트 */
    private TextView gradeText;
    /** 회원 등급 아이콘 */
    private ImageView gradeIcon;
    /** 프리미엄 아이콘 */
    private ImageView premiumIcon;
    /** "쿠폰 사용 00회" 텍스트 */
    private TextView usageRecordText;
    /** 쿠폰 사용 금액 텍스트 */
    private TextView usageAmtText;
    /** 할인율 텍스트 */
    private TextView discountText;
    /** 장바구니 레이아웃 */
    private LinearLayout cartLayout;
    /** 구매 완료 레이아웃 */
    private LinearLayout buyLayout;
    /** 구매 취소 레이아웃 */
    private LinearLayout cancelLayout;
    /** 장바구니 개수 */
    private TextView cartCountText;
    /** 구매 완료 개수 */
    private TextView buyCountText;
    /** 구매 취소 개수 */
    private TextView cancelCountText;
    /** 포인트 */
    private TextView myPointText;
    /** 회원 혜택 정보 화면 */
    private MemberBenefitFragment benefitFragment;
    /** 설정 화면 */
    private SettingFragment settingFragment;
    /** 회원 등급 코드 */
    private String gradeCode;
    /** 회원별 쿠폰 사용 횟수 */
    private String usageCount;
    /** 회원별 쿠폰 사용 금액 */
    private String usageAmount;
    /** 할인율 */
    private String discountRate;
    /** 회원 계약 등급 코드 */
    private String premGradeCode;
    /** 화면 초기화 여부 */
    private boolean loaded;
    /** 프로그래스 다이얼로그 */
    private ProgressDialog progressDialog;
    /** 서버 통신 */
    private WebInterface webInterface;
    /** 마지막으로 뒤로가기 키를 누른 시간 */
    private long lastBackPressTime = 0;
    /**
     * 다이얼로그 취소 리스너
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        // Cancelling the spinner also cancels the server request, so closing the dialog with back
        // abandons the load instead of leaving the request running behind a closed dialog.
        @Override
        public void onCancel(DialogInterface dialog) {
            webInterface.cancel();

            progressDialog.dismiss();
        }
    };

    /**
     * 서버 통신을 생성 및 초기화 하는 메소드
     */
    private void requestMemberInfo() {
        // The flag is set before anything else, so later onResume calls do not start a second
        // request; onActivityResult calls this method directly and so bypasses the flag.
        loaded = true;

        // A new dialog is built on every call because onRequestStart, onMessage, onRequestFail and
        // cancelListener all act on whichever dialog this field currently holds.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.get_grade));
        progressDialog.setOnCancelListener(cancelListener);

        PrefManager.getInstance().getUserId(this);

        // Passing this activity as the callback routes progress and results back to
        // onRequestStart, onMessage and onRequestFail.
        webInterface = new WebInterface(this, RequestBuilder.buildCouponUsageRequest(this), this);
    }

    /**
     * View 들을 연결하고 초기화하는 메소드
     */
    private void bindViews() {
        ((TextView)findViewById(R.id.tvTitle)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ivlogo)).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.btnRight)).setVisibility(View.GONE);

        // The footer marks the my-page button as current, and a footer menu tap comes back to
        // onMenuClick, which closes this screen.
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivMyPage);
        footer.setOnMenuClickListener(this);

        // All three tabs share onClick, which tells them apart by view id.
        benefitTab = (Button)findViewById(R.id.benefit_tab);
        benefitTab.setOnClickListener(this);
        myAddrTab = (Button)findViewById(R.id.my_addr_tab);
        myAddrTab.setOnClickListener(this);
        settingTab = (Button)findViewById(R.id.setting_tab);
        settingTab.setOnClickListener(this);

        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        gradeText = (TextView)findViewById(R.id.tvGrade);
        //회원 등급 아이콘
        gradeIcon = (ImageView)findViewById(R.id.ivGrade);
        //프리미엄 아이콘
        premiumIcon = (ImageView)findViewById(R.id.ivPremium);
        //쿠폰 사용횟수
        usageRecordText = (TextView)findViewById(R.id.tvUsageRecord);
        //쿠폰 사용금액
        usageAmtText = (TextView)findViewById(R.id.tvUsageAmt);
        //할인율
        discountText = (TextView)findViewById(R.id.tvGrdDiscount);

        // These rows also go to onClick, where each opens the shopping screen on a different page
        // and closes this one.
        cartLayout = (LinearLayout)findViewById(R.id.llCart);
        cartLayout.setOnClickListener(this);
        buyLayout = (LinearLayout)findViewById(R.id.llBuy);
        buyLayout.setOnClickListener(this);
        cancelLayout = (LinearLayout)findViewById(R.id.llCancel);
        cancelLayout.setOnClickListener(this);

        //회원별 쿠폰사용 횟수
        usageCount = "0";

        cartCountText = (TextView)findViewById(R.id.cnt_cart);
        buyCountText = (TextView)findViewById(R.id.cnt_buy);
        cancelCountText = (TextView)findViewById(R.id.cnt_cancel);
        myPointText = (TextView)findViewById(R.id.tvMyPoint);
        // The point view opens PointInfoActivity with request code 1001, which onActivityResult
        // uses to decide whether to reload.
        findViewById(R.id.point).setOnClickListener(this);
    }

    /**
     *   "배송지 관리" 화면 버튼 클릭 시, 배송지 관리 프래그먼트를 보여주는 메소드
     */
    private void showAddressFragment() {
        // A new MyAddressFragment is made on each tab tap and replaces whatever fragment_content
        // holds, so only one tab fragment is attached at a time and the previous one's state is
        // dropped.
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();

            MyAddressFragment myAddressFragment = new MyAddressFragment();
            transaction.replace(R.id.fragment_content, myAddressFragment);

            transaction.commit();
        }
    }

    /**
     * "회원 혜택 정보" 화면 버튼 클릭 시, 회원 혜택 정보 프래그먼트를 보여주는 메소드
     */
    private void showBenefitFragment() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            // The field is reassigned to the new instance each time, so it always points at the
            // fragment most recently put on screen.
            benefitFragment = new MemberBenefitFragment();

            // Before any reply, gradeCode is null, so a fragment built from a tab tap at that
            // point gets no promotion id.
            if (gradeCode != null && gradeCode.length() > 0) {
                benefitFragment.setPromotionId(gradeCode);
            }
            // The extra is read from the launching intent on every rebuild, so each time the
            // benefit tab is recreated, whether by a tap or by a reply, auto-open is switched on
            // again.
            if (getIntent().getBooleanExtra("registerCoupon", false)) {
                benefitFragment.enableAutoOpenPromotion();
            }

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_content, benefitFragment);

            // Allowing state loss lets this run from parseMemberInfo when a reply lands after the
            // activity state has been saved; a plain commit would throw in that case.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     *  "설정" 화면 버튼 클릭 시, 설정 프래그먼트를 보여주는 메소드
     */
    private void showSettingFragment() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            // The logout listener makes SettingFragment's logout call onLogout, which finishes
            // this activity.
            settingFragment = new SettingFragment();
            settingFragment.setOnLogoutListener(this);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_content, settingFragment);

            transaction.commit();
        }
    }

    @Override
    public void onRequestFail() {
        // This method and onMessage are the two places that close the dialog opened in
        // onRequestStart.
        progressDialog.dismiss();
        Utils.showToastShort(this, getString(R.string.data_transfer_exception));
    }

    @Override
    public void onLogout() {
        finish();
    }

    @Override
    public void onRequestStart() {
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1001, the point screen, triggers a reload, so points and
        // grade refresh after the user returns from there.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                requestMemberInfo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last recorded one, only
        // records the time and shows a hint. For example, a press at t=10000 sets the window; a
        // press at 11500 is within 12000 and finishes; a press at 12500 instead restarts the
        // window.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Utils.showToastShort(this, getString(R.string.back_close));
            return;
        }

        //종료
        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built up front but only the three row cases use it.
        Intent intent = new Intent(this, MainShopping.class);

        switch (v.getId()) {
            case R.id.point:
                startActivityForResult(new Intent(this, PointInfoActivity.class), 1001);
                break;
            case R.id.benefit_tab:
                // Each tab case applies the same pattern: the chosen tab gets the bold style on
                // white, and the other two get the regular style on 0xff454d58.
                setTabStyle(benefitTab, R.style.grayText16_5_bold);
                setTabStyle(myAddrTab, R.style.grayText16_4);
                setTabStyle(settingTab, R.style.grayText16_4);

                benefitTab.setBackgroundColor(Color.WHITE);
                myAddrTab.setBackgroundColor(0xff454d58);
                settingTab.setBackgroundColor(0xff454d58);

                showBenefitFragment();
                break;
            case R.id.my_addr_tab:
                setTabStyle(benefitTab, R.style.grayText16_4);
                setTabStyle(myAddrTab, R.style.grayText16_5_bold);
                setTabStyle(settingTab, R.style.grayText16_4);

                benefitTab.setBackgroundColor(0xff454d58);
                myAddrTab.setBackgroundColor(Color.WHITE);
                settingTab.setBackgroundColor(0xff454d58);

                showAddressFragment();
                break;
            case R.id.setting_tab:
                setTabStyle(benefitTab, R.style.grayText16_4);
                setTabStyle(myAddrTab, R.style.grayText16_4);
                setTabStyle(settingTab, R.style.grayText16_5_bold);

                benefitTab.setBackgroundColor(0xff454d58);
                myAddrTab.setBackgroundColor(0xff454d58);
                settingTab.setBackgroundColor(Color.WHITE);

                showSettingFragment();
                break;
            case R.id.llCart:
                //쇼핑 화면에 장바구니 화면 보여줌.
                intent.putExtra("URL_TYPE", 2);
                // CLEAR_TOP brings an existing MainShopping in the task to the front and removes
                // the activities above it, and finish also drops this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.llBuy:
                //쇼핑 화면에 구매 완료 화면 보여줌.
                intent.putExtra("URL_TYPE", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.llCancel:
                //쇼핑 화면에 구매 취소 화면 보여줌.
                intent.putExtra("URL_TYPE", 4);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindViews must follow setContentView because every findViewById inside it needs the
        // inflated layout.
        setContentView(getLayoutId());
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The request is started here rather than in onCreate, so it waits until the screen is
        // visible, and the loaded flag keeps it to one run.
        if (!loaded) {
            requestMemberInfo();
        }
    }

    /**
     * 탭 버튼 선택 시, 글씨 스타일을 바꿔주는 메소드
     * @param tab tab 버튼
     * @param id 스타일 id값
     */
    private void setTabStyle(Button tab, int id) {
        // The single-argument setTextAppearance exists only from API 23, so older versions use the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            tab.setTextAppearance(this, id);
        } else {
            tab.setTextAppearance(id);
        }
    }

    /**
     * 서버 결과값 입력 및 UI 업데이트
     * @param data 응답 데이터
     */
    @Override
    public void onMessage(String data) {
        // Both the parse and the view updates run inside the try, so a JSONException from either
        // shows the parse-error toast instead of crashing.
        try {
            JSONObject json = new JSONObject(data);
            parseMemberInfo(json);

            Log.e("Common", "onPostReceive data: " + data);
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());

            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            // The finally block closes the dialog on every outcome: success, parse error, the
            // login redirect and the early return in parseMemberInfo.
            progressDialog.dismiss();
        }
    }

    /**
     * 회원 등급 정보를 UI에 업데이트하는 메소드
     * @param gradeName 회원 등급
     * @param gradeCode 회원 등급 코드
     * @param premiumName 프리미엄 이름
     * @param premiumCode 프리미엄 코드
     */
    private void updateGradeInfo(String gradeName, String gradeCode, String premiumName, String premiumCode) {
        // usageCount starts as "0" in bindViews, but usageAmount stays null unless a reply carried
        // apply_use_amt. Both are therefore padded to "0" before they reach Utils.formatLong.
        infoLayout.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(usageCount)) {
            usageCount = "0";
        }
        if (TextUtils.isEmpty(usageAmount)) {
            usageAmount = "0";
        }

        String usage = String.format(getString(R.string.buy_record_count), Utils.formatLong(usageCount));
        String sum = String.format(getString(R.string.usage_amount), Utils.formatLong(usageAmount));

        usageRecordText.setText(usage);
        usageAmtText.setText(sum);

        // Each grade code selects one string and icon pair. Comparing with the constant first
        // means a null code cannot throw and falls to the last branch, as does any unlisted code,
        // such as the "00004" set for result code -1.
        if ("00005".equals(gradeCode)) {
            //피아스 레드
            gradeText.setText(Html.fromHtml(getString(R.string.grade_red)));
            gradeIcon.setBackgroundResource(R.drawable.icon_red);
        } else if ("00006".equals(gradeCode)) {
            //피아스 옐로우
            gradeText.setText(Html.fromHtml(getString(R.string.grade_yellow)));
            gradeIcon.setBackgroundResource(R.drawable.icon_yellow);
        } else if ("00007".equals(gradeCode)) {
            //피아스 그린
            gradeText.setText(Html.fromHtml(getString(R.string.grade_green)));
            gradeIcon.setBackgroundResource(R.drawable.icon_green);
        } else if ("00008".equals(gradeCode)) {
            //피아스 블루
            gradeText.setText(Html.fromHtml(getString(R.string.grade_blue)));
            gradeIcon.setBackgroundResource(R.drawable.icon_blue);
        } else if ("00009".equals(gradeCode)) {
            //피아스 퍼플
            gradeText.setText(Html.fromHtml(getString(R.string.grade_purple)));
            gradeIcon.setBackgroundResource(R.drawable.icon_purple);
        } else if ("00010".equals(gradeCode)) {
            //실버
            gradeText.setText(Html.fromHtml(getString(R.string.grade_silver)));
            gradeIcon.setBackgroundResource(R.drawable.icon_silver);
        } else if ("00011".equals(gradeCode)) {
            //골드
            gradeText.setText(Html.fromHtml(getString(R.string.grade_gold)));
            gradeIcon.setBackgroundResource(R.drawable.icon_gold);
        } else if ("00013".equals(gradeCode)) {
            //그린필드
            gradeText.setText(Html.fromHtml(getString(R.string.grade_green_field)));
            gradeIcon.setBackgroundResource(R.drawable.icon_green_field);
        } else if ("00014".equals(gradeCode)) {
            //블루마운틴
            gradeText.setText(Html.fromHtml(getString(R.string.grade_Blue_Mountain)));
            gradeIcon.setBackgroundResource(R.drawable.icon_blue_mountain);
        } else{
            //레드선셋
            gradeText.setText(Html.fromHtml(getString(R.string.grade_red_sunset)));
            gradeIcon.setBackgroundResource(R.drawable.icon_red_sunset);
        }

        // The premium icon is shown only when both the name and the code are non-empty and the
        // code is "00001" or "00002". For example, a discountRate of "10" with code "00002" shows
        // "10" followed by the prem_triple_percent text; every other case hides the icon and shows
        // discountRate unchanged.
        if (!TextUtils.isEmpty(premiumName) && !TextUtils.isEmpty(premiumCode)){
            if ("00001".equals(premiumCode)) {
                //더블프리미엄
                premiumIcon.setVisibility(View.VISIBLE);
                premiumIcon.setBackgroundResource(R.drawable.icon_rainbow_d);
                discountText.setText(discountRate + getString(R.string.prem_double_percent));
            } else if ("00002".equals(premiumCode)) {
                //트리플프리미엄
                premiumIcon.setVisibility(View.VISIBLE);
                premiumIcon.setBackgroundResource(R.drawable.icon_rainbow_t);
                discountText.setText(discountRate + getString(R.string.prem_triple_percent));
            }else{
                premiumIcon.setVisibility(View.GONE);
                discountText.setText(discountRate);
            }

        } else {
            premiumIcon.setVisibility(View.GONE);
            discountText.setText(discountRate);
        }
    }

    @Override
    public void onMenuClick() {
        finish();
    }

    /**
     * 사용 기록 정보 업데이트
     * @param cartCount 장바구니 호출 건수
     * @param buyCount 구매완료 호출 건수
     * @param cancelCount 구매취소 호출 건수
     */
    private void updateUsageCounts(String cartCount, String buyCount, String cancelCount) {
        // The three counts share one format string and are shown as the server sent them, or as
        // "0" when parseMemberInfo found them missing.
        cartCountText.setText(String.format(getString(R.string.cnt_usage_record), cartCount));
        buyCountText.setText(String.format(getString(R.string.cnt_usage_record), buyCount));
        cancelCountText.setText(String.format(getString(R.string.cnt_usage_record), cancelCount));
    }

    /**
     * 회원 정보 결과값을 파싱하여 저장
     * @param json 파싱할 데이터
     * @throws JSONException
     */
    private void parseMemberInfo(JSONObject json) throws JSONException {
        // A reply without a "data" object throws here, and onMessage turns that into the
        // parse-error toast.
        JSONObject dataJson = json.getJSONObject("data");
        Log.i("Common", dataJson.toString());

        String gradeName = null;
        int resultCode = json.getInt("code");

        String premiumName = null;

        // Result code -1 skips reading the grade fields, gives a general name and code "00004",
        // and still goes on to read counts and points from data.
        if (resultCode == -1) {
            gradeName = getString(R.string.general);
            gradeCode = "00004";
        } else {
            // Code -5 opens the login screen as a fresh task and returns, so no views are updated;
            // onMessage still closes the dialog.
            if (resultCode == -5){
                //로그인 화면으로 이동 처리
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
            // When OrderUtil.showResultError returns false for this code, parsing stops without
            // any view update.
            if (!OrderUtil.showResultError(this, json.getInt("code"))) {
                return;
            }
            //회원 등급 정보
            gradeName = dataJson.getString("mem_grade_nm");

            gradeCode = dataJson.getString("mem_grade");

            usageCount = dataJson.getString("apply_use_cnt");

            // The optional keys are read only when present and not JSON null. Otherwise the fields
            // keep whatever an earlier reply stored, because they live on the activity.
            if(!dataJson.isNull("prem_mem_grade")){
                //프리미엄 정보
                premiumName = dataJson.getString("prem_mem_grade");
            }

            if(!dataJson.isNull("apply_use_amt")){
                //쿠폰사용 금액
                usageAmount = dataJson.getString("apply_use_amt");
            }

            if(!dataJson.isNull("prem_mem_grade_cd")){
                //프리미엄 등급 코드
                premGradeCode = dataJson.getString("prem_mem_grade_cd");
            }

            if(!dataJson.isNull("discount_rate")){

                discountRate = dataJson.getString("discount_rate");

            }



        }
        // The benefit fragment is rebuilt after the grade fields are parsed, because
        // showBenefitFragment copies gradeCode into the new fragment only when
        // gradeCode is non-empty.
        showBenefitFragment();

        // The method receives the premGradeCode field, not a local, so a premium code from an
        // earlier reply still applies if this reply lacks one.
        updateGradeInfo(gradeName, gradeCode, premiumName, premGradeCode);

        // Each count and the point total default to "0" when its key is missing or null, for every
        // result code that reaches here.
        String cartCount = "0";
        String buyCount = "0";
        String cancelCount = "0";

        String myPoint = "0" ;


        if (!dataJson.isNull("cart_cnt")) {
            //장바구니 사용 건수
            cartCount = dataJson.getString("cart_cnt");
        }

        if (!dataJson.isNull("buy_cnt")) {
            //구매완료 사용 건수
            buyCount = dataJson.getString("buy_cnt");
        }

        if (!dataJson.isNull("cancel_cnt")) {
            //구매취소 사용 건수
            cancelCount = dataJson.getString("cancel_cnt");
        }

        if (!dataJson.isNull("my_point")) {
            myPoint = dataJson.getString("my_point");
        }

        // The point total is shown as the Utils.formatLong result followed by " P".
        myPointText.setText(Utils.formatLong(myPoint)+" P");

        updateUsageCounts(cartCount, buyCount, cancelCount);
    }

    private int getLayoutId() {
        return R.layout.activity_mypage_rainbow_new;
    }


}
