/*
 * Response type whose parser ignores the body and returns itself unchanged.
 */
package zsjh.wj.novel.net;

import org.json.JSONException;

import zsjh.wj.novel.net.base.BaseBean;

public class EvaluationRequest  extends BaseBean<EvaluationRequest>{
    @Override
    public EvaluationRequest parseJSON(String data) throws JSONException {
        return this;
    }
}
