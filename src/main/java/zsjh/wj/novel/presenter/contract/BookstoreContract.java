/*
 * Declares the bookstore view and presenter: one load call yields a banner list and four book
 * sections, delivered together in a single showBookstore call.
 */
package zsjh.wj.novel.presenter.contract;

import android.content.Context;

import java.util.List;

import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookstoreContract {

    interface View2 extends BaseContract.View{

        void showBookstore(List<BookstoreBannerBean> banners,List<BookstoreBooksBean> popularBooks
                                            ,List<BookstoreBooksBean> newBooks,List<BookstoreBooksBean> finishedBooks,List<BookstoreBooksBean> freeBooks);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        /**
         * BookstorePresenter treats sex 1 as one asset choice and every other value as the other.
         */
        void loadBookstore(Context context, int sex);
    }
}
