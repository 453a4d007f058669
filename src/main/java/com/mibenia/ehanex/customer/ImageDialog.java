package com.mibenia.ehanex.customer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import b.b.a.b.c;
import b.b.a.b.d;
import b.b.a.b.e;
import b.b.a.b.j.b_2;
import b.b.a.b.j.f;
import b.b.a.b.j.k;

import com.mibenia.ehanex.R;

public class ImageDialog extends  Activity{

    private ImageView dialogImage;
    private c displayOptions;
    private d imageLoader;

    /**
     * 이미지다운로드 리스너
     */
    private k loadListener = new k() {
        /**
         * 다운로드 작업을 수행할때의 처리
         */
        @Override
        public void a(String arg0, View arg1) {
        }

        /**
         * 다운로드 작업이 완료됐을 경우의 처리
         */
        @Override
        public void a(String arg0, View arg1, Bitmap arg2) {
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
        public void a(String arg0, View arg1, b_2 arg2) {
            Toast.makeText(ImageDialog.this, getString(R.string.error_img_load), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);
        // Throws if the intent carries no extras; a missing "attch_file" key gives a null URL,
        // which the loader then receives as is.
        String str_URL = getIntent().getExtras().getString("attch_file");

        imageLoader = d.c();
        // The loader is a shared instance, so it is configured only on first use; configuring it
        // again on each dialog open is skipped.
        if (!imageLoader.a()) {
            imageLoader.a(e.a(this));
        }

        // Both placeholder slots use the same noimage drawable, so a failed or empty load still
        // shows a picture while the listener shows a toast.
        c.b_2 builder = new c.b_2();
        builder.a(R.drawable.noimage);
        builder.b(R.drawable.noimage);
        builder.c(true);
        builder.a(true);
        builder.a(f.EXACTLY);
        // RGB_565 uses two bytes per pixel instead of four, at the cost of alpha.
        builder.a(Bitmap.Config.RGB_565);
        builder.b(true);
        builder.a(new b.b.a.b.l.b_2(300));
        displayOptions = builder.a();

        dialogImage = (ImageView) findViewById(R.id.ivDialog);
        imageLoader.a(str_URL, dialogImage, displayOptions, loadListener);

        // Tapping anywhere on the image closes the dialog; there is no other close control in this
        // activity.
        dialogImage.setClickable(true);
        dialogImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }   //onCreate
}   //ImageDialog
