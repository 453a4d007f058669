/*
 * Lets the user pick a delivery or purchase center for the order held in the shared Service
 * object, then opens the next step's screen. initViews sets up two radio groups. Their listeners
 * turn a checked option into a five-digit code in centerCode, highlight that option and fill the
 * description panel through setupDescription. checkCenterRadio then pre-checks the center already
 * stored on the order, which runs those same listeners. The order type code decides which group is
 * shown. The next button accepts the choice, or asks through showChangeCenterDialog to start a new
 * order, before it picks the next activity.
 */
package com.mibenia.ehanex.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ex.ProductMallurlActivityEx;
import com.mibenia.ehanex.vo.Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;

/**
 * Handles its own previous and next buttons in onClick; the change-center dialog also calls
 * onClick directly to resume the next-button path after it resets the order.
 */
public class CenterChoiceActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared order state, read by every radio listener and by onClick; showChangeCenterDialog
     * replaces this reference with a fresh instance, so later reads in this screen see the new
     * order.
     */
    private Service service;

    /**
     * Only one group is shown for a given order type, but both listeners write the same
     * centerCode, so whichever group fired last decides the selection.
     */
    private RadioGroup deliveryGroup, buyGroup;

    /**
     * Null until a supported option is checked, and set back to null by the France option; the
     * next button refuses to continue while it is null.
     */
    private String centerCode;

    /**
     * Header row of the description panel; body rows 1 to 6 pair by number with descText1 to
     * descText6, and setupDescription toggles and fills each pair together.
     */
    private LinearLayout descHeaderLayout;
    private LinearLayout descBodyLayout1;
    private LinearLayout descBodyLayout2;
    private LinearLayout descBodyLayout3;
    private LinearLayout descBodyLayout4;
    private LinearLayout descBodyLayout5;
    private LinearLayout descBodyLayout6;

    private TextView descTitleView;
    private TextView descText1, descText2, descText3, descText4, descText5, descText6;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId()
    {
        // Every id looked up in initViews must exist in this layout, since findViewById returns
        // null for a missing id and the following calls would throw NullPointerException.
        return R.layout.activity_delivery_center;
    }

    @Override
    protected void initViews()
    {
        // The same object is later compared and updated by the next button, so the center stored
        // here carries over between visits to this screen.
        service = Service.getInstance();

        //타이틀
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("1." + getString(R.string.select_delicenter));
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        //단계별 버튼 설정
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setInputLocked(true);

        //이전 버튼
        ImageButton btnPrevious = findViewById(com.mibenia.ehanex.R.id.btnPrevious);
        // The previous button is made visible here and routed to onClick, which only closes this
        // screen.
        btnPrevious.setVisibility(View.VISIBLE);
        btnPrevious.setBackgroundResource(R.drawable.selector_btn_previous);
        btnPrevious.setOnClickListener(this);

        //다음 버튼
        ImageButton btnRight = findViewById(com.mibenia.ehanex.R.id.btnRight);
        // The next button is routed to onClick, where the chosen center is checked against the
        // order before navigation.
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(R.drawable.selector_btn_next);

        // Description views are bound once here so setupDescription can switch them on every
        // selection without looking them up again.
        descHeaderLayout = findViewById(R.id.descHeader);
        descTitleView = findViewById(R.id.descTitle);
        descBodyLayout1 = findViewById(R.id.llDescBody1);
        descBodyLayout2 = findViewById(R.id.llDescBody2);
        descBodyLayout3 = findViewById(R.id.llDescBody3);
        descBodyLayout4 = findViewById(R.id.llDescBody4);
        descBodyLayout5 = findViewById(R.id.llDescBody5);
        descBodyLayout6 = findViewById(R.id.llDescBody6);

        descText1 = findViewById(R.id.descBody1);
        descText2 = findViewById(R.id.descBody2);
        descText3 = findViewById(R.id.descBody3);
        descText4 = findViewById(R.id.descBody4);
        descText5 = findViewById(R.id.descBody5);
        descText6 = findViewById(R.id.descBody6);

        LinearLayout llDeliveryRequestMenu = findViewById(R.id.llDeliveryRequestMenu);
        LinearLayout llBuyRequestMenu = findViewById(R.id.llBuyRequestMenu);

        //국가명
        String france = getResources().getString(R.string.france);

        //RadioButton
        RadioButton rbFrance = findViewById(R.id.rbDeliFR);
        RadioButton rbGermany = findViewById(R.id.rbDeliDE);
        RadioButton rbGermany2 = findViewById(R.id.rbDeliGE);

        // Html.fromHtml turns the font and b tags into a red bold suffix on each label; the France
        // option stays checkable, but its handler below rejects it.
        rbFrance.setText(Html.fromHtml(france + " <font color=red><b>(코로나19 영향 운영 잠정 중단)</b></font>"));
        rbGermany.setText(Html.fromHtml("미국DE <font color=red><b>(21.10.20 부 주소변경)</b></font>"));
        rbGermany2.setText(Html.fromHtml("독일 <font color=red><b>(21.11.29 부 주소변경)</b></font>"));

        //배송
        deliveryGroup = findViewById(R.id.rgDeliveryCenter);
        // Each accepted case sets centerCode first, because setupDescription receives it and the
        // next button reads it later. It then restyles the group and refreshes the description
        // from the current order type.
        deliveryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.rbDeliCA: //캘리포니아
                    {
                        // For example, checking rbDeliCA yields "00001", which setupDescription
                        // maps to the desc_ca_center rows when the order type is "B".
                        centerCode = "00001";

                        highlightRadio(R.id.rbDeliCA, true);
                        // Only four delivery cases call this. It shows a dialog only while the
                        // current time lies inside the fixed window in showCenterNotice, so
                        // outside it the call has no visible effect.
                        showCenterNotice(R.string.amazon_center_popup);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliCH: //중국
                    {
                        centerCode = "00012";

                        highlightRadio(R.id.rbDeliCH, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliDE: //미국
                    {
                        centerCode = "00009";

                        highlightRadio(R.id.rbDeliDE, true);
                        showCenterNotice(R.string.amazon_center_popup);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliFR: //프랑스
                    {
                        // Rejecting France clears the code, so a press on next shows
                        // err_input_center. The option is unchecked and a toast explains why. The
                        // description panel is left as the previous selection set it.
                        centerCode = null;
                        rbFrance.setChecked(false);
                        Toast.makeText(getApplicationContext(), "코로나19 영향 운영 잠정 중단", Toast.LENGTH_SHORT).show();

                        //프랑스 선택시 컬러 변경
                        for (int i = 0; i < deliveryGroup.getChildCount(); i++)
                        {
                            if (deliveryGroup.getChildAt(i) instanceof RadioButton)
                            {
                                RadioButton rb = (RadioButton) deliveryGroup.getChildAt(i);
                                // Every option is grayed, the previously highlighted one included,
                                // so no center looks selected after France is rejected.
                                rb.setTextAppearance(getApplicationContext(), R.style.grayText15_5);
                            }
                        }
                    }
                    break;

                    case R.id.rbDeliGE: //독일
                    {
                        centerCode = "00007";

                        highlightRadio(R.id.rbDeliGE, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliHK: //홍콩
                    {
                        centerCode = "00006";

                        highlightRadio(R.id.rbDeliHK, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliIT: //이태리
                    {
                        centerCode = "00011";

                        highlightRadio(R.id.rbDeliIT, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliJP: //일본
                    {
                        centerCode = "00004";

                        highlightRadio(R.id.rbDeliJP, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliKR: //한국
                    {
                        centerCode = "00002";

                        highlightRadio(R.id.rbDeliKR, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliNJ: //뉴저지
                    {
                        centerCode = "00003";

                        highlightRadio(R.id.rbDeliNJ, true);
                        showCenterNotice(R.string.amazon_center_popup);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliOR: //오레곤
                    {
                        centerCode = "00005";

                        highlightRadio(R.id.rbDeliOR, true);
                        showCenterNotice(R.string.amazon_center_popup);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;

                    case R.id.rbDeliUK: //영국
                    {
                        centerCode = "00008";

                        highlightRadio(R.id.rbDeliUK, true);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        //구매
        buyGroup = findViewById(R.id.rgBuyCenter);
        // Purchase cases pass false to highlightRadio so only the buy group is restyled, and none
        // of them shows the center notice.
        buyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.rbBuyCA: //캘리포니아
                        centerCode = "00001";

                        highlightRadio(R.id.rbBuyCA, false);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                        break;

                    case R.id.rbBuyHK: //홍콩
                        centerCode = "00006";

                        highlightRadio(R.id.rbBuyHK, false);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                        break;

                    case R.id.rbBuyNJ: //뉴저지
                        centerCode = "00003";

                        highlightRadio(R.id.rbBuyNJ, false);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                        break;

                    case R.id.rbBuyOR: //오레곤
                        centerCode = "00005";

                        highlightRadio(R.id.rbBuyOR, false);
                        setupDescription(service.getOrd_type_cd(), centerCode);
                        break;

                    default:
                        break;
                }
            }
        });

        //타입에 따라 보여주기
        boolean isDeliveryType = true;
        // Only "B" counts as a delivery order; every other value, null included, is treated as
        // purchase for the pre-check below.
        String orderType = service.getOrd_type_cd();
        if ("B".equals(orderType)) // 배송
        {
            llDeliveryRequestMenu.setVisibility(View.VISIBLE);
            llBuyRequestMenu.setVisibility(View.GONE);
            isDeliveryType = true;
        } else
        {
            // A type other than "B" or "C" leaves both menus at their layout visibility, while the
            // buy group still receives the pre-check.
            if ("C".equals(orderType)) //구매
            {
                llDeliveryRequestMenu.setVisibility(View.GONE);
                llBuyRequestMenu.setVisibility(View.VISIBLE);
            }
            isDeliveryType = false;
        }

        // This must run after both listeners are set: RadioGroup.check fires the listener, and
        // that is how centerCode, the highlight and the description are restored. For example, a
        // stored "00003" on a "B" order checks rbDeliNJ, which sets centerCode to "00003" and
        // shows the NJ rows.
        checkCenterRadio(service.getBound_gubun(), isDeliveryType);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnRight: //다음 버튼
                // A null code means nothing valid is selected: none was checked, France was
                // rejected, or the stored code matched no option.
                if (centerCode == null)
                {
                    Utils.showToastShort(this, getString(R.string.err_input_center));
                } else
                {
                    // An order with no inspection option and no products adopts the chosen center
                    // outright, so the comparison below sees equal codes and lets the user
                    // through.
                    if (service.getInspection_option() == null && service.getArrProd().size() == 0)
                    {
                        service.setBound_gubun(centerCode);
                    }

                    boolean isRequestAgreeCenter = true;
                    // Read after the possible overwrite above, so it holds the chosen code
                    // whenever that overwrite ran.
                    String preCenterCode = service.getBound_gubun();

                    // A null stored code skips every check and goes straight to navigation.
                    if (preCenterCode != null)
                    {
                        if (preCenterCode.equals(centerCode))
                        {
                            service.setBound_gubun(centerCode);
                        } else
                        {
                            //캘리포니아와 뉴저지 사이의 변경
                            if (("00001".equals(preCenterCode) || "00003".equals(preCenterCode))
                                    && ("00001".equals(centerCode) || "00003".equals(centerCode)))
                            {
                                // Switching between "00001" and "00003" is allowed without a
                                // reset; for example, stored "00001" with "00003" chosen stores
                                // "00003" and continues.
                                service.setBound_gubun(centerCode);
                            } else
                            {
                                // Any other mismatch between the stored and the selected center blocks
                                // navigation here; the user continues only through the dialog, which
                                // resets the order.
                                isRequestAgreeCenter = false;
                                showChangeCenterDialog();
                            }
                        }
                    }

                    if (isRequestAgreeCenter)
                    {
                        // The route comes from preCenterCode, the value read before the updates
                        // above. In every passing case it either equals the chosen code or both
                        // codes are "00001"/"00003", which both reach the last branch.
                        Intent intent;
                        //중국
                        if ("00012".equals(preCenterCode))
                        {
                            intent = new Intent(this, WayChoiceActivity.class);
                        }
                        //한국센터
                        else if ("00002".equals(preCenterCode))
                        {
                            // Setting the inspection option makes it non-null, so on later visits
                            // the free overwrite at the top of this branch no longer runs and a
                            // different center must go through the comparison.
                            service.setInspection_option("Y");
                            intent = new Intent(this, ProductMallurlActivityEx.class);
                        }
                        //그 외
                        else
                        {
                            intent = new Intent(this, ServiceChoiceActivity.class);
                        }
                        // This screen is not finished, so going back from the next screen returns
                        // here with the selection intact.
                        startActivity(intent);
                    }

                }
                break;

            case R.id.btnPrevious: //이전 버튼
                // Closes the screen without touching the order or the stored center.
                finish();
                break;

            default:
                break;
        }
    }

    // 알림창 보여주기
    private void showCenterNotice(int messageStringId)
    {
        //현재날짜 가져오기
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Calendar.getInstance uses the device's default time zone. The pattern yields the
        // 14-digit form that isInPeriod expects.
        String strToday = sdf.format(Calendar.getInstance().getTime());

        LogUtil.info("NLC", "오늘 날짜 : " + strToday);


        try
        {
            // The start and end are fixed 14-digit literals; outside that window no dialog is
            // built at all.
            if (isInPeriod(strToday, "20201122103600", "20201231235959"))
            {
                MessageDialog dialog = new MessageDialog(CenterChoiceActivity.this);
                // 안내 메시지 설정
                dialog.setMessage(getString(messageStringId));

                // Only the left button is shown, labelled ok and styled bold white; the right
                // button is hidden.
                dialog.show();
                dialog.hideTitle();

                dialog.setLeftText(R.string.ok);
                dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
                dialog.hideRightButton();

                // Both callbacks are empty, so pressing the button triggers no further action from
                // this screen.
                dialog.setClickListener(new ButtonDialog.OnButtonClickListener()
                {
                    @Override
                    public void onLeftClick()
                    {

                    }

                    @Override
                    public void onRightClick()
                    {

                    }
                });
            }
        } catch (ParseException e)
        {
            // A ParseException is only printed and the notice is skipped; the selection itself is
            // already applied by the caller.
            e.printStackTrace();
        }
    }

    // Description 설정
    private void setupDescription(String ord_type_cd, String centerCode)
    {
        // The panel container is hidden until the first selection, and every later call leaves it
        // visible.
        RelativeLayout descLayout = findViewById(R.id.descLayout);
        if (!descLayout.isShown())
        {
            descLayout.setVisibility(View.VISIBLE);
        }

        // Each delivery branch sets the header and all six body rows. That hides a row the
        // previous center showed, so a new branch must set all six too. A code with no branch
        // leaves the panel as the last call left it.
        if ("B".equals(ord_type_cd)) //배송
        {
            // Shows rows 1, 2, 4 and 5: row 1 comes from its own HTML string, and rows 2, 4 and 5
            // reuse the strings shared with the "00003" branch.
            if ("00009".equals(centerCode)) //미국
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                descBodyLayout1.setVisibility(View.VISIBLE);
                descBodyLayout2.setVisibility(View.VISIBLE);
                descBodyLayout3.setVisibility(View.GONE);
                descBodyLayout4.setVisibility(View.VISIBLE);
                descBodyLayout5.setVisibility(View.VISIBLE);
                descBodyLayout6.setVisibility(View.GONE);

                descText1.setText(Html.fromHtml(getString(R.string.desc_de_center_1)));
                descText2.setText(getString(R.string.desc_nj_de_center_1));
                descText4.setText(getString(R.string.desc_nj_de_center_3));
                descText5.setText(getString(R.string.desc_nj_de_center_4));


            } else if ("00003".equals(centerCode)) //뉴저지
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                descBodyLayout1.setVisibility(View.VISIBLE);
                // Rows 1, 3 and 4 are shown here; rows 2, 5 and 6 are hidden but keep any text an
                // earlier branch set.
                descText1.setText(getString(R.string.desc_nj_de_center_1));
                descBodyLayout2.setVisibility(View.GONE);

                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_nj_de_center_3));

                descBodyLayout4.setVisibility(View.VISIBLE);
                descText4.setText(getString(R.string.desc_nj_de_center_4));
                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);
            } else if ("00005".equals(centerCode)) //오레곤
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                descBodyLayout1.setVisibility(View.VISIBLE);
                descBodyLayout2.setVisibility(View.VISIBLE);
                descBodyLayout3.setVisibility(View.GONE);

                descBodyLayout4.setVisibility(View.GONE);

                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);

                // Only rows 1 and 2 are shown, with their own strings.
                descText1.setText(getString(R.string.desc_or_center_1));
                descText2.setText(getString(R.string.desc_or_center_2));


            } else if ("00001".equals(centerCode))//캘리포니아
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                descBodyLayout1.setVisibility(View.VISIBLE);
                descText1.setText(getString(R.string.desc_ca_center_1));
                descBodyLayout2.setVisibility(View.GONE);

                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_ca_center_3));

                descBodyLayout4.setVisibility(View.VISIBLE);
                // Row 4 is parsed as HTML while rows 1, 3 and 5 are plain strings.
                descText4.setText(Html.fromHtml(getString(R.string.desc_ca_center_4)));

                descBodyLayout5.setVisibility(View.VISIBLE);
                descText5.setText(getString(R.string.desc_ca_center_5));
                descBodyLayout6.setVisibility(View.GONE);
            } else if ("00004".equals(centerCode))//일본
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                // The only branch that shows all six rows.
                descBodyLayout1.setVisibility(View.VISIBLE);
                descText1.setText(getString(R.string.desc_jp_center_1));

                descBodyLayout2.setVisibility(View.GONE);

                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_jp_center_3));

                descBodyLayout4.setVisibility(View.VISIBLE);
                descText4.setText(Html.fromHtml(getString(R.string.desc_jp_center_4)));

                descBodyLayout5.setVisibility(View.VISIBLE);
                descText5.setText(getString(R.string.desc_jp_center_5));

                descBodyLayout6.setVisibility(View.VISIBLE);
                descText6.setText(getString(R.string.desc_jp_center_6));
            } else if ("00012".equals(centerCode))//중국
            {
                //글 추가
                descHeaderLayout.setVisibility(View.GONE);
                // Hides the header, clears the title and blanks rows 2 to 6, so only row 1
                // remains. Row 1 reuses the string from the "00004" branch.
                descTitleView.setText("");

                descBodyLayout1.setVisibility(View.VISIBLE);
                descText1.setText(getString(R.string.desc_jp_center_1));

                descBodyLayout2.setVisibility(View.GONE);
                descBodyLayout3.setVisibility(View.GONE);
                descBodyLayout4.setVisibility(View.GONE);
                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);

                descText2.setText("");
                descText3.setText("");
                descText4.setText("");
                descText5.setText("");
                descText6.setText("");
            } else if ("00006".equals(centerCode)) //홍콩
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                descBodyLayout1.setVisibility(View.VISIBLE);
                // Rows 1 and 3 use strings shared with the "00008" and "00007" branches, and row 4
                // one shared with "00007".
                descText1.setText(getString(R.string.desc_ge_uk_hk_center_1));

                descBodyLayout2.setVisibility(View.GONE);
                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_ge_uk_hk_center_3));

                descBodyLayout4.setVisibility(View.VISIBLE);
                descText4.setText(getString(R.string.desc_ge_hk_center_4));

                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);
            } else if ("00008".equals(centerCode))//영국
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                // Same rows 1 and 3 as the "00006" branch, without row 4.
                descBodyLayout1.setVisibility(View.VISIBLE);
                descText1.setText(getString(R.string.desc_ge_uk_hk_center_1));

                descBodyLayout2.setVisibility(View.GONE);
                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_ge_uk_hk_center_3));

                descBodyLayout4.setVisibility(View.GONE);
                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);
            } else if ("00007".equals(centerCode))//독일
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                // Identical rows and strings to the "00006" branch.
                descBodyLayout1.setVisibility(View.VISIBLE);
                descText1.setText(getString(R.string.desc_ge_uk_hk_center_1));

                descBodyLayout2.setVisibility(View.GONE);
                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_ge_uk_hk_center_3));

                descBodyLayout4.setVisibility(View.VISIBLE);
                descText4.setText(getString(R.string.desc_ge_hk_center_4));

                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);
            } else if ("00002".equals(centerCode))//한국
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                // Rows 1 to 3 are shown, with row 3 parsed as HTML.
                descBodyLayout1.setVisibility(View.VISIBLE);
                descText1.setText(getString(R.string.desc_kr_center_1));

                descBodyLayout2.setVisibility(View.VISIBLE);
                descText2.setText(getString(R.string.desc_kr_center_2));

                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(Html.fromHtml(getString(R.string.desc_kr_center_3)));
                descBodyLayout4.setVisibility(View.GONE);
                descBodyLayout5.setVisibility(View.GONE);
                descBodyLayout6.setVisibility(View.GONE);
            } else if ("00010".equals(centerCode) || "00011".equals(centerCode))//프랑스 //이태리
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);
                descTitleView.setText(R.string.notice_for_application);

                descBodyLayout1.setVisibility(View.VISIBLE);
                // Only row 1 differs between "00010" and "00011"; rows 2, 3 and 5 use the same
                // strings for both.
                if ("00010".equals(centerCode)) {
                    descText1.setText(Html.fromHtml(getString(R.string.desc_fr_center_1)));
                }
                else{
                    descText1.setText(Html.fromHtml(getString(R.string.desc_it_center_1)));
                }

                descBodyLayout2.setVisibility(View.VISIBLE);
                descText2.setText(Html.fromHtml(getString(R.string.desc_fr_center_2)));

                descBodyLayout3.setVisibility(View.VISIBLE);
                descText3.setText(getString(R.string.desc_fr_center_3));
                descBodyLayout4.setVisibility(View.GONE);

                descBodyLayout5.setVisibility(View.VISIBLE);
                descText5.setText(getString(R.string.desc_fr_center_5));
                descBodyLayout6.setVisibility(View.GONE);
            }
        } else if ("C".equals(ord_type_cd)) //구매
        {
            // The currency test lives in OrderUtil. This branch sets rows one to five only, and
            // leaves the title text and row six as earlier calls left them.
            if (OrderUtil.isDollarCountry(centerCode))
            {
                //글 추가
                descHeaderLayout.setVisibility(View.VISIBLE);

                descBodyLayout1.setVisibility(View.VISIBLE);
                descBodyLayout2.setVisibility(View.VISIBLE);
                descBodyLayout3.setVisibility(View.VISIBLE);
                descBodyLayout4.setVisibility(View.VISIBLE);
                descBodyLayout5.setVisibility(View.GONE);

                descText1.setText(Html.fromHtml(getString(R.string.desc_deli_center_1)));
                descText2.setText(Html.fromHtml(getString(R.string.desc_deli_center_2)));
                descText3.setText(Html.fromHtml(getString(R.string.desc_deli_center_3)));
                descText4.setText(Html.fromHtml(getString(R.string.desc_deli_center_4)));
            } else if ("00006".equals(centerCode))
            {
                // Hides the header and rows one to five, while the container made visible above
                // stays shown. A code that matches neither test changes nothing in the panel.
                descHeaderLayout.setVisibility(View.GONE);

                descBodyLayout1.setVisibility(View.GONE);
                descBodyLayout2.setVisibility(View.GONE);
                descBodyLayout3.setVisibility(View.GONE);
                descBodyLayout4.setVisibility(View.GONE);
                descBodyLayout5.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reformats each 14-digit yyyyMMddHHmmss string into ISO form by slicing at indices 0-4, 4-6,
     * 6-8, 8-10, 10-12 and 12-14, giving yyyy-MM-ddTHH:mm:ss, then compares the parsed values. The
     * window includes its start and excludes its end: a date equal to startDate returns true, one
     * equal to endDate returns false. A string shorter than 14 characters throws
     * StringIndexOutOfBoundsException, and malformed digits make LocalDateTime.parse throw
     * DateTimeParseException.
     */
    public static boolean isInPeriod(String date, String startDate, String endDate) throws ParseException
    {
        // 적용할 대상 날짜, 시작 날짜, 종료 날짜 설정
        date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + "T" + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
        startDate = startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6, 8) + "T" + startDate.substring(8, 10) + ":" + startDate.substring(10, 12) + ":" + startDate.substring(12, 14);
        endDate = endDate.substring(0, 4) + "-" + endDate.substring(4, 6) + "-" + endDate.substring(6, 8) + "T" + endDate.substring(8, 10) + ":" + endDate.substring(10, 12) + ":" + endDate.substring(12, 14);


        LogUtil.info("NLC", "date : " + date);
        LogUtil.info("NLC", "startDate : " + startDate);
        LogUtil.info("NLC", "endDate : " + endDate);

        LocalDateTime nowDate = LocalDateTime.parse(date);

        // 시작 날짜
        LocalDateTime pStartDate = LocalDateTime.parse(startDate);

        // 종료 날짜
        LocalDateTime pEndDate = LocalDateTime.parse(endDate);


        // Checks the start first, so only a date at or after the start reaches the end comparison.
        if (nowDate.isBefore(pStartDate))
        {
            return false;
        } else if (nowDate.isBefore(pEndDate))
        {
            return true;
        } else
        {
            return false;
        }
    }

    // center 선택 여부
    private void checkCenterRadio(String centerFlag, boolean isDelieveryCenter)
    {
        // Maps a stored code to its option and checks it, which fires the group listener. The
        // delivery side knows twelve codes and the purchase side four. A null or unmatched code
        // checks nothing, so centerCode stays null.
        if (isDelieveryCenter)
        {

            if ("00005".equals(centerFlag)) //오레곤
            {
                deliveryGroup.check(R.id.rbDeliOR);
            } else if ("00009".equals(centerFlag)) //미국
            {
                deliveryGroup.check(R.id.rbDeliDE);
            } else if ("00001".equals(centerFlag)) //캘리포니아
            {
                deliveryGroup.check(R.id.rbDeliCA);
            } else if ("00003".equals(centerFlag)) //뉴저지
            {
                deliveryGroup.check(R.id.rbDeliNJ);
            } else if ("00007".equals(centerFlag)) //독일
            {
                deliveryGroup.check(R.id.rbDeliGE);
            } else if ("00004".equals(centerFlag))//일본
            {
                deliveryGroup.check(R.id.rbDeliJP);
            } else if ("00006".equals(centerFlag)) //홍콩
            {
                deliveryGroup.check(R.id.rbDeliHK);
            } else if ("00002".equals(centerFlag)) //한국
            {
                deliveryGroup.check(R.id.rbDeliKR);
            } else if ("00008".equals(centerFlag)) //영국
            {
                deliveryGroup.check(R.id.rbDeliUK);
            } else if ("00010".equals(centerFlag)) //프랑스
            {
                // A stored "00010" checks the France option, whose handler clears centerCode,
                // unchecks it and shows the suspension toast.
                deliveryGroup.check(R.id.rbDeliFR);
            } else if ("00011".equals(centerFlag)) //이태리
            {
                deliveryGroup.check(R.id.rbDeliIT);
            } else if ("00012".equals(centerFlag)) //중국
            {
                deliveryGroup.check(R.id.rbDeliCH);
            }
        } else
        {
            if ("00005".equals(centerFlag)) //오레곤
            {
                buyGroup.check(R.id.rbBuyOR);
            } else if ("00001".equals(centerFlag)) //캘리포니아
            {
                buyGroup.check(R.id.rbBuyCA);
            } else if ("00003".equals(centerFlag)) //뉴저지
            {
                buyGroup.check(R.id.rbBuyNJ);
            } else if ("00006".equals(centerFlag)) //홍콩
            {
                buyGroup.check(R.id.rbBuyHK);
            }
        }
    }

    // center 선택 시 글씨 굵게 및 컬러 변경
    private void highlightRadio(int checkedId, boolean isDeliveryCenter)
    {
        // Walks the group's direct children and restyles only RadioButton instances, skipping any
        // other views. The option whose id matches gets the blue bold style and every other option
        // the gray one, so the previous highlight is removed in the same pass.
        if (isDeliveryCenter)
        {
            for (int i = 0; i < deliveryGroup.getChildCount(); i++)
            {
                if (deliveryGroup.getChildAt(i) instanceof RadioButton)
                {
                    RadioButton rb = (RadioButton) deliveryGroup.getChildAt(i);

                    if (deliveryGroup.getChildAt(i).getId() == checkedId)
                    {
                        rb.setTextAppearance(this, R.style.blueText15_bold);
                    } else
                    {
                        rb.setTextAppearance(this, R.style.grayText15_5);
                    }
                }
            }
        } else
        {
            for (int i = 0; i < buyGroup.getChildCount(); i++)
            {
                if (buyGroup.getChildAt(i) instanceof RadioButton)
                {
                    RadioButton rb = (RadioButton) buyGroup.getChildAt(i);

                    if (buyGroup.getChildAt(i).getId() == checkedId)
                    {
                        rb.setTextAppearance(this, R.style.blueText15_bold);
                    } else
                    {
                        rb.setTextAppearance(this, R.style.grayText15_5);
                    }
                }
            }
        }
    }

    /**
     * "Yes" is wired to the negative button and "no" to the positive one. "No" has a null
     * listener, so the dialog just closes, leaving the order untouched and the chosen option still
     * checked.
     */
    private void showChangeCenterDialog()
    {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(R.string.warning);
        alert_confirm.setMessage(getString(R.string.change_center));
        alert_confirm.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String orderType = service.getOrd_type_cd();

                // The fresh order keeps only the order type and then takes the chosen center; all
                // other data of the previous order is dropped from this screen's reference.
                service = Service.newInstance();
                service.setOrd_type_cd(orderType);
                service.setBound_gubun(centerCode);
                // The fresh order now holds the chosen center, so the next button's own path
                // opens that center's next screen.
                CenterChoiceActivity.this.onClick(findViewById(R.id.btnRight));
            }
        });
        alert_confirm.setPositiveButton(getString(R.string.no), null);
        alert_confirm.show();
    }
}
