/*
 * Lists the payment methods that a downloaded recharge config allows and hands the chosen method
 * to R2Activity. onCreate installs a PayTypeAdapter and starts LoadRecConfigTask. On a non-null
 * result the config is kept in rechargeConfig and fillAdapter rebuilds the rows from its platform
 * codes. A row tap attaches the config's recharge items that match the method's platform mask and
 * opens R2Activity with the origin page name. The same "page_from" extra decides whether finish
 * reports RESULT_OK.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.PayTypeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.CheckState;
import com.pelverix.model.PayType;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.LoadRecConfigTask;

import java.util.ArrayList;
import java.util.List;

public class R1Activity extends SupperActivity implements AdapterView.OnItemClickListener {


    PayTypeAdapter adapter = null;
    /**
     * Null until the load task returns a config; onItemClick reads it, and while it is null
     * filterRecItems gives null levels.
     */
    volatile DataRecConfig rechargeConfig = null;

    @Override
    protected void initView() {
        super.initView();
        this.listView = (ListView) this.findViewById(R.id.act_goldcoin_recharge_pay_type_sgv);
    }

    ListView listView;

    @Override
    protected int getContentView() {
        return R.layout.act_r1;
    }


    public static Intent createIntentForPayType(Context context, PAY_TYPE type) {
        Intent intent = new Intent(context, R1Activity.class);
        intent.putExtra("pay_type", type.name());
        return intent;
    }

    public static Intent createIntentFromPage(Context context, String fromPageName) {
        Intent intent = new Intent(context, R1Activity.class);
        intent.putExtra("page_from", fromPageName);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("金币充值");
    }

    private int payMoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.payMoney=getIntent().getIntExtra("pay_money",0);
        adapter = new PayTypeAdapter(this);
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(adapter);
        ignoreContext(SupperApplication.getInstance());
        loadRechargeOptions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls, in onItemClick and finish, see the
        // newest page_from extra.
        setIntent(intent);
    }

    private void ignoreContext(Context ctx) {
     }

    private void loadRechargeOptions() {
        LoadRecConfigTask task = new LoadRecConfigTask(this) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                handleResult((DataRecConfig) obj);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handleResult(DataRecConfig result) throws Exception {
                super.onSuccess(result);
                // A null result leaves both the list and rechargeConfig as they were.
                if (result != null) {
                    rechargeConfig = result;
                    fillAdapter(result, adapter);
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Rebuilds the list from scratch, one unchecked row per platform code in config order; codes
     * with no PayType mapping are skipped. A null config leaves the adapter untouched.
     */
    public static void fillAdapter(DataRecConfig cfg, PayTypeAdapter adapter) {
        if (cfg != null) {
            adapter.clearItems();
            for (Integer pc : cfg.getPlatforms()) {
                PAY_TYPE pt = PAY_TYPE.fromCode(pc);
                PayType type = RecItem.getPayType(pt);
                if (type != null) {
                    adapter.addItem(type, new CheckState(false));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps every item whose platform bits share at least one bit with the method's mask. For
     * example, platform 6 (binary 110) with mask 2 gives 2 and is kept; with mask 8 it gives 0 and
     * is dropped. A null config returns null, not an empty list.
     */
    public static List<RecItem> filterRecItems(DataRecConfig cfg, PAY_TYPE type) {
        if (cfg == null) {
            return null;
        }
        List<RecItem> list = new ArrayList<>();
        for (RecItem item : cfg.getConfigs()) {
            if ((item.getPlatform() & type.platformMask) > 0) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this list, so position indexes the adapter directly.
        if (parent == this.listView) {
            PayType item = adapter.getItem(position).getData();
            item.setLevels(filterRecItems(rechargeConfig, item.getType()));
            Intent intent = R2Activity.createIntent(this, item, getPageFrom(getIntent()));
            startActivity(intent);
        }
    }

    public static String getPageFrom(Intent intent) {
        String s = intent.getStringExtra("page_from");
        // A missing or empty "page_from" extra falls back to the fixed label "其它", so callers
        // always get a non-empty name.
        return StringUtil.isEmpty(s) ? "其它" : s;
    }

    @Override
    public void finish() {
        String from = getPageFrom(this.getIntent());
        // RESULT_OK is set only when the origin page name equals SignDetailActivity's class name;
        // otherwise the result is left unchanged.
        if (SignDetailActivity.class.getName().equals(from)) {
            this.setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
