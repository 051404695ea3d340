/*
 * Lets the user pick which storage location holds downloaded books and moves existing books there.
 * onCreate sends EVENT_TYPE_39; executeEvent loads the storage list and posts message 1, and
 * executeMessage rebuilds the rows with the current download directory selected. Choosing another
 * entry checks its free space, asks for confirmation and runs MoveBooksTask. On success, that task
 * sends the same event again to refresh the selection.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.DirectoryListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.service.SettingService;
import com.pelverix.task.MoveBooksTask;
import com.pelverix.util.UserUtil;
import com.pelverix.util.StorageUtil;

import java.util.List;

public class ChoiceDevInfoActivity extends SupperActivity implements AdapterView.OnItemClickListener
{
    PullToRefreshListView listView;
    DirectoryListAdapter adapter = null;
    /**
     * Filled by executeEvent and read by executeMessage to build the rows.
     */
    List<StorageUtil.StorageInfo> storageList = null;

    @Override
    protected void initView()
    {
        super.initView();

        listView = (PullToRefreshListView) findViewById(R.id.act_font_style_list_lv);
    }

    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ChoiceDevInfoActivity.class);
        return intent;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_font_style;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu("设置书籍下载目录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new DirectoryListAdapter(ChoiceDevInfoActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The same event is sent again after a successful move, which rebuilds the list.
        sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_TYPE_39));
    }

    @Override
    public void executeEvent(BaseEvent event)
    {
        super.executeEvent(event);
        // Reacts only to EVENT_TYPE_39 sent from this screen's own location; with fewer than two
        // storage locations no message is posted and the list stays empty.
        if (event.getWhat() == SettingService.EVENT_TYPE_39)
        {
            if (event.getFrom().getUri().equalsIgnoreCase(this.getLocation().getUri()))
            {
                storageList = StorageUtil.getInstance().getStorageInfos(ChoiceDevInfoActivity.this);
                if (storageList != null && storageList.size() >= 2)
                {
                    sendEmptyMessage(1);
                }
            }
        }
    }

    @Override
    public void executeMessage(Message msg)
    {
        super.executeMessage(msg);
        // Rebuilds every row from storageList. Each row shows the path and getSize labelled MB and
        // keeps the path in extra1. A row is selected only when its path equals the download
        // directory, ignoring case, and a null download directory leaves every row unselected.
        if (msg.what == 1)
        {
            if (storageList != null && storageList.size() != 0)
            {
                adapter.clearItems();
                int index = 1;
                String downPath = UserUtil.getDownloadDir();
                for (StorageUtil.StorageInfo si : storageList)
                {
                    UserCenterItemLine line = new UserCenterItemLine(si.getPath(), index);
                    line.setExtra1(si.getPath());
                    line.setShowArraw(false);
                    String format = "" + si.getSize();
                    String tip = si.getPath() + "　　(" + format + "MB)";
                    if (downPath != null)
                    {
                        if (downPath.equalsIgnoreCase(si.getPath()))
                        {
                            line.setSelected(true);
                        } else
                        {
                            line.setSelected(false);
                        }
                    } else
                    {
                        line.setSelected(false);
                    }
                    line.setText(tip);
                    adapter.addItem(line, null);
                    index++;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Header views shift list positions, so they are subtracted before looking up the adapter
        // row.
        int wantPos = position - listView.getHeaderViewsCount();
        UserCenterItemLine itemLine = (UserCenterItemLine) adapter.getItem(wantPos).getData();
        String curPath = UserUtil.getDownloadDir();
        String wantPath = itemLine.getExtra1();
        // Picking the directory already in use does nothing.
        if (curPath != null)
        {
            if (curPath.equalsIgnoreCase(wantPath))
            {
                return;
            }
        }
        // free space of the new directory in MB
        StatFs fs = new StatFs(wantPath);
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        // Example: 4096-byte blocks with 50000 available give 204800000 bytes, which integer
        // division turns into 195 MB, enough to pass the 128 check.
        long size = (blockSize * availableBlocks) / (1024 * 1024);
        if (size < 128)
        {
            ToastUtil.show(ChoiceDevInfoActivity.this, "新的目录可用空间小于128M,禁止移动", 1);
            return;
        }
        // Both paths travel in the bundle so onOK gets them back; cancelling changes nothing.
        Bundle bundle = new Bundle();
        bundle.putString("old_path", curPath);
        bundle.putString("new_path", wantPath);
        SupperActivity.showConfirmDialog(ChoiceDevInfoActivity.this, "切换目录",
                "移动书籍对某些手机有一定的风险,请慎重！！！\n"
                        + "切换目录时会把旧目录中的书籍移动至新的目录下。" + "如果旧目录中的书籍较多，则会花费较长的时间。是否继续？\n"
                        + "注意:(1)在移动过程中请勿关闭此页面\n(2)请确保新的目录有足够的空间", bundle,
                new ProxyOnClickListener.DialogCallBack()
                {
                    @Override
                    public void onOK(Bundle bundle)
                    {
                        String oldPath = bundle.getString("old_path");
                        String wantPath = bundle.getString("new_path");
                        moveBooks(oldPath, wantPath);
                    }

                    @Override
                    public void onCancel(Bundle bundle)
                    {

                    }
                });
    }

    /**
     * Moves the books in the background behind a progress dialog. On a true result it re-sends
     * EVENT_TYPE_39, so the rows re-read storage and show the new selection, and shows a toast. A
     * false result changes nothing on screen.
     */
    private void moveBooks(String oldPath, String newPath)
    {
        new MoveBooksTask(ChoiceDevInfoActivity.this, oldPath, newPath)
        {
            @Override
            protected void onSuccess(Object object) throws Exception
            {
                onMoveResult((Boolean) object);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                showProgressDialog("正在移动书籍至新的目录");
            }

            protected void onMoveResult(Boolean success) throws Exception
            {
                // Runs the task's default success handling before checking the result.
                super.onSuccess(success);
                if (success)
                {
                    sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_TYPE_39));
                    ToastUtil.show(ChoiceDevInfoActivity.this.getApplicationContext(), "移动成功");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }
}
