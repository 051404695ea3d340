/*
 * Shows the recharge amounts of one payment type and starts an order for the chosen one. onCreate
 * reads the PayType from the intent and fills the amount list from the levels it carries, or else
 * from a LoadRecConfigTask. onResume reloads the user's purchases and redraws the balance, and a
 * tapped amount goes to WebPayOrderPanel. fillLevels always fills the levels list and the adapter
 * together, so a list position picks the matching RecItem.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.PayType;
import com.pelverix.model.User;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.task.LoadRecConfigTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gold recharge, second step (after R1Activity's payment type): the recharge amounts of the type.
 * Choosing one creates a web-pay order, which stays unpaid: recharging with money is billing and
 * never credits gold here.
 */
public class R2Activity extends SupperActivity implements AdapterView.OnItemClickListener {

    private PayType payType;
    /**
     * In the same order as the adapter's rows; only fillLevels changes it.
     */
    private final List<RecItem> levels = new ArrayList<RecItem>();
    private ArrayAdapter<String> adapter;
    private TextView payTypeView, balanceView, orderView;
    private ListView levelsView;
    private WebPayOrderPanel orderPanel;

    public static Intent createIntent(Context context, PayType payType, String pageFrom) {
        Intent intent = new Intent(context, R2Activity.class);
        intent.putExtra("pay_type", payType);
        intent.putExtra("page_from", pageFrom);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_r2;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("金币充值");
    }

    @Override
    protected void initView() {
        super.initView();
        payTypeView = (TextView) findViewById(R.id.act_r2_pay_type_tv);
        balanceView = (TextView) findViewById(R.id.act_r2_balance_tv);
        levelsView = (ListView) findViewById(R.id.act_r2_levels_lv);
        orderView = (TextView) findViewById(R.id.act_r2_order_tv);
        orderPanel = new WebPayOrderPanel(this, orderView, (WebView) findViewById(R.id.act_r2_order_wv));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payType = (PayType) getIntent().getSerializableExtra("pay_type");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        levelsView.setAdapter(adapter);
        levelsView.setOnItemClickListener(this);
        // A missing pay type shows an empty name instead of failing.
        payTypeView.setText("支付方式：" + (payType == null ? "" : payType.getName()));
        showBalance();
        // Levels already on the pay type avoid a network load; otherwise they come from the
        // recharge config.
        if (payType != null && payType.getLevels() != null) {
            fillLevels(payType.getLevels());
        } else {
            loadLevels();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = UserUtil.getUser();
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            new LoadUserBuyTask(this, user.getUserID()) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    // showBalance rereads UserUtil's user after the base success handler has run.
                    super.onSuccess(o);
                    showBalance();
                }
            }.execute();
        }
    }

    /** Loads the recharge config when R1Activity had none yet, keeping the levels of this type. */
    private void loadLevels() {
        new LoadRecConfigTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                DataRecConfig cfg = (DataRecConfig) o;
                if (cfg != null) {
                    // Without a pay type every config item is listed; with one,
                    // R1Activity.filterRecItems keeps the items of its type.
                    List<RecItem> list = payType == null ? cfg.getConfigs() : R1Activity.filterRecItems(cfg, payType.getType());
                    fillLevels(list);
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the progress dialog whether the load succeeds or fails.
                closeProgressDialog();
            }
        }.execute();
    }

    private void fillLevels(List<RecItem> list) {
        // Both lists are cleared first, so a second fill replaces the rows rather than appending
        // to them.
        levels.clear();
        adapter.clear();
        if (list != null) {
            for (RecItem item : list) {
                levels.add(item);
                // A bonus suffix appears only when give is positive: money 30, gold 3000 and give
                // 300 read "30元  3000金币，另送300金币", while give 0 leaves just "30元  3000金币".
                String give = item.getGive() > 0 ? "，另送" + item.getGive() + "金币" : "";
                adapter.add(String.format(Locale.getDefault(), "%d元  %d金币%s", item.getMoney(), item.getGold(), give));
            }
        }
        adapter.notifyDataSetChanged();
        // A null or empty list puts the message in the order line in place of amounts.
        if (levels.isEmpty()) {
            orderView.setText("暂无充值金额");
        }
    }

    private void showBalance() {
        // With no saved user, both balances show as 0.
        int gold = 0, coupon = 0;
        User user = UserUtil.getUser();
        if (user != null) {
            gold = (int) user.getAndroidGoldNum();
            coupon = user.getCoupon();
        }
        balanceView.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", gold, coupon));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are checked against levels, the list the adapter mirrors.
        if (parent == levelsView && position >= 0 && position < levels.size()) {
            orderPanel.createOrder(levels.get(position));
        }
    }
}
