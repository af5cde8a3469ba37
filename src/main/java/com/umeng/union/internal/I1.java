/*
 * Wraps one native feed ad loaded through FanTiAdSdk and maps it onto the methods inherited from
 * X0. a(Context, Map) requests feed ads for the slot and keeps the first one in n. The getters
 * read the image, video, title and subtitle from n, falling back to 0, "" or null. a(UMVideoView)
 * builds a VideoView over a hidden cover image, loads the video from a file path and, once
 * prepared, stores the MediaPlayer in q, which the player object s uses for its state and
 * controls. Listener t reports shows and clicks, the two a(Double...) overloads report bid wins
 * and losses, and e() stops playback and releases n and q.
 */
package com.umeng.union.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.insightvision.openadsdk.api.AdSlot;
import com.insightvision.openadsdk.api.FanTiAdSdk;
import com.insightvision.openadsdk.api.FanTiBidLossCode;
import com.insightvision.openadsdk.api.IAdLoader;
import com.insightvision.openadsdk.api.IDownloadAppInfo;
import com.insightvision.openadsdk.api.INativeAd;
import com.insightvision.openadsdk.api.listener.INativeInteractionListener;
import com.insightvision.openadsdk.image.IImageCallBack;
import com.insightvision.openadsdk.image.util.ImageConfig;
import com.insightvision.openadsdk.proxy.InsightProxy;
import com.umeng.union.api.UMUnionApi;
import com.umeng.union.common.UMUnionLog;
import com.umeng.union.widget.UMNativeLayout;
import com.umeng.union.widget.UMVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class I1 extends X0 {

    /**
     * Log tag used by every UMUnionLog call in this class.
     */
    public static final String u = "YKFeed";

    /**
     * The loaded ad. It is null before onAdLoaded and after e(), and most methods return a
     * fallback or do nothing while it is null.
     */
    public INativeAd n;

    /**
     * Created in a(UMVideoView). The player object s and e() check it for null before using it.
     */
    public VideoView p;
    /**
     * Set through a(VideoListener) and may be null, so every callback checks it first.
     */
    public UMUnionApi.VideoListener r;
    /**
     * Set in onPrepared and cleared by e(). While it is null, s reports not playing and position
     * 0, and a loaded cover image may still be shown.
     */
    public MediaPlayer q;
    /**
     * Autoplay flag, true by default and set through b(boolean). When it is false, a prepared
     * video waits for s.start().
     */
    public boolean o = true;

    @Override
    public boolean s() {
        // True from a successful load until e() clears n.
        return null != n;
    }

    @Override
    public int A() {
        // Image height in pixels from the ad, or 0 when there is no ad or no image info. C() does
        // the same for width.
        return null != n && null != n.getImageInfo() ?
                n.getImageInfo().getHeight() : 0;
    }

    @Override
    public String B() {
        return null != n && null != n.getImageInfo() ?
                n.getImageInfo().getImageUrl() : "";
    }

    @Override
    public int C() {
        return null != n && null != n.getImageInfo() ?
                n.getImageInfo().getWidth() : 0;
    }

    @Override
    public int E() {
        // Height and width of the video come from the video info, with the same 0 fallback.
        return null != n && null != n.getVideoInfo() ?
                n.getVideoInfo().getHeight() : 0;
    }

    @Override
    public int G() {
        return null != n && null != n.getVideoInfo() ?
                n.getVideoInfo().getWidth() : 0;
    }

    /**
     * x() and z() always return 0 for this ad source.
     */
    @Override
    public int x() {
        return 0;
    }

    @Override
    public int z() {
        return 0;
    }

    @Override
    public String F() {
        return null != n && null != n.getVideoInfo() ?
                n.getVideoInfo().getUrl() : "";
    }

    /**
     * This ad source supplies no drawable, so u() is always null. It is a different member from
     * the log tag field u.
     */
    @Override
    public Drawable u() {
        return null;
    }

    @Override
    public String D() {
        return null != n ?
                n.getTitle() : "";
    }

    @Override
    public String v() {
        return null != n ?
                n.getSubtitle() : "";
    }

    /**
     * Returns the player object in field s, not the VideoView in field p.
     */
    @Override
    public UMUnionApi.VideoPlayer p() {
        return s;
    }

    @Override
    public String y() {
        return "";
    }

    @Override
    public void b(boolean b) {
        this.o = b;
    }

    @Override
    public void e() {
        // Nothing happens before a load or after an earlier e().
        if (null == n) {
            return;
        }
        // A failure while stopping playback is logged and swallowed, so n.destroy() and clearing n
        // and q still run.
        try {
            if (t() && null != p) {
                p.stopPlayback();
            }
        } catch (Throwable e) {
            UMUnionLog.b(u, UMUnionLog.a(e));
        }
        n.destroy();
        n = null;
        // stopPlayback released the player, so s no longer reaches it.
        q = null;
    }

    /**
     * Builds a new loader for each request and uses the value of n() as the slot id.
     */
    @Override
    public void a(Context context, Map<String, Object> map){
        IAdLoader adNative = FanTiAdSdk.getAdManager().createAdLoader(context);
        AdSlot.Builder slot = new AdSlot.Builder();
        slot.slotId(n());
        adNative.loadFeedAd(slot.build(), new IAdLoader.OnNativeAdLoadListener<INativeAd>() {
            @Override
            public void onAdLoaded(List<INativeAd> list) {
                UMUnionLog.c(u, "onAdLoaded ... size = " + (null != list ? list.size() : 0));
                // An empty or null list is reported as "no ad" through a(String), and n keeps its
                // old value.
                if (null == list || list.isEmpty()) {
                    I1.this.a("no ad");
                    return;
                }
                // Only the first ad is used; any others in the list are ignored.
                n = list.get(0);
                // The price is passed as an int, followed by whether the ad has video info.
                I1.this.a((int) n.getPrice());
                I1.this.a(null != n.getVideoInfo());
                IDownloadAppInfo app = n.getDownloadAppInfo();
                if (null != app) {
                    // Copies the download app's fields into a y0 in constructor order, with an
                    // empty string in the second position.
                    y0 appInfo = new y0(
                            app.getAppName(),
                            "",
                            app.getAppIntroduction(),
                            app.getAppVersion(),
                            app.getAppUpdateTime(),
                            app.getAppDeveloperName(),
                            app.getAppIconUrl(),
                            app.getAppPermissionInfo(),
                            app.getAppPrivacyUrl()
                    );
                    I1.this.a(appInfo);
                }
                // c() and d() run only after n, the price, the video flag and the app info are
                // stored.
                I1.this.c();
                I1.this.d();
            }

            @Override
            public void onAdLoadErr(int i, String s) {
                UMUnionLog.b(u, "onAdLoadErr ... code = " + i + " , msg = " + s);
                // The error becomes a JSON string with code and msg keys, and msg gets a "yk "
                // prefix. For example, code 3 with "timeout" gives code 3 and msg "yk timeout".
                Map<String, Object> errorInfo = new HashMap<>();
                errorInfo.put("code", i);
                errorInfo.put("msg", "yk " + s);
                I1.this.a(new JSONObject(errorInfo).toString());
            }
        });
    }

    @Override
    public void a(UMVideoView umVideoView) {
        // When t() is false, the container is left untouched.
        if (!t()) {
            return;
        }
        // The container is cleared so that binding again does not stack old players under the new
        // one.
        umVideoView.removeAllViews();

        p = new VideoView(umVideoView.getContext());
        umVideoView.addView(p, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the VideoView so it draws on top. It stays hidden until a cover image
        // arrives.
        ImageView thumb = new ImageView(umVideoView.getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        umVideoView.addView(thumb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumb.setVisibility(View.GONE);

        // Reads the video info without a null check, so n must be loaded with video before
        // binding.
        final String coverUrl = n.getVideoInfo().getCoverImageUrl();
        UMUnionLog.c(u, "bindVideoView ... cover imageUrl:" + coverUrl);
        if (!TextUtils.isEmpty(coverUrl)) {
            K0.d(new Runnable() {
                @Override
                public void run() {
                    ImageConfig config = new ImageConfig.Builder(z1.a())
                            .url(coverUrl)
                            .build();
                    InsightProxy.getInstance().getImageLoader().load(config, new IImageCallBack() {
                        @Override
                        public void onFailure(String msg) {
                            UMUnionLog.b(u, "bindVideoView ... cover imageUrl error:" + msg);
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            UMUnionLog.c(u, "bindVideoView ... cover image ready. media:" + (null != q));
                            // The cover is shown only if the player is not prepared yet; a video
                            // that is already prepared keeps the cover hidden.
                            if (null == q) {
                                thumb.setImageBitmap(bitmap);
                                thumb.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }

        D1.b(true, n.getVideoInfo().getUrl(), null, new D1.b_2() {
            @Override
            public void a(Throwable e) {
                UMUnionLog.b(u, "bindVideoView ... onFailure msg:" + e.getMessage());
            }

            @Override
            public void onSuccess(final String videoPath) {
                K0.d(new Runnable() {
                    @Override
                    public void run() {
                        // The start time is used only to log how many milliseconds the player took
                        // to prepare.
                        final long bindStartTime = System.currentTimeMillis();
                        p.setVideoURI(Uri.fromFile(new File(videoPath)));
                        p.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer media) {
                                UMUnionLog.c(u, "bindVideoView ... onPrepared cost time = " + (System.currentTimeMillis() - bindStartTime));
                                // Storing the player enables the controls in s and stops a cover
                                // that arrives later from appearing.
                                q = media;
                                try {
                                    thumb.setVisibility(View.GONE);
                                    if (null != r) {
                                        r.onReady();
                                    }
                                    // With autoplay on, the volume follows the mute flag in s, 0
                                    // when muted and 1 otherwise, before playback starts.
                                    if (o) {
                                        if (s.isMute()) {
                                            media.setVolume(0, 0);
                                        } else {
                                            media.setVolume(1, 1);
                                        }
                                        p.start();
                                        if (null != r) {
                                            r.onStart();
                                        }
                                    }
                                } catch (Throwable e) {
                                    UMUnionLog.b(u, UMUnionLog.a(e));
                                }
                            }
                        });
                        p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                UMUnionLog.c(u, "bindVideoView ... onCompletion");
                                try {
                                    if (null != r) {
                                        r.onCompleted();
                                    }
                                    // Looping is on by default, so a finished video restarts and
                                    // the listener receives onCompleted and then onStart again.
                                    if (s.isLooping()) {
                                        p.start();
                                        if (null != r) {
                                            r.onStart();
                                        }
                                    }
                                } catch (Throwable e) {
                                    UMUnionLog.b(u, UMUnionLog.a(e));
                                }
                            }
                        });
                        p.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                UMUnionLog.b(u, "bindVideoView ... onError what = " + i + " , extra = " + i1);
                                if (null != r) {
                                    r.onError("mp error! what:" + i + " extra:" + i1);
                                }
                                // Returning true marks the error as handled, so VideoView does not
                                // also call the completion listener.
                                return true;
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void a(UMUnionApi.VideoListener videoListener) {
        this.r = videoListener;
    }

    @Override
    public void a(Context context, UMNativeLayout umNativeLayout, List<View> list) {
        if (null != n) {
            // Hands listener t to the ad, so shows and clicks on the registered views come back
            // through onAdShow and onAdClicked.
            n.registerViewForInteraction(umNativeLayout, list, t);
        }
    }

    @Override
    public void a(Double lossPrice) {
        if (null == n) {
            return;
        }
        // Reports a win together with the highest losing price.
        n.win(lossPrice);
        UMUnionLog.c(u, "win highestLossPrice:", lossPrice);
    }

    @Override
    public void a(Double lossPrice, UMUnionApi.ClientBidding.LossReason lossReason) {
        if (null == n) {
            return;
        }
        FanTiBidLossCode code;
        // Each reason maps to the SDK code of the same name, with Timeout becoming TimeOut, and
        // any other reason is sent as Loss_Other.
        switch (lossReason) {
            case LowPrice:code = FanTiBidLossCode.LowPrice;break;
            case FloorPrice:code = FanTiBidLossCode.FloorPrice;break;
            case Timeout:code = FanTiBidLossCode.TimeOut;break;
            case FrequencyControl:code = FanTiBidLossCode.FrequencyControl;break;
            default:code = FanTiBidLossCode.Loss_Other;
        }
        n.loss(lossPrice, code);
        UMUnionLog.c(u, "loss winPrice:", lossPrice, " reason:"+code);
    }


    /**
     * Player facade returned by p(). Field a is the mute flag, false by default, and field b is
     * the looping flag, true by default. Playback calls go through q and p.
     */
    public final UMUnionApi.VideoPlayer s = new UMUnionApi.VideoPlayer() {
        public boolean a = false;
        public boolean b = true;

        @Override
        public boolean isPlaying() {
            return null != q && q.isPlaying();
        }


        @Override
        public boolean isComplete() {
            // Counts as complete once the position reaches the duration, for example 15000 ms of
            // 15000 ms.
            return null != q && q.getCurrentPosition() >= q.getDuration();
        }

        @Override
        public boolean isMute() {
            return a;
        }

        @Override
        public int getCurrentPosition() {
            return null != q ? q.getCurrentPosition() : 0;
        }

        // Prefers the player's duration, then the duration the ad reports for its video, then 0.
        @Override
        public int getDuration() {
            if (null != q) {
                return q.getDuration();
            }
            if (null != n && null != n.getVideoInfo()) {
                return n.getVideoInfo().getDuration();
            }
            return 0;
        }

        @Override
        public void setMute(boolean mute) {
            // Only the flag changes; the volume is applied at the next start or when the player is
            // prepared.
            this.a = mute;
        }

        @Override
        public boolean isLooping() {
            return this.b;
        }

        @Override
        public void setLooping(boolean looping) {
            this.b = looping;
        }

        @Override
        public void start() {
            // Does nothing until the video is prepared, because q is set only in onPrepared.
            if (null == q || null == p) {
                return;
            }
            try {
                if (s.isMute()) {
                    q.setVolume(0, 0);
                } else {
                    q.setVolume(1, 1);
                }
                p.start();
                if (null != r) {
                    r.onStart();
                }
            } catch (Throwable e) {
                UMUnionLog.b(u, UMUnionLog.a(e));
            }
        }

        @Override
        public void pause() {
            // Pausing needs only the VideoView, not the prepared player.
            if (null == p) {
                return;
            }
            try {
                p.pause();
                if (null != r) {
                    r.onPause();
                }
            } catch (Throwable e) {
                UMUnionLog.b(u, UMUnionLog.a(e));
            }
        }
    };

    /**
     * Interaction listener registered with the ad. A show passes "imp" and this ad to f1.a().a and
     * then calls b(); a click passes "clk" and then calls a(view) with the clicked view.
     */
    public final INativeInteractionListener t = new INativeInteractionListener() {
        @Override
        public void onAdShow(View view, INativeAd iNativeAd) {
            f1.a().a("imp", I1.this);
            UMUnionLog.c(u, "onAdShow ... ");
            I1.this.b();
        }

        @Override
        public void onAdClicked(View view, INativeAd iNativeAd) {
            f1.a().a("clk", I1.this);
            UMUnionLog.c(u, "onAdClicked ... ");
            I1.this.a(view);
        }
    };
}
