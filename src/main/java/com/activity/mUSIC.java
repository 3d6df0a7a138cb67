/*
 * Lets the user preview a fixed list of eight bundled tracks in a horizontal list and pick one as
 * background music. The pick goes back to the caller through setResult with code 2 and the extras
 * "result" (the raw resource id), "singer" and "name". Playback runs through the MusicMediaHelper
 * instance: onCreate stops it before handing it the list, item taps start or pause a track by
 * position, and onPause, back and onDestroy stop it again. Choosing an item finishes at once,
 * while leaving through the back control without a choice asks for confirmation and returns 0.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adapter.Music;
import com.adapter.MusicAdapter;
import com.cybeRel.MusicMediaHelper;
import com.cybeRel.cybeRel;
import com.elveNia.lxBtn;

import java.io.IOException;
import java.util.ArrayList;

public class mUSIC extends ActBasic {
    private lxBtn back;
    private TextView tip;
    private RecyclerView music;
    private MediaPlayer mediaPlayer;
    private FrameLayout bg;
    private MusicMediaHelper VPlayer = null;
    /**
     * Holds the chosen track's raw resource id; 0 means nothing has been chosen, which the back
     * control tests.
     */
    private int mMusic = 0;
    private String singer;
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // The helper comes from getInstance, so any playback it still has running is stopped
        // before this screen sets its own list.
        VPlayer = MusicMediaHelper.getInstance();
        VPlayer.stopPlay();
        onFindView();
        onclick();
        mediaPlayer=new MediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopping here as well as in onBackPressed and onDestroy keeps the preview from playing
        // once the screen leaves the foreground.
        VPlayer.stopPlay();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        VPlayer.stopPlay();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        VPlayer.stopPlay();
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    private void onclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result=new Intent();
                // With a track chosen, the same extras that onItemSet sends are returned
                // immediately; otherwise a dialog asks before returning 0.
                if(mMusic!=0){
                    result.putExtra("result",mMusic);
                    result.putExtra("singer",singer);
                    result.putExtra("name",name);
                    setResult(2,result);
                    finish();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(mUSIC.this);
                    builder.setTitle("提示");
                    builder.setMessage("当前MV未设置背景音乐，是否确认返回？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A 0 under "result", with no singer or name, tells the caller that no
                            // music was chosen.
                            result.putExtra("result",0);
                            setResult(2,result);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }
    private void onFindView() {
        // Header height scales Vy by 125/1063; for Vy = 1063 it is 125, and the same value makes
        // the back control a square.
        float toph=Vy*125/1063.0f;
        music= findViewById(R.id.musiclist);
        tip=findViewById(R.id.music_tip);
        tip.setText("Music");
        back=findViewById(R.id.music_back);
        back.Init(false,R.mipmap.top_icon_return,R.mipmap.top_icon_return);
        bg = findViewById(R.id.rcy_bg);

        cybeRel.setViewFLayout(0,Idn,Vx,toph,tip);
        cybeRel.setViewFLayout(0,Idn,toph,toph,back);
        // The list background starts just below the header, at Idn + toph.
        cybeRel.setViewFLayout(0,Idn+toph,Vx,Vy,bg);

        final ArrayList<Music> ms=new ArrayList<>();
        ms.add(new Music("--邓紫棋","来自天堂的魔鬼",R.raw.a1, R.mipmap.mgma));
        ms.add(new Music("--1797","1797",R.raw.a1797, R.mipmap.a1797));
        ms.add(new Music("--黑猫","黑猫-群星",R.raw.heimao, R.mipmap.heimaoa));
        ms.add(new Music("--庄心妍","再见只是陌生人",R.raw.zxy, R.mipmap.zxya));

        ms.add(new Music("--谣君","way back home",R.raw.waybackhome, R.mipmap.yj));
        ms.add(new Music("--Kelly Donovan", "I'm Always Here", R.raw.imhere, R.mipmap.kelldown));
        ms.add(new Music("--Kelly Donovan", "One", R.raw.one, R.mipmap.kelldown));
        ms.add(new Music("--Deepmaniak", "something just like this", R.raw.something, R.mipmap.dep));

        MusicAdapter adapter =new MusicAdapter(this,ms);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        music.setLayoutManager(manager);
        music.setAdapter(adapter);
        // The helper gets the same list object the adapter shows, so a position from a click
        // refers to the same track in both.
        VPlayer.setMusicDatas(this, ms);//设置音乐列表

        adapter.setOnItemClickLitener(new MusicAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position,boolean onPlay,String url) {
                // The onPlay flag comes from the adapter and chooses between starting the track at
                // position and toggling pause on the current one.
                if(onPlay){
                    //开启音乐播放
                    Log.d("Test","开始播放");
                    VPlayer.startPlay(mUSIC.this, position);
                }else{
                    //暂停音乐
                    VPlayer.playPause();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemSet(View view, int positon) {
                // Copies the picked track's id, singer and name into the fields; R.raw ids are
                // nonzero, so for these tracks the result is set and the screen finishes at once.
                mMusic=ms.get(positon).getid();
                singer=ms.get(positon).getsinger();
                name=ms.get(positon).getName();
                Intent result=new Intent();
                if(mMusic!=0){
                    result.putExtra("result",mMusic);
                    result.putExtra("singer",singer);
                    result.putExtra("name",name);
                    setResult(2,result);
                    finish();
                }
            }
        });
    }

    private void btnPlay(int resourceId) throws IOException {
        mediaPlayer=MediaPlayer.create(this,resourceId);
        mediaPlayer.start();
    }

    private void btnPause(){
        // Stops only when a player exists and is playing; a stopped MediaPlayer has to be prepared
        // again before it can start.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            Log.d("TEST", "停止播放--");
            mediaPlayer.stop();
        }
    }
}
