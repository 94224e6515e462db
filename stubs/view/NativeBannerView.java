/*
 * Stand-in for the ad mediation host's native banner view (the host is an outside library): lays
 * out a native ad's media, title, description and call-to-action in a row inside the given layout.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NativeBannerView extends RelativeLayout {

    public interface NativeBannerRenderListener {
        void onRenderSuccess(NativeBannerView nativeBannerView);

        void onRenderFail(String msg);
    }

    public static class NativeBannerBuilder {
        private int renderType;
        private ViewGroup nativeAdLayout;
        private View mediaView;
        private String title;
        private String desc;
        private String ctaText;
        private int mediaLayoutType;
        private int fixType;
        private float ratio;
        private String mediaUrl;
        private View adOptionsView;
        private int bannerType;

        public NativeBannerBuilder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        public NativeBannerBuilder setNativeAdLayout(ViewGroup nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public NativeBannerBuilder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public NativeBannerBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NativeBannerBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public NativeBannerBuilder setCtaText(String ctaText) {
            this.ctaText = ctaText;
            return this;
        }

        public NativeBannerBuilder setMediaLayoutType(int mediaLayoutType) {
            this.mediaLayoutType = mediaLayoutType;
            return this;
        }

        public NativeBannerBuilder setFixType(int fixType) {
            this.fixType = fixType;
            return this;
        }

        /** width / height of the media */
        public NativeBannerBuilder setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        /** the media as an image address (shown as a placeholder: the image is not fetched here) */
        public NativeBannerBuilder setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        /** the network's ad-choices view, shown at the row's end */
        public NativeBannerBuilder setAdOptionsView(View adOptionsView) {
            this.adOptionsView = adOptionsView;
            return this;
        }

        public NativeBannerBuilder setBannerType(int bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }

    private final NativeBannerBuilder builder;
    private TextView titleView;
    private TextView descView;
    private Button callToActionView;
    private boolean timeOut;

    private NativeBannerView(Context context, NativeBannerBuilder builder) {
        super(context);
        this.builder = builder;
    }

    public void render(NativeBannerRenderListener listener) {
        if (timeOut) {
            listener.onRenderFail("time out");
            return;
        }
        if (builder.mediaView == null && !TextUtils.isEmpty(builder.mediaUrl)) {
            ImageView image = new ImageView(getContext());
            image.setBackgroundColor(Color.LTGRAY);
            builder.mediaView = image;
        }
        if (builder.mediaView == null && TextUtils.isEmpty(builder.title) && TextUtils.isEmpty(builder.desc)) {
            listener.onRenderFail("nothing to render");
            return;
        }
        Context context = getContext();
        ViewGroup layout = builder.nativeAdLayout != null ? builder.nativeAdLayout : new RelativeLayout(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.mediaView != null) {
            if (builder.mediaView.getParent() != null) {
                ((ViewGroup) builder.mediaView.getParent()).removeView(builder.mediaView);
            }
            row.addView(builder.mediaView);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setText(builder.title);
        descView = new TextView(context);
        descView.setText(builder.desc);
        texts.addView(titleView);
        texts.addView(descView);
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        callToActionView = new Button(context);
        callToActionView.setText(builder.ctaText);
        row.addView(callToActionView);
        if (builder.adOptionsView != null) {
            row.addView(builder.adOptionsView);
        }
        layout.addView(row);
        addView(layout);
        listener.onRenderSuccess(this);
    }

    /** The request timed out: a render from now on fails. */
    public void setTimeOut() {
        timeOut = true;
    }

    /** After a click the banner folds to its title row. */
    public void collasp() {
        if (descView != null) {
            descView.setVisibility(GONE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescView() {
        return descView;
    }

    public Button getCallToActionView() {
        return callToActionView;
    }
}
