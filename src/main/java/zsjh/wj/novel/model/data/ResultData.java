package zsjh.wj.novel.model.data;

/**
 * The result part of a TripleEventHolder.
 */
public class ResultData {
}
