/*
 * Event payload that carries one string in a public, mutable text field.
 */
package zsjh.wj.novel.event;

public class TextEvent {

    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
