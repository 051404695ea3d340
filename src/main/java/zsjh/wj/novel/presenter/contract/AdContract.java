/*
 * Pairs an ad view, which gets one ADInfoBean or an empty state, with a presenter that loads ads
 * by space id, size, offset and position.
 */
package zsjh.wj.novel.presenter.contract;

import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface AdContract {

    interface View2 extends BaseContract.View{

        void showAd(ADInfoBean adInfoBean);

        void showEmpty();
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadAd(final String spaceId, final int size, final int offset, final String position);
    }
}
