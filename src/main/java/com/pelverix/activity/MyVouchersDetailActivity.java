/*
 * Shows the detail list for one voucher, keyed by a date. createIntent stores a millisecond time
 * under addTime. onCreate turns that time into a date string with DateUtil and passes it to
 * VouchersDetailTask. The task's result is then appended to the adapter while a progress dialog is
 * shown.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.date.DateUtil;
import com.pelverix.R;
import com.pelverix.adapter.VouchersDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.task.VouchersDetailTask;

import java.util.List;

/**
 * 代金券明细
 */

public class MyVouchersDetailActivity extends SupperActivity {

    ListView listView;

    private VouchersDetailAdapter detailAdapter;

    @Override
    protected void initView() {
        super.initView();
        listView=findViewById(R.id.act_my_detail_vouchers_list);
    }

    public static Intent createIntent(Context context, long addTime){
        Intent intent=new Intent(context,MyVouchersDetailActivity.class);
        intent.putExtra("addTime",addTime);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的代金券");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_vouchers_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailAdapter=new VouchersDetailAdapter(this);
        listView.setAdapter(detailAdapter);
        // If the extra is missing, the current time is used, so the request falls back to the
        // current time's date string.
        long addTime=getIntent().getLongExtra("addTime",System.currentTimeMillis());
        loadDetails(DateUtil.getDateStr(addTime));
    }

    private void loadDetails(String endDate) {
        new VouchersDetailTask(this,endDate){

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleDetails((List<VouchersDetailInfo>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在获取数据...");
            }

            protected void handleDetails(List<VouchersDetailInfo> vouchersDetailInfoList) throws Exception{
                super.onSuccess(vouchersDetailInfoList);
                // A null or empty result leaves the list empty. Loading runs once from onCreate,
                // so items are appended to an empty adapter without clearing it first.
                if(vouchersDetailInfoList==null||vouchersDetailInfoList.size()==0) return;
                for(VouchersDetailInfo detailInfo:vouchersDetailInfoList){
                    detailAdapter.addItem(detailInfo,null);
                }
                detailAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in onPreExecute.
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(detailAdapter!=null){
            // Lets the adapter release its resources when the screen is destroyed.
            detailAdapter.destory();
        }
    }
}
