package com.tencent.wetest.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A custom on-screen button of the remote controller (layout ctr_tool). It keeps the view that
 * carries its position, its index in the controller's list, the rotation it was placed in, its
 * margins and its size; the remove corner keeps the button it removes.
 */
public class CTRButton extends ImageView {
    private int ctrRotation;
    private View parentView;
    private int listId;
    private CTRButton editBtn;
    private int marX;
    private int marY;
    private int rWidth;
    private int rHeight;

    public CTRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCtrRotation() {
        return ctrRotation;
    }

    public void setCtrRotation(int ctrRotation) {
        this.ctrRotation = ctrRotation;
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public CTRButton getEditBtn() {
        return editBtn;
    }

    public void setEditBtn(CTRButton editBtn) {
        this.editBtn = editBtn;
    }

    public int getMarX() {
        return marX;
    }

    public void setMarX(int marX) {
        this.marX = marX;
    }

    public int getMarY() {
        return marY;
    }

    public void setMarY(int marY) {
        this.marY = marY;
    }

    public int getrWidth() {
        return rWidth;
    }

    public void setrWidth(int rWidth) {
        this.rWidth = rWidth;
    }

    public int getrHeight() {
        return rHeight;
    }

    public void setrHeight(int rHeight) {
        this.rHeight = rHeight;
    }
}
