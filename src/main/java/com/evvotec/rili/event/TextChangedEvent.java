/*
 * Immutable holder that passes on the new text of a schedule's content.
 */
package com.evvotec.rili.event;

/**
 * 日程内容变化
 */
public class TextChangedEvent {
    private String text;

    public TextChangedEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
