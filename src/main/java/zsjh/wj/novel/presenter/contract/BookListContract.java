/*
 * Declares a view that shows book lists and liked tags, and a presenter that creates or updates a
 * book list named by bookListId.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.model.bean.LikeTagBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookListContract {

    interface View2 extends BaseContract.View{

        void showBookLists(List<BookListBean> bookListBeen);

        void showTags(List<LikeTagBean> tags);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void createBookList(String title,String desc,int stage, String tags,String bookListId);

        /**
         * Takes a book count in the slot where createBookList takes a stage value.
         */
        void updateBookList(String title,String desc,int bookNum, String tags,String bookListId);
    }
}
