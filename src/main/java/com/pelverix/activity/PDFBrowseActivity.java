/*
 * Renders a PDF book page by page into a scrolling list with the platform PdfRenderer. onCreate
 * opens the file chosen by fileOf read-only and builds an adapter whose count is the page count.
 * Each visible row asks render for a bitmap of its page at the list's width. onDestroy closes the
 * renderer and its file descriptor.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * Reads a PDF book: the pages of its file (the imported file, else the downloaded one) one under another,
 * each drawn at the screen's width when it scrolls into view.
 */
public class PDFBrowseActivity extends SupperActivity {

    private PdfRenderer renderer;
    private ParcelFileDescriptor fd;
    private ListView listView;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, PDFBrowseActivity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return com.pelverix.R.layout.act_pdf_browse;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        Book book = (Book) getIntent().getSerializableExtra("book");
        return new ActionBarMenu(book == null || book.getBookTitle() == null ? "PDF" : book.getBookTitle());
    }

    /**
     * Prefers the book URL when it names an existing file on the device, else the path PathUtil
     * gives for the book; a null book or null path gives null.
     */
    static File fileOf(Book book) {
        if (book == null) {
            return null;
        }
        String url = book.getBookURL();
        if (url != null && new File(url).isFile()) {
            return new File(url);
        }
        String path = PathUtil.getBookPath(book);
        return path == null ? null : new File(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(com.pelverix.R.id.act_pdf_browse_list);
        File file = fileOf((Book) getIntent().getSerializableExtra("book"));
        // A null or unreadable file makes open or the renderer constructor throw; the toast shows
        // and no adapter is set, so the list stays empty.
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        } catch (Exception e) {
            ToastUtil.show(this, "无法打开该PDF文件");
            return;
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return renderer == null ? 0 : renderer.getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when one is given; adjustViewBounds lets its height
                // follow the bitmap's aspect ratio.
                ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PDFBrowseActivity.this);
                iv.setAdjustViewBounds(true);
                // Before layout the parent width can be 0, so at least 320 pixels are used.
                iv.setImageBitmap(render(position, Math.max(parent.getWidth(), 320)));
                return iv;
            }
        });
    }

    /**
     * Synchronized because the renderer allows only one open page at a time; the page is closed in
     * finally even when rendering throws.
     */
    private synchronized Bitmap render(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            // Height keeps the page's aspect ratio in integer math: width 1080 on a 612 x 792 page
            // gives 1080*792/612 = 1397. Both the divisor and the result are kept at least 1.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The bitmap starts transparent, so it is filled white before the page content is
            // drawn on it.
            bm.eraseColor(Color.WHITE);
            page.render(bm, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bm;
        } finally {
            page.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The renderer is closed before the descriptor it reads from; either may be null when
            // opening failed.
            if (renderer != null) {
                renderer.close();
            }
            if (fd != null) {
                fd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
