/*
 * Shows the signed-in user's weekly reading time and lets them trade it for coupons. onCreate
 * binds the click handlers, prepares the button colours, fills the header from locally stored user
 * and VIP data, then starts WeekReadTimeTask. That task's result sets the two coloured counters
 * and decides whether the exchange button is enabled and what it says. A tap on the button runs
 * ExchangeCouponTask, and on success calls loadWeekReadTime again so the counters and button show
 * the new totals.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.model.VipInfo;
import com.pelverix.task.ExchangeCouponTask;
import com.pelverix.task.WeekReadTimeTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import com.pelverix.util.UrlUtil;

/**
 * 以时长换取代金券界面
 */
public class ReadTimeExChangeActivity extends SupperActivity implements View.OnClickListener{

    ImageView backIv;
    CircleImageView userIcon;
    TextView userNickName,readTimeNum,couponNum,exchangedNum;
    Button exchangeButton;
    ImageView vipIcon;
    /**
     * Set once in initColors. Read each time a week-read-time result arrives to restyle the
     * exchange button.
     */
    private int enabledBgColor,enabledTextColor,disabledBgColor,disabledTextColor;
    private int cornerRadius;
    /**
     * Guards loadUserIcon against starting a second ImageLoadTask while one is running. Set in
     * onPreExecute and cleared in onFinally, so it also clears after a failed load.
     */
    private boolean avatarLoading=false;

    @Override
    protected void initViews() {
        super.initViews();
        backIv=(ImageView) findViewById(R.id.act_read_time_ex_back_iv);
        userIcon=(CircleImageView) findViewById(R.id.act_read_time_ex_user_icon);
        userNickName=(TextView) findViewById(R.id.act_read_time_ex_user_nick_name);
        readTimeNum=(TextView) findViewById(R.id.act_read_time_ex_read_time_num);
        couponNum=(TextView) findViewById(R.id.act_read_time_ex_num);
        exchangeButton=(Button) findViewById(R.id.act_read_time_ex_button);
        exchangedNum=(TextView) findViewById(R.id.act_read_time_ex_ed_num);
        vipIcon=(ImageView)findViewById(R.id.act_read_time_ex_user_vip_icon);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ReadTimeExChangeActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_read_time_exchange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // backIv and exchangeButton are assigned in initViews, so they must already be bound when
        // these lines run after super.onCreate.
        backIv.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        initColors();
        initStatusBar();
        loadUserInfo();
        loadWeekReadTime();
    }

    private void loadWeekReadTime(){
        new WeekReadTimeTask(this){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("请稍后...");

            }
            @Override
            protected void onSuccess(UserWeekReadTimeResult o) throws Exception {
                super.onSuccess(o);
                if(o!=null){
                    // getReadTimes() is divided by 60 with integer division, so the value is
                    // rounded down; for example, 150 becomes 2 minutes.
                    int readMinute=o.getReadTimes()/60;
                    int color=Color.parseColor("#529bff");
                    String text= String.format("本周阅读时长 %d 分钟",readMinute);
                    // appendColoredText appends rather than replaces. Clearing first keeps a
                    // reload after an exchange from doubling the line.
                    readTimeNum.setText("");
                    // The span runs from just after "长" up to "分", so it colours the number and
                    // the spaces around it. For "本周阅读时长 12 分钟" that is " 12 ".
                    appendColoredText(readTimeNum,text,color,text.indexOf("长")+1,text.indexOf("分"));
                    int couponNum_=o.getCanExchangeCoupon();
                    text= String.format("当前可兑换 %d 代金券",couponNum_);
                    couponNum.setText("");
                    appendColoredText(couponNum,text,color,text.indexOf("换")+1,text.indexOf("代"));
                    // The button is only enabled when at least one coupon can be exchanged.
                    // Otherwise it shows the reason it is disabled.
                    if(couponNum_>0){
                        exchangeButton.setEnabled(true);
                        exchangeButton.setText("立即兑换");
                        exchangeButton.setTextColor(enabledTextColor);
                        exchangeButton.setBackgroundDrawable(createStrokedDrawable(cornerRadius,enabledBgColor,0,Color.WHITE));
                    }else{
                        exchangeButton.setEnabled(false);
                        exchangeButton.setTextColor(disabledTextColor);
                        exchangeButton.setBackgroundDrawable(createStrokedDrawable(cornerRadius,disabledBgColor,0,Color.WHITE));
                        String buttonText;
                        if(o.isTopLimit()){
                            buttonText="本周兑换次数已达上限";
                        }else{
                            // The remaining time is rounded up, so any leftover part of a minute
                            // counts as a full minute; for example, 61 becomes ceil(1.0167) = 2
                            // minutes.
                            int needMinute=(int) Math.ceil((o.getNeedReadTimes()*1.0d/60));
                            buttonText= String.format("时长不足，还需阅读 %d 分钟",needMinute);
                        }
                        exchangeButton.setText(buttonText);
                    }
                    exchangedNum.setText(String.format("本周已兑换 %d 代金券",o.getHasExchangedCoupon()));
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void initColors(){
        cornerRadius= ScreenUtil.dip2px(this,20f);
        enabledBgColor=Color.parseColor("#ffed75");
        enabledTextColor=Color.parseColor("#0d4798");
        disabledBgColor=Color.parseColor("#e3e3e3");
        disabledTextColor=Color.parseColor("#999999");
    }

    private void appendColoredText(TextView textView, String text, int color, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
        // of the range.
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    private void loadUserInfo(){
        VipInfo vipInfo=UserUtil.getVipInfo();
        // A missing VipInfo counts as zero free time, so the icon gets the second colour filter.
        long freeTime= vipInfo!=null?vipInfo.getVipFreeTime():0;
        if(freeTime>0){
            vipIcon.setColorFilter(-682183);
        }else{
            vipIcon.setColorFilter(-3026479);
        }

        User user=UserUtil.getUser();
        if(user!=null){
            String userNickNameStr;
            if(user.isTempUser()){
                userNickNameStr="临时用户";
            }else{
                userNickNameStr=user.getNickName();
            }
            userNickName.setText(userNickNameStr);
            String iconURL=user.getUserIconURL();
            // Only a non-blank URL is passed through formatIconUrl. A null or blank URL goes to
            // loadUserIcon unchanged.
            if(iconURL!=null&&iconURL.trim().length()>0){
                iconURL= UrlUtil.formatIconUrl(iconURL);
            }
            loadUserIcon(user,iconURL);
        }
    }

    private void loadUserIcon(User user,String url){
        if(!avatarLoading){
            String savePath= PathUtil.getUserIconPath(user);
            new ImageLoadTask(this,url,savePath){
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    avatarLoading=true;
                }

                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    userIcon.setImageBitmap(bitmap);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // The bitmap is cleared before the default resource is set, so a previously
                    // shown avatar does not stay on screen.
                    userIcon.setImageBitmap(null);
                    userIcon.setImageResource(R.drawable.ic_user_default);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    avatarLoading=false;
                }
            }.execute();
        }
    }


    @Override
    public void onClick(View v) {
        if(v==backIv){
            this.finish();
        }else if(v==exchangeButton){
            exchangeCoupon();
            // The event is logged when the exchange starts, whatever the result turns out to be.
            AnalyticsUtil.onEvent("Reading_Time");
        }
    }

    private void exchangeCoupon(){
        new ExchangeCouponTask(this){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                // A null result counts as a failure, the same as false.
                if(aBoolean!=null&&aBoolean){
                    ToastUtil.show(getContext(),"兑换成功!");
                    loadWeekReadTime();
                }else{
                    ToastUtil.show(getContext(),"兑换失败!");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }


    private void initStatusBar(){
        // Window.setStatusBarColor is only called when AnalyticsUtil.canSetStatusBarColor() allows
        // it.
        if(AnalyticsUtil.canSetStatusBarColor()){
            getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
        }
    }

}
