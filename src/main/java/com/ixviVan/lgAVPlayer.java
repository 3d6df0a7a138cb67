package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cybeRel.cybeRel;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class lgAVPlayer
{

	private static final String TAG = "lgAVPlayer";
	/**
	 * 载入库文件
	 */
	static{
		// lxffmpeg is loaded before lgAVPlayer. A load failure is swallowed here, so it only shows
		// up later as an UnsatisfiedLinkError on the first native call.
		try{
			System.loadLibrary("lxffmpeg");
			System.loadLibrary("lgAVPlayer");
		}catch (UnsatisfiedLinkError e){
		}
	}

	/**
	 * 回调监听接口
	 */
	public AVPlayerInterface Interface = null;
	/**
	 * 播放库的标记(jni内部指针)
	 */
	private long mlgpl = 0;
	/**
	 * 默认音量大小
	 */
	public byte Volume = 100;

	public lgAVPlayer(Context cntx)
	{
		// The key comes from the manifest meta-data "LXLIB_SIGKEY". getInfo returns null when the
		// key is absent or the package lookup fails, and that null is passed to native.
		mlgpl = ntvPlayInit(getInfo(cntx, "LXLIB_SIGKEY"));
	}

	public void  lgAvRelease()
	{
		// The listener is cleared first, so messages still queued find Interface null and are
		// dropped instead of calling back after release.
		Interface = null;
		ntvPlayRelease(mlgpl);
		// The handle is zeroed after release, so later calls pass 0 to native.
		mlgpl = 0;
	}

	/**
	 * 回调接口返回的类型
	 */
	public interface AVPlayerInterface
	{
		/**
		 * 音视频流(收到)回调
		 */
		void lgAVPlayerStreamCallback(lgAVPlayer play,long pl,byte[] FameBuf,int Type,int Width,int Hide);
		/**
		 * 音视频流状态回调
		 */
		void lgAVPlayerSateCallback(lgAVPlayer play,Ste state);
	}

	/**
	 * Returns null when the package lookup fails or when the key is not in the meta-data.
	 */
	public static String getInfo(Context context, String infoName) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			return bundle.getString(infoName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 开始播放
	 * @param UsePro	启用的协议
	 * @param Url	播放路径
	 * @return 播放结果
	 */
	public int StartPlay(int UsePro,String Url)
	{
		return ntvStartPlay(mlgpl,UsePro,Url);
	}
	/**
	 * 停止播放
	 */
	public void StopPlay()
	{
		ntvStopPlay(mlgpl);
	}
	/**
	 * 继续播放
	 */
	public void ContinuePlay()
	{
		ntvContinuePlay(mlgpl);
	}
	/**
	 * 暂停播放
	 */
	public void PausePlay()
	{
		ntvPausePlay(mlgpl);
	}
	/**
	 * @return 返回当前播放状态
	 */
	public Ste PlayState()
	{
		return getSte(ntvPlayState(mlgpl));
	}
	/**
	 * 跳转指定时间(单位ms) 1000/秒
	 * @param timeMs 毫秒数
	 */
	public void SeekTimeMs(double timeMs)
	{
		ntvSeekTimeMs(mlgpl,timeMs);
	}
	/**
	 * 得到视频帧宽度
	 */
	public int GetWidth()
	{
		return ntvGetWidth(mlgpl);
	}
	/**
	 * 得到视频帧高度
	 */
	public int GetHeight()
	{
		return ntvGetHeight(mlgpl);
	}
	/**
	 * 得到当前播放时间(单位ms) 1000/秒 当前播放的时间长度
	 */
	public long GetCurTimeMs()
	{
		return ntvGetCurTimeMs(mlgpl);
	}
	/**
	 * 得到播放文件的总时长ms 1000/秒
	 */
	public long GetDurTimeMs()
	{
		return ntvGetDurTimeMs(mlgpl);
	}
	/**
	 * 播放状态标记
	 */
	public enum Ste
	{
		Nil,		//空
		Error,		//播放错误
		Open,		//打开/准备播放
		Start,		//开始播放
		Pause,		//暂停播放
		Stop		//停止播放
	}

	private static Ste getSte(int index)
	{
		Ste[] stes = {
				Ste.Nil,		Ste.Error,		Ste.Open,
				Ste.Start,		Ste.Pause,		Ste.Stop
		};
		// Clamps native state codes into the table. For example, -1 maps to Nil and 7 maps to
		// Stop. The array order, not the enum order, defines the code mapping.
		return stes[index < 0 ? 0 : index >= stes.length ? stes.length-1 : index];
	}


	public long getLgPl()
	{
		return mlgpl;
	}


	/**
	 * 帧信息发送
	 * @param what		事件
	 * @param arg1	视频流时为w 否则为状态state
	 * @param arg2	视频流时为h 否则无用
	 * @param Cntx	上下文指针
	 * @param obj		数据包
	 * @param buf		扩展数据
	 * @param fcount	帧索引
	 */
	private void lgAVplayerHandlerSendMessage(int what,int arg1,int arg2, long Cntx,Object obj, byte[] buf,int fcount)
	{
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj  = obj;
		if(buf != null && buf.length > 0){
			Bundle b = new Bundle();
			b.putByteArray("byte[]", buf);
			m.setData(b);
		}
		// The handler reads the player handle and frame index back under these two keys.
		Bundle b = new Bundle();
		b.putLong("lgAVPlayer", Cntx);
		b.putInt("lgPlayerInt", fcount);
		m.setData(b);
		// Delivery happens on the Looper thread of mHandler, not on the native caller's thread.
		mHandler.sendMessage(m);
	}

	/**
	 * 音视频流回调
	 * @param lpl		视频播放器标记
	 * @param dat		视频帧
	 * @param type		帧类型(0 与 非0 以不同事件发送)
	 * @param w 		帧宽度
	 * @param h 		帧高度
	 */
	private void lgCallbacAVPlayerStream(long lpl,byte[] dat,int type,int w,int h)
	{
		// Null frames are dropped before they take a frame index.
		if(dat == null){
			return;
		}
		// Each frame gets a distinct index, which the handler uses to drop repeats.
		mFcount++;
		if(type == 0){
			// Only the newest JPEG frame waits in the queue; older pending JPEG messages are
			// discarded. YUV frames are queued without dropping.
			mHandler.removeMessages(MyHandler.eAVPlayerStreamJpeg);
			lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamJpeg,w,h,lpl,dat,null,mFcount);
		}else{
			lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamYuv,w,h,lpl,dat,null,mFcount);
		}
	}
	private int mFcount = 0;
	/**
	 * 音视频状态回调
	 * @param lpl	视频播放器标记
	 * @param state	视频播放状态
	 */
	private void lgCallbacAVPlayerSate(long lpl, int state)
	{
		// State messages carry frame index 0 and are never checked against the frame index.
		lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerSate,state,0,lpl,null,null,0);
	}

	private static class MyHandler extends Handler
	{
		public static final int eAVPlayerStreamJpeg = 0x01; //视频流事件
		public static final int eAVPlayerStreamYuv  = 0x02; //视频流事件
		public static final int eAVPlayerSate  = 0x03;		//视频状态事件
		private WeakReference<lgAVPlayer> PlayObj = null;
		private static final String elxLongKey ="elxLongKey";
		private static final String elxBufKey ="elxBufKey";
		/**
		 * Starts at -1 so the first frame, whose index is at least 1, is never treated as a
		 * repeat.
		 */
		private int mfc = -1;
		private MyHandler(lgAVPlayer lpl)
		{
			// A weak reference, so queued messages do not keep the player alive; once it is
			// collected, messages are ignored.
			PlayObj = new WeakReference<lgAVPlayer>(lpl);
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			final lgAVPlayer lpl =  PlayObj.get();
			if(lpl != null && msg != null){
				long lgpl = 0;
				byte[] elxBuf = null;		//扩展数据
				int   fcount = 0;			//帧数据(视频流)
				Bundle b = msg.getData();
				if(b != null){
					lgpl = b.getLong("lgAVPlayer");
				}
				if(b != null){
					fcount = b.getInt("lgPlayerInt");
				}
				if(b != null){
					elxBuf = b.getByteArray(elxBufKey);
				}
				// 同一帧索引的视频流消息只处理一次
				if(eAVPlayerStreamJpeg == msg.what || msg.what == eAVPlayerStreamYuv){
					// Only stream messages update or check mfc, so a state message between two
					// frames does not reset it.
					if(mfc == fcount){
						Log.e(TAG, "handleMessage: "+fcount );
						return;
					}
					mfc = fcount;
				}
				switch (msg.what)
				{
				case eAVPlayerStreamJpeg:
				case eAVPlayerStreamYuv:	//视频流回调
					if(lpl.Interface != null){
						// The type is reduced to 0 for JPEG and 1 for YUV, whatever non-zero value
						// native passed.
						lpl.Interface.lgAVPlayerStreamCallback(lpl,lgpl,(byte[])msg.obj,
								msg.what == eAVPlayerStreamJpeg ? 0 : 1,msg.arg1,msg.arg2);
					}
					break;
				case eAVPlayerSate:			//视频状态回调
					if(lpl.Interface != null){
						lpl.Interface.lgAVPlayerSateCallback(lpl,getSte(msg.arg1));
					}
					break;
				default:

					break;
				}
			}
		}

		public void lxSendMessage(int what,int arg1,int arg2, Object obj, byte[] buf)
		{
			Message m = new Message();
			m.what = what;
			m.arg1 = arg1;
			m.arg2 = arg2;
			m.obj  = obj;
			Bundle b = new Bundle();
			if(buf != null && buf.length > 0){
				// Stored under elxBufKey, the key handleMessage reads into elxBuf.
				b.putByteArray(elxBufKey, buf);
			}
			m.setData(b);
			sendMessage(m);
		}
	}

	/**
	 * MyHandler binds to the Looper of the constructing thread, so lgAVPlayer must be created on a
	 * thread that has one, and callbacks run on that thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);





	/**
	 * @param FrameBuf  帧数据
	 * @param w 保存图片宽度
	 * @param h 保存图片高度
	 * @param path 保存图片全路径
	 */
	public void CreateThumBitmap(byte[] FrameBuf,int w,int h,String path)
	{
		// A null frame or a non-positive size writes nothing.
		if(FrameBuf == null || w < 1 || h < 1){return;}
		int[] dat = ntvYuv420ToArbg32(FrameBuf,w,h);
		if(dat != null){
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The array must hold at least w*h pixels, or copyPixelsFromBuffer throws.
			bmp.copyPixelsFromBuffer(IntBuffer.wrap(dat));
			// Integer downscale factor from the height. For example, 1920x1080 gives 2, producing
			// 960x540; any height under 960 keeps factor 1.
			int scdi = bmp.getHeight()/480;
			scdi = scdi < 1 ? 1 : scdi;
			bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/scdi, bmp.getHeight()/scdi,true);
			cybeRel.SaveBitmap(bmp, path);
		}else{
			Log.e(TAG, "CreateThumBitmap: 生成设备图像失败");
		}
	}

	/**
	 * JNI导出的函数
	 * @param dat	YUV420帧数据
	 * @param w		图像的宽度
	 * @param h		图像的高度
	 * @return		32位位图像素数据
	 */
	public native int[] ntvYuv420ToArbg32(byte[] dat,int w,int h);

	/**
	 * JNI导出的函数
	 * @param dat
	 * @return
	 */
	private native long ntvPlayInit(String dat);
	/**
	 * JNI导出函数
	 * @param pl
	 */
	private native void ntvPlayRelease(long pl);
	/**
	 * JNI导出函数
	 * @param pl  视频播放器标记
	 * @param UsePro	启用的协议
	 * @param Url  播放路径
	 * @return 播放结果
	 */
	private native int ntvStartPlay(long pl,int UsePro,String Url);
	/**
	 * JNI导出函数
	 * @param pl  视频播放器标记
	 * 停止播放
	 */
	private native void ntvStopPlay(long pl);
	/**
	 * JNI导出函数 继续播放
	 * @param pl  视频播放器标记
	 */
	private native void ntvContinuePlay(long pl);
	/**
	 * JNI导出函数 暂停播放
	 * @param pl 视频播放器标记
	 */
	private native void ntvPausePlay(long pl);
	/**
	 * JNI导出函数
	 * @param pl 视频播放器标记
	 * @return	返回当前播放状态
	 */
	private native int ntvPlayState(long pl);
	/**
	 * JNI导出函数
	 * @param pl 视频播放器标记
	 * @param Time  跳转指定时间(单位ms) 1000/秒
	 */
	private native void ntvSeekTimeMs(long pl,double Time);
	/**
	 * JNI导出函数
	 * @param pl 视频播放器标记
	 * @return  得到视频宽度
	 */
	private native int ntvGetWidth(long pl);
	/**
	 * JNI导出函数
	 * @param pl 视频播放器标记
	 * @return  得到视频高度
	 */
	private native int ntvGetHeight(long pl);
	/**
	 * JNI导出函数
	 * @param pl 视频播放器标记
	 * @return 得到当前播放时间(单位ms) 1000/秒 当前播放的时间长度
	 */
	private native long ntvGetCurTimeMs(long pl);
	/**
	 * JNI导出函数
	 * @param pl 视频播放器标记
	 * @return  得到播放文件的总时长ms 1000/秒
	 */
	private native long ntvGetDurTimeMs(long pl);
}
