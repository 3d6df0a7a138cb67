/*
 * Builds and parses the byte frames exchanged with a flight controller: a start byte, a message
 * id, a payload length (total minus 4), little-endian packed fields, and an XOR checksum in the
 * last byte. Each outgoing builder fills a new array through setHandle, packs its fields and ends
 * with setCheckSum. Some builders also store a ResultCbk that onParseAckData calls when the
 * matching acknowledgement id arrives. Incoming telemetry is decoded in place into the single
 * shared mGpsInFo and handed to cmdCbk, so values from one GPS frame type persist while the other
 * type updates its own fields.
 */
package com.zalmeRa;

import android.text.TextUtils;
import android.util.Log;

import com.MiladRc.R;
import com.cybeRel.cybeRel;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class lxSMRule {

  /**
   * Each builder call replaces the stored callback. SetCircle is answered through CircleRecOk,
   * SetCruise through CruiseRecOk and SetFence through FenceInFo.
   */
  private ResultCbk setCruiseCbk = null;
  private ResultCbk setCircleCbk = null;
  private ResultCbk setFenceCbk = null;
  /**
   * When null, GPSInFo1 and GPSInFo2 frames are not decoded at all, so mGpsInFo keeps its previous
   * values.
   */
  public CmdCbk cmdCbk = null;
  public final GpsInfo mGpsInFo = new GpsInfo();
  public final Ctrl mCtrl = new Ctrl();

  /**
   * Wall-clock time of the last frame accepted by onCheckData.
   */
  private long decodeTimeMs = 0;
  /**
   * Scale between degrees and the integers on the wire, so 22.5 degrees is sent as 225000000. It
   * is public, static and mutable, so changing it alters encoding and decoding for every instance.
   */
  public static double Accuracy = 10000000;
  public static final String TAG = "lxSMRule";
  /**
   * onCheckData accepts either start byte, but setHandle always writes eCmdSendStart.
   */
  public static final byte eCmdRecStart = 0x58;
  public static final byte eCmdSendStart = 0x68;

  public static final byte eAckFailed = 0;
  public static final byte eAckSuccess = 1;

  /**
   * 回传数据处理
   */
  public int onParseAckData(byte[] data) {
    // Returns -1 for a rejected frame, -2 for an unknown id, and 0 otherwise, including for ids
    // that have no case below, such as SetCircle.
    if (!onCheckData(data))
      return -1;
    // Uses the byte overload declared in MsgId, not Enum.valueOf(String).
    MsgId mid = MsgId.valueOf(data[1]);
    if (mid == null)
      return -2;
    cybeRel.lgShowByteArray("数据回传",true,data,data.length);
    if (mid == MsgId.FenceInFo) {
      Log.d("GPS", "onParseAckData: 围栏设置成功");
    }
    switch (mid) {
      case GPSInFo1:
        if (null != cmdCbk) {
          mGpsInFo.initGPS1(data);
          cmdCbk.onGpsInFo(mGpsInFo);
        }

        break;
      case GPSInFo2:
        if (null != cmdCbk) {
          mGpsInFo.initGPS2(data);
          cmdCbk.onGpsInFo(mGpsInFo);
        }
        break;
      case FenceInFo:
        // isOk is true only when data[3] equals 1. The same frame is then decoded by initGPS0,
        // which also reads data[3] as the first byte of the drone string.
        onResultCbk(mid,setFenceCbk,data[3],eAckSuccess);
        mGpsInFo.initGPS0(data);
        break;

      case CircleRecOk:

        // Circle and cruise acknowledgements always report isOk true and pass data[3] as the code.
        if (null != setCircleCbk) {
          setCircleCbk.onCmdResultCbk(mid, true, data[3]);
        }
        break;
      case CruiseRecOk:
        if (null != setCruiseCbk) {
          setCruiseCbk.onCmdResultCbk(mid, true, data[3]);
        }
        break;
    }
    return 0;
  }

  /**
   * The result depends only on mid and isOk: set_tip_Ok for a successful FenceInFo, set_tip_Err
   * for a failed SetFence, and 0 for every other combination.
   */
  public static int getErrorId(MsgId mid,boolean isOk,byte data,byte okv){
    if(isOk){
        if(mid == MsgId.FenceInFo){
            return R.string.set_tip_Ok;
        }
    }
    else {
        switch (mid){
            case SetFence:return R.string.set_tip_Err;
         }
    }
    return 0;
  }

  /**
   * 16-byte frame: lon at 3..6 and lat at 7..10, byte 11 is hSpeed×10, byte 12 holds height bits
   * 0-7, byte 13 holds height bits 8-11 in its low nibble and r bits 0-3 in its high nibble, and
   * byte 14 holds r bits 4-8 in bits 0-4 and turns bits 0-2 in bits 5-7. Example: height 300, r
   * 20, turns 2 gives byte 12 0x2C, byte 13 0x41 and byte 14 0x41.
   */
  public byte[] sendCircleData(double lat, double lon, int hSpeed, int height, int r, int turns, ResultCbk cbk) {
    byte[] data = new byte[16];
    setHandle(data, MsgId.SetCircle.getVl());
    int2Bytes(data, 3, (int) (lon * Accuracy));
    int2Bytes(data, 7, (int) (lat * Accuracy));
    data[11] = (byte) (hSpeed * 10);
    data[12] = (byte) (height & 255);
    data[13] = (byte) ((byte) (height >> 8 & 15) | (byte) (r << 4 & 255));
    byte temp = (byte) ((r & 496) >> 4);
    temp |= (byte) (turns << 5 & 255);
    data[14] = (byte) (temp & 255);
    setCheckSum(data);
    // The callback is stored only after the frame is built, and it replaces any earlier circle
    // callback.
    setCircleCbk = cbk;
    return data;
  }
public  byte[] sendFollowGpsInFo(double lat,double lon){
    // 12-byte frame whose initializer already holds the start, id and length 8. setHandle rewrites
    // the same values. No callback is stored, and onParseAckData has no case for this id.
    byte[] data = new byte[]{lxSMRule.eCmdSendStart,MsgId.FollowCmd.getVl(),(byte)(12-4),0, 0, 0, 0, 0, 0, 0, 0, 0};
    setHandle(data, MsgId.FollowCmd.getVl());
    int2Bytes(data, 3, (int) (lon * Accuracy));
    int2Bytes(data, 7, (int) (lat * Accuracy));
    setCheckSum(data);
    return data;
}
  public byte[] sendPointData(lxPt pt, int turnCount, ResultCbk cbk,int cruiseHeight,int cruiseSpeed,int cruiseStopTimes) {
    // Returns null without touching the stored cruise callback when pt is null or any integer
    // argument is negative.
    if (pt == null || turnCount<0||cruiseHeight<0||cruiseSpeed<0||cruiseStopTimes<0) {
        Log.e(lxSMRule.TAG,"upCruise: 参数异常");
        return null;
    }
    setCruiseCbk = cbk;
    byte[] data = new byte[16];

    setHandle(data, MsgId.SetCruise.getVl());
    int2Bytes(data, 3, (int) (pt.lon * Accuracy));
    int2Bytes(data, 7, (int) (pt.lat * Accuracy));
    // Height is 12 bits spread over three bytes. Example: height 100 puts 4<<5 into byte 11, 12
    // into byte 12 and 0 into bit 0 of byte 13. Speed 5 then sets byte 13 to 10.
    data[11] = (byte) ((byte) turnCount | (  (byte) (cruiseHeight & 7)<<5)); //航点号，高度低3位
    data[12] = (byte) ((byte) (cruiseHeight >> 3) & 0xFF);          //高度中间8位
    data[13] = (byte) ((byte)(cruiseHeight >> 11 )& 0x1);           //高度最高位
    data[13] |= (byte) (cruiseSpeed << 1 &0x7F);          //航速
    data[14] = (byte) (cruiseStopTimes & 0xFF);         //悬停时间低8位
    setCheckSum(data);
   cybeRel.lgShowByteArray("航點數據組裝",true,data,16);
    return data;
  }
    public  byte[] sendFlowInfo(){
       // 9-byte frame with an all-zero payload and length byte 5. Only the header and checksum
       // vary.
       byte[] data = new byte[]{lxSMRule.eCmdSendStart,MsgId.FlowCmd.getVl(),(byte)(9-4), 0,0, 0, 0,  0, 0 };
       setHandle(data,MsgId.FlowCmd.getVl());
        setCheckSum(data);
        return data;
    }


/////////围栏设置数据封装//////////////
public byte[] setFence(int alt, int dis, String des, byte flightmode, ResultCbk cbk) {
    // 19-byte frame: byte 11 is the flight mode, byte 15 holds alt bits 0-7, byte 16 holds alt
    // bits 8-9 in bits 0-1 and dis bits 0-5 in bits 2-7, and byte 17 holds dis bits 6-11. Example:
    // alt 500, dis 100 gives 0xF4, 0x91 and 0x01. The += acts as an OR because the bits don't
    // overlap.
    byte[] data = new byte[19];
    setHandle(data, MsgId.SetFence.getVl());
    if (!TextUtils.isEmpty(des))
        setCamera(data, 3, des); //圍欄描述
    Log.d("lxSMRule", "setFence: "+11);
    data[11] = flightmode; //飛行模式

    Log.d("lxSMRule", "setFence: "+15);
    data[15] = (byte) (alt & 255);
    data[16] = (byte) (((byte) (alt >> 8)) & 3);
    data[16] += (byte) ((byte) (dis & 0x3f) <<2);  //从右边第3位开始
    data[17] = (byte) (((byte) (dis >> 6)) & 0x3f);
    setCheckSum(data);
    setFenceCbk = cbk;
    return data;
}


    /**
     * ORs into the existing bytes, so the targets must start at zero. Low-byte bit 0 goes to bit 7
     * of data[vl], low-byte bits 1-7 go to bits 0-6 of data[vl+1], high-byte bit 0 goes to bit 7
     * of data[vl+1], and high-byte bits 1-3 go to bits 0-2 of data[vl+2].
     */
    private void setDistace(byte[] data, int vl, short vl1) {
        byte[] vls0 = short2Bytes(vl1);
        data[vl] |= (byte) ((vls0[0] & 1) << 7);
        data[vl + 1] |= (byte) (((vls0[0] & 0xFE) >> 1) | ((vls0[1] & 1)<<7));
        data[vl + 2] |= (byte) ((vls0[1] & 0x0E)>>1);
        Log.d("lxSMRule", "dis[0]==" + vls0[0]);
        Log.d("lxSMRule", "dis[1]==" +  vls0[1]);
    }

    /**
     * ORs into the existing bytes: low-byte bits 0-2 go to bits 5-7 of data[vl], low-byte bits 3-7
     * go to bits 0-4 of data[vl+1], and high-byte bits 0-1 go to bits 5-6 of data[vl+1].
     */
    private void setAltitude(byte[] data, int vl, short vl1) {
        byte[] vls0 = short2Bytes(vl1);
        Log.d("lxSMRule", "alt0==" + vls0[0]);
        Log.d("lxSMRule", "alt1==" + vls0[1]);
        data[vl] |= (byte) ((vls0[0] & 7)<<5);  //從左邊數第3位開始算起
        byte temp = (byte) ((vls0[0] & 0xf8) >> 3);
        temp |= (byte) ((vls0[1] & 3)<<5);
        data[vl + 1] |= temp;
        Log.d("lxSMRule", "altitude：=data[15]::" + data[vl]);
        Log.d("lxSMRule", "altitude：=data[16]::"+data[vl+1]);
    }

    private void setCamera(byte[] data, int vl, String mName) {
        try {
            mName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

  /**
   * 17-byte control frame. Bytes 3-6 are the four stick axes scaled from 0..1 to 0..255, bytes 7-8
   * carry tAile and tLeve, and bytes 8-11 carry one flag per bit. The frame must be rebuilt from
   * the Ctrl object each time, because nothing is kept between calls.
   */
  public byte[] setCtrlCmd(Ctrl Ctrl) {
    byte[] data = new byte[17];
    setHandle(data, MsgId.CtrlCmd.getVl());
    // num is the lower clamp, so a stick value below 0 is sent as 0. Example: Aile 0.5 gives
    // round(127.5) = 128.
    byte num = 0;
    data[3] = getValue(Ctrl.Aile, 0, 255, num, 255);
    data[4] = getValue(Ctrl.Leve, 0, 255, num, 255);
    data[5] = getValue(Ctrl.Htro, 0, 255, num, 255);
    data[6] = getValue(Ctrl.Rudd, 0, 255, num, 255);
    data[7] = getValue(data[7], Ctrl.tAile, true);
    // Only bits 0-1 of tLeve fit in bits 6-7 of byte 7. The remaining bits land in the low bits of
    // byte 8.
    data[7] = getValue(data[7], (byte) (Ctrl.tLeve << 6), true);
    data[8] = getValue(data[8], (byte) (Ctrl.tLeve >> 2), true);
    // A true flag ORs its mask in and a false flag ANDs with the complement, so the bit always
    // ends equal to the flag. Byte 8 bits 4-7 carry isFast, CFMode, FlipMode and Cancel.
    data[8] = Ctrl.isFast ? getValue(data[8], (byte) 16, true) : getValue(data[8], (byte) (255 - 16), false);
    data[8] = Ctrl.CFMode ? getValue(data[8], (byte) 32, true) : getValue(data[8], (byte) (255 - 32), false);
    data[8] = Ctrl.FlipMode ? getValue(data[8], (byte) 64, true) : getValue(data[8], (byte) (255 - 64), false);
    data[8] = Ctrl.Cancel ? getValue(data[8], (byte) 128, true) : getValue(data[8], (byte) (255 - 128), false);
    data[9] = Ctrl.LevelCor ? getValue(data[9], (byte) 1, true) : getValue(data[9], (byte) (255 - 1), false);
    data[9] = Ctrl.MagCor ? getValue(data[9], (byte) 2, true) : getValue(data[9], (byte) (255 - 2), false);
    data[9] = Ctrl.unLock ? getValue(data[9], (byte) 4, true) : getValue(data[9], (byte) (255 - 4), false);
    data[9] = Ctrl.isTakeOff ? getValue(data[9], (byte) 8, true) : getValue(data[9], (byte) (255 - 8), false);
    data[9] = Ctrl.isLand ? getValue(data[9], (byte) 16, true) : getValue(data[9], (byte) (255 - 16), false);
    data[9] = Ctrl.isTrunBack ? getValue(data[9], (byte) 32, true) : getValue(data[9], (byte) (255 - 32), false);
    data[9] = Ctrl.isStop ? getValue(data[9], (byte) 64, true) : getValue(data[9], (byte) (255 - 64), false);
    data[9] = Ctrl.isFollow ? getValue(data[9], (byte) 128, true) : getValue(data[9], (byte) (255 - 128), false);

    data[10] = Ctrl.isCircle ? getValue(data[10], (byte) 1, true) : getValue(data[10], (byte) (255 - 1), false);
    data[10] = Ctrl.isTrack ? getValue(data[10], (byte) 2, true) : getValue(data[10], (byte) (255 - 2), false);
    data[10] = Ctrl.Photo ? getValue(data[10], (byte) 4, true) : getValue(data[10], (byte) (255 - 4), false);
    data[10] = Ctrl.Video ? getValue(data[10], (byte) 8, true) : getValue(data[10], (byte) (255 - 8), false);
    // The gimbal values are shifted into bits 4-5 and bits 6-7 of byte 10 without masking.
    data[10] = getValue(data[10], (byte) (Ctrl.isPTZ_H << 4), true);
    data[10] = getValue(data[10], (byte) (Ctrl.isPTZ_V << 6), true);

    data[11] = Ctrl.isCtrlPanel ? getValue(data[11], (byte) 1, true) : getValue(data[11], (byte) (255 - 1), false);
    data[11] = Ctrl.isDisplay ? getValue(data[11], (byte) 2, true) : getValue(data[11], (byte) (255 - 2), false);
    data[11] = Ctrl.isLightOnOff ? getValue(data[11], (byte) 4, true) : getValue(data[11], (byte) (255 - 4), false);
    data[11] = Ctrl.isEyeFollow ? getValue(data[11], (byte) 8, true) : getValue(data[11], (byte) (255 - 8), false);
    data[11] = Ctrl.isValid ? getValue(data[11], (byte) 16, true) : getValue(data[11], (byte) (255 - 16), false);

    // FDis bits 0-2 go to byte 11 bits 5-7, bits 3-10 go to byte 12, and bit 11 goes to byte 13
    // bit 0. Example: FDis 100 gives 0x80, 12 and 0.
    data[11] = getValue(data[11], (byte) (Ctrl.FDis<<5 & 0xff), true);

    data[12] = getValue(data[12], (byte) (Ctrl.FDis>>3 & 0xff), true);
    data[13] = getValue(data[13], (byte) (Ctrl.FDis>>11 & 1), true);

data[13] = getValue(data[13], (byte) (Ctrl.BoxX & 1), true);

    setCheckSum(data);
    return data;
  }
  /**
   * isOk is true when the received byte equals the expected success value.
   */
  private void onResultCbk(MsgId mid,ResultCbk cbk,byte data,byte acktrue){
      Log.d("lxSMRule", "onResultCbk: "+(cbk==null));
      if(cbk==null) return ;
      cbk.onCmdResultCbk(mid,acktrue==data,data);
  }
  /**
   * A frame passes when its length byte equals the total minus 4 (start, id, length, checksum) and
   * it begins with either start byte. Example: a 16-byte frame needs data[2] == 12. data[2] is
   * signed, so only frames of 4 to 131 bytes can match.
   */
  private boolean onCheckData(byte[] data) {
    if (data == null || data.length < 4 || data[2] != (data.length - 4))
      return false;
    if (eCmdRecStart != data[0] && eCmdSendStart != data[0])
      return false;
    long nowMs = System.currentTimeMillis();
    if (decodeTimeMs == 0)
      decodeTimeMs = nowMs;
    decodeTimeMs = nowMs;
    return true;
  }

  /**
   * Writes the start byte, the id and the total length minus 4, for example 12 for 16 bytes or 15
   * for 19 bytes. Arrays shorter than 3 bytes are left unchanged.
   */
  private void setHandle(byte[] data, byte vl) {
    if (data == null || data.length < 3)
      return;
    data[0] = eCmdSendStart;
    data[1] = vl;
    data[2] = (byte) ((byte) (data.length - 4) & 0xff);
  }

  /**
   * XORs every byte from index 1 up to the second-to-last into the last byte, skipping the start
   * byte. It must run after all fields are written, because any later change leaves the checksum
   * stale. Example: a FlowCmd frame has 0x05^0x05 = 0.
   */
  private void setCheckSum(byte[] data) {
    if (data == null || data.length < 3)
      return;
    data[data.length - 1] = 0;
    for (int i = 1; i < data.length; i++) {
      if (i != (data.length - 1)) {
        data[data.length - 1] ^= data[i];
      }
    }
  }

/////////工具類///////////////////////////////////
  public static short bytes2Short(byte[] data) {
    // Reads a little-endian value from the first two bytes. A missing byte counts as 0, and null
    // gives 0.
    if (data == null )
      return 0;
    short vl = 0;
    if (0 < data.length) {
      vl |= ((short) (data[0] & 0xff));
    }
    if (1 < data.length) {
      vl |= ((short) ((data[1] & 0xff) << 8));
    }
    return vl;
  }
    /**
     * Same as the version above but starts at index and has no null check. Bytes past the end read
     * as 0.
     */
    public static short bytes2Short(byte[] data,int index) {
        short vl = 0;
        if (index < data.length) {
            vl |= (short)(data[index] &0xff);
        }
        if (index+1 < data.length) {
            vl |= (short)( ( data[index+1] & 0xff) << 8);
        }
        return vl;
    }

    /**
     * Returns an int, so the range is 0..65535. Example: {0xFF,0xFF} gives 65535 here but -1 from
     * bytes2Short.
     */
    public static int bytes2Short1(byte[] data,int index) {
        int vl = 0;
        if (index < data.length) {
            vl |= (data[index] &0xff);
        }
        if (index+1 < data.length) {
            vl |= ( (( data[index+1] & 0xff)<< 8));
        }
        return vl;
    }

    /**
     * Writes the low byte first and silently skips indices past the end. It returns the same
     * array.
     */
    public static byte[] short2Bytes(byte[] data, int index, short vl) {


        if (data.length > index) {
            data[index] = (byte) ((vl) & 0xff);
        }
        if (data.length > index + 1) {
            data[index + 1] = (byte) ((vl >> 8) & 0xff);
        }
        return data;
  }

    /**
     * Assembles up to four bytes little-endian. Shorter arrays leave the high bytes zero.
     */
    public static int bytes2Int(byte[] data) {

        if (data == null)
            return 0;
        int vl = 0;
        if (0 < data.length) {
            vl |= (data[0] & 0xff);
        }
        if (1 < data.length) {
            vl |= ((data[1] & 0xff) << 8);
        }
        if (2 < data.length) {
            vl |= ((data[2] & 0xff) << 16);
        }
        if (3 < data.length) {
            vl |= ((data[3] & 0xff) << 24);
        }
        return vl;
    }

    public static int bytes2Int(byte[] data,int index) {

        int vl = 0;
        if (index < data.length) {
            vl |= (data[index] & 0xff);
        }
        if (index +1< data.length) {
            vl |= ((data[index +1] & 0xff) << 8);
        }
        if (index +2< data.length) {
            vl |= ((data[index + 2] & 0xff) << 16);
        }
        if (index +3< data.length) {
            vl |= ((data[index + 3] & 0xff) << 24);
        }
        return vl;
    }

    /**
     * Little-endian write in place, used for lon and lat. Example: 225000000 (0x0D693A40) becomes
     * 40 3A 69 0D.
     */
    public static byte[] int2Bytes(byte[] data, int index, int vl) {

        if (data.length > index) {
            data[index] = (byte) ((vl) & 0xff);
        }
        if (data.length > index + 1) {
            data[index + 1] = (byte) ((vl >> 8) & 0xff);
        }
        if (data.length > index + 2) {
            data[index + 2] = (byte) ((vl >> 16) & 0xff);
        }
        if (data.length > index + 3) {
            data[index + 3] = (byte) ((vl >> 24) & 0xff);
        }
        return data;
    }

    /**
     * Big-endian counterpart: the most significant byte is written first.
     */
    public static byte[] big_intToByte(byte[] data, int index, int vl) {

        if (data.length > index) {
            data[index] = (byte) (vl >>> 24 & 0xFF);
        }
        if (data.length > index + 1) {
            data[index+1] = (byte) (vl >>> 16 & 0xFF);
        }
        if (data.length > index + 2) {
            data[index+2] = (byte) (vl >>> 8 & 0xFF);
        }
        if (data.length > index + 3) {
            data[index+3] = (byte) (vl & 0xFF);
        }
        return data;
    }

    /**
     * Returns a new 4-byte little-endian array.
     */
    public static byte[] int2Bytes(int vl) {
    byte[] array = new byte[4];
    array[3] = (byte) (vl >> 24 & 0xff);
    array[2] = (byte) (vl >> 16 & 0xff);
    array[1] = (byte) (vl >> 8 & 0xff);
    array[0] = (byte) (vl & 0xff);

    return array;
  }

  /**
   * Returns a new 2-byte array with the low byte first.
   */
  public static byte[] short2Bytes(short vl) {
    byte[] array = new byte[2];
    array[1] = (byte) (vl >> 8 & 0xff);
    array[0] = (byte) (vl & 0xff);
    return array;
  }

  /**
   * true ORs vl in to set bits. false keeps only the bits of vl, so callers pass a complement mask
   * to clear one bit.
   */
  public byte getValue(byte data, byte vl, boolean isVl) {
    return isVl ? (byte) (data | vl) : (byte) (data & vl);
  }

  /**
   * Maps vl linearly onto [min,max], rounds, clamps to [mMin,mMax], and keeps the low 8 bits.
   * Example: 0.5 gives 128, stored as byte 0x80. 1.2 gives 306, clamped to 255.
   */
  public byte getValue(float vl, int min, int max, int mMin, int mMax) {
    int vl2 = Math.round((max - min) * vl + min);
    vl2 = (vl2 >= mMin) ? ((vl2 > mMax) ? mMax : vl2) : mMin;
    return (byte) (vl2 & 0xff);
  }

  /**
   * True only for the ShowMsg_ErrFence resource id.
   */
  public static boolean isShowDialog(int rid) {
      return   rid==R.string.ShowMsg_ErrFence;
    }

  /**
   * Wire ids. Each acknowledgement id is its request id with bit 7 set, for example SetFence 0x0A
   * and FenceInFo 0x8A.
   */
  public enum MsgId {
    SetCircle((byte) 0x03),
    SetCruise((byte) 0x04),
    SetFence((byte) 0x0A),
    FenceInFo((byte) 0x8A),
    GPSInFo1((byte) 0x8B),
    GPSInFo2((byte) 0x8C),
    CruiseRecOk((byte) 0x84),
    CircleRecOk((byte) 0x83),
    CtrlCmd((byte) 0x01),
    FollowCmd((byte) 0x02),
    FlowCmd((byte)0x05),
    ;
    private byte Value;

    MsgId(byte vl) {
      Value = vl;
    }

    public byte getVl() {
      return Value;
    }

    /**
     * Linear search that compares signed bytes and returns null for an unknown id, which
     * onParseAckData turns into -2.
     */
    public static MsgId valueOf(byte value) {
      MsgId[] list = values();
      for (MsgId type : list) {
        if (type.Value == value)
          return type;
      }
      return null;
    }
  }

  public interface ResultCbk {
    MsgId oldMsg =null;
    /**
     * errorcode is byte 3 of the acknowledgement frame.
     */
    void onCmdResultCbk(MsgId mid,boolean isOk,byte errorcode);

  }

  /**
   * Within this class, only onGpsInFo is ever called.
   */
  public interface CmdCbk {
    void onRecord(byte vl);

    void onPhoto(byte vl);

    void onWiFiCnl(byte vl);

    void onGpsInFo(GpsInfo ginfo);
  }

  /**
   * getString gives latitude first, while toString gives longitude first with 7 decimals.
   */
  public static class lxPt {
    double lat;
    double lon;

    public lxPt(double vLat, double vlon) {
      lat = vLat;
      lon = vlon;
    }

    public String getString() {
      return lat + "," + lon;
    }
    @Override
    public String toString() {
      return String.format(Locale.ENGLISH,"[%10.7f,%10.7f]  ",lon,lat);
    }
  }
  /**
   * Read field by field by setCtrlCmd. The four stick floats are scaled from 0..1, and the
   * booleans each map to one bit.
   */
  public static class Ctrl {
    public float Aile;  //副翼(1-0)  左小右大
    public float Leve;  //升降舵  上小下大
    public float Htro;  //油門(1-0)  上小下大
    public float Rudd; //方向舵 左小右大
    public byte tAile;
    public byte tLeve;
    public boolean isFast,//高速模式
            CFMode;//无头(水平)模式
    public boolean FlipMode,//翻滚模式
            Cancel;
    public boolean LevelCor,//水平校正
            MagCor, //地磁校正
            unLock;//解锁
    public boolean isTakeOff,//起飞
            isLand,//着陆
            isTrunBack,
            isStop,//急停
            isFollow;//跟随

    public boolean isCircle,//环绕
            isTrack;//航点

    public boolean Photo,//拍照
            Video;//视频
    public byte isPTZ_H; //水平
    public byte isPTZ_V; //竖直

    public boolean isCtrlPanel,
            isDisplay; //屏幕
    public boolean isLightOnOff,//打开灯光
            isEyeFollow,
            isValid;   //是否有效
    public short FDis; //眼睛位置距离中心点的距离
    public short BoxX;
    public short BoxY;


  }

  /**
   * Holds raw bytes as received, and the getters extract bit fields and apply scales. Several
   * fields are copies of the same frame byte, and different getters mask different bits of them.
   */
  public static class GpsInfo {
     private short roll;   //滚转角
     private short pitch;  //俯仰角
     private short yaw;
     private byte geoCheck;  //作业区域是否在地理围栏内
     private byte PosMode;   //定位模式
     private byte rtrnSta;    //返航状态
     private byte spdMode;     //速度模式
     private byte hasGps;      //GPS卫星信号
     private byte NumSV;     //GPS卫星数
     private byte Rec;        //飞机记录状态数据
     private byte Photo;      //拍照状态
     private byte flysta;   //飞行状态
     private  byte calX;       //加速度zhou_x校准否
     private byte calY;//加速度zhou_y校准否
     private byte Magerror;     //指南针正常否【0：正常            1：异常】
     private byte landing;     //着陆状态
     private short power;        //电量电压
     private byte lpower;        //飞行电池电量状态
     private byte GPSQua;           //GPS信号质量
     private byte vSpeed;          //垂直速度
     private byte hSpeed;          //水平速度
     private int lon,lat;
     private short altitude;
     private short distance;
     private short fence_distance,fence_altitude;
     private byte flight_mode;

     public String droneStr="";



     public GpsInfo(byte[] data) {
        init(data);
     }
     public GpsInfo() {
     }
     /**
      * Returns -1 for an empty array or a length-byte mismatch, and 0 otherwise. Only ids -117
      * (0x8B) and -116 (0x8C) are decoded.
      */
     public int init(byte[] data) {
          int error = -1;
          if (data.length<1) return error;
          if (data.length>3 && data.length - 4 == data[2]) {
               byte id= data[1];
               switch (id){
                   case -117:initGPS1(data);break;
                   case -116:initGPS2(data);break;
               }
               error = 0;
          }
          return error;
     }

    /**
     * Bytes 3..10 become the 8-character drone string, decoded with the platform charset. i then
     * advances by only one after the fence altitude, because the next byte holds both the altitude
     * high bits and the distance low bits.
     */
    private void initGPS0(byte[] data) {
        cybeRel.lgShowByteArray("回传GPS0",true,data,data.length);
        int i =3;

        if(data.length >=i+8){
            droneStr=getDroneStr(data,i);
            i+=8;
        }
        if(data.length >=i+2){
            fence_altitude=getFenAltitudeFromData(data,i);
            i++;
        }
        Log.d("lxSMRule", "initGPS0: "+droneStr);
        if(data.length >=i+2){
            fence_distance=getFenDisFromData(data,i);
        }

    }

    /**
     * Takes bits 2-7 of data[i] plus data[i+1] shifted left by 6. Example: 0x91, 0x01 gives 36 +
     * 64 = 100.
     */
    private short getFenDisFromData(byte[] data, int i) {
        short vl=0;
        vl= (short)(( data[i]>>2)&0x3f);
        vl += (short)(data[i + 1]<<6);
        return vl;
    }

    private String getDroneStr(byte[] data, int i) {
        byte[] doreStr=new byte[8];
        for (int j=0;j<8;j++){
            doreStr[j]=data[j+i];
        }
        return new String(doreStr);
    }

    /**
     * Takes the low byte plus bits 0-1 of the next byte as the high part. Example: 0xF4, 0x91
     * gives 500.
     */
    private short getFenAltitudeFromData(byte[] data, int i) {
        byte[] vls = new byte[2];
        vls[0]|= data[i];
        vls[1]|=(byte) ( data[i+1] &3);

        return bytes2Short(vls);
    }

    /**
     * Reads lon at bytes 3..6 and lat at 7..10, then a 3-byte block. Altitude is 12 bits minus
     * 1000, so 0xE8 and 0x03 give 0. Distance combines the high nibble of the second byte, the
     * third byte shifted by 4, and bit 0 of the next byte shifted by 12. Both values are later
     * scaled by 0.1.
     */
    private void initGPS2(byte[] data) {
       cybeRel.lgShowByteArray("回传GPS2", true, data, data.length);
       int i=3;
       if (data.length >= i+4) {
           lon = bytes2Int(data, 3);
           i+=4;
       }
       if (data.length >= i+4) {
           lat = bytes2Int(data,i);
           i+=4;
       }
        if (data.length >= i+3) {
            altitude = (short)( (data[i] & 0xFF)+(((data[i+1] & 0xF)<<8)-1000));
            distance=  (short)( ((data[i+1] >> 4)& 0xF) +((data[i+2] & 0xff)<<4)+( ((data[i+3] & 1)<<12)) ) ;
            i+=3;
        }
        Log.d("lxSMRule", "initGPS2: "+i);
        if (data.length >= i+1) {
            hSpeed = data[i];
            i++;
        }

        if (data.length >= i+1) {
            vSpeed = data[i];
        }
    }

    /**
     * Reads roll, pitch and yaw as little-endian int16 at 3, 5 and 7. Byte 9 is copied into four
     * flag fields, and byte 10 is skipped. The power block requires two bytes because getLowPower
     * reads i+1, but i advances by only one since that next byte also carries other bits.
     */
    private void initGPS1(byte[] data) {
          cybeRel.lgShowByteArray("回传GPS1",true,data,data.length);

          int i =3;
          if (data.length >= i+2) {
              roll = bytes2Short(data,i);
              i=i+2;
          }
          if (data.length >= i+2) {
              pitch =bytes2Short(data,i);
              i=i+2;
          }
          if (data.length >= i+2) {
              yaw = bytes2Short(data,i);
              i=i+2;
          }
          if (data.length >= i+1) {
              geoCheck = data[i];
              calX =data[i];
              calY=data[i];
              hasGps = data[i];
              i++;
          }
          if (data.length >= i+1) {
              i++;
          }
          if (data.length >= i+2) {
              power = data[i];
              lpower =getLowPower(data,i);

              i++;
          }
          if (data.length >= i+1) {
              flysta = data[i];
              flight_mode =getflyMode(data,i);

              i++;
          }
          if (data.length >= i+1) {
              rtrnSta = data[i];
              Rec=data[i];
              Photo=data[i];

              i++;
          }
          if (data.length >= i+1) {
              landing=data[i];
              NumSV=data[i];
              i++;
          }
          if (data.length >= i+1) {
              GPSQua=data[i];
              i++;
          }
        Log.d("lxSMRule", "initGPS1: "+i);
          if (data.length >= i+1) {
              spdMode= data[i];
              PosMode=data[i];
              Magerror=data[i];
          }
    }


    /**
     * Combines bit 7 of data[i] as the low bit with bit 0 of data[i+1] as the high bit into 0..3.
     * Example: 0x80, 0x00 gives 1 and 0x00, 0x01 gives 2.
     */
    private byte getLowPower(byte[] data,int i) {
        if(((data[i]&0x80) == 0)&&(data[i+1]&0x1)==0)
            return 0;
        else if(((data[i]&0x80)==0x80)&&(data[i+1]&0x1)==0)
            return 1;
        else if(((data[i]&0x80)==0)&&(data[i+1]&0x1)==0x1)
            return 2;
        else if (((data[i]&0x80)==0x80)&&(data[i+1]&0x1)==0x1)
            return 3;
        return 0;
    }
    /**
     * Bits 6-7 of data[i] give 0..3 when bits 0-1 of data[i+1] are zero. It returns 4 only when
     * those top bits are zero and the next byte's low bits equal 1, and 0 for any other
     * combination.
     */
    private byte getflyMode(byte[] data,int i) {
        if(((data[i]&0xC0) == 0)&&(data[i+1]&0x3)==0)
            return 0;
        else if(((data[i]&0xC0) == 0x40)&&(data[i+1]&0x3)==0)
            return 1;
        else if(((data[i]&0xC0) == 0x80)&&(data[i+1]&0x3)==0)
            return 2;
        else if(((data[i]&0xC0) == 0xC0)&&(data[i+1]&0x3)==0)
            return 3;
        else if ((data[i]&0xC0)==0&&(data[i+1]&0x3)==0x1)
            return 4;
        return 0;
    }
    /**
     * Divides the stored integer by Accuracy, so 225000000 gives 22.5.
     */
    public double getLat() {
         return (double)lat/Accuracy;
     }

     public double getLon() {
         return (double)lon/Accuracy;
     }
     /**
      * Bit 3 of the shared status byte reports GPS, and bit 4 reports flow.
      */
     public  boolean HasGps( ) { return (hasGps&8) == 8 ;  }
     public  boolean hasflow( ) { return (hasGps&0x10) == 0x10 ;  }
     /**
      * Uses bits 4-5: 0 is read as locked, 1 as idling and 2 as taken off by isLock, isIdling and
      * isTakeOff.
      */
     public byte getFlysta() {
          if((flysta&0x30)==0)  return 0;
          else if((flysta&0x30)==0x10)  return 1;
          else if((flysta&0x30)==0x20)  return 2;
          else if((flysta&0x30)==0x30)  return 3;
          return 0;
     }

    public byte getLpower() {
        return lpower;
    }
    public String getdrone() {
        return droneStr;
    }
    public byte getFlight_mode() {
        return flight_mode;
    }
    /**
     * Uses bits 2-3 of the shared byte that also feeds getPosMode and getmagErr.
     */
    public byte getSpdMode() {
        return (byte)((spdMode&0xC)>>2);
     }

     /**
      * Drops bit 0 and scales bits 1-7 by 0.1. Example: raw 100 gives 50, which is 5.0.
      */
     public float gethSpeed() {
         return (float)(((hSpeed&0xFE)>>1) &0xFF)*(float)0.1;
     }

     /**
      * vSpeed is signed, so raw -5 gives -0.5.
      */
     public float getvSpeed() {
          return (float)vSpeed*(float)0.1;
     }

     public float getAltitude() {
         return (float)altitude*(float)0.1;
     }
    public float getDistance() {
        return (float)distance*(float)0.1;
    }
    public short getFence_Distance() {
        return fence_distance;
    }

    public short getFence_Altitude() {
        return fence_altitude;
    }

     public int getGPSQua() {
         return GPSQua&0x7F;
     }
      public int getPower() {
         return power&0x7F;
      }
     /**
      * Yaw is in hundredths, so 18000 gives 180.0.
      */
     public float getYaw() {
         return (float)yaw*(float)0.01;
     }
      /**
       * Uses bits 0-1. isGpsPosition needs 1 together with the taken-off state, and isOptical
       * needs 2.
       */
      public int getPosMode() {
          return  PosMode&3;
       }
     public int getmagErr() { return (Magerror&0x40)>>6; }
     /**
      * Bits 1-3 of the mask shift out, so only bit 4 survives and the result is 0 or 1.
      */
     public int getctr() {
         return (Magerror&0x1E)>>4; }
    /**
     * Bits 3-7 give 0..31 satellites. The same byte's bits 0-1 feed isLand and isLanding.
     */
    public byte getNumSV() {
        return  (byte)( (NumSV>>3)&0x1F); }
    /**
     * Bit 6 and bit 5 of the same raw byte. isRtrnSta below tests bits 2-4 of that byte too.
     */
    public  boolean isRec( ) { return (Rec&0x40) == 0x40 ;  }
    public  boolean isPhoto( ) { return (Photo&0x20) == 0x20 ;  }
    public  boolean isGpsPosition() {

         Log.d("定点判断", "==getPosMode=1=" +  String.valueOf(getPosMode())+"====flight_mode=0="+getFlight_mode()+"  "+isTakeOff() );
         Log.d("定点判断",    String.valueOf(Gflystate()));

         return  getPosMode()==1 &&    isTakeOff();
     }
    public  boolean isOptical() { return  getPosMode()==2; }

    public  boolean isRtrnSta( ) { return (rtrnSta&0x1C) != 0 ; }
    public  boolean isIdling( ) { return getFlysta() == 1 ; }
    public  boolean isLock( ) { return getFlysta() == 0 ; }
    public  boolean isTakeOff( ) { return getFlysta() == 2 ; }
     public  int Gflystate( ) { return getFlysta() ; }

     public  boolean isLanding( ) { return (landing&2) == 2 ; }
    public  boolean isLand( ) { return  (landing&1) == 1 ; }
    /**
     * These flags are true when their bit is clear: bit 6, bit 7 and bit 5 of the same byte 9.
     */
    public  boolean isCalX( ) { return  (calX&0x40) == 0 ; }
    public  boolean isCalY( ) { return  (calY&0x80) == 0 ; }
    public  boolean isGeoCheck( ) { return  (geoCheck&0x20) == 0 ; }
    /**
     * Maps modes 1-4 to labels, and returns "普通" for 0 or any other value.
     */
    public String getFlightmodeStr(byte flight_mode) {
        switch (flight_mode){
            case 1:
                return "返航";
            case 2:
                return "跟随";
            case 3:
                return "环绕";
            case 4:
                return "航点";
        }
        return "普通";
    }
    }

}
