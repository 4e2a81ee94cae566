/*
 * Shows a shop's photos in a gallery with a current-page and total counter. onCreate reads a
 * bundle from the "params" extra, and an optional "url" in it becomes the first image. The photo
 * list comes either from a "data" string already in the bundle, or from a network request whose
 * reply arrives as what 7 on PhotoLibraryHandler. Both paths end in handlePhotoData, which parses
 * the "result" array, sets the total and adds the entries to the adapter. The adapter's image
 * cache is cleared when the screen is destroyed.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.view.DetialGallery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountShopDetailPhotoLibraryActivity extends BaseActivity {

    private TextView pageNumber;
    private TextView pageTotal;
    private Button back;

    private DetialGallery detialGallery;
    private Bundle params;
    private DiscountShopDetailBO discountShopDetailBO;
    private PhotoLibraryHandler mHandler;
    private DiscountShopDetialGalleryAdapter shopDetialGalleryAdapter;

    private class PhotoLibraryHandler extends BaseHandler {

        public PhotoLibraryHandler(Context context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 7:
                    handlePhotoData(bundle.getString("data"));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new PhotoLibraryHandler(this);
        discountShopDetailBO = DiscountShopDetailBO.getInstance();
        // params must be present, since every later step reads it without a null check.
        params = getIntent().getBundleExtra("params");
        shopDetialGalleryAdapter = new DiscountShopDetialGalleryAdapter(this);
        // detialGallery is assigned in initView, so this depends on super.onCreate having already
        // run it.
        detialGallery.setAdapter(shopDetialGalleryAdapter);
        String url = params.getString("url");
        if (url != null) {
            try {
                // The "url" image is added first, so it takes gallery position 0 and the fetched
                // photos follow it.
                shopDetialGalleryAdapter.addURL(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A bundle already filled by the bundle-only connShopPhotoLibrary carries "data", which
        // skips the network request.
        if (params.getString("data") != null) {
            handlePhotoData(params.getString("data"));
        } else {
            discountShopDetailBO.connShopPhotoLibrary(this, mHandler, params);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.discountshop_detail_photolibrary);
        pageNumber = (TextView) findViewById(R.id.photolibrary_page_number);
        pageTotal = (TextView) findViewById(R.id.photolibrary_page_total);
        back = (Button) findViewById(R.id.discountshop_detail_photolibrary_back);
        detialGallery = (DetialGallery) findViewById(R.id.photolibrary_gallery);
    }

    @Override
    protected void setViewListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detialGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Positions start at zero, so the first photo shows as page 1.
                pageNumber.setText((position + 1) + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the screen is destroyed before onCreate created the
        // adapter.
        if (shopDetialGalleryAdapter != null) {
            shopDetialGalleryAdapter.clearImageCache();
        }
    }

    @Override
    protected void setViewValue() {

    }

    // 处理响应的图片数据
    private void handlePhotoData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
            // The total is the result count plus one when onCreate added an image from "url". For
            // example, 3 results show 4.
            pageTotal.setText(jsonArray.length() + (params.getString("url") != null ? 1 : 0) + "");
            // An empty array adds nothing but the total is still set, so it reads 1 when only the
            // url image exists.
            if (jsonArray.length() > 0) {
                shopDetialGalleryAdapter.addJsonObject(jsonArray);
            }
            Log.i("返回的数据", jsonObject.getString("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
