/*
 * PagerAdapter whose pages are DronePager views that serve both as page content and as page keys.
 * When a page is added, a one-shot pre-draw listener gives it the container's laid-out size and
 * reapplies the stored selection. setItemSel marks exactly one page selected and remembers the
 * index, so pages instantiated later match it.
 */
package com.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.FenriBex.DronePager;

import java.util.ArrayList;
import java.util.List;

public class MyDronPagerAdapter extends PagerAdapter {
    private static final String TAG = "MyDronPagerAdapter";

    private List<DronePager> pagers;
    /**
     * Last index accepted by setItemSel; reapplied each time a page is instantiated.
     */
    private int selPos;
    public MyDronPagerAdapter(List<DronePager> pagers) {
        this.pagers = pagers;
    }
    /**
     * Starts empty; pages come later through setList.
     */
    public MyDronPagerAdapter() {
        this.pagers = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pagers.size();
    }
    @Override
    public int getItemPosition(Object object) {
        // The default reports every page as unchanged, so after setList the pages already added
        // stay in place.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        /*把pager添加到container中*/
        if(pagers == null){
            return null;
        }
        final DronePager pager = pagers.get(position);
        /*取出pagers中相应位置的View对象*/
        Log.d(TAG, "instantiateItem: "+(pager.DName!=null?pager.DName.getText():null));
        // The listener removes itself, so it runs once, on the first draw after layout, when the
        // container's width and height are real values.
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                pager.setVwh(container.getWidth(),container.getHeight());
                setItemSel(selPos);
                return true;
            }
        });
        container.addView(pager);
        return pager;
    }
    public void setItemSel(int pos){
        // Empty lists and indexes at or past the end are ignored and keep selPos. A negative index
        // passes these checks and, since no i equals it, deselects every page.
        if(pagers==null || pagers.size()==0)return;
        if(pos >= pagers.size())return;
        selPos=pos;
        Log.d(TAG, "setItemSel: "+pos+"  pager:"+pagers.size());
        for(int i=0; i< pagers.size(); i++){
            if(i==pos){
                pagers.get(pos).setSel(true);
            }else{
                pagers.get(i).setSel(false);
            }

        }

    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page that instantiateItem returned for this position.
        container.removeView((DronePager)object);
    }


    public void setList(List<DronePager> pagers) {
        this.pagers = pagers;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are their own keys, so identity comparison is enough.
        return view == o;
    }
}
