/*
 * Shows the user's vouchers in a list whose header holds the usable count and a link to the task
 * screen, followed by a footer. onCreate adds the header and footer before attaching the adapter.
 * Every onResume reloads the list through VouchersTask, so returning from another screen refreshes
 * it. Tapping a voucher opens its detail screen with the voucher's end date, and the header link
 * opens TaskCenterActivityNew.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.VouchersAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.VouchersInfo;
import com.pelverix.task.VouchersTask;
import com.pelverix.util.AnalyticsUtil;

import java.util.List;

/**
 * 我的代金券
 */

public class MyVouchersActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView headerNumTv;

    private TextView goTaskTv;

    ListView listView;

    /**
     * True only until the first load finishes. The progress dialog therefore appears on the first
     * load, and later reloads from onResume run silently.
     */
    private boolean showProgress=true;

    private VouchersAdapter vouchersAdapter;

    @Override
    protected void initView() {
        super.initView();
        listView=findViewById(R.id.act_vouchers_list);
    }

    public static Intent createIntent(Context context){
        Intent intent=new Intent(context,MyVouchersActivity.class);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的代金券");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_vouchers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header and footer are added before the adapter is set, so the list positions include
        // them from the start.
        addVoucherHeaderAndFooter();
        vouchersAdapter=new VouchersAdapter(this);
        listView.setAdapter(vouchersAdapter);
        listView.setOnItemClickListener(this);
        AnalyticsUtil.onEvent(this,"Coupon_PV");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the foreground.
        loadVouchers();
    }

    private void loadVouchers() {
        new VouchersTask(this){

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleVouchers((List<VouchersInfo>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if(showProgress){
                    showProgressDialog("正在加载代金券列表...");
                }
            }

            protected void handleVouchers(List<VouchersInfo> vouchersInfoList) throws Exception{
                // Hands the list on to the base task's onSuccess before updating the screen.
                super.onSuccess(vouchersInfoList);
                // A null result returns early and leaves the previous items and count showing; an
                // empty one clears them (the last voucher was spent).
                if(vouchersInfoList==null) return;
                if(vouchersAdapter!=null){
                    // Items are cleared before refilling, so repeated reloads from onResume
                    // replace the list instead of appending to it.
                    vouchersAdapter.clearItems();
                    // The header number comes from getUsableCount(), not from the size of the
                    // returned list.
                    int num=getUsableCount();
                    headerNumTv.setText(String.format("可用代金券: %d",num));
                    for (int i = 0; i < vouchersInfoList.size(); i++) {
                        VouchersInfo vouchersInfo=vouchersInfoList.get(i);
                        vouchersAdapter.addItem(vouchersInfo,null);
                    }
                    vouchersAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(showProgress){
                    closeProgressDialog();
                    // Cleared here so the dialog is never shown again for the life of this
                    // activity.
                    showProgress=false;
                }
            }
        }.execute();
    }

    private void addVoucherHeaderAndFooter() {
        View view= LayoutInflater.from(this).inflate(R.layout.layout_voucher_header,null);
        headerNumTv= view.findViewById(R.id.tv_vouchers_list_header_num);
        goTaskTv=view.findViewById(R.id.tv_vouchers_list_header_go_task);
        goTaskTv.setOnClickListener(this);
        listView.addHeaderView(view);
        view= LayoutInflater.from(this).inflate(R.layout.layout_voucher_footer,null);
        listView.addFooterView(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header rows. With one header, position 0 is the header and position
        // 3 maps to adapter item 2. A position past the last item, such as the footer, fails the
        // next check.
        if(vouchersAdapter==null||position<listView.getHeaderViewsCount()) return;
        int realIndex=position-listView.getHeaderViewsCount();
        if(realIndex>=vouchersAdapter.getCount()) return;
        VouchersInfo vouchersInfo=(VouchersInfo) vouchersAdapter.getItem(realIndex).getData();
        if(vouchersInfo==null) return;
        // The voucher's end date is passed in as the addTime argument of the detail screen.
        Intent intent=MyVouchersDetailActivity.createIntent(this,vouchersInfo.getEndDate());
        startActivity(intent);
        AnalyticsUtil.onEvent(this,"Coupon_Detail");
    }

    @Override
    public void onClick(View v) {
        if(v==goTaskTv){
            startActivity(TaskCenterActivityNew.createIntent(this));
            // Records the tap on the header link after the task screen is started.
            AnalyticsUtil.onEvent(this,"Coupon_Get");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(vouchersAdapter!=null){
            vouchersAdapter.destory();
        }
    }
}
