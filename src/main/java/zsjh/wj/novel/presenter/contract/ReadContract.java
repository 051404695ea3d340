/*
 * Declares the reader's view and presenter. The presenter loads a book's chapters and caches
 * chapters from a ChapterItem list. The view receives the chapters and show or hide loading calls.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.ui.base.BaseContract;
import zsjh.wj.novel.widget.page.ChapterItem;


public interface ReadContract extends BaseContract{

    interface View2 extends BaseContract.View{

        void showLoading();

        void hideLoading();

        void showChapters(List<BookChapterBean> chapters);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadChapters(String mBookId);

        void cacheChapters(String mBookId, String mBookName, List<ChapterItem> chapterLists);
    }
}
