/*
 * Declares a presenter that loads a ranking by id, with a flag for loading more, and a view that
 * shows RankingCommBean items.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.RankingCommBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface RankingContract {

    interface View2 extends BaseContract.View{

        void showRanking(List<RankingCommBean> rankingCommBeen);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadRanking(String rankingId, boolean loadMore);
    }
}
