/*
 * Shows one product entry from the shared Service singleton as a card of tappable rows and routes
 * each row tap to an edit screen. The constructor fetches the product at the given index once,
 * inflates the layout, wires click listeners, fills the row texts through populateFields, and then
 * hides or relabels rows from the order type code, inspection option and bound code. A row tap
 * calls activity.startProdEdit with the editor class and the current index, and the close icon
 * collapses or expands the menu. setIndex changes only the index sent with later taps; the product
 * and its displayed texts stay those fetched at construction.
 */
package com.mibenia.ehanex.service;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.DensityUtils;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ex.ProductBrandNameActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductCategoryActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductColorSizeActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductMadeinusaActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductMallurlActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductOrdernumActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductPriceQuantityActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductTrackingnumActivityEx;
import com.mibenia.ehanex.productdetail.ex.ProductUrlImageActivityEx;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

/**
 * 상품등록화면 - 상품정보레이아웃
 */
public class ServiceDetailProdLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Host screen that receives every startProdEdit call made from onClick.
     */
    private ServiceDetailProdActivity activity;
    private Service service;
    /**
     * Read once in the constructor for the construction index; neither setIndex nor any other
     * method here fetches it again.
     */
    private ServiceDetailProd prodDetail;

    private LinearLayout menuLayout;
    private TextView categoryView;
    private TextView brandTitleView;
    private TextView brandNameView;
    private TextView madeInUsaTitleView;
    private TextView madeInUsaView;
    private TextView trackingNumView;
    private TextView orderNumView;
    private TextView priceQuantityView;
    private TextView colorSizeView;
    private LinearLayout urlImageLayout;
    private TextView urlImageView;
    private ImageView closeButton;
    private CheckBox checkBox;
    private TextView titleView;

    /**
     * Assigned only in the order type "B" branch of the constructor, so it stays "" for every
     * other order type.
     */
    private String boundGubun = "";
    private Context context;
    /**
     * Sent with each edit launch so the editor knows which product entry of the Service to change.
     */
    private int index;
    /**
     * Starts false, so the first tap on the close icon hides the menu.
     */
    private boolean collapsed;

    public ServiceDetailProdLayout(Context context, ServiceDetailProdActivity activity, int index) {
        super(context);
        this.context = context;
        this.activity = activity;
        service = Service.getInstance();
        prodDetail = service.getProd(index);
        this.index = index;

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_service_detail_prod, this, true);

        checkBox = findViewById(R.id.check_box);

        titleView = findViewById(R.id.title);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        menuLayout = findViewById(R.id.llMenu);
        LinearLayout categoryLayout = findViewById(R.id.llCategory);
        categoryLayout.setOnClickListener(this);
        categoryView = findViewById(R.id.tvCategory);
        findViewById(R.id.llBrandProductName).setOnClickListener(this);
        brandTitleView = findViewById(R.id.tvBrandProductNameTitle);
        brandNameView = findViewById(R.id.tvBrandProductName);

        LinearLayout madeInUsaLayout = findViewById(R.id.llMadeInUSA);
        madeInUsaLayout.setOnClickListener(this);
        madeInUsaView = findViewById(R.id.tvMadeInUSA);
        LinearLayout trackingNumLayout = findViewById(R.id.llTrackingNum);
        trackingNumView = findViewById(R.id.tvTrackingNum);
        // With inspection option "N" the tracking row is hidden and gets no click listener; in
        // every other case it is tappable.
        if ("N".equals(service.getInspection_option())) {
            trackingNumLayout.setVisibility(View.GONE);
        } else {
            trackingNumLayout.setOnClickListener(this);
        }
        LinearLayout orderNumLayout = findViewById(R.id.llOrderNum);
        orderNumLayout.setOnClickListener(this);
        orderNumView = findViewById(R.id.tvOrderNum);
        findViewById(R.id.llPriceQuantity).setOnClickListener(this);
        priceQuantityView = findViewById(R.id.tvPriceQuantity);

        LinearLayout colorSizeLayout = findViewById(R.id.llColorSize);
        colorSizeLayout.setOnClickListener(this);
        colorSizeView = findViewById(R.id.tvColorSize);

        urlImageLayout = findViewById(R.id.llProductURLImage);
        urlImageLayout.setOnClickListener(this);
        urlImageView = findViewById(R.id.tvProductURLImage);
        // Texts are filled before the visibility rules below, so rows that end up hidden still
        // hold their values.
        populateFields();

        String ordTypeCode = service.getOrd_type_cd();
        // Only "C" and "B" are handled; any other order type code leaves every row as the layout
        // and the inspection check above set it.
        if ("C".equals(ordTypeCode)) {
            //구매대행
            madeInUsaLayout.setVisibility(View.GONE);
            trackingNumLayout.setVisibility(View.GONE);
            orderNumLayout.setVisibility(View.GONE);
        } else if ("B".equals(ordTypeCode)) {
            //배송대행
            if ("N".equals(service.getInspection_option())) {
                // Under order type "B" with inspection option "N", the order number, color/size
                // and URL/image rows are hidden as well, on top of the tracking row hidden
                // earlier.
                orderNumLayout.setVisibility(View.GONE);
                colorSizeLayout.setVisibility(View.GONE);
                urlImageLayout.setVisibility(View.GONE);
            }
            boundGubun = service.getBound_gubun();
            // The first bound-code test that matches wins. The dollar-country branch keeps the
            // layout's own made-in title, while the UK and Germany branches look up that title
            // view, show it and relabel it.
            if (OrderUtil.isDollarCountry(boundGubun)) {
                madeInUsaLayout.setVisibility(View.VISIBLE);
            } else if (OrderUtil.isUkCode(boundGubun)) {
                madeInUsaLayout.setVisibility(View.VISIBLE);
                madeInUsaTitleView = findViewById(R.id.tvMadeInUSATitle);
                madeInUsaTitleView.setVisibility(View.VISIBLE);
                madeInUsaTitleView.setText(R.string.madeinuk);
            } else if (OrderUtil.isGermanyCode(boundGubun)) {
                madeInUsaLayout.setVisibility(View.VISIBLE);
                madeInUsaTitleView = findViewById(R.id.tvMadeInUSATitle);
                madeInUsaTitleView.setVisibility(View.VISIBLE);
                madeInUsaTitleView.setText(R.string.madeineu);
            } else if ("00002".equals(boundGubun)) {
                // This bound code hides the category, made-in, order number, color/size and
                // URL/image rows and gives the brand row the brand/product-name title.
                categoryLayout.setVisibility(View.GONE);
                madeInUsaLayout.setVisibility(View.GONE);
                orderNumLayout.setVisibility(View.GONE);
                colorSizeLayout.setVisibility(View.GONE);
                urlImageLayout.setVisibility(View.GONE);
                brandTitleView.setText(context.getString(R.string.brand_product_name));

            } else {
                // Any other bound code hides the made-in row.
                madeInUsaLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * A row's text is set only when its source values pass the null checks; otherwise the row
     * keeps the text it already has.
     */
    private void populateFields() {
        if (prodDetail.getProdCategoryNm() != null) {
            categoryView.setText(prodDetail.getProdCategoryNm());
        }

        // Either part is enough to fill the brand row, and a missing part becomes blank: brand
        // "ABC" with no English name shows "ABC / ".
        if (prodDetail.getProd_brand() != null || prodDetail.getJehuProdNmEng() != null) {
            String brandName = (TextUtils.isEmpty(prodDetail.getProd_brand()) ? "" : prodDetail.getProd_brand())
                    + " / " + (TextUtils.isEmpty(prodDetail.getJehuProdNmEng()) ? "" : prodDetail.getJehuProdNmEng());
            brandNameView.setText(brandName);
        }

        if (prodDetail.getMadeInUsa() != null) {
            madeInUsaView.setText(prodDetail.getMadeInUsa());
        }

        if (prodDetail.getJehuOrdSno() != null) {
            orderNumView.setText(prodDetail.getJehuOrdSno());
        }

        // Both price and quantity are required. The currency symbol comes from the bound code,
        // then the formatted price, then the formatted quantity with the "개" suffix.
        if (prodDetail.getJehuPrice() != null && prodDetail.getOrdQty() != null) {
            String price = Utils.formatDecimal(prodDetail.getJehuPrice());
            String quantity = Utils.formatLong(prodDetail.getOrdQty());
            String priceQuantity = OrderUtil.getCurrencySymbol(service.getBound_gubun()) + " " + price + " / " + quantity + "개";
            priceQuantityView.setText(priceQuantity);
        }

        // Unlike the brand row, both color and size must be non-null; two empty strings still give
        // " / ".
        if (prodDetail.getProdColor() != null && prodDetail.getProdSize() != null) {
            String color = (TextUtils.isEmpty(prodDetail.getProdColor()) ? "" : prodDetail.getProdColor());
            String size = (TextUtils.isEmpty(prodDetail.getProdSize()) ? "" : prodDetail.getProdSize());
            colorSizeView.setText(color + " / " + size);
        }

        String jehuProdImgUrl = prodDetail.getJehuProdImgUrl();
        String jehuProdUrl = prodDetail.getJehuProdUrl();
        String imgFileName = prodDetail.getImgFileName();

        // Priority order: image URL alone, then product URL plus image status, then product URL
        // alone, then image status alone. If all three are empty the text is left unchanged.
        if (!TextUtils.isEmpty(jehuProdImgUrl)) {
            //이미지 URL
            urlImageView.setText(jehuProdImgUrl);

        } else if (!TextUtils.isEmpty(jehuProdUrl) && !TextUtils.isEmpty(imgFileName)) {
            // imgFileName is non-empty in this branch and the next, so imageStatusText always
            // returns the "extra" string here.
            urlImageView.setText(prodDetail.getJehuProdUrl() + " / " + imageStatusText(prodDetail.getImgFileName()));

        } else if (!TextUtils.isEmpty(jehuProdUrl)) {
            urlImageView.setText(jehuProdUrl);

        } else if (!TextUtils.isEmpty(imgFileName)) {
            urlImageView.setText(imageStatusText(imgFileName));

        }

        // Either carrier or invoice number fills the row, and a missing part becomes blank:
        // carrier "X" with no number gives "X ".
        if (prodDetail.getGlobalDeliCompNm() != null || prodDetail.getGlobalInvcSno() != null) {
            String navi = prodDetail.getGlobalDeliCompNm() == null ? "" : prodDetail.getGlobalDeliCompNm();
            String num = prodDetail.getGlobalInvcSno() == null ? "" : prodDetail.getGlobalInvcSno();
            trackingNumView.setText(navi + " " + num);
        }
    }

    public void hideHeader() {
        findViewById(R.id.rlHeader).setVisibility(View.GONE);
        // After the header is hidden, the menu gets a 1dp padding on top and both sides and none
        // at the bottom.
        int padding = DensityUtils.dpToPixels(context, 1f);
        menuLayout.setPadding(padding, padding, padding, 0);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void onClick(View view) {
        // Every tap, including the close icon, logs the whole product before dispatch.
        LogUtil.info("NLC", "ServiceDetailProdLayout : " + prodDetail.toString());

        switch (view.getId()) {
            case R.id.close:
                // The icon and the flag change together, so the icon always shows the action the
                // next tap will perform.
                if (collapsed) {
                    closeButton.setImageResource(R.drawable.ico_close);
                    menuLayout.setVisibility(View.VISIBLE);
                    collapsed = false;
                } else {
                    closeButton.setImageResource(R.drawable.ico_open);
                    menuLayout.setVisibility(View.GONE);
                    collapsed = true;
                }
                break;
            case R.id.llCategory:
                activity.startProdEdit(ProductCategoryActivityEx.class, index);
                break;
            case R.id.llBrandProductName:
                activity.startProdEdit(ProductBrandNameActivityEx.class, index);
                break;
            case R.id.llMadeInUSA:
                activity.startProdEdit(ProductMadeinusaActivityEx.class, index);
                break;
            case R.id.llTrackingNum:
                activity.startProdEdit(ProductTrackingnumActivityEx.class, index);
                break;
            case R.id.llOrderNum:
                activity.startProdEdit(ProductOrdernumActivityEx.class, index);
                break;
            case R.id.llPriceQuantity:
                activity.startProdEdit(ProductPriceQuantityActivityEx.class, index);
                break;
            case R.id.llColorSize:
                activity.startProdEdit(ProductColorSizeActivityEx.class, index);
                break;

            case R.id.llMallURL:
                activity.startProdEdit(ProductMallurlActivityEx.class, index);
                break;
            case R.id.llProductURLImage:
                activity.startProdEdit(ProductUrlImageActivityEx.class, index);
                break;
        }
    }

    /**
     * Can override the URL/image visibility chosen in the constructor, in either direction.
     */
    public void setEnableImage(boolean enabled) {
        if (enabled) {
            urlImageLayout.setVisibility(View.VISIBLE);
        } else {
            urlImageLayout.setVisibility(View.GONE);
        }
    }

    public void setHeaderTitle(String val) {
        titleView.setText(val);
    }

    /**
     * Only later edit launches use the new index. The displayed product still comes from the index
     * given to the constructor.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    private String imageStatusText(final String url) {
        // Returns the "extra" text for a non-null, non-empty name and the "no extra" text
        // otherwise, including for null.
        return url != null && url.length() > 0 ? context.getString(R.string.extra) : context.getString(R.string.no_extra);
    }
}
