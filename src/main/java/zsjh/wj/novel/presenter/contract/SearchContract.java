/*
 * Declares the search screen's view and presenter. The presenter loads hot words, results for a
 * word and saved search records, and can clear those records. The view gets one callback per
 * result kind plus loading, empty and records-cleared states.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.SearchBookBean;
import zsjh.wj.novel.model.bean.SearchHotBean;
import zsjh.wj.novel.model.bean.SearchRecordBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface SearchContract {

    interface View2 extends BaseContract.View{

        void showLoading();

        void showHotWords(List<SearchHotBean> searchHotBeen);

        void showEmpty();

        void showSearchResults(List<SearchBookBean> searchBookBeen);

        void showSearchRecords(List<SearchRecordBean> searchRecordBeen);

        void onSearchRecordsCleared();
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadHotWords();

        void loadSearchResults(String recordWord);

        void loadSearchRecords();

        void clearSearchRecords();
    }
}
