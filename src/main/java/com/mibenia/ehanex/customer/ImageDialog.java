/*
 * Shows one image, fetched from the URL in the "attch_file" intent extra, and closes when the
 * image is tapped. onCreate makes sure the shared Universal Image Loader singleton is initialised,
 * builds the display options, then passes the URL, view, options and listener to displayImage. Of
 * the listener's callbacks, only a failed load tells the user anything, as a short toast.
 */
package com.mibenia.ehanex.customer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.mibenia.ehanex.R;

public class ImageDialog extends  Activity{

    private ImageView dialogImage;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    /**
     * 이미지다운로드 리스너
     */
    private SimpleImageLoadingListener loadListener = new SimpleImageLoadingListener() {
        /**
         * 다운로드 작업을 수행할때의 처리
         */
        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        /**
         * 다운로드 작업이 완료됐을 경우의 처리
         */
        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        }

        /**
         * 에러발생시의 처리
         *
         * @param arg0-이미지의        주소
         * @param arg1-뷰
         * @param arg2-
         *            에러객체
         */
        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            // The options also set noimage as the fail image, so on failure the placeholder
            // appears in the view and this toast is shown too.
            Toast.makeText(ImageDialog.this, getString(R.string.error_img_load), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);
        // The caller must attach extras. With none at all, getExtras() returns null and this line
        // throws. A missing or null "attch_file" value instead reaches the empty-URI case below.
        String str_URL = getIntent().getExtras().getString("attch_file");

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that must be initialised before displayImage.
        // The check skips init when another screen already set it up.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A null or empty URL and any load error both show the same noimage drawable.
        builder.showImageForEmptyUri(R.drawable.noimage);
        builder.showImageOnFail(R.drawable.noimage);
        // Memory and disk caching let a reopened URL display without another download.
        builder.cacheInMemory(true);
        builder.resetViewBeforeLoading(true);
        // EXACTLY decodes the bitmap scaled to the target view size. RGB_565 stores 2 bytes per
        // pixel instead of the 4 of ARGB_8888, which halves memory but drops transparency.
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheOnDisk(true);
        // The image fades in over 300 ms once it is ready.
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300));
        displayOptions = builder.build();

        dialogImage = (ImageView) findViewById(R.id.ivDialog);
        imageLoader.displayImage(str_URL, dialogImage, displayOptions, loadListener);

        // A tap anywhere on the image finishes the activity and returns to the caller.
        dialogImage.setClickable(true);
        dialogImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }   //onCreate
}   //ImageDialog
