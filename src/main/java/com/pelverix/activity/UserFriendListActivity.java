/*
 * Shows a friend list whose rows can be swiped to reveal a delete button, with a text "add friend"
 * item in the action bar. onCreate attaches the adapter, fills it with sample friends and installs
 * a swipe-menu creator; swipe clicks remove the row from the adapter, while row and action-bar
 * clicks only show toasts. The adapter lives for the whole activity and is released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.FriendListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

public class UserFriendListActivity extends SupperActivity implements
        AdapterView.OnItemClickListener,SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Assigned in initView; onCreate uses it after super.onCreate returns, so it must be non-null
     * by then.
     */
    SwipeMenuListView listView;
    /**
     * Created in onCreate, so it stays null if the activity is destroyed before that point.
     */
    FriendListAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        listView = (SwipeMenuListView) findViewById(R.id.act_user_friend_list_view);
    }


    /**
     * Builds an explicit intent for starting this screen from any context.
     */
    public static Intent newIntent(Context context){
        return new Intent(context,UserFriendListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_friend;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("我的好友");
        List<ActionBarMenu.ItemView> lst = new ArrayList<ActionBarMenu.ItemView>();
        // This is the only item added, so it sits at child index 0, which onActionBarClick relies
        // on.
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createAddFriendView());
        itemView.setClickable(true);
        lst.add(itemView);
        actionBarMenu.setItems(lst);
        return actionBarMenu;
    }

    private TextView createAddFriendView(){
        TextView textView = new TextView(this);
        // Padding on every side is a fifth of what dip2px returns for 40, using integer division;
        // a result of 82 gives 16.
        int pad = ScreenUtil.dip2px(this, 40) / 5;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setPadding(pad,pad,pad,pad);
        textView.setLayoutParams(layoutParams);
        textView.setText("添加好友");
        textView.setTextColor(getResources().getColor(R.color.col_565656));
        textView.setTextSize(18f);
        return textView;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        ActionBarMenu actionBarMenu = getActionBarMenu();

        View itemView=actionBarMenu.getChildItemView(0);
        // Matches by object identity against the first action-bar child, the add-friend view.
        if(view==itemView){

            ToastUtil.show(this, "您点击了添加好友！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(this);
        adapter=new FriendListAdapter(this);
        listView.setAdapter(adapter);
        addSampleFriends();

        // The creator builds each row's swipe menu; because it adds exactly one item, that item
        // arrives at index 0 in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // Opaque red-orange background behind the delete icon.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(ScreenUtil.dip2px(UserFriendListActivity.this, 90));
                deleteItem.setIcon(R.drawable.icon_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
    }

    private void addSampleFriends() {
        // Adds twelve rows, the same four friends three times over; duplicates become separate
        // rows.
        adapter.addItem(new FriendInfo("","张三","张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("","李四","张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("","王五","张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("","赵六","张三李四王五，I am 赵六"), null);
        adapter.addItem(new FriendInfo("","张三","张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("","李四","张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("","王五","张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("","赵六","张三李四王五，I am 赵六"), null);
        adapter.addItem(new FriendInfo("","张三","张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("","李四","张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("","王五","张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("","赵六","张三李四王五，I am 赵六"), null);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only index 0, the delete item, is handled; any other index does nothing but still
        // returns true.
        switch (index) {
            case 0:
                ToastUtil.show(this, "你点击了delete>>>>>>>>>" + position);

                // Removes the entry at the swiped row's position, and the notify call then redraws
                // the list without it.
                adapter.delItem(position);
                adapter.notifyDataSetChanged();


                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The toast shows the clicked row's position.
        ToastUtil.show(this, "item>>>>>>>>>"+i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the activity is destroyed before onCreate assigned the adapter.
        if(adapter!=null){
            adapter.destory();
        }
    }
}
