/*
 * Declares a view taking the same banner and four book-section lists as BookstoreContract, with a
 * presenter whose refresh takes only a Context and no gender.
 */
package zsjh.wj.novel.presenter.contract;

import android.content.Context;

import java.util.List;

import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookstoreFragmentContract {

    interface View2 extends BaseContract.View{

        void showBookstore(List<BookstoreBannerBean> banners,List<BookstoreBooksBean> popularBooks,List<BookstoreBooksBean> newBooks
                                    ,List<BookstoreBooksBean> finishedBooks,List<BookstoreBooksBean> freeBooks);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void refreshBookstore(Context context);
    }
}
