/*
 * Declares the chapter download view and presenter. The presenter downloads a start-to-end range
 * of a book's chapters, cancels by book id and source, and saves page lists. The view gets
 * chapters, downloaded chapters, ads and completion.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.ui.base.BaseContract;
import zsjh.wj.novel.widget.page.ChapterItem;

public interface ChapterCacheContract extends BaseContract{

    interface Presenter extends BaseContract.Presenter<View2>{

        void downloadChapters(final int start, final int end, final String bookId,
                             final int source, final int stream, final String bookName);

        void cancelDownload(String bookId, int source);

        void saveChapterPages(String bookId, List<ChapterItem> allList, int num, String bookName);
    }

    interface View2 extends BaseContract.View{

        /**
         * Empty default body, so implementing views may leave download errors unhandled.
         */
        default void showDownloadError() {}

        void showAds(List<ADInfoBean> ad);

        void showChapters(List<BookChapterBean> chapters);

        void hideLoading();

        void showDownloadedChapters(List<BookChapterBean> chapters);

        void showCompleted();
    }
}
