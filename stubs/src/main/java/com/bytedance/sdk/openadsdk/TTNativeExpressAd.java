package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Pangle ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk): a banner ad. render()
 * makes a plain view of the accepted size (dp) showing the word 广告 and reports it rendered; it reports itself shown once the
 * view is attached to a window.
 */
public final class TTNativeExpressAd {

    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** Told about the ad's rendering, showing and clicks. */
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty body in this stub, unlike the Pangle SDK, where this sets the carousel interval of the
     * banner.
     */
    public void setSlideIntervalTime(int millis) {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        // A fixed value in this stub; the Pangle SDK returns the interaction type of the ad it
        // actually loaded.
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    /**
     * Synchronous in this stub: onRenderSuccess fires before render() returns and onRenderFail
     * never fires, unlike the Pangle SDK, which renders in the background and can report failure.
     */
    public void render() {
        float density = context.getResources().getDisplayMetrics().density;
        final int w = Math.round(width * density);
        final int h = Math.round(height * density);
        TextView banner = new TextView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
            }
        };
        banner.setText("广告");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(0xFF333333);
        banner.setBackgroundColor(0xFFDDDDDD);
        view = banner;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, getInteractionType());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (listener != null) {
            listener.onRenderSuccess(view, width, height);
        }
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
