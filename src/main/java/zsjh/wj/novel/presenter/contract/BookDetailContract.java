/*
 * Declares the book detail screen's view and presenter. The presenter loads details by source id
 * and recommended lists by book id, and adds or removes a CollBookBean on the shelf. The view gets
 * those results plus loading, network-error, request-error and shelf-change callbacks.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookDetailBean;
import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.bean.DetialCommentBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookDetailContract {

    interface View2 extends BaseContract.View{

        void showLoading();

        void hideLoading();

        void showNetworkError();

        void showBookDetail(BookDetailBean bookDetailBean);

        void showRecommendList(List<BookListBean> booklists);

        void showComments(List<DetialCommentBean> detialCommentBeen);

        void showAddSuccess();

        void showRemoveSuccess();

        void showRequestError();
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadBookDetail(String sourceId);

        void loadRecommendList(String bookId);

        void addToShelf(CollBookBean collBookBean);

        void removeFromShelf(CollBookBean collBookBean);
    }

}
