package zsjh.wj.novel.model.data;

/**
 * The event part of a TripleEventHolder.
 */
public class EventData {
}
