/*
 * Declares a presenter that loads chapters for a book id and a view that receives them as
 * BookChapterBean items.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface ChapterListContract {

    interface View2 extends BaseContract.View{

        void showChapters(List<BookChapterBean> chapters);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadChapters(String bookId);
    }
}
