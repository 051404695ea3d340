/*
 * Declares a presenter that loads one book list by id and a view that receives its detail together
 * with its books in a single call.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookLikeDetialBean;
import zsjh.wj.novel.model.bean.BookListDetailBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookListDetailContract {

    interface View2 extends BaseContract.View{

        void showBookListDetail(BookListDetailBean bookListDetail,List<BookLikeDetialBean> books);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadBookListDetail(String bookListId);
    }
}
