/*
 * Binds a list of posts, held as GeneralModule items, to list rows and wires each row's buttons:
 * upvote, downvote, open details, comment and share. getView recycles rows through a ViewHolder
 * stored as the view's tag, fills text and avatars, then sets the vote icons from a per-post value
 * in SharedPreferences. That stored value (1 for upvote, 2 for downvote, 0 for none) is shared
 * between the click listeners, which write it and send the vote to the server, and the next
 * getView, which reads it back. The ViewHolder's isTouch flag blocks a second vote on a row until
 * getView runs for it again.
 */
package zsjh.wj.novel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import zsjh.wj.novel.activity.PassageDetailsActivity;
import zsjh.wj.novel.net.EvaluationRequest;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;
import zsjh.wj.novel.util.ShareListener;
import zsjh.wj.novel.util.SharedPrefUtils;
import zsjh.wj.novel.widget.CustomDialog;

/**
 * Items come only from setList; until it is called the list is null and getCount reports 0 rows.
 */
public class PassagePageAdapter extends BaseAdapter {
    /**
     * Used as the Context for inflating, SharedPreferences, Fresco and dialogs, and to start
     * PassageDetailsActivity and share actions.
     */
    private Activity activity;
    private List<GeneralModule> list;

    /**
     * 弹出提示对话框
     */
    private Handler handler = new Handler() {
        // Maps msg.what to a dialog: 1 and 2 are successes (image type 2), 3 is a server error
        // whose text is read from the "err" key of the message data, 4 asks the user to log in
        // (image type 1); any other value still shows a dialog, with a null message and image type
        // 0.
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            int imgeType = 0;
            if (msg.what == 1) {
                message = "收藏成功";
                imgeType = 2;
            } else if (msg.what == 2) {
                message = "取消成功";
                imgeType = 2;
            } else if (msg.what == 3) {
                String err = msg.getData().getString("err");
                message = "服务器返回错误:" + err;
                imgeType = 1;
            } else if (msg.what == 4) {
                message = "亲，请先登录哦～";
                imgeType = 1;
            }

            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setImage(imgeType);
            builder.setMessage(message);
            builder.create().show();
        }
    };

    public PassagePageAdapter(Activity act) {
        this.activity = act;
    }

    public List<GeneralModule> getList() {
        return list;
    }

    /**
     * Replaces the list reference rather than copying it, then calls notifyDataSetChanged so the
     * ListView asks getCount and getView again.
     */
    public void setList(List<GeneralModule> list) {
        this.list = list;
        this.notifyDataSetChanged();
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
        // The row id is just the position, so ids are not stable across list changes.
        return position;
    }

    /**
     * 适配器加载布局
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row flow: reuse or create the holder, fill the texts and avatars, show or hide the
        // comment area, attach fresh listeners bound to this position's model, set the counts,
        // then restore the vote state; steps later in this order overwrite earlier ones.
        final ViewHolder holder;
        // A null convertView means the ListView has no recycled row, so the layout is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_passage_page, null);

            /**
             * 绑定ID
             */
            findViewByID(holder, convertView);

            // Storing the holder as the tag lets later calls skip findViewById when the row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * 获取该索引所在的Model
         */
        final GeneralModule passagePageModule = list.get(position);

        /**
         * 加载资源【圆形图片】
         */
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        // setRoundAsCircle(true) makes the avatar a circle, so the 5f corner radius set just above
        // has no visible effect; the same params object is used for both avatars in the row.
        roundingParams.setRoundAsCircle(true);

        // getUserAvatar() is trimmed before parsing, so surrounding spaces in the URL string do
        // not reach Fresco.
        DraweeController avatarController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(passagePageModule.getUserAvatar().trim()))
                        .setAutoPlayAnimations(true)
                        .build();

        /**
         * 发布用户Avatar以及名称和发布时间
         */
        holder.userAvatar.getHierarchy().setRoundingParams(roundingParams);
        holder.userAvatar.setController(avatarController);
        holder.userName.setText(passagePageModule.getUserName());
        holder.sendTime.setText(passagePageModule.getSendTime());

        /**
         * 发布段子内容
         */
        holder.textContent.setText(passagePageModule.getTextContent());

        /**
         * 判断是否存在评论
         */
        final ViewHolder finalHolder = holder;
        // A recycled row may still show an earlier post's comment, so both branches must set the
        // visibility; a null comment hides the whole area with GONE.
        if (passagePageModule.getCommentContent() != null) {

            DraweeController cuController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(passagePageModule.getCommentUserlogo().trim()))
                            .setAutoPlayAnimations(true)
                            .build();

            /**
             * 评论用户Avatar以及名称
             */
            holder.commentUserAvatar.getHierarchy().setRoundingParams(roundingParams);
            holder.commentUserAvatar.setController(cuController);
            holder.commentUserName.setText(passagePageModule.getCommentUsername());

            /**
             * 评论内容
             */
            holder.commentContent.setText(passagePageModule.getCommentContent());

            /**
             * 属性可见
             */
            holder.commentArea.setVisibility(View.VISIBLE);
        } else {
            holder.commentArea.setVisibility(View.GONE);
        }

        /**
         * 点击赞一下
         */
        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTouch is false once this row has been voted on, so a second tap does nothing
                // until getView runs for the row again and resets the flag from SharedPreferences.
                if (finalHolder.isTouch) {
                    // The preference key is the post id as a string, e.g. id 42 gives key "42",
                    // and the default 0 means no vote is stored.
                    int spData = SharedPrefUtils.readIntFromSP(activity, "" + passagePageModule.getDuanZiID(), 0);
                    // Only a stored value other than 1 or 2 lets the vote go through, so the
                    // upvote and the downvote for one post exclude each other.
                    if (spData == 0 || (spData != 1 && spData != 2)) {
                        SharedPrefUtils.writeIntToSP(activity, "" + passagePageModule.getDuanZiID(), 1);
                        finalHolder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        finalHolder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        // The local state is written before the request is sent, so the UI shows
                        // the vote even if the request later fails.
                        finalHolder.isTouch = false;
                        // The post id is appended to the string returned by ServerHost.url, so the
                        // request ends in "...type=digg&id=42" for id 42; the result goes to
                        // Evaluation.
                        OkHttpUtils.post().url(ServerHost.url("/duanzi/updatedata?type=digg&id=") + passagePageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        // The shown count is the model's count plus one, e.g. 10 becomes 11; the
                        // model itself is not changed, which is why getView adds the one again on
                        // rebind.
                        finalHolder.goodCount.setText("" + (passagePageModule.getGoodCount() + 1));

                    }
                }
            }
        });

        /**
         * 点击踩一下
         */
        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity, "" + passagePageModule.getDuanZiID(), 0);
                    if (spData == 0 || (spData != 1 && spData != 2)) {
                        // Writes 2 to the same key that upvote uses, so after a downvote the
                        // upvote button is blocked for this post as well.
                        SharedPrefUtils.writeIntToSP(activity, "" + passagePageModule.getDuanZiID(), 2);
                        finalHolder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        finalHolder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        finalHolder.isTouch = false;
                        // The same request as the upvote with type=bury, and the same request id
                        // 100 and callback.
                        OkHttpUtils.post().url(ServerHost.url("/duanzi/updatedata?type=bury&id=") + passagePageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        // Like the upvote, the + 1 is display-only; case 2 in the restore step
                        // below repeats it when the row is bound again.
                        finalHolder.badCount.setText("" + (passagePageModule.getBadCount() + 1));
                    }
                }
            }
        });

        /**
         * 段子卡片详情
         */
        holder.passageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card and both comment entry points open PassageDetailsActivity with the post
                // id; enterType is 1 from the card and 2 from the comment area and the comment
                // button.
                Intent intent = new Intent(activity, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", passagePageModule.getDuanZiID());
                bundle.putInt("enterType", 1);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        /**
         * 阅读评论
         */
        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", passagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });


        /**
         * 撰写评论
         */
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", passagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        /**
         * 分享段子
         */
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board listener builds a web share of the post's share URL, with the app logo
                // as thumbnail, for whichever platform the user picks.
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Returns without sharing when no platform is given.
                        if (share_media != null) {
                            UMImage thumb = new UMImage(activity, R.drawable.img_app_logo);
                            UMWeb web = new UMWeb(passagePageModule.getShareURL());
                            web.setThumb(thumb);
                            // For WEIXIN_CIRCLE the post text becomes the title; for other
                            // platforms the title is a fixed string and the post text is the
                            // description.
                            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                web.setTitle(passagePageModule.getTextContent());
                                new ShareAction(activity).setPlatform(share_media).setCallback(new ShareListener(activity)).withMedia(web).share();
                            } else {
                                web.setTitle("辣眼睛");
                                web.setDescription(passagePageModule.getTextContent());
                                new ShareAction(activity).setPlatform(share_media).setCallback(new ShareListener(activity)).withMedia(web).share();
                            }
                        }
                    }
                };
                // The share board offers QQ and SINA only; picking one calls the listener above,
                // which opens a second ShareAction for that platform.
                new ShareAction(activity)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(shareBoardlistener)
                        .open();
            }
        });

        /**
         * 群英会计数
         */
        holder.goodCount.setText("" + passagePageModule.getGoodCount());
        holder.badCount.setText("" + passagePageModule.getBadCount());
        holder.commonCount.setText("" + passagePageModule.getCommentCount());
        holder.shareCount.setText("" + passagePageModule.getShareCount());

        // This runs after the counts above are set, so cases 1 and 2 can overwrite the good or bad
        // count with its value plus one; e.g. stored value 1 and a good count of 10 show 11 in
        // red.
        int readData = SharedPrefUtils.readIntFromSP(activity, "" + passagePageModule.getDuanZiID(), 0);
        if (readData == 0) {
            // 复用的布局可能来自已评价的条目，需重新允许点击
            holder.isTouch = true;
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));
            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));
        } else {
            // Case 1 and case 2 each set both icons and both colours, so no state left over from a
            // recycled row survives.
            switch (readData) {
                case 1:
                    holder.isTouch = false;
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                    holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.goodCount.setText("" + (passagePageModule.getGoodCount() + 1));
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                    holder.badCount.setTextColor(Color.parseColor("#666666"));
                    break;
                case 2:
                    holder.isTouch = false;
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                    holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.badCount.setText("" + (passagePageModule.getBadCount() + 1));
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                    holder.goodCount.setTextColor(Color.parseColor("#666666"));
                    break;
            }
        }


        // The returned row carries listeners that refer to this position's model, so a recycled
        // row never acts on the post it showed before.
        return convertView;
    }

    /**
     * 一些ID的绑定
     */
    private void findViewByID(ViewHolder holder, View convertView) {
        // The casts must match the widget types in item_passage_page; a mismatch throws
        // ClassCastException when the row is first inflated.
        holder.userAvatar = (SimpleDraweeView) convertView.findViewById(R.id.passage_user_avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.passage_user_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.passage_send_time);
        holder.passageCard = (LinearLayout) convertView.findViewById(R.id.passage_card_ll);
        holder.textContent = (TextView) convertView.findViewById(R.id.passage_text_content);
        holder.commentArea = (RelativeLayout) convertView.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (SimpleDraweeView) convertView.findViewById(R.id.commentuser_avatar);
        holder.commentUserName = (TextView) convertView.findViewById(R.id.commentuser_name);
        holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);

        holder.goodCount = (TextView) convertView.findViewById(R.id.passage_good_count);
        holder.badCount = (TextView) convertView.findViewById(R.id.passage_bad_count);
        holder.commonCount = (TextView) convertView.findViewById(R.id.passage_common_count);
        holder.shareCount = (TextView) convertView.findViewById(R.id.passage_share_count);

        holder.imgDing = (ImageView) convertView.findViewById(R.id.passage_ding);
        holder.imgBad = (ImageView) convertView.findViewById(R.id.passage_cai);

        holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.passage_good_ll);
        holder.badLayout = (LinearLayout) convertView.findViewById(R.id.passage_bad_ll);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.passage_comment_ll);
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.passage_share_ll);

    }

    /**
     * Handles the vote request's response by passing it on to DataCallBack; the EvaluationRequest
     * result is not read here and the UI is not updated from it.
     */
    public class Evaluation extends DataCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest result, int id) {
            super.onResponse(result, id);
        }
    }

    /**
     * One holder per inflated row, reused for whatever post that row shows next, so every field it
     * shows must be reset in getView.
     */
    class ViewHolder {
        SimpleDraweeView userAvatar;
        TextView userName;
        TextView sendTime;
        LinearLayout passageCard;
        TextView textContent;
        RelativeLayout commentArea;
        SimpleDraweeView commentUserAvatar;
        TextView commentUserName;
        TextView commentContent;

        TextView goodCount;
        TextView badCount;
        TextView commonCount;
        TextView shareCount;

        ImageView imgDing;
        ImageView imgBad;

        LinearLayout goodLayout;
        LinearLayout badLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;

        /**
         * Starts true for a new row and is set again in getView from the stored vote, so a
         * recycled row does not keep the previous post's lock.
         */
        boolean isTouch = true;
    }
}
