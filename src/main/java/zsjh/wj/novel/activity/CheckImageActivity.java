/*
 * Builds the picture viewer in code: a black frame holds a scroll view with the image, sized from
 * the ratio extra, plus a share label pinned to the bottom end. setLayout reads the extras into
 * the shared field and creates the views, initView loads the URL with Fresco, and setListener
 * wires the taps. The other two methods use the fields that setLayout assigns, so they rely on it
 * running first.
 */
package zsjh.wj.novel.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import zsjh.wj.novel.R;
import zsjh.wj.novel.base.BaseActivity;
import zsjh.wj.novel.util.ShareListener;

/**
 * Shows one picture of the feed at full width on black, scrolling for long pictures; GIFs play.
 * A tap closes it; the share button shares the post. Extras: ImgURL, isGIF, DuanZiID, Imgheigh,
 * ImgRatio (width / height), shareURL, imgTitle.
 */
public class CheckImageActivity extends BaseActivity {
    private Bundle extras;
    private SimpleDraweeView imageView;
    private TextView shareView;

    @Override
    public void setLayout() {
        // Missing extras are replaced by an empty Bundle, so every getter below returns its
        // default.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ScrollView scroll = new ScrollView(this);
        // Fill-viewport stretches the frame to at least the screen height, so a short image sits
        // centred rather than at the top.
        scroll.setFillViewport(true);
        FrameLayout frame = new FrameLayout(this);
        imageView = new SimpleDraweeView(this);
        float ratio = extras.getFloat("ImgRatio", 1f);
        // Height is screen width divided by the ratio: width 1080 and ratio 0.5 give 2160 px,
        // taller than the screen, so the view scrolls. A missing extra gives ratio 1, a square; a
        // ratio of 0 or below wraps the content.
        int height = ratio > 0 ? (int) (getScreenWidth() / ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.addView(imageView, new FrameLayout.LayoutParams(getScreenWidth(), height, Gravity.CENTER));
        scroll.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shareView = new TextView(this);
        shareView.setText("分享");
        shareView.setTextColor(Color.WHITE);
        // The padding reuses a text-size dimension resource.
        int pad = getResources().getDimensionPixelSize(R.dimen.ph_text_size);
        shareView.setPadding(pad, pad, pad, pad);
        root.addView(shareView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    @Override
    public void initView() {
        String url = extras.getString("ImgURL", "");
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(extras.getBoolean("isGIF", false))
                .build();
        imageView.setController(controller);
    }

    @Override
    public void setListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMWeb web = new UMWeb(extras.getString("shareURL", ""));
                String title = extras.getString("imgTitle", "");
                // The title is fixed; the description is imgTitle, or a default line when imgTitle
                // is empty.
                web.setTitle("辣眼睛");
                web.setDescription(title == null || title.length() == 0 ? "好东西绝不私藏，分享给大家，涨姿势增内涵！" : title);
                // For a GIF the app logo is the thumbnail instead of the picture URL.
                web.setThumb(extras.getBoolean("isGIF", false) ? new UMImage(CheckImageActivity.this, R.drawable.img_app_logo)
                        : new UMImage(CheckImageActivity.this, extras.getString("ImgURL", "")));
                // Shares only to the QQ platform, with ShareListener receiving the result.
                new ShareAction(CheckImageActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(new ShareListener(CheckImageActivity.this)).withMedia(web).share();
            }
        });
    }
}
