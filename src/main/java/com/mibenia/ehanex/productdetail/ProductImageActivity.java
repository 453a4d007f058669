/*
 * Shows one product's image from the shared usage detail and lets the user replace it with a
 * camera shot or a gallery pick, upload it, or delete it on the server. loadDetail picks the
 * product by the "index" extra, and the image loader fills productImage. The attach menu leads to
 * the camera (request 1001), the gallery (request 1002) or the delete dialog. A newly picked image
 * sets productImage's tag to 1, which isImageSelected requires before uploadProductImage sends the
 * view's bitmap as multipart data. Server replies arrive in onMessage, where the reply's type
 * string separates an upload from a delete.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.WebMultipart;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductImageActivity extends CommunicationBaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Shows the product image; its tag also marks whether a new image was picked, set to 1 in
     * onActivityResult and cleared in deleteProductImage.
     */
    protected ImageView productImage;
    /**
     * Timestamped name built for each camera shot; it is used for the file path only below API 30.
     */
    protected String imageFileName;
    /**
     * Camera output location, kept in a field because onActivityResult reads it back for request
     * 1001 instead of reading the result intent.
     */
    protected Uri imageUri;

    private Button attachButton;
    /**
     * Recreated on each showAttachMenu call; each menu branch dismisses it if it is still showing.
     */
    private ListDialog mAttachDigalog;
    protected RelativeLayout descriptionLayout;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * Only a load failure gets a response, a toast; the start and complete callbacks are empty, so
     * a successful load is handled by the display options alone.
     */
    private SimpleImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Utils.showToastShort(getBaseContext(),
                    getString(R.string.error_img_load));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // register runs before super.onCreate, so the registration comes before any setup the base
        // activity performs.
        register(ProductImageActivity.this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    // view 컴포넌트 설정
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.prod_img));

        // btnRight is the confirm button despite the field name; onClick routes it to
        // uploadProductImage.
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef btm = (CommonFooterDef) findViewById(R.id.common_footer_def);
        btm.setButtonOn(R.id.ivUsage);

        productImage = (ImageView) findViewById(R.id.ivImage);

        attachButton = (Button) findViewById(R.id.btnAttach);
        attachButton.setOnClickListener(this);

        descriptionLayout = (RelativeLayout) findViewById(R.id.description);

        // ImageLoader is a process-wide singleton, so it is initialised only when not yet inited,
        // which keeps any configuration set earlier by another screen.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Both the empty-URI and failure placeholders are the noimage drawable, so a failed load
        // leaves the same picture as an empty slot.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.noimage);
        optionsBuilder.showImageOnFail(R.drawable.noimage);
        // Clearing the view before each load keeps a stale image from showing while a new one
        // loads.
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
        // alpha.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // EXIF orientation is honoured, so rotated camera photos display upright.
        optionsBuilder.considerExifParams(true);
        // Images fade in over 300 ms.
        optionsBuilder.displayer(new FadeInBitmapDisplayer(300));
        options = optionsBuilder.build();

        loadDetail();
    }

    // 이미지 가져오기
    protected void loadDetail() {
        // Any field set on usageDetail later in this activity is set on the object UsageManager
        // returns here.
        usageDetail = UsageManager.getInstance().getUsageDetail();
        // Any inspection option other than "N", including "Y", hides the description block.
        if (!usageDetail.getInspection_option().equals("N")) {
            descriptionLayout.setVisibility(View.GONE);
        }

        // index selects the product in getUsageDetailProds; -1 means the extra was absent.
        itemIndex = getIntent().getIntExtra("index", -1);

        // The confirm button is enabled only when OrderUtil allows changes to this item.
        if (OrderUtil.canModifyDetail(this, usageDetail, itemIndex)) {
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }

        loadProductImage();
        applyItemState(itemIndex);
    }

    // 이미지 세팅
    private void loadProductImage() {
        // 이미지 세팅할 제품
        UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(itemIndex);

        if (cdi != null) {
            String tmpUrl = cdi.getJehuProdImgUrl();

            // An empty URL skips loading and leaves productImage as the layout set it; a non-empty
            // URL loads with options, so a failed load shows noimage along with the error toast.
            if (!tmpUrl.equals(""))
                imageLoader.displayImage(tmpUrl, productImage,
                        options, animateFirstListener);
        } else
            Log.e("Common", "setData() - mIndex: " + itemIndex + ", cdi: null");
    }

    /**
     * 이미지 가져오기 메뉴 팝업 띄움
     */
    private void showAttachMenu() {
        // Menu positions follow the order of attach_img_array: 0 camera, 1 gallery, 2 delete, as
        // onItemClick expects.
        String[] strItems = getResources().getStringArray(R.array.attach_img_array);
        AttachAdapter attachAdapter = new AttachAdapter(this, strItems, R.layout.listitem_mypage_file);
        mAttachDigalog = new ListDialog(this, attachAdapter);
        mAttachDigalog.show();
        // The item listener is set after show() and routes taps to onItemClick.
        mAttachDigalog.setOnItemClickListener(this);
    }

    /**
     * 웹 요청 결과 응답 핸들러
     *
     * @param result   결과 스트링
     */
    @Override
    public void onMessage(String result) {
        // Any parse failure, including a missing type, code or data key, ends in the JSONException
        // toast, and the finally block dismisses the progress dialog in every case.
        try {
            JSONObject jObj = new JSONObject(result);
            handleUploadResponse(jObj);
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(ProductImageActivity.this, getString(R.string.json_parse_exception));
        } finally {
            progressDialog.dismiss();
        }
    }

    /**
     * Web 요청 결과 응답
     */
    private void handleUploadResponse(JSONObject jObj) throws JSONException {
        // Web 이력 - 요구전송 결과 응답
        String type = jObj.getString("type");
        // 결과 코드
        int code = jObj.getInt("code");
        // 응답 데이터
        JSONObject jObjData = jObj.getJSONObject("data");
        // 보여질 상품
        UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(itemIndex);

        // 등록
        if (type.equals("U010111")) {
            // If showResultError returns false, handling stops here with nothing stored and the
            // screen still open.
            if (!OrderUtil.showResultError(ProductImageActivity.this, code))
                return;

            // The URL is taken from data.jehu_prod_img_url in the reply, so the in-memory product
            // matches the server without a reload; the screen then closes with RESULT_OK.
            cdi.setJehuProdImgUrl(jObjData.getString("jehu_prod_img_url"));
            Utils.showToastShort(ProductImageActivity.this, getString(R.string.save_success));
            Utils.finishWithResult(ProductImageActivity.this,
                    Activity.RESULT_OK);
        } else if (type.equals("U010113")) {
            // 삭제
            if (OrderUtil.isZeroValue(code)) {
                // 상품이미지 삭제
                cdi.setJehuProdImgUrl("");
                // Clearing the drawable lets the noimage background show through; unlike an
                // upload, a successful delete keeps the screen open but still sets RESULT_OK for
                // the caller.
                productImage.setImageDrawable(null);
                productImage.setBackgroundResource(R.drawable.noimage);
                Utils.showToastShort(ProductImageActivity.this, getString(R.string.deleted_img));
                setResult(Activity.RESULT_OK);
            } else
                Utils.showToastShort(ProductImageActivity.this,
                        jObj.getString("error"));
        }
    }

    /**
     * If the product's URL is blank after trimming, nothing goes to the server: only the
     * background and tag are reset. Otherwise a confirmation dialog is shown before any request is
     * built.
     */
    protected void deleteProductImage() {
        // 상품이미지 삭제
        UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(itemIndex);

        if (cdi.getJehuProdImgUrl().trim().equals("")) {
            // 삭제할 이미지 없음
            productImage.setBackgroundResource(R.drawable.noimage);
            // Clearing the tag makes isImageSelected fail, so an image picked but not yet sent can
            // no longer be uploaded.
            productImage.setTag(null);
        } else {
            // 이미지삭제 확인 다이얼로그 띄움
            MessageDialog md = new MessageDialog(this);
            md.setMessage(getString(R.string.del_img));
            md.show();
            md.setLeftText(R.string.yes);
            md.setLeftTextAppearance(this, R.style.whiteText17_bold);

            md.setClickListener(new ButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                    // Only the left (yes) button acts: it builds a request from the group serial
                    // and the product's serial and gives it to a new WebInterface with this
                    // activity as listener; the U010113 branch of handleUploadResponse handles the
                    // delete reply.
                    String url = RequestBuilder.buildEdiPairRequest(
                            ProductImageActivity.this, usageDetail.getEdiGrpSno(),
                            cdi.getEdiSno());
                    webInterface = new WebInterface(ProductImageActivity.this, url,
                            ProductImageActivity.this);
                }

                @Override
                public void onRightClick() {
                }
            });
        }
    }

    /**
     * 첨부파일 메누 눌린 item 결정
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Every branch dismisses the attach menu after acting, checking isShowing first.
        switch (position) {
            case 0: // 사진촬영
                imageFileName = "img" + Utils.getTimeStamp() + ".jpg";
                File directory = null;
                // From API 30 (R) the file comes from Utils.prepareImageFile and is not built from
                // imageFileName; below that it is imageFileName inside Utils.getPicturesDir().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    directory = Utils.prepareImageFile(ProductImageActivity.this);
                else
                    directory = new File(Utils.getPicturesDir(), imageFileName);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(ProductImageActivity.this,
                            getPackageName() + ".fileprovider",
                            directory);
                } else
                    imageUri = Uri.fromFile(directory);

                Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT asks the camera app to write the photo to imageUri, which is why
                // onActivityResult reads imageUri rather than the returned intent.
                in.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                in.putExtra("return-data", true);
                // 1001 marks a camera result in onActivityResult.
                startActivityForResult(in, 1001);

                if (mAttachDigalog.isShowing())
                    mAttachDigalog.dismiss();
                break;
            case 1: // 갤러리
                Intent imageIn = new Intent(Intent.ACTION_PICK);
                imageIn.setType("vnd.android.cursor.dir/image");
                // 1002 marks a gallery pick; the chosen image's URI comes back as the result
                // intent's data.
                startActivityForResult(imageIn, 1002);

                if (mAttachDigalog.isShowing())
                    mAttachDigalog.dismiss();
                break;
            case 2: // 삭제
                // Deletion is refused with a toast when the flag checked on usageDetail here is
                // "Y"; a null usageDetail falls through to deleteProductImage.
                if (usageDetail != null && usageDetail.getHanaVisaCardUseYn().equals("Y"))
                    Utils.showToastShort(ProductImageActivity.this,
                            getString(R.string.cannot_del_img));
                else
                    deleteProductImage();

                if (mAttachDigalog.isShowing())
                    mAttachDigalog.dismiss();
                break;
        }
    }

    /**
     * 첨부파일 메뉴 어댑터 클래스
     */
    private class AttachAdapter extends BaseAdapter {

        /**
         * This must be an Activity, because getView casts it to get the layout inflater.
         */
        private Context context;
        private String[] items;
        private int resId;

        public AttachAdapter(Context context, String[] items, int resId) {
            this.context = context;
            this.items = items;
            this.resId = resId;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions; onItemClick switches on the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated and its TextView cached in a ViewHolder tag, while a recycled
            // row takes its holder back from the tag, so every row this adapter produces must
            // carry a ViewHolder.
            if (convertView == null) {
                // Inflating with a null parent drops the layout_* attributes on the root view of
                // listitem_mypage_file.
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        resId, null);
                holder = new ViewHolder();

                holder.tvFileType = (TextView) convertView
                        .findViewById(R.id.tvFileType);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvFileType.setText(getItem(position));

            return convertView;
        }

        public class ViewHolder {
            TextView tvFileType;
        }
    }

    /**
     * 이미지 가져오기 Request Result Handler
     * 화면에 가져온 이미지 띄움
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1001 displays the camera photo from the stored imageUri; tag 1 marks that a new
        // image is on screen, which uploadProductImage requires.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    imageLoader.displayImage(imageUri.toString(),
                            productImage, options, animateFirstListener);
                    productImage.setTag(1);

                } catch (Exception e) {
                    Utils.showToastShort(ProductImageActivity.this,
                            getString(R.string.error_img_load));
                }
            }
        } else if (requestCode == 1002) {
            // For 1002, a null intent or null data means nothing was picked, so the current image
            // and tag stay as they were.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null && intent.getData() != null) {
                    try {
                        imageLoader.displayImage(intent.getDataString(),
                                productImage, options, animateFirstListener);
                        productImage.setTag(1);

                    } catch (Exception e) {
                        Utils.showToastShort(ProductImageActivity.this,
                                getString(R.string.error_img_load));
                        e.printStackTrace();
                    }

                }
            }
        }

        // Every result, handled here or not, is also passed on to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 상품이미지 선택 여부 체크
     *
     * @return boolean  상품이미지 등록 체크
     */
    protected boolean isImageSelected() {
        // A null tag means no image was picked in this session or it was cleared by the delete
        // path, so the upload is blocked with a toast.
        if (productImage.getTag() == null) {
            Utils.showToastShort(this, getString(R.string.sel_productimg));
            return false;
        }
        return true;
    }

    /**
     * 이미지 등록 요청
     */
    protected void uploadProductImage() {
        if (!isImageSelected())
            return;

        // 이미지 등록할 제품
        UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(itemIndex);

        // 요청 POST 데이터 Map<>
        HashMap<String, String> paramMap = new HashMap<>();
        // The P1/V1 pair names the field and its value; the value is sent empty and the image
        // travels as the multipart body.
        paramMap.put("P1", "jehu_prod_img_url");
        paramMap.put("V1", "");
        String url = RequestBuilder.buildEdiUpdateRequest(ProductImageActivity.this,
                usageDetail.getEdiGrpSno(), cdi.getEdiSno(), paramMap);

        try {
            // The name is twelve digits, two each for year, month, day, hour, minute and second,
            // followed by .jpg.
            String fileName = Utils.formatDate("yyMMddHHmmss") + ".jpg";
            // The bytes are built from the bitmap productImage currently shows, via
            // Utils.getBitmapFromView, and are not read from the file behind imageUri.
            byte[] imageBuffer = Utils.bitmapToJpegBytes(
                    Utils.getBitmapFromView(productImage),
                    100);
            // WebMultipart gets this activity as listener; the U010111 branch of
            // handleUploadResponse handles its reply.
            multipart = new WebMultipart(this, url, fileName, imageBuffer, this);
        } catch (Exception e) {
            // Any exception while building the bytes or the multipart request ends in a
            // transfer-error toast and a log entry.
            Utils.showToastShort(ProductImageActivity.this,
                    getString(R.string.data_transfer_exception));
            LogUtil.error("ProductImageActivity", "update error occurs...");
        }
    }

    @Override
    public void onRequestFail() {
        // A failed request reuses the JSON-parse message; the progress dialog is dismissed only if
        // it is showing.
        Utils.showToastShort(ProductImageActivity.this,
                getString(R.string.json_parse_exception));

        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight: // 확인
                // Skipping the upload while the progress dialog is showing keeps a second tap from
                // starting a second request.
                if (!progressDialog.isShowing())
                    uploadProductImage();
                break;
            case R.id.btnAttach: // 첨부파일 버튼
                showAttachMenu();
                break;
        }
    }
}
