package com.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.cybeRel.LgFile;
import com.cybeRel.cybeRel;
import com.ixviVan.lgPro;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * One file of the album: a local copy (IsLcd) or a file still on the drone's SD card, whose
 * download state ActAlbum and lgGridApt follow. fPath is the file's full local path (folder plus
 * name), where a download from the card is written.
 */
public class lxFileItem {
    public String fName;
    public String fPath;
    public String fFolder;
    public boolean IsLcd;
    public boolean IsSel = false;
    public boolean IsStopDl = false;
    public boolean IsContinue = false;
    /** -1 idle, 0 queued, 1 downloading, 2 downloaded. */
    public int DlState = -1;
    /** Thumbnail of a card video: 0 needed, 1 downloading, 2 present. */
    public int ThumState = 0;
    public float DlPercent = 0f;
    public long fSize = 0;
    public long fOffset = 0;
    public String SizeStr = "";
    public int dlRet = 0;
    /** The card's own file type (lgPro.lgFileItem.FType), or -1 for a local file. */
    public int SdFType = -1;

    /** A file already on the phone. */
    public lxFileItem(String name, String folder) {
        fName = name;
        fFolder = folder;
        fPath = cybeRel.getFolderPath(folder, name);
        IsLcd = true;
        DlState = 2;
        ThumState = 2;
        DlPercent = 100f;
        fSize = new File(fPath).length();
        SizeStr = cybeRel.getSizeStr(fSize);
    }

    /**
     * A file on the drone's SD card, to be downloaded into folder. namesInFolder lists that
     * folder once for all items, so a video whose thumbnail is already there is not asked for
     * again. Pictures are queued at once; a video waits for a tap.
     */
    public lxFileItem(String name, long size, String folder, lgPro.lgFileItem item, List<String> namesInFolder) {
        fName = name;
        fFolder = folder;
        fPath = cybeRel.getFolderPath(folder, name);
        IsLcd = false;
        fSize = size;
        SizeStr = cybeRel.getSizeStr(size);
        SdFType = item != null ? item.FType : -1;
        if (getFtype() == 1) {
            DlState = -1;
            boolean hasThumb = cybeRel.checkFType(name, "avi") ? LgFile.IsExists(getThumbPath())
                    : namesInFolder != null && namesInFolder.contains(name + cybeRel.PICSTR);
            ThumState = hasThumb ? 2 : 0;
        } else {
            DlState = 0;
            ThumState = 2;
        }
    }

    /** A finished download: the file now sits at folder plus name, with its size on disk. */
    public void updataPath(Context cntx) {
        fPath = cybeRel.getFolderPath(fFolder, fName);
        File f = new File(fPath);
        if (f.exists()) {
            fSize = f.length();
            SizeStr = cybeRel.getSizeStr(fSize);
        }
    }

    /** 0 picture, 1 video, -1 anything else. */
    public int getFtype() {
        if (cybeRel.checkFType(fName, "jpg", "jpeg", "png")) return 0;
        if (cybeRel.checkFType(fName, "mov", "mp4", "avi")) return 1;
        return -1;
    }

    public int isPic() {
        return getFtype() == 0 ? 1 : 0;
    }

    public int isRec() {
        return getFtype() == 1 ? 1 : 0;
    }

    /** The file can be opened on the phone. */
    public boolean isLocal() {
        return IsLcd || DlState == 2;
    }

    /** A card video still without its thumbnail. */
    public boolean checkThDl() {
        return !IsLcd && isRec() == 1 && ThumState == 0;
    }

    /** A card file queued for download. */
    public boolean checkFlDl() {
        return !IsLcd && DlState == 0;
    }

    /**
     * The picture shown for a video, as lgPhotoAdapter reads it: an avi's thumbnail lies in the
     * Thumbnail folder beside it, a mov's or mp4's at the file's path plus ".pic".
     */
    public String getThumbPath() {
        if (cybeRel.checkFType(fName, "avi")) {
            return cybeRel.getFolderPath(fFolder, "Thumbnail/Thumbnail_" + fName + cybeRel.PICSTR);
        }
        return fPath + cybeRel.PICSTR;
    }

    /** The picture to show in the grid, or null while there is none on the phone yet. */
    public String getImgPath() {
        if (getFtype() == 0) {
            return isLocal() ? fPath : null;
        }
        String th = getThumbPath();
        return (IsLcd || ThumState == 2) && !TextUtils.isEmpty(th) ? th : null;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "lxFileItem { Name:%s Lcd:%b Sel:%b DlState:%d ThumState:%d %.1f%% Size:%s Offset:%d Ret:%d Path:%s }",
                fName, IsLcd, IsSel, DlState, ThumState, DlPercent, SizeStr, fOffset, dlRet, fPath);
    }
}
