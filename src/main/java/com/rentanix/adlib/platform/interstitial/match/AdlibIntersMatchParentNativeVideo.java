/*
 * Shows a full-screen interstitial for a native video ad. checkValidation turns a JSON ad into the
 * banner item. show() then builds a black RelativeLayout with a video player in the middle, an
 * icon and title block above it, and a description below it. The player's height starts at 0 and
 * is set once the view has a size, and again after configuration changes, so it fits the view at a
 * width-to-height ratio of 1.78. A tap opens the AdlibVideoPlayer activity when the ad's click
 * type is 1 and the video is playing; otherwise it routes the click URL to the ad listener or the
 * link handler. Lifecycle callbacks play, pause and release the player, and releasing also removes
 * every child view, so show() must run again to redraw.
 */
package com.rentanix.adlib.platform.interstitial.match;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentanix.adlib.AdlibIntersMatchParent;
import com.rentanix.adlib.AdlibVideoPlayer;
import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerV;
import com.rentanix.adlib.nativead.view.VideoPlayer;
import com.rentanix.adlib.platform.PlatformLinkHandler;
import com.rentanix.adlib.util.HttpRequester;
import com.rentanix.adlib.util.LogUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AdlibIntersMatchParentNativeVideo extends AdlibIntersMatchParent {

    /**
     * Counter shared by every instance, used by show() to hand out view IDs on API levels below
     * 17.
     */
    private static final AtomicInteger sNextViewId = new AtomicInteger(1);
    /**
     * Passed to PlatformLinkHandler with every landing request from a tap.
     */
    private String adUnitId = null;
    /**
     * Set by checkValidation() and cleared by onDestroy(); while it is null, show() only reports
     * -1 and taps do nothing.
     */
    private AdlibNativeBannerV bannerAd = null;
    /**
     * Created in show() and set back to null by releaseVideoPlayer(), so every use checks it for
     * null first.
     */
    VideoPlayer videoPlayer = null;

    public AdlibIntersMatchParentNativeVideo(Context con, String adUnitId) {
        super(con);
        this.adUnitId = adUnitId;

        setBackgroundColor(Color.BLACK);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A single listener for the whole view chooses between expanding the video and opening the
        // landing page.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before checkValidation() succeeds, or after onDestroy(), are ignored.
                if(bannerAd != null) {
                    // Expand to the full screen player only while the video is playing
                    if(bannerAd.clickType == 1
                            && videoPlayer != null
                            && (videoPlayer.mediaPlayer != null && videoPlayer.mediaPlayer.isPlaying())) {
                        try {
                            Intent intent = new Intent(getContext(), AdlibVideoPlayer.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("xid", bannerAd.xid);
                            String videoUrl = null;
                            // A non-empty playUrl wins, and only then is video_length sent;
                            // otherwise altPlayUrl is passed as play_url, even if it is null.
                            if(bannerAd.playUrl != null && !bannerAd.playUrl.equals("")) {
                                videoUrl = bannerAd.playUrl;
                                bundle.putInt("video_length", bannerAd.videoLength);
                            }
                            else {
                                videoUrl = bannerAd.altPlayUrl;
                            }
                            bundle.putString("play_url", videoUrl);
                            bundle.putString("clk_url", bannerAd.clickUrl);
                            bundle.putString("v_report_url", bannerAd.videoReportUrl);
                            bundle.putString("v_replay_url", bannerAd.videoReplayUrl);
                            bundle.putString("mediaKey", bannerAd.mediaKey);
                            bundle.putString("btnText", bannerAd.buttonText);
                            bundle.putInt("inventory", 4);
                            if(adListener != null){
                                // The listener is stored under the same xid that goes into the
                                // extras, before the activity is started.
                                NativeAdManager.getInstance().registerListener(bannerAd.xid, adListener);
                            }
                            intent.putExtras(bundle);
                            getContext().startActivity(intent);
                            // The expand report is sent only after startActivity returns without
                            // throwing; any exception on this path skips it and is only logged.
                            if (bannerAd.expandReportUrl != null) {
                                new HttpRequester().request(bannerAd.expandReportUrl, null, HttpRequester.HttpMethod.GET);
                            }
                        } catch (Exception e) {
                            LogUtil.getInstance().error(AdlibIntersMatchParentNativeVideo.this.getClass(), "Expand Video : Error - "+e);
                        }
                    } else {
                        String landingUrl = bannerAd.clickUrl;
                        if(adListener != null) {
                            try {
                                // With a listener, the URL is only resolved, not opened. A null or
                                // empty result falls back to the raw clickUrl, and any exception
                                // reports null to the listener.
                                String utUrl = PlatformLinkHandler.getInstance().getLandingUrl(getContext(), landingUrl, adUnitId, 2, 2, 2);
                                if(utUrl == null || utUrl.equals("")) {
                                    adListener.onLanding(landingUrl);
                                } else {
                                    adListener.onLanding(utUrl);
                                }
                            } catch (Exception e) {
                                if(adListener != null) {
                                    adListener.onLanding(null);
                                }
                            }
                        } else {
                            // Without a listener, the link handler opens the landing page itself.
                            PlatformLinkHandler.getInstance().openLanding(getContext(), landingUrl, adUnitId, 2, 2, 2);
                        }

                        // Message 2 follows a landing in both branches, but it is not sent after
                        // the expand path above.
                        if(handler != null) handler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    @Override
    public void onResume(){
        // The player resumes before the superclass handles onResume; onPause pauses it first in
        // the same way.
        if(videoPlayer != null){
            videoPlayer.play();
        }
        super.onResume();
    }

    @Override
    public void onPause(){
        if(videoPlayer != null){
            videoPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing bannerAd and handler turns later taps into no-ops and makes a later show()
        // return without sending a message.
        releaseVideoPlayer();
        bannerAd = null;
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the player and removes the children, so a reattached view stays empty
        // until show() is called again.
        releaseVideoPlayer();
        super.onDetachedFromWindow();
    }

    private void releaseVideoPlayer() {
        if(videoPlayer != null){
            videoPlayer.pause();
            videoPlayer.release();
            videoPlayer = null;
        }
        // This runs even when there is no player, so it drops every child that show() built, not
        // just the player.
        removeAllViews();
    }

    /**
     * Must succeed before show(). It stores the created item in bannerAd and returns false when
     * content is not a JSONObject, when creation throws or returns null, or when the item is not
     * an AdlibNativeBannerV.
     */
    public boolean checkValidation(Object content){
        try{
            JSONObject adObject = (JSONObject) content;
            bannerAd = (AdlibNativeBannerV) NativeAdManager.getInstance().createAdItem(adObject);
            if(bannerAd != null)
                return true;
        }catch (Exception e){
            return false;
        }
        return false;
    }

    public void show(){
        if(bannerAd == null){
            // Without an ad, message -1 goes to the handler and nothing is built.
            if(handler != null) handler.sendEmptyMessage(-1);
            return;
        }
        // Releasing first stops repeated calls from stacking a second player and a second set of
        // views on top of the old ones.
        stop();
        // The 10 dp margin is converted with the screen density, e.g. 30 px at a density factor of
        // 3.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        final int videoViewId;
        // The ID lets the RelativeLayout rules below place the info row ABOVE the player and the
        // description BELOW it.
        if (Build.VERSION.SDK_INT >= 17) {
            videoViewId = View.generateViewId();
        } else {
            for (;;) {
                final int result = sNextViewId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Compare-and-set retries if another thread changed the counter between the read
                // and the write, so two callers never get the same value. At 0x00FFFFFF the caller
                // receives that value and the counter restarts at 1.
                if (sNextViewId.compareAndSet(result, newValue)) {
                    videoViewId = result;
                    break;
                }
            }
        }

        //region videoPlayer
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        // Height starts at 0; the global layout listener below replaces the width and height once
        // the view has a size.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        videoPlayer = new VideoPlayer(getContext(), adListener);
        videoPlayer.setLayoutParams(params);
        videoPlayer.setId(videoViewId);
        addView(videoPlayer);
        //endregion

        //region root layout (Bottom Desc)
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row sits directly above the player, with 10 dp margins on the left, right and
        // bottom.
        params.addRule(RelativeLayout.ABOVE, videoViewId);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;

        LinearLayout infoLayout = new LinearLayout(getContext());
        infoLayout.setLayoutParams(params);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(infoLayout);
        //endregion

        //region info icon
        final ImageView theIcon = new ImageView(getContext());
        int pxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pxSize, pxSize);
        layoutParams.rightMargin = margin;
        theIcon.setLayoutParams(layoutParams);
        // The icon stays hidden until its image loads. On failure or cancel it stays GONE, and the
        // title block moves to the start of the row.
        theIcon.setVisibility(GONE);
        theIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PlatformLinkHandler.getInstance().loadImage(bannerAd.iconUrl, theIcon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                theIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        infoLayout.addView(theIcon);
        //endregion

        //region info text layout
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout theLayout = new LinearLayout(getContext());
        theLayout.setLayoutParams(layoutParams);
        theLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.addView(theLayout);
        //endregion

        //region title text
        TextView theText = new TextView(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        theText.setLayoutParams(layoutParams);
        theText.setTextColor(Color.WHITE);
        theText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        theText.setText(bannerAd.title);
        theLayout.addView(theText);
        //endregion

        //region sub title text
        theText = new TextView(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        theText.setLayoutParams(layoutParams);
        theText.setTextColor(Color.LTGRAY);
        // The subtitle is held to one line and cut with an ellipsis at the end.
        theText.setMaxLines(1);
        theText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        theText.setEllipsize(TextUtils.TruncateAt.END);
        theText.setText(bannerAd.subTitle);
        theLayout.addView(theText);
        //endregion

        //region content text
        theText = new TextView(getContext());
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The description goes below the player, at most three lines, padded by the same 10 dp
        // margin.
        params.addRule(RelativeLayout.BELOW, videoViewId);
        theText.setLayoutParams(params);
        theText.setTextColor(Color.LTGRAY);
        theText.setMaxLines(3);
        theText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        theText.setEllipsize(TextUtils.TruncateAt.END);
        theText.setPadding(margin,margin,margin,margin);
        theText.setText(bannerAd.description);
        addView(theText);
        //endregion

        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The player starts at the view's full width and shrinks to the view's height if
                // it would be too tall. For example, 1080x1920 gives 1080x606, while 1000x500
                // first gives 561 > 500, so it becomes 500 high and 890 wide.
                if (videoPlayer != null) {
                    int maxWidth = getWidth();
                    int maxHeight = getHeight();
                    if(maxWidth > 0 && maxHeight > 0){

                        int video_w = maxWidth;
                        int video_h = (int) (video_w / 1.78f);

                        if(video_h > maxHeight){
                            video_h = maxHeight;
                            video_w = (int) (video_h * 1.78f);
                        }

                        if(video_w > 0 && video_h > 0){
                            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                            layoutParams.width = video_w;
                            layoutParams.height = video_h;
                            videoPlayer.setLayoutParams(layoutParams);
                        }
                    }
                }
                // Removal uses removeOnGlobalLayoutListener from API 16 on and the older
                // removeGlobalOnLayoutListener name below it.
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The data and interstitial mode are set only after the views and the sizing listener are
        // in place; playback then starts at once.
        videoPlayer.setData(bannerAd);
        videoPlayer.setInterstitial(true);
        videoPlayer.play();
    }

    /**
     * Same as releasing: the player is freed and all children are removed.
     */
    public void stop(){
        releaseVideoPlayer();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // Resizes with the same rule as show(), but reads getWidth and getHeight only 300 ms after
        // the change arrives; if the player was released in the meantime, it does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    int maxWidth = getWidth();
                    int maxHeight = getHeight();
                    if(maxWidth > 0 && maxHeight > 0){

                        int video_w = maxWidth;
                        int video_h = (int) (video_w / 1.78f);

                        if(video_h > maxHeight){
                            video_h = maxHeight;
                            video_w = (int) (video_h * 1.78f);
                        }

                        if(video_w > 0 && video_h > 0){
                            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                            layoutParams.width = video_w;
                            layoutParams.height = video_h;
                            videoPlayer.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }, 300);

        super.onConfigurationChanged(newConfig);
    }
}
