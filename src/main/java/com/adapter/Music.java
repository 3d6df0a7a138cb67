/*
 * Holds a track's name, singer, raw resource id, background image id and an optional time text;
 * the no-argument constructor leaves all of them unset.
 */
package com.adapter;

public class Music {
    private String name;
    private String singer;
    private String path;
    private String time;
    private int id;
    private int bg;

    public Music(){

    }

    public Music(String singer,String name,int id,int bg){
        this.singer=singer;
        this.name=name;
        // Path is an android.resource URI made from the fixed package name and the id, so an id of
        // 5 ends in "/5".
        this.path="android.resource://"+"com.MiladRc"+"/"+id;
        this.bg=bg;
        this.id=id;
    }

    public String gettime(){
        return time;
    }
    public void setTime(String lg){
        time=lg;
    }

    public String getsinger(){
        return singer;
    }
    public void setSinger(String lg){
        singer=lg;
    }

    public String getName(){
        return name;
    }
    public void setName(String lg){
        name=lg;
    }

    public String getPath(){
        return path;
    }
    public void setPath(String path){
        this.path=path;
    }

    public int getid(){
        return id;
    }
    public void setId(int id){
        this.id=id;
    }

    public int getbg(){
        return bg;
    }
    public void setbg(int id){
        this.bg=id;
    }
}
