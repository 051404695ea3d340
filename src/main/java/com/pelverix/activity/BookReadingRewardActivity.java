/*
 * Reward screen for one book: it shows the cover, the reward ranking, the total coins, and
 * overlapping avatars of the users who rewarded, plus a gift list, all loaded by
 * LoadRewardInfoTask. Tapping a gift calls reward. If the logged-in user's gold covers the cost,
 * that sends a RewardGiftTask; otherwise it opens the purchase view through setBuyConfig and
 * updateRewardView. After a recharge event, the screen reports the recharge, reloads the user's
 * purchases, and retries the last tapped gift. A successful reward reloads the info silently,
 * which refreshes the header without adding the gifts again.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GiftAdapter;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.GiftItem;
import com.pelverix.model.Tips;
import com.pelverix.model.User;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadRewardInfoTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.RewardGiftTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.UserUtil;

import java.util.List;
import java.util.Map;

import com.pelverix.util.UrlUtil;

import com.pelverix.holder.ItemHolder;

public class BookReadingRewardActivity extends R2aActivity implements View.OnClickListener {

    View rewardRootView;

    FamiliarRecyclerView rewardList;

    ImageView bookCoverView;

    RelativeLayout iconLayout;

    private TextView rankingView;

    private TextView totalView;

    private TextView totalUserView;

    private GiftAdapter adapter;

    private String bookId;

    private String bookName;

    /**
     * The last tapped gift; the recharge event handler uses it to retry the reward.
     */
    private GiftItem selectedGift;

    TextView noDataView;

    LinearLayout hasDataLayout;

    /**
     * True from the RewardGiftTask's onPreExecute until its onFinally, so gift taps in between are
     * ignored.
     */
    private boolean rewarding;

    public static Intent getStartIntent(Context context,
                                        String bookID,String bookCover,String bookName){
        // These extras are read back in onCreate and showBookCover.
        Intent intent=new Intent(context,BookReadingRewardActivity.class);
        intent.putExtra("bookId",bookID);
        intent.putExtra("bookCover",bookCover);
        intent.putExtra("bookName",bookName);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        rewardRootView=findViewById(R.id.act_br_reward_root_view);
        rewardList=(FamiliarRecyclerView) findViewById(R.id.act_br_reward_list);
        bookCoverView=(ImageView) findViewById(R.id.header_br_reward_book_cover);
        iconLayout=(RelativeLayout) findViewById(R.id.header_br_reward_icon_layout);

        rankingView=(TextView) findViewById(R.id.header_br_reward_ranking_tv);
        totalView=(TextView) findViewById(R.id.header_br_reward_total_tv);
        totalUserView=(TextView) findViewById(R.id.header_br_reward_total_user_tv);

        noDataView=(TextView) findViewById(R.id.header_reward_without_data);
        hasDataLayout=(LinearLayout) findViewById(R.id.header_reward_has_data);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_br_reward_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child layout is 401dp tall plus one pixel.
        setChildLayoutHeight(ScreenUtil.dip2px(this,401)+1);
        // Tapping the root view closes the screen; tapping the header with data opens the reward
        // record list.
        rewardRootView.setOnClickListener(this);
        hasDataLayout.setOnClickListener(this);
        bookId=getIntent().getStringExtra("bookId");
        bookName=getIntent().getStringExtra("bookName");




        adapter=new GiftAdapter(this);
        rewardList.setAdapter(adapter);
        showBookCover();
        // The first load is not silent: it shows a progress dialog and fills the gift list.
        loadRewardInfo(bookId,false);
        rewardList.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {

                ItemHolder itemHolder = adapter.getHolder(position);
                if(itemHolder.getData() instanceof  GiftItem){
                    GiftItem giftItem = (GiftItem) itemHolder.getData();
                    selectedGift=giftItem;
                    int coinNum = giftItem.getCoinNum();
                    reward(coinNum,giftItem.getId(),giftItem.getName());
                    AnalyticsUtil.onEvent("Reward_Gift_Click", giftItem.getName());

                }
            }
        });
    }

    private void reward(final int coinNum,final String giftItemId, final String giftItemName){
        // The network check comes before the rewarding flag, so offline taps always show the
        // dialog.
        if(!NetworkUtil.isAvailable(this)){
            showNetWorkDialog("提示","网络已断开,请设置网络");
            return;
        }
        if(rewarding){
            return;
        }
        // A user who is not logged in counts as 0 gold, so any gift with a positive cost goes to
        // the purchase path.
        final int selfMoney=getUserGoldCount();
        if(selfMoney<coinNum){
            // Not enough gold: the purchase view opens for this gift instead of sending a request.
            setBuyConfig(coinNum,4);
            updateRewardView(bookName,coinNum,giftItemName);
        }else{
            RewardGiftTask rewardGiftTask=new RewardGiftTask(this,bookId,giftItemId) {
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    super.onSuccess(aBoolean);
                    // A null or false result is shown as a network error, and the info is not
                    // reloaded.
                    if(aBoolean==null||!aBoolean){
                        ToastUtil.show(getContext(),"网络异常,请金主稍后再试!");
                        return;
                    }
                    onRewardSuccess(giftItemName);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("请稍后...");
                    rewarding=true;
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // If the server reports too few coins, the same purchase view opens as for the
                    // local check.
                    if(e instanceof GoldCoinTooLittleException){
                        setBuyConfig(coinNum,4);
                        updateRewardView(bookName,coinNum,giftItemName);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                    // Cleared in onFinally so a failed request does not block later taps.
                    rewarding=false;
                }
            };
            rewardGiftTask.execute();
        }
    }

    private int getUserGoldCount() {
        int result=0;
        User user=UserUtil.getLoginUser();
        if(user!=null){
            // The user's gold count is cast to int for the comparison in reward.
            result=(int) user.getAndroidGoldNum();
        }
        return result;
    }

    private void onRewardSuccess( String giftItemName) {
        Tips.makeTips(this, 3000).show(String.format("成功打赏一个%s", giftItemName));
        AnalyticsUtil.onEvent("Reward_Gift_Done", giftItemName);
        // Silent reload: no progress dialog, and showGifts is skipped, because it appends and
        // would duplicate the gift rows.
        loadRewardInfo(bookId,true);
    }

    @Override
    public void onClick(View v) {
        if(v==rewardRootView){
            finish();
        }else if(v==hasDataLayout){
            startActivity(BookReadingRewardRecordActivity.getStartIntent(this,bookId));
            AnalyticsUtil.onEvent("Reward_Head_Click");
        }
        super.onClick(v);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Recharge event; it is ignored unless a gift has been tapped, because the handler ends by
        // retrying that gift.
        if(event.getWhat()==SettingService.EVENT_TYPE_1){
            if(selectedGift==null){
                return;
            }
            //充值成功事件
            postRunOnUi(new UITask(this,event) {
                @Override
                public void run() {
                    try {
                        BaseEvent event=(BaseEvent)getData();
                        if(event!=null){
                            Map map=event.getExtra();
                            if(map!=null&&map.containsKey("_gold_")){
                                // The source code is "9" when the recorded from-address equals
                                // BookDetailsActivity's class name (ignoring case), and "5"
                                // otherwise.
                                String fromAddress=getFromAddress();
                                String clsName = BookDetailsActivity.class.getName();
                                String from="5";
                                if(clsName.equalsIgnoreCase(fromAddress)){
                                    from="9";
                                }
                                TempUserSourceParam p=TempUserSourceParam.createByRecharge(bookId,from);
                                // A missing or malformed "_gold_" or "_money_" value throws here;
                                // the catch skips the submit, but the purchase reload below still
                                // runs.
                                p.setGold(Integer.parseInt((String)map.get("_gold_")));
                                p.setMoney(Float.parseFloat((String)map.get("_money_")));
                                SFHelper.submit(p);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    User user=UserUtil.getLoginUser();
                    if(user!=null){
                        // After the user's purchases reload, onFinally retries the selected gift
                        // whether or not the load succeeded.
                        LoadUserBuyTask loadUserBuyTask=new LoadUserBuyTask(BookReadingRewardActivity.this,user.getUserID()) {

                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                                showProgressDialog("");
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                closeProgressDialog();
                                if(selectedGift!=null){
                                    reward(selectedGift.getCoinNum(),selectedGift.getId(),selectedGift.getName());
                                }

                            }
                        };
                        loadUserBuyTask.execute();
                    }

                }
            });

        }
    }

    private void showBookCover(){

        String bookCover=getIntent().getStringExtra("bookCover");
        // The cover image is requested only when a cover path was passed in.
        if(!StringUtil.isEmpty(bookCover)){
            ImageLoader.displayImage(UrlUtil.getImageUrl(bookCover),bookCoverView,R.drawable.ic_book_default);
        }
    }

    /**
     * 请求打赏信息
     */
    private void loadRewardInfo(String bookID, final boolean silent){
        // silent only controls the progress dialog and the gift list; the header is refreshed
        // either way.
        LoadRewardInfoTask loadRewardInfoTask=new LoadRewardInfoTask(this,bookID) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (!silent) {
                    showProgressDialog("请稍后...");
                }

            }

            @Override
            protected void onSuccess(AwardInfo awardInfo) throws Exception {
                super.onSuccess(awardInfo);
                showRewardInfo(awardInfo);
                if (!silent) {
                    showGifts(awardInfo);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closing is safe to call even on silent loads, which never opened a dialog.
                closeProgressDialog();
            }
        };
        loadRewardInfoTask.execute();
    }

    private void showRewardInfo(AwardInfo info){
        if(info==null){
            noDataView.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
            return;
        }
        // A ranking of 0 or above 1000 shows "未上榜"; otherwise the number itself, e.g. 37 gives
        // "37".
        String ranking = info.getRanking()==0||info.getRanking()>1000?"未上榜":String.format("%d",info.getRanking());
        rankingView.setText(ranking);
        String coinTotal="";
        // Totals below 10000 show as whole numbers. Larger ones show in 万, rounded to one decimal:
        // 123456 becomes 12.3456, round(123.456) is 123, so it shows "12.3万".
        if(info.getAwardCoinTotal()<10000){
            coinTotal=String.format("%d",info.getAwardCoinTotal());
        }else{
            float coinTotalWan=(float)info.getAwardCoinTotal()/10000f;
            int totalInt=Math.round(coinTotalWan*10);
            float f=(float)totalInt/10f;
            coinTotal=String.format("%.1f万",f);
        }
        totalView.setText(coinTotal);
        // With no rewarding users the no-data view shows, even though ranking and total were
        // already filled in.
        if(info.getAwardUserTotal()==0){
            noDataView.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
            return;
        }
        noDataView.setVisibility(View.GONE);
        hasDataLayout.setVisibility(View.VISIBLE);
        totalUserView.setText(String.format("等%d人打赏",info.getAwardUserTotal()));

        List<String> userIconList=info.getAwardUserIcons();

        // An empty avatar list returns before removeAllViews, so any avatars already shown stay.
        if(userIconList==null||userIconList.size()==0){
            return;
        }
        iconLayout.removeAllViews();
        int w=ScreenUtil.dip2px(this,35);

        int d=ScreenUtil.dip2px(this,10);

        for (int i = 0; i < userIconList.size(); i++) {

            //添加头像
            String userIcon=userIconList.get(i);
            CircleImageView civ=new CircleImageView(this);
            civ.setBorderWidth(ScreenUtil.dip2px(this,1));
            civ.setBorderColor(Color.WHITE);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(w,w);

            // Avatars are 35dp wide and overlap by 10dp, so each starts (35-10)·i dp from the
            // left, e.g. the third at 50dp.
            layoutParams.leftMargin=w*i-i*d;

            civ.setLayoutParams(layoutParams);
            iconLayout.addView(civ);

            ImageLoader.displayAvatar(userIcon,civ);

        }

    }

    private void showGifts(AwardInfo info){
        if(info==null){
            return;
        }
        if(info.getGifts()==null){
            return;
        }
        // Appends every gift to the adapter; this runs only on non-silent loads.
        for (int i = 0; i < info.getGifts().size(); i++) {
            GiftItem giftItem=info.getGifts().get(i);
            adapter.addItem(new ItemHolder(giftItem, null));
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A back press while the purchase view is showing hides that view instead of closing
            // the screen.
            if(buyIncludeView.getVisibility()==View.VISIBLE){
                hideBuyView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            adapter.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation runs on every finish, including the one triggered by tapping the
        // root view.
        overridePendingTransition(R.anim.slide_bottom_to_top_enter,R.anim.slide_bottom_to_top_exit);
    }
}
