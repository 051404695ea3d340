/*
 * Lists the user's purchase records. onCreate attaches an empty adapter and starts BuyRecordsTask,
 * whose result is appended to the adapter in one pass before the list redraws. A cancelled task
 * closes the screen, and other failures go to the task's default handling.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.adapter.BuyRecordAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BuyRecord;
import com.pelverix.task.BuyRecordsTask;

import java.util.List;

public class BuyRecordListActivity extends SupperActivity {

    ListView listView;
    BuyRecordAdapter adapter = null;

    @Override
    protected void initView() {
        super.initView();

        listView = (ListView) findViewById(R.id.act_goldcoin_rechargerecord_listview);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_goldcoin_rechargerecord;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BuyRecordListActivity.class);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("消费记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        adapter = new BuyRecordAdapter(this);
        listView.setAdapter(adapter);
        loadBuyRecords();
    }

    private void loadBuyRecords() {
        new BuyRecordsTask(this) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                loadRecords((List<BuyRecord>) object);
            }

            // A null or empty result leaves the list empty and only logs. Otherwise each record is
            // added with no extra data, and the adapter is notified once after the loop.
            protected void loadRecords(List<BuyRecord> buyRecords) throws Exception {
                if (buyRecords == null || buyRecords.size() == 0) {
                    LogUtil.d(TAG, "size == 0");
                    return;
                }
                for (BuyRecord buyRecord : buyRecords) {
                    adapter.addItem(buyRecord, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // An OperationCanceledException finishes the activity in place of the default
                // error handling.
                if (e instanceof OperationCanceledException) {
                    BuyRecordListActivity.this.finish();
                } else {
                    super.onException(e);
                }
            }
        }.execute();
    }
}
