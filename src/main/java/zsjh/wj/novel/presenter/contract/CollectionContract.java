/*
 * Declares the bookshelf view and presenter. The presenter loads the collection with an ad count,
 * refreshes it, deletes, removes and saves books, and records reading progress. The view receives
 * books, updated books, update progress, ads, recommendations, messages and empty or ad-error
 * states.
 */
package zsjh.wj.novel.presenter.contract;

import android.content.Context;

import java.util.List;

import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface CollectionContract{

    interface View2 extends BaseContract.View{

        void showBooks(List<CollBookBean> books);

        void showAds(List<ADInfoBean> ad);

        void showEmpty();

        void showUpdatedBooks(List<CollBookBean> books);

        void showUpdateProgress(int progress);

        void showMessage(String message);

        void showAdError();

        void showRecommendBooks(List<CollBookBean> books);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadCollection(Context context,int adCount);

        void refreshCollection();

        void deleteBooks(List<CollBookBean> books);

        /**
         * Removal takes a String, whereas the other shelf edits take CollBookBean objects.
         */
        void removeBook(String collBookBean);

        void saveBook(CollBookBean collBookBean);

        void saveBooks(List<CollBookBean> books);

        void saveReadProgress(int curChapter,String chapterTitle,int chapterOffest,int pageOffest,String bookId);

    }
}
