/*
 * Holds one language string, null unless set by the one-argument constructor or setLanguage.
 */
package com.adapter;

public class Bean {
    private String language;

    public Bean(){

    }

    public Bean(String lg){
        language=lg;
    }

    public String getLanguage(){
        return language;
    }
    public void setLanguage(String lg){
        language=lg;
    }
}
