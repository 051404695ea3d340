package zsjh.wj.novel.model.data;

/**
 * The callback part of a TripleEventHolder.
 */
public class CallbackData {
}
