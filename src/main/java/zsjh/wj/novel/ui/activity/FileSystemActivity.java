/*
 * Starts at external storage, or at the app's files folder when that is null or not a folder. It
 * lists one folder at a time through show(), which is also the refresh step after adding or
 * deleting. Taps on folders move into them, taps on files toggle checks, and both buttons act on
 * adapter.getCheckedFiles(). Adding reads each checked file as UTF-8 and splits it with CHAPTER.
 * It saves each chapter's text and then the CollBookBean through CollBookManager, with the book id
 * computed from the file's absolute path.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import app.novel.ui.adapter.BaseListAdapter;
import app.novel.ui.adapter.CheckableFileAdapter;
import butterknife.BindView;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.ui.base.BaseActivity;
import zsjh.wj.novel.utils.IdUtils;
import zsjh.wj.novel.utils.StringUtils;
import zsjh.wj.novel.utils.ToastUtils;

/**
 * Local .txt files: browse the folders of the storage, check files, add them to the shelf as
 * local books (split into chapters at "第…章" lines, texts cached for the reader) or delete them.
 */
public class FileSystemActivity extends BaseActivity {
    /**
     * Matches a whole line that has optional leading whitespace, then 第, then one or more Arabic
     * digits or listed Chinese numerals, then one of 章回节卷, then anything. For example, "  第12章 x"
     * matches and "序章" does not.
     */
    private static final Pattern CHAPTER = Pattern.compile("^\\s*第[0-9零一二三四五六七八九十百千万]+[章回节卷].*");

    /**
     * ButterKnife-generated code assigns these fields, so they cannot be private, and they are
     * null until binding runs.
     */
    @BindView(R.id.file_system_back)
    LinearLayout mBack;
    @BindView(R.id.file_system_tv_path)
    TextView mTvPath;
    @BindView(R.id.file_system_tv_back_last)
    TextView mTvBackLast;
    @BindView(R.id.file_system_cb_selected_all)
    CheckBox mSelectAll;
    @BindView(R.id.file_system_btn_delete)
    Button mBtnDelect;
    @BindView(R.id.file_system_btn_add_book)
    Button mBtnAdd;
    @BindView(R.id.file_system_rv_content)
    RecyclerView mFileList;

    private CheckableFileAdapter adapter;
    /**
     * The upper limit of the back-to-parent action.
     */
    private File root;
    /**
     * The folder last passed to show(), reused to refresh after an add or delete.
     */
    private File current;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FileSystemActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_system;
    }

    @Override
    protected void initView() {
        adapter = new CheckableFileAdapter();
        mFileList.setLayoutManager(new LinearLayoutManager(this));
        mFileList.setAdapter(adapter);
        root = Environment.getExternalStorageDirectory();
        // If storage is unavailable, the app's own files folder becomes both the start and the
        // upper limit.
        if (root == null || !root.isDirectory()) {
            root = getFilesDir();
        }
        show(root);
    }

    /** Lists the folders and .txt files of a folder, folders first. */
    private void show(File dir) {
        current = dir;
        mTvPath.setText(dir.getAbsolutePath());
        // listFiles() returns null for an unreadable folder, which leaves the listing empty.
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                // Hidden names that start with "." are skipped. Folders are kept, and so are files
                // ending in .txt in any letter case, such as "Book.TXT".
                if (!f.getName().startsWith(".") && (f.isDirectory() || f.getName().toLowerCase().endsWith(".txt"))) {
                    list.add(f);
                }
            }
        }
        // Folders come before files, then names compare case-insensitively. For example, [b.txt,
        // A/, a.txt] becomes [A/, a.txt, b.txt].
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.replaceItems(list);
        // A new listing unchecks select-all, then the button state is recomputed from the
        // adapter's checked count.
        mSelectAll.setChecked(false);
        updateButtons();
    }

    private void updateButtons() {
        int checked = adapter.getCheckedCount();
        mBtnAdd.setText("加入书架(" + checked + ")");
        // Add and delete are enabled only when at least one file is checked. The label shows the
        // count, so two checked files give "加入书架(2)".
        mBtnAdd.setEnabled(checked > 0);
        mBtnDelect.setEnabled(checked > 0);
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvBackLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File parent = current.getParentFile();
                // Stops at root even when root has a parent, so this button never leaves the
                // starting folder.
                if (parent != null && !current.equals(root)) {
                    show(parent);
                }
            }
        });
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                File file = adapter.getItem(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    // Only files toggle; folders are opened instead.
                    adapter.toggleChecked(position);
                    updateButtons();
                }
            }
        });
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setAllChecked(mSelectAll.isChecked());
                updateButtons();
            }
        });
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only successful reads count. For example, 3 checked files with one IOException
                // give a toast of 2.
                int added = 0;
                for (File file : adapter.getCheckedFiles()) {
                    if (addLocalBook(file)) {
                        added++;
                    }
                }
                ToastUtils.show("已加入书架：" + added + "本");
                show(current);
            }
        });
        mBtnDelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (File file : adapter.getCheckedFiles()) {
                    file.delete();
                }
                // Relisting takes the deleted files out of view and resets the check state.
                show(current);
            }
        });
    }

    /** Stores a .txt file as a local book: one chapter per "第…章" line (the whole file when none). */
    private boolean addLocalBook(File file) {
        // The chapter links and chapter ids below are also built from this id.
        String bookId = IdUtils.toId(file.getAbsolutePath());
        List<BookChapterBean> chapters = new ArrayList<>();
        String title = file.getName().replaceAll("(?i)\\.txt$", "");
        // Text before the first chapter line is stored under the file's own title.
        String chapterTitle = title;
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the reader even when reading fails. The bytes are decoded as
        // UTF-8 whatever the file's actual encoding.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (CHAPTER.matcher(line).matches()) {
                    // The text gathered so far is flushed under the previous title. The chapter
                    // line then becomes the new title and is not part of any chapter text.
                    addChapter(bookId, chapters, chapterTitle, text);
                    chapterTitle = line.trim();
                    text.setLength(0);
                } else {
                    text.append(line).append('\n');
                }
            }
            // Flushes the last chapter at end of file.
            addChapter(bookId, chapters, chapterTitle, text);
        } catch (IOException e) {
            // No CollBookBean is saved, but chapters flushed before the error have already been
            // written by addChapter.
            return false;
        }
        CollBookBean book = new CollBookBean();
        book.set_id(bookId);
        book.setTitle(title);
        book.setAuthor("");
        book.setLocal(true);
        book.setChaptersCount(chapters.size());
        // With no non-blank text, for example a blank file, chaptersCount is 0 and lastChapter is
        // "".
        book.setLastChapter(chapters.isEmpty() ? "" : chapters.get(chapters.size() - 1).getTitle());
        // The file's modification time becomes the updated date, and the current time becomes the
        // last-read date, both in the same pattern.
        book.setUpdated(StringUtils.formatDate(file.lastModified(), "yyyy-MM-dd'T'HH:mm:ss"));
        book.setLastRead(StringUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        book.setBookChapters(chapters);
        CollBookManager.getInstance().saveCollBook(book);
        return true;
    }

    private static void addChapter(String bookId, List<BookChapterBean> chapters, String title, StringBuilder text) {
        // Chapters whose text is only whitespace are skipped. So two heading lines in a row drop
        // the first heading, and the following text goes under the second.
        if (text.toString().trim().length() == 0) {
            return;
        }
        BookChapterBean chapter = new BookChapterBean();
        chapter.setBookId(bookId);
        chapter.setTitle(title);
        // The link is bookId/index, where index is the current list size. The first saved chapter
        // gets bookId/0 and the third gets bookId/2, and skipped chapters take no index.
        chapter.setLink(bookId + "/" + chapters.size());
        chapter.setId(IdUtils.toId(chapter.getLink()));
        chapters.add(chapter);
        // Each chapter's text is saved as soon as it is flushed, before addLocalBook saves the
        // book itself.
        CollBookManager.getInstance().saveChapterInfo(bookId, title, text.toString());
    }
}
