/*
 * Bundles an event, a callback and a result object into one value. All three are public and
 * mutable, and the constructor sets them together with no null checks.
 */
package zsjh.wj.novel.event;

import zsjh.wj.novel.model.data.CallbackData;
import zsjh.wj.novel.model.data.EventData;
import zsjh.wj.novel.model.data.ResultData;

public class TripleEventHolder {

    public EventData event;
    public CallbackData callback;
    public ResultData result;

    public TripleEventHolder(EventData event, CallbackData callback, ResultData result) {
        this.event = event;
        this.callback = callback;
        this.result = result;
    }
}
