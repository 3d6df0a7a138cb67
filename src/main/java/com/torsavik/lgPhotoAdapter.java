/*
 * Backs a ViewPager with a list of file paths, one page per path, each showing a picture or a
 * video's thumbnail plus a play button for videos. The list is the shared state: the editing
 * methods lock on it, and instantiateItem and getItemPosition rewrite entries in place. They swap
 * a Thumbnail/Thumbnail_ path for the full file once LgFile.IsExists reports that file. Each page
 * carries its path in view tags, so getItemPosition can tell which pages to rebuild on
 * notifyDataSetChanged. Taps on a picture report its path to mClickCbk, and taps on the play
 * button start ActPlayer.
 */
package com.torsavik;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MiladRc.R;
import com.activity.ActPlayer;
import com.cybeRel.LgFile;
import com.cybeRel.cybeRel;
import com.elveNia.lxBtn;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class lgPhotoAdapter extends PagerAdapter
{
    private static final String TAG = "lgPhotoAdapter";
        /**
         * pathkey is the path held in the tapped picture's tag, or null when there is none.
         */
        public interface OnClickListener
        {
            void OnClickListener( String pathkey );
        }
    
    /**
     * Holds one path per page and is the single source for getCount and instantiateItem; getList
     * hands it out directly.
     */
    private final List<String> mViewList = new ArrayList<String>();
    private String SaveFolder = null;
    
    private LayoutInflater inflater;
    private float width = 0.0f ;
    private float height = 0.0f ;
    private Context Cntx = null;
    
    public OnClickListener mClickCbk = null;
    
    public lgPhotoAdapter( Context cntx ) {
        Cntx = cntx;
        inflater = LayoutInflater.from( cntx );
        synchronized( mViewList ) {
            mViewList.clear();
        }
    }
    
    /**
     * mList must not be null, since ArrayList.addAll throws NullPointerException on null.
     */
    public lgPhotoAdapter( Context cntx, ArrayList<String> mList ) {
        Cntx = cntx;
        inflater = LayoutInflater.from( cntx );
        synchronized( mViewList ) {
            mViewList.clear();
            mViewList.addAll( mList );
        }
    }
    
    /**
     * This is the live list, not a copy, so changes made through it bypass the lock and still need
     * notifyDataSetChanged.
     */
    public List<String> getList(){
        return mViewList;
    }
    
    /**
     * A null or empty list leaves the adapter empty, and notifyDataSetChanged then makes the pager
     * re-read getCount and getItemPosition.
     */
    public void setList( List<String> mList,String saveFolder ) {
        SaveFolder = saveFolder;
        synchronized( mViewList ) {
            mViewList.clear();
            if( mList != null && mList.size() > 0 ) {
                mViewList.addAll( mList );
            }
        }
        notifyDataSetChanged();
    }
    
    public boolean checkExists( String FilePath ) {
        // An empty path counts as present; the method takes no lock itself, and addItem calls it
        // while holding the list lock.
        if ( TextUtils.isEmpty( FilePath ) ) { return true; }
        for ( String  item : mViewList ) {
            if( item != null && item.equals( FilePath ) ) {
                return true;
            }
        }
        return false;
    }
    
    public void addItem( String FilePath ) {
        if ( TextUtils.isEmpty( FilePath ) ) {
            return;
        }
        synchronized ( mViewList ) {
            // Skipping duplicates keeps every path unique, which getIndex and delItem's remove by
            // value rely on; nothing is notified here, and ViewPager throws if getCount changes
            // without notifyDataSetChanged.
            if ( !checkExists( FilePath ) ) {
                mViewList.add( FilePath );
            }
        }
    }
    
    public String GetItem( int indx ) {
        synchronized ( mViewList ) {
            if ( indx < 0 || indx >= mViewList.size() ) {
                return null;
            }
            return mViewList.get( indx );
        }
    }
    
    /**
     * The path is passed to LgFile.deleteFileUp before it leaves the list; as with addItem, the
     * caller must notify the pager afterwards.
     */
    public void delItem( int indx ) {
        synchronized ( mViewList ) {
            if ( indx < 0 || indx >= mViewList.size() ) {
                return;
            }
            String tmp = mViewList.get( indx );
            if ( tmp == null ) {
                return;
            }
            LgFile.deleteFileUp( Cntx, tmp );
            // Removal is by value, which hits the same entry as indx while paths stay unique.
            mViewList.remove( tmp );
        }
    }
    
    /**
     * Returns -1 for an empty path and -2 when the path is not listed, so any negative result
     * means there is no page.
     */
    public int getIndex( String FilePath ) {
        if ( TextUtils.isEmpty( FilePath ) ) { return -1; }
        synchronized ( mViewList ) {
            for ( int i = 0; i < mViewList.size(); i++ ) {
                String item = mViewList.get( i );
                if ( item != null && item.equals( FilePath ) ) {
                    return i;
                }
            }
            return -2;
        }
    }
    
    /**
     * Matches either the full path or the thumbnail path, and returns -1 only when both are empty;
     * a null FilePath with a set Thumb still works, because equals(null) is false.
     */
    public int getIndex( String FilePath, String Thumb ) {
        if ( TextUtils.isEmpty( FilePath ) && TextUtils.isEmpty( Thumb ) ) { return -1; }
        synchronized ( mViewList ) {
            for ( int i = 0; i < mViewList.size(); i++ ) {
                String item = mViewList.get( i );
                if ( item != null && (item.equals( FilePath ) || item.equals( Thumb )) ) {
                    return i;
                }
            }
            return -2;
        }
    }

    
    @Override
    public void setPrimaryItem( ViewGroup container, int position, Object object )
    {
        super.setPrimaryItem( container, position, object );
        if ( object instanceof String ) {
            Log.i( TAG, "setPrimaryItem: String:" + object );
        } else {
            Log.i( TAG, "setPrimaryItem: Object:" + object );
        }
    }
    
    @Override
    public int getCount() { return mViewList.size(); }
    
    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        // object is the layout that instantiateItem added and returned, so removing it undoes that
        // add.
        container.removeView( (View) object );
    }
    
    @Override
    public Object instantiateItem( final ViewGroup container, int position ) {
        // The layout is inflated without a parent and added to container at the end; its tag holds
        // the PhotoView, whose tag in turn holds the shown path that getItemPosition reads back.
        View mLayout = inflater.inflate( R.layout.lg_photo_adapter, null );
        PhotoView mPhotoViewImgView = mLayout.findViewById( R.id.PhotoViewImgView );
        mLayout.setTag( mPhotoViewImgView );
            String item = mViewList.get( position );
            // it keeps the path the play button uses, while item becomes the path whose image is
            // shown.
            String it = item;
            boolean isVideo = cybeRel.checkFType( item, "avi" );
            // For an avi, the picture shown is its thumbnail: /d/v.avi gives item
            // /d/Thumbnail/Thumbnail_v.avi.pic while it stays /d/v.avi.
            if ( isVideo ) {
                try {
                    File file = new File( item );
                    String name = file.getName();
                    long Length = file.length() / 1024;
                    String folder = item.substring( 0, item.length() - name.length() );
                    item = folder + "Thumbnail/Thumbnail_" + name + ".pic";
                } catch ( Exception e ) { }
            } else {
                // A listed avi thumbnail points back to its video when that file exists:
                // /d/Thumbnail/Thumbnail_v.avi.pic sets it and the list entry to /d/v.avi, while
                // the thumbnail is still what is shown.
                boolean pic = item.endsWith( ".avi.pic" );
                if ( pic ) {
                    String item2 = item.replace( "Thumbnail/Thumbnail_", "" );
                    boolean exists = LgFile.IsExists( item2.replace( ".avi.pic", ".avi" ) );
                    if ( exists ) {
                        it = item2.replace( ".avi.pic", ".avi" );
                        mViewList.set( position, it );
                    }
                } else {
                    // A picture thumbnail is replaced by the full picture once it exists, so
                    // /d/Thumbnail/Thumbnail_p.jpg becomes /d/p.jpg in both the list and the
                    // image.
                    boolean pic2 = cybeRel.checkFType( item, "jpg", "png", "jpeg" ) && item.contains( "Thumbnail/Thumbnail_" );
                    if ( pic2 ) {
                        String item2 = item.replace( "Thumbnail/Thumbnail_", "" );
                        boolean exists = LgFile.IsExists( item2 );
                        if ( exists ) {
                            mViewList.set( position, item2 );
                            item = item2;
                        }
                    }
                }
            }

            mPhotoViewImgView.setTag( item );
            if ( !TextUtils.isEmpty( item ) ) {
                String imgPath = item;
                // When checkFType matches a video extension, the image is loaded from the same
                // path with .pic appended.
                if ( cybeRel.checkFType( item, "mov", "mp4", "avi" ) ) {
                    imgPath += ".pic";
                }
                // fit() scales the image to the view's measured size, so Picasso waits for layout
                // before loading it.
                Picasso.with( Cntx ).load( new File( imgPath ) ).fit().into( mPhotoViewImgView );
            }
            
            
            mPhotoViewImgView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v ) {
                    Log.d( TAG, "onClick: " + v.getTag() );
                    if ( mClickCbk != null ) {
                        // For an avi page the reported path is the thumbnail, because the tag
                        // holds item, not it.
                        mClickCbk.OnClickListener( v.getTag() != null ? v.getTag().toString() : null );
                    }
                }
            } );
            
            boolean bimgVideo = it.endsWith( ".avi.pic" );
            boolean Video = cybeRel.checkFType( it, "mov", "mp4", "avi" );
            
            lxBtn mVideoBtn = mLayout.findViewById( R.id.PhotoViewVideoBtn );
            { // -- 播放按钮
                mVideoBtn.Init( false, R.mipmap.file_playbtn_def, R.mipmap.file_playbtn_sel );
                // The button shows for videos and for avi thumbnails, and a thumbnail whose video
                // was not found is drawn at half opacity.
                mVideoBtn.setVisibility( Video || bimgVideo ? View.VISIBLE : View.GONE );
                boolean noSound = bimgVideo;
                mVideoBtn.setAlpha( noSound ? 0.5f : 1.0f );
                
                mVideoBtn.setTag( it );
                mVideoBtn.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View view ) {
                        Object obj = view.getTag();
                        if ( !(obj instanceof String) ) {
                            return;
                        }
                        String path = (String) obj;
                        // -- 播放视频。。。
                        Log.i( TAG, "视频播放: " + path );
                        String ItemName = new File( path ).getName();
                        Intent intent = new Intent( Cntx, ActPlayer.class );
                        // SINGLE_TOP with CLEAR_TOP reuses an ActPlayer already on the task stack
                        // and clears the activities above it, instead of stacking another player.
                        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        intent.putExtra( "PlayPathKey", path );
                        intent.putExtra( "PlayTitleKey", ItemName );
                        intent.putExtra( "PlayDateTimeKey", "" );
                        Cntx.startActivity( intent );
                    }
                } );
                // Taps are accepted only when it passed the video check above, independent of the
                // visibility set earlier.
                mVideoBtn.setClickable( Video );
            }

        container.addView( mLayout );
        Log.i( TAG, "instantiateItem:   " + item+"" );
        return mLayout;
    }

    
    @Override
    public int getItemPosition( Object object )
    {
        Log.w( TAG, "getItemPosition: 刷新。。。。。" );
        View mLayout = (View)object;
        Object tag = mLayout.getTag();
        // The path is read back through the layout tag's PhotoView, and any page without it keeps
        // its position.
        if ( tag instanceof PhotoView ) {
            Object obj = ((PhotoView) tag).getTag();
            if ( obj instanceof String ) {
                String imgItem = (String) obj;
                boolean pic = cybeRel.checkFType( imgItem, "jpg", "png", "jpeg" ) && imgItem.contains( "Thumbnail/Thumbnail_" );
                if ( pic ) {
                    String item2 = imgItem.replace( "Thumbnail/Thumbnail_", "" );
                    boolean exists = LgFile.IsExists( item2 );
                    if ( exists ) {
                        // When the full picture now exists, the entry is rewritten and
                        // POSITION_NONE makes the pager destroy this page and build a new one at
                        // that index showing the full picture.
                        int index = mViewList.indexOf( imgItem );
                        
                        if ( index >= 0 ) {
                            mViewList.set( index, item2 );
                            mLayout.setTag( item2 );
                            return POSITION_NONE;
                        }
                    }
                } else {
                    // Pages showing an avi thumbnail are always rebuilt on notifyDataSetChanged,
                    // so instantiateItem picks up a video that has appeared since.
                    boolean bVideo = imgItem.endsWith( ".avi.pic" );
                    if ( bVideo ) {
                        return POSITION_NONE;
                    }
                }
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object )
    {
        // The identity check works because instantiateItem returns the very view it adds to the
        // container.
        return view == object;
    }
}
