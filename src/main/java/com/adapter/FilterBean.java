/*
 * Pairs an image resource id with a mutable selected flag; FilterAdapter reads the flag when it is
 * built and then keeps it in step as the selection moves.
 */
package com.adapter;

public class FilterBean {
    private boolean isSelect;
    private int imgeId;

    public  FilterBean(int id,boolean select){
        this.isSelect = select;
        this.imgeId = id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getImgeId() {
        return imgeId;
    }

    public void setImgeId(int imgeId) {
        this.imgeId = imgeId;
    }
}
