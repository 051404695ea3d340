/*
 * Binds image posts into list rows: the author's avatar, name and time, an optional title, the
 * image with a GIF badge and long-image marker, the vote, comment and share counts, and an
 * optional featured comment. An up-vote stores 1 and a down-vote stores 2 in shared preferences
 * under the post's DuanZiID, is sent to the server with OkHttpUtils, and is shown at once as the
 * count plus one. Each bind reads that preference back to restore the highlight, the count and the
 * ViewHolder's isTouch flag, which blocks a second vote. Taps open ImageDetailsActivity,
 * CheckImageActivity for the full image, or a share board for QQ and Sina.
 */
package zsjh.wj.novel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jpeng.progress.CircleProgress;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.activity.CheckImageActivity;
import zsjh.wj.novel.activity.ImageDetailsActivity;
import zsjh.wj.novel.net.EvaluationRequest;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;
import zsjh.wj.novel.util.ShareListener;
import zsjh.wj.novel.util.SharedPrefUtils;

/**
 * 图片列表的适配器
 */

public class ImagePageAdapter extends BaseAdapter {
    private List<GeneralModule> list;
    private Activity activity;
    private int screenHeight;

    /**
     * screenHeight is in pixels and sets the thresholds that decide whether an image counts as
     * long.
     */
    public ImagePageAdapter(Activity act, int screenHeight) {
        activity = act;
        this.screenHeight = screenHeight;
    }


    public List<GeneralModule> getList() {
        return list;
    }

    public void setList(List<GeneralModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_page, null);
            // findViewByID also records the image view's width and height from the layout at
            // inflate time, before any per-item resizing, so later binds can restore them.
            findViewByID(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GeneralModule imagePageModule = list.get(position);

        // Round-as-circle takes priority over the 5f corner radius, and the same params are reused
        // for the comment author's avatar.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setRoundAsCircle(true);

        //加载头像
        DraweeController avatarController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imagePageModule.getUserAvatar().trim()))
                .setAutoPlayAnimations(true)
                .build();
        holder.imgeAvatar.getHierarchy().setRoundingParams(roundingParams);
        holder.imgeAvatar.setController(avatarController);

        //用户名，和发布时间
        holder.userName.setText(imagePageModule.getUserName());
        holder.sendTime.setText(imagePageModule.getSendTime());

        //标题的显示
        if (!imagePageModule.getTitle().equals("")) {
            holder.textArea.setVisibility(View.VISIBLE);
            holder.textContent.setText(imagePageModule.getTitle());
        } else {
            holder.textArea.setVisibility(View.GONE);
        }

        //判断图片的种类，通过扩展名来进行判断
        String[] imgName = imagePageModule.getImgName().split("\\.");
        if (imgName[1].equals("gif")) {
            holder.gifFlag.setVisibility(View.VISIBLE);
        } else {
            holder.gifFlag.setVisibility(View.GONE);
        }

        // The numbers are joined to "" to make strings, because TextView.setText(int) would treat
        // a bare int as a string resource ID.
        holder.goodCount.setText("" + imagePageModule.getGoodCount());
        holder.badCount.setText("" + imagePageModule.getBadCount());
        holder.commentCount.setText("" + imagePageModule.getCommentCount());
        holder.shareCount.setText("" + imagePageModule.getShareCount());

        // A copy made for the anonymous listeners, which need a final variable, while holder
        // itself is assigned in two branches.
        final ViewHolder finalHolder = holder;

        //评论
        if (imagePageModule.getCommentContent() != null) {

            //评论头像
            DraweeController cuController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imagePageModule.getCommentUserlogo().trim()))
                    .setAutoPlayAnimations(true)
                    .build();
            holder.commentUserAvatar.getHierarchy().setRoundingParams(roundingParams);
            holder.commentUserAvatar.setController(cuController);

            //评论内容
            holder.commentUserName.setText(imagePageModule.getCommentUsername());
            holder.commentContent.setText(imagePageModule.getCommentContent());
            holder.commentArea.setVisibility(View.VISIBLE);

        } else {
            holder.commentArea.setVisibility(View.GONE);
        }

        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTouch is false once this row has a vote, either from a tap here or restored
                // from preferences below.
                if (finalHolder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity, "" + imagePageModule.getDuanZiID(), 0);
                    // The test passes for any stored value other than 1 or 2, for example the
                    // default 0 when the post was never voted on.
                    if (spData == 0 || !(spData == 1 || spData == 2)) {
                        SharedPrefUtils.writeIntToSP(activity, "" + imagePageModule.getDuanZiID(), 1);
                        finalHolder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        finalHolder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        finalHolder.isTouch = false;
                        //上传赞的数据
                        OkHttpUtils.post()
                                .url(ServerHost.url("/duanzi/updatedata?type=digg&id=") + imagePageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        // Only the displayed number goes up; the module keeps its original count,
                        // so the restore block below adds the same one on every later bind.
                        finalHolder.goodCount.setText("" + (imagePageModule.getGoodCount() + 1));
                    }
                }
            }
        });

        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the up-vote handler, storing 2, lighting the down icon and posting type
                // "bury".
                if (finalHolder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity, "" + imagePageModule.getDuanZiID(), 0);
                    if (spData == 0 || !(spData == 1 || spData == 2)) {
                        SharedPrefUtils.writeIntToSP(activity, "" + imagePageModule.getDuanZiID(), 2);
                        finalHolder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        finalHolder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        finalHolder.isTouch = false;

                        OkHttpUtils.post()
                                .url(ServerHost.url("/duanzi/updatedata?type=bury&id=") + imagePageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        finalHolder.badCount.setText("" + (imagePageModule.getBadCount() + 1));
                    }
                }
            }
        });

        // Tapping the card opens details with enterType 1, while both comment entry points below
        // use enterType 2.
        holder.imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putInt("enterType", 1);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs once the user picks a platform on the board opened at the end
                // of this handler.
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // A null platform means nothing was picked, so nothing is shared.
                        if (share_media != null) {
                            UMImage thumb;
                            // GIF posts use the bundled app logo as the thumbnail, and other posts
                            // use the image's own URL.
                            if (imagePageModule.getImgName().split("\\.")[1].equals("gif")) {
                                thumb = new UMImage(activity, R.drawable.img_app_logo);
                            } else {
                                thumb = new UMImage(activity, imagePageModule.getImgURL());
                            }
                            UMWeb web = new UMWeb(imagePageModule.getShareURL());
                            web.setThumb(thumb);
                            // For WEIXIN_CIRCLE the post title, or a default slogan when the title
                            // is empty, becomes the page title; other platforms get a fixed title
                            // with the post title or slogan as the description.
                            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                if (imagePageModule.getTitle().equals("")) {
                                    web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                } else {
                                    web.setTitle(imagePageModule.getTitle());
                                }
                                new ShareAction(activity).setPlatform(share_media)
                                        .setCallback(new ShareListener(activity))
                                        .withMedia(web)
                                        .share();
                            } else {
                                web.setTitle("辣眼睛");
                                if (imagePageModule.getTitle().equals("")) {
                                    web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                } else {
                                    web.setDescription(imagePageModule.getTitle());
                                }
                                new ShareAction(activity).setPlatform(share_media)
                                        .setCallback(new ShareListener(activity))
                                        .withMedia(web)
                                        .share();
                            }
                        }
                    }
                };
                // The board lists only QQ and SINA.
                new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA).setShareboardclickCallback(shareBoardlistener).open();
            }
        });

        // Restores the vote state for this post on every bind, because a recycled row may still
        // show another post's highlight, colors or isTouch. A stored 1 lights up the up-vote with
        // count+1, a stored 2 does the same for the down-vote, and 0 resets both icons and allows
        // voting again.
        int readData = SharedPrefUtils.readIntFromSP(activity, "" + imagePageModule.getDuanZiID(), 0);
        if (readData != 0) {
            switch (readData) {
                case 1:
                    holder.isTouch = false;
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                    holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.goodCount.setText("" + (imagePageModule.getGoodCount() + 1));
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                    holder.badCount.setTextColor(Color.parseColor("#666666"));
                    break;
                case 2:
                    holder.isTouch = false;
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                    holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.badCount.setText("" + (imagePageModule.getBadCount() + 1));
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                    holder.goodCount.setTextColor(Color.parseColor("#666666"));
                    break;
            }
        } else {
            holder.isTouch = true;
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));
            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));
        }

        // A fresh circular progress drawable is attached to the image view so loading progress is
        // shown while Fresco fetches the picture.
        CircleProgress progress = new CircleProgress.Builder()
                .setTextColor(Color.parseColor("#AAAAAA"))
                .setTextSize(40)
                .setCircleWidth(15f)
                .setCircleRadius(70)
                .setProgressColor(Color.parseColor("#CCCCCC"))
                .build();
        progress.injectFresco(holder.draweeView);

        //图片的显示
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imagePageModule.getImgURL().trim()))
                .setAutoPlayAnimations(true)
                .build();

        //判断是否是长图，或大图
        ViewGroup.LayoutParams imgParams = holder.draweeView.getLayoutParams();
        imgParams.width = holder.imgWidth;
        imgParams.height = holder.imgHeight;
        holder.draweeView.setLayoutParams(imgParams);
        if (imgName[1].equals("gif")) {
            holder.checkImg.setVisibility(View.GONE);
        } else if (imagePageModule.getImgHight() > screenHeight * 0.3 && imagePageModule.getImgHight() > screenHeight * 0.35) {
            holder.checkImg.setVisibility(View.VISIBLE);
            //调整图片的显示大小
            ViewGroup.LayoutParams layoutParams = holder.draweeView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (screenHeight * 0.32);
            holder.draweeView.setLayoutParams(layoutParams);
        } else
            holder.checkImg.setVisibility(View.GONE);

        // Multiplying by 1.0 forces floating-point division; a 600 × 400 image gives a ratio of
        // 1.5.
        holder.draweeView.setAspectRatio((float) (imagePageModule.getImgWidth() * 1.0) / imagePageModule.getImgHight());
        holder.draweeView.setController(controller);
        // Tapping the image opens the full viewer with its URL, a GIF flag, the post id, the
        // height, the width-to-height ratio, the share URL and the title.
        holder.draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CheckImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ImgURL", imagePageModule.getImgURL().trim());
                String[] imgT = imagePageModule.getImgName().split("\\.");
                if (imgT[1].equals("gif")) {
                    bundle.putBoolean("isGIF", true);
                } else {
                    bundle.putBoolean("isGIF", false);
                }
                float imgReatio = (float) (imagePageModule.getImgWidth() * 1.0 / imagePageModule.getImgHight());
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putString("ImgURL", imagePageModule.getImgURL().trim());
                bundle.putInt("Imgheigh", imagePageModule.getImgHight());
                bundle.putFloat("ImgRatio", imgReatio);
                bundle.putString("shareURL", imagePageModule.getShareURL());
                bundle.putString("imgTitle", imagePageModule.getTitle());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Looks up every row view once at inflate time, and reads the image view's layout width and
     * height before getView changes them.
     */
    private void findViewByID(ViewHolder holder, View convertView) {
        holder.imgeAvatar = (SimpleDraweeView) convertView.findViewById(R.id.image_avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.image_user_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.image_send_time);
        holder.imageCard = (LinearLayout) convertView.findViewById(R.id.image_card_ll);
        holder.textArea = (LinearLayout) convertView.findViewById(R.id.image_text_area);
        holder.textContent = (TextView) convertView.findViewById(R.id.image_text_content);
        holder.gifFlag = (ImageView) convertView.findViewById(R.id.img_gif_flag);
        holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.funny_img);
        holder.imgWidth = holder.draweeView.getLayoutParams().width;
        holder.imgHeight = holder.draweeView.getLayoutParams().height;
        holder.checkImg = (ImageView) convertView.findViewById(R.id.img_check_changtu);
        holder.imgDing = (ImageView) convertView.findViewById(R.id.image_ding);
        holder.imgBad = (ImageView) convertView.findViewById(R.id.image_cai);
        holder.commentArea = (RelativeLayout) convertView.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (SimpleDraweeView) convertView.findViewById(R.id.commentuser_avatar);
        holder.commentUserName = (TextView) convertView.findViewById(R.id.commentuser_name);
        holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
        holder.goodCount = (TextView) convertView.findViewById(R.id.image_good_count);
        holder.badCount = (TextView) convertView.findViewById(R.id.image_bad_count);
        holder.commentCount = (TextView) convertView.findViewById(R.id.image_comment_count);
        holder.shareCount = (TextView) convertView.findViewById(R.id.image_share_count);
        holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.image_good_ll);
        holder.badLayout = (LinearLayout) convertView.findViewById(R.id.image_bad_ll);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.image_comment_ll);
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.image_share_ll);
    }

    /**
     * One per inflated row, stored in its tag; isTouch is reset on every bind from the stored
     * vote.
     */
    private class ViewHolder {
        SimpleDraweeView imgeAvatar;//用户头像
        TextView userName;//用户名
        TextView sendTime;//发送时间
        LinearLayout imageCard;//整个item的border
        LinearLayout textArea;//文本区的显示
        TextView textContent;//文本的内容
        ImageView gifFlag;//是否是gif的标志
        SimpleDraweeView draweeView;//显示图片的view
        int imgWidth, imgHeight;//图片控件布局里的宽高
        boolean isTouch = true;//判断是否点过
        ImageView imgDing;//顶的图标
        ImageView imgBad;//踩的图标
        ImageView checkImg;//长图标示
        RelativeLayout commentArea;//热评
        SimpleDraweeView commentUserAvatar;//评论人的头像
        TextView commentUserName;//评论人名
        TextView commentContent;//评论内容
        TextView goodCount;//点顶的控件
        TextView badCount;//踩的控件
        TextView commentCount;//评论数量
        TextView shareCount;//分享
        LinearLayout badLayout;//踩的区域
        LinearLayout goodLayout;//点顶的区域
        LinearLayout commentLayout;//评论的区域
        LinearLayout shareLayout;//分享的区域
    }


    /**
     * 顶/踩数据上传的回调
     */
    public class Evaluation extends DataCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest result, int i) {
            super.onResponse(result, i);
        }
    }
}
