/*
 * Shows the reward leaderboard for one book list, whose id arrives in the "seriesId" extra, and
 * lets the user tip gold coins to it. The list is loaded in pages by GrantListTask: pulling down
 * reloads page 1, and pulling up asks for the next page until the server reports the end. The
 * flags loading, page and endReached are shared between the refresh callbacks and the task
 * callbacks to keep one request in flight at a time. A reward is checked against goldBalance and
 * then sent with GrantSeriesTask. On success the balance shown is lowered locally and the list is
 * reloaded from page 1.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GrantAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Exs;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.service.SettingService;
import com.pelverix.task.GrantListTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import com.pelverix.task.GrantSeriesTask;

/**
 * 打赏书单
 */
public class SpecialBookGrantedListActivity extends SupperActivity implements
		View.OnClickListener {

	/**
	 * Target list id; every task call is made for it, and nothing is wired up when it is empty.
	 */
	private String seriesId;
	private GrantAdapter adapter;

	/**
	 * True only when the launching intent carried "my_pub", which blocks rewarding one's own list.
	 */
	private boolean myPublish = false;

	View balanceLayout;

	TextView balanceText;

	EditText amountInput;

	View diceButton;

	TextView cancelButton;

	PullToRefreshListView listView;

	private View footerView;

	private TextView totalPeopleText;

	private TextView totalGoldText;

	/**
	 * Set while a GrantListTask is running and cleared in its onFinally, so overlapping pulls are
	 * dropped.
	 */
	private boolean loading = false;

	private int page = 1;

	private boolean endReached = false;

	/**
	 * Coin count used to check the entered amount; it stays 0 when no user has been found, so
	 * every positive amount then counts as too much.
	 */
	private int goldBalance;

	@Override
	protected int getContentView() {
		return R.layout.act_special_book_granted;
	}

	public static Intent createIntent(Context context, Special special) {
		Intent intent = new Intent(context,
				SpecialBookGrantedListActivity.class);
		intent.putExtra("seriesId", special.getSeriesID());
		return intent;
	}

	public static Intent createIntentForSeries(Context context, String seriesId) {
		Intent intent = new Intent(context,
				SpecialBookGrantedListActivity.class);
		intent.putExtra("seriesId", seriesId);
		return intent;
	}

	/**
	 * Only this variant passes "my_pub"; the other two leave myPublish false.
	 */
	public static Intent createIntentForRelatedSeries(Context context,
			BookRelatedSeries relatedSeries) {
		Intent intent = new Intent(context,
				SpecialBookGrantedListActivity.class);
		intent.putExtra("seriesId", relatedSeries.getId());
		intent.putExtra("my_pub", relatedSeries.isMyPublish());
		return intent;
	}

	@Override
	protected void initViews() {
		super.initViews();
		balanceLayout = findViewById(R.id.layout_special_for_dialog_balance_layout);
		balanceText = (TextView) findViewById(R.id.layout_special_for_dialog_balance);
		amountInput = (EditText) findViewById(R.id.layout_special_for_dialog_editNum);
		diceButton = findViewById(R.id.layout_special_for_dialog_dice);
		cancelButton = (TextView) findViewById(R.id.layout_special_for_dialog_cancel);
		listView = (PullToRefreshListView) findViewById(R.id.act_special_bla_listView);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		seriesId = getIntent().getStringExtra("seriesId");
		myPublish = getIntent().getBooleanExtra("my_pub", false);
		// With an empty id the list, footer and listeners are never set up, which is why onDestroy
		// checks adapter for null.
		if (!StringUtil.isEmpty(seriesId)) {

			initLayoutInflater();

			initFooter();

			adapter = new GrantAdapter(this);

			listView.setAdapter(adapter);

			cancelButton.setOnClickListener(this);
			diceButton.setOnClickListener(this);
			balanceLayout.setOnClickListener(this);
			getGlobalView().setOnClickListener(this);
			// First load shows a progress dialog; later pull refreshes rely on the list's own
			// indicator.
			loadGrantedList(true, 1);

			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onTopRefresh() {
					loadGrantedList(false, 1);
				}

				@Override
				public boolean onBottomRefresh() {
					// Returning true keeps the bottom pull active while more pages may exist. The
					// page number only advances when no request is running, so a pull during a
					// load does not skip a page.
					if (!endReached) {
						if (!loading) {
							page += 1;
							loadGrantedList(false, page);
						}
						return true;
					}
					return false;
				}
			});

			amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Consumes every editor action so the keyboard just closes and nothing is
					// submitted.
					KeyBoardManager.getInstance(
							SpecialBookGrantedListActivity.this)
							.hideSoftInputFromView(amountInput);
					return true;
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshBalance();
	}

	/**
	 * 刷新余额
	 */
	private void refreshBalance() {
		User user = UserUtil.getCurrentUser();
		if (user != null) {
			// Fractional coin counts are truncated by the int cast, for example 99.7 becomes 99.
			goldBalance = (int) user.getAndroidGoldNum();
			if (goldBalance > 0) {
				balanceText.setText(goldBalance + " 金币");
			} else {
				balanceText.setText("无可用金币，请充值");
			}
		} else {
			balanceText.setText("");
		}
	}

	private void reportRewardClick(final String page){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("Reward_Click", page);
		AnalyticsUtil.onEvent(SpecialBookGrantedListActivity.this, "Reward_Click", map);
	}
	
	/**
	 * 初始化Footer
	 */
	private void initFooter() {
		footerView = layoutInflater.inflate(R.layout.layout_granted_footer,
				null);
		totalPeopleText = (TextView) footerView
				.findViewById(R.id.layout_granted_footer_total_pnumber);
		totalGoldText = (TextView) footerView
				.findViewById(R.id.layout_granted_footer_total_gnumber);

		listView.addFooterView(footerView);
	}

	@Override
	public void onClick(View v) {
		if (v == diceButton) {
			// 随机金额 10 ~ 200
			int amount = new Random().nextInt(191) + 10;
			amountInput.setText(String.valueOf(amount));
			reportRewardClick("书单-随机金额");
		} else if (v == cancelButton) {
			if (myPublish) {
				ToastUtil.show(this, "不能打赏自己发布的书单");
				return;
			}
			String donateAmountStr = (amountInput.getText().toString().trim());
			if (StringUtil.isEmpty(donateAmountStr)) {
				ToastUtil.show(this, "请输入打赏金额");
				return;
			}

			int donateAmount = 0;
			try {
				donateAmount = Integer.parseInt(donateAmountStr);
			} catch (Exception e) {
				ToastUtil.show(this, "输入不合法");
				return;
			}

			if (donateAmount <= 0) {
				ToastUtil.show(this, "打赏金币数必须>0");
				return;
			}

			// With a balance of 150, entering 200 lands here and opens the top-up screen instead
			// of sending anything.
			if (donateAmount > goldBalance) {
				ToastUtil.show(this, "余额不足");
				startActivity(R1Activity.createIntentFromPage(this,
						"special_grant"));
				return;
			}

			grantReward(donateAmount);
			
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("Reward_Done", "书单-打赏金额 = " + donateAmount);
			AnalyticsUtil.onEvent(SpecialBookGrantedListActivity.this, "Reward_Done", map);

		} else if (v == balanceLayout) {
			startActivity(R1Activity.createIntentFromPage(this, "打赏"));
			reportRewardClick("书单-余额");
		} else {
			// Any other click, including the global view, just hides the keyboard.
			KeyBoardManager.getInstance(this).hideSoftInputFromView(amountInput);
		}
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("打赏榜");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is null when the activity started without a list id.
		if (adapter != null) {
			adapter.destroy();
		}
	}

	/**
	 * 下载列表
	 */
	private void loadGrantedList(boolean showPD, int newPage) {
		if (loading) {
			return;
		}
		loading = true;
		// A request for page 1 starts over, clearing the end marker so bottom pulls work again.
		if (newPage == 1) {
			page = 1;
			endReached = false;
		}
		if (showPD) {
			showProgressDialog("加载中...");
		}
		new GrantListTask(this, seriesId, newPage) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				super.onSuccess(t);
				Exs exs = (Exs) t;
				if (exs != null) {
					// Totals and footer dividers come only from the first page, and the old rows
					// are cleared here rather than before the request, so the list does not go
					// blank while loading.
					if (getPage() == 1) {
						int totalCount = exs.getCount();
						if (totalCount <= 0) {
							listView.setFooterDividersEnabled(false);
						} else {
							listView.setFooterDividersEnabled(true);
						}
						adapter.clearItems();
						totalPeopleText.setText("共" + totalCount + "人打赏");
						totalGoldText.setText("获得 " + exs.getNum() + "金币");
					}

					// An end response beyond page 1 adds none of its rows and stops further bottom
					// loads. An end response on page 1 still shows its rows.
					if (exs.isEnd() && getPage() > 1) {
						page = 1;
						endReached = true;
					} else {
						List<ExcetionalSeries> list = exs.getExs();
						if (list != null && list.size() > 0) {
							for (ExcetionalSeries s : list) {
								adapter.addItem(s, null);
							}
						}
					}
				}
			};

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				loading = false;
				SpecialBookGrantedListActivity.this.closeProgressDialog();
				// Runs on failure as well, so the flag, dialog and both refresh indicators are
				// always reset.
				adapter.notifyDataSetChanged();
				listView.setTopRefreshComplete();
				listView.setBottomRefreshComplete();
			};
		}.execute();
	}

	/**
	 * 打赏
	 */
	private void grantReward(final int amount) {
		User user = UserUtil.getCurrentUser();
		if (user != null) {
			// Checks again against the stored user's count, which may be newer than goldBalance.
			// With no user the request still goes out.
			if (user.getAndroidGoldNum() < amount) {
				showRechargeDialog();
				return;
			}
		}

		// Blocks repeat taps while the request runs; onFinally turns the button back on.
		cancelButton.setEnabled(false);
		new GrantSeriesTask(this, amount, seriesId) {
			@Override
			protected void onSuccess(Object o) throws Exception {
				handleDonateResult((Boolean) o);
			}

			protected void handleDonateResult(Boolean donateResult) throws Exception {
				super.onSuccess(donateResult);
				ToastUtil.show(SupperApplication.getInstance(), "打赏成功");
				amountInput.setText("");
				// Lowers the balance locally instead of refetching, for example 150 minus 30 shows
				// 120 coins.
				goldBalance = goldBalance - amount;
				balanceText.setText(goldBalance + " 金币");
				BaseEvent event = new BaseEvent(Location.any,
						SettingService.EVENT_TYPE_46);
				// Notifies other screens of the reward through a type 46 event before the
				// leaderboard is reloaded.
				SpecialBookGrantedListActivity.this.sendEvent(event);
				reloadList();
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				cancelButton.setEnabled(true);
			}
		}.execute();
	}

	/**
	 * 刷新列表
	 */
	private void reloadList() {
		loadGrantedList(true, 1);
	}
}
