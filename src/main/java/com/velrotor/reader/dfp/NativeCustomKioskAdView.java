package com.velrotor.reader.dfp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * A view to wrap the layout displaying an ad. When formatting native ads, it is important to
 * adhere to the Google guidelines. A list of the guidelines can be found here:
 *
 * https://developers.google.com/mobile-ads-sdk/docs/dfp/android/native#native_ad_formatting_guidelines
 *
 */
public class NativeCustomKioskAdView extends FrameLayout {

    /**
     * Name under which clicks are reported; null until the loader picks an asset.
     */
    private String mAssetName;
    private NativeCustomTemplateAd mNativeAd;

    public NativeCustomKioskAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeCustomKioskAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor exists only on API 21 and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeCustomKioskAdView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Constructs a KioskAdView
     */
    public NativeCustomKioskAdView(Context context) {
        super(context);
    }


    public String getAssetName() {
        return mAssetName;
    }

    /**
     * Does nothing until an ad has been attached with setNativeAd.
     */
    public void performClick(String assetName) {
        if (mNativeAd != null) {
            mNativeAd.performClick(assetName);
        }
    }

    public void setAssetName(String assetName) {
        this.mAssetName = assetName;
    }

    public void setNativeAd(NativeCustomTemplateAd nativeAd) {
        this.mNativeAd = nativeAd;
    }

}
