package com.tencent.cube.model;

/** A project (id and name) as a spinner item. */
public class LabelItem {
    private int index;
    private String name;

    public LabelItem(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
