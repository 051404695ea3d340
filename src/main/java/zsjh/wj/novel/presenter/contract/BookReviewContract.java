/*
 * Declares a presenter that loads reviews for a book id and a view that receives them as
 * BookCommListBean items.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookReviewContract {

    interface View2 extends BaseContract.View{

        void showReviews(List<BookCommListBean> bookReviews);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadReviews(String bookId);
    }
}
