/*
 * Holds an optional string; its helpers treat null and "" alike as no text.
 */
package com.tencent.wetest.common.c;

/** A text that may be absent. */
public class TextValue {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }

    /**
     * Null becomes "", so callers can use the result without a null check.
     */
    public String getTextOrEmpty() {
        return text == null ? "" : text;
    }
}
