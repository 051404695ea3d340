/*
 * Shows a step-by-step import tutorial as a list of picture-and-text items. The two intent
 * factories set an action, and fillItems reads it back: the font action gives three font-import
 * steps and any other action gives five book-import steps. Items are added to a
 * DataLineImportAdapter with one refresh at the end, and the adapter is released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.DataLineImportAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.DataLineImportItem;

/**
 * 导入教程
 */
public class DataLineUploadActivity extends SupperActivity {

    /**
     * 字体导入
     */
    private static final String fontImportAction = "ACTION_IMPORT_FONT";
    /**
     * 书籍导入
     */
    private static final String bookImportAction = "ACTION_IMPORT_BOOK";
    /**
     * 列表
     */
    ListView listView;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private DataLineImportAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.act_data_line_import_list);
    }

    /**
     * The action set here is the only thing fillItems uses to pick the font steps.
     */
    public static Intent createFontImportIntent(Context context) {
        Intent intent = new Intent(context, DataLineUploadActivity.class);
        intent.setAction(fontImportAction);
        return intent;
    }

    /**
     * Any action other than the font one leads to the book steps; this factory sets the book
     * action.
     */
    public static Intent createBookImportIntent(Context context) {
        Intent intent = new Intent(context, DataLineUploadActivity.class);
        intent.setAction(bookImportAction);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_data_line_upload;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("导入教程");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DataLineImportAdapter(this);
        listView.setAdapter(adapter);
        fillItems();
    }

    private void fillItems() {
        // Only an exact match with the font action picks the font steps.
        if (getIntent().getAction().equals(fontImportAction)) {
            // Each item holds a drawable, a step label and its instructions; no second argument is
            // passed.
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_1, "第一步:", "使用手机连接电脑，并打开“我的计算机”，找到手机文件夹"), null);
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_2, "第二步:", "找到对应文件夹。文件路径：/Android/data/com.pelverix/files/fonts"), null);
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_3, "第三步:", "添加格式为TTF、OTF、TTC的文件到“fonts”文件夹。"), null);
        } else {
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_1, "第一步:", "使用手机连接电脑，并打开“我的计算机”，找到手机文件夹。"), null);
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_b2, "第二步:", "进入手机文件夹,添加格式为TXT、UMD、PDF、EPUB、EBK2、MOBI的书籍，放入手机文件夹中。"), null);
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_b3, "第三步:", "打开书香云集App,进入书架点击右上角菜单,选择导入书籍。"), null);
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_b4, "第四步:", "点击最底部,导入本机书籍"), null);
            adapter.addData(new DataLineImportItem(R.drawable.data_line_upload_b5, "第五步:", "进入书籍筛选界面，选择需要导入的书籍，点击导入书架即可。"), null);
        }
        // A single refresh is done after all the steps are added.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released after the base class finishes its own teardown.
        adapter.release();
    }
}
