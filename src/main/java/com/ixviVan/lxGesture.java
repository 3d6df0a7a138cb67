/*
 * Wraps a native hand-gesture detector that works on camera frames. The constructor starts a
 * worker thread that copies four model files from assets into the app's external files directory,
 * then creates a native context from their paths and a manifest meta-data key. Until that
 * finishes, lxCntx stays 0, and Detect passes that 0 to native code. onGestureDetect picks the
 * native call by the frame wrapper's subclass and turns the first result into a label. Destroy
 * stops the worker and frees the context under the instance lock that the worker also takes when
 * it creates the context.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture
{
	public static final String TAG = "lxGesture";
	public Context mCntx = null;
	public float Scalar = 4.f;
	public boolean IsMarks = false;
	static {
		System.loadLibrary("opencv_java4");
		System.loadLibrary("lxGesture");
	}
	/**
	 * Volatile because the worker thread writes it and detection callers read it.
	 */
	private volatile long lxCntx = 0;
	/**
	 * Frame number from the previous onGestureDetect call, used to work out how many frames were
	 * skipped.
	 */
	private int GestureFrameNum = 0;

	/**
	 * The flag is set before the thread starts, so the worker's first pass builds the context. The
	 * constructor returns before the context exists.
	 */
	public lxGesture(Context cntx) {
		mCntx = cntx;
		isCreat = true;
		startMThread();
	}

	/**
	 * Returns null when the package lookup fails.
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
	 * Runs only on the worker thread, inside the instance lock.
	 */
	private void onCreate(Context cnt, String pbin, String pparam, String rbin, String rparam)
	{
		String msig = getInfo(cnt, "LXLIB_SIGKEY");
		lxCntx = ntvCreate(pbin, pparam, rbin, rparam, msig);
		Log.d(TAG, "lxGesture: "+lxCntx+"  msig:"+msig);
	}
	public synchronized void Destroy()
	{
		// The thread is stopped before the native context is destroyed. The worker creates the
		// context under the same lock and only while running, so none is made after this.
		stopMThread();
		ntvDestroy(lxCntx);
		lxCntx = 0;
	}

	/**
	 * 声明:
	 * @param data
	 * 格式:YUV(I420)
	 * <p>
	 * 图像格式:
	 * YYYYYYYY
	 * UU
	 * VV
	 * 			  <p>
	 * @param w  图像宽度
	 * @param h  图像高度
	 * @return jni返回的检测结果列表
	 */
	public List<lxBox> Detect(byte[] data, int w, int h)
	{
		return ntvDetectYuv420P(lxCntx, data, w, h);
	}
	/**
	 * Int pixel overload, sent to the RGBA native path.
	 */
	public List<lxBox> Detect(int[] data, int w, int h)
	{
		return ntvDetectRgba(lxCntx, data, w, h);
	}

	/**
	 * @return 检测结果列表
	 */
	private native List<lxBox> ntvDetectRgba(long lxCntx, int[] data, int width, int height);

	/**
	 * @return 检测结果列表
	 */
	private native List<lxBox> ntvDetectYuv420P(long lxCntx,byte[] data, int width, int height);

	/**
	 * @return 返回上下文指针
	 */
	private native long ntvCreate(String pbin, String pparam, String rbin, String rparam, String msig);

	private native void ntvDestroy(long lxCntx);

	private native boolean IsMarks(long lxCntx);

	private native void setIsMarks(long lxCntx, boolean isMarks);


	/**
	 * Walks directories recursively: an asset path with children is a directory, and one with none
	 * is copied as a file. Returns -1 for bad arguments, -2 when the listing is null, and 0
	 * otherwise, including after a caught exception.
	 */
	public int copyAssetsAllFiles(Context context, String oldPath, String newPath)
	{
		if(context == null || TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)){return -1;}
		try {
			String[] fileNames = context.getAssets().list(oldPath);
			if(fileNames == null){return -2;}
			if (fileNames.length > 0) {//如果是目录
				File file = new File(newPath);
				file.mkdirs();
				for (String fileName : fileNames) {
					copyAssetsAllFiles(context, oldPath + "/" + fileName,newPath + "/" + fileName);
				}
			} else {//如果是文件
				InputStream is = context.getAssets().open(oldPath);
				FileOutputStream fos = new FileOutputStream(new File(newPath));
				byte[] buffer = new byte[1024];
				int byteCount;
				while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取
					fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
				}
				fos.flush();//刷新缓冲区
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 将assets中的单个文件拷贝到指定路径(已存在时不拷贝)
	 * @param fileName assets中的文件名
	 * @param newPath  目标文件路径
	 * @return 0 成功, -1 参数错误, -2 拷贝失败
	 */
	public int copyAssetsFile(final Context context, final String fileName, final String newPath)
	{
		if(context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(newPath)){return -1;}
		File file = new File(newPath);
		if(file.isDirectory()){
			Log.e(TAG, "模型拷贝失败(非文件地址): " + newPath);
			return -2;
		}
		// An existing file counts as success and is never copied again.
		if(file.exists()){
			Log.w(TAG, "模型已经存在,可以直接加载: assets/" + fileName + " -> [" + file.isFile()+"]" + newPath);
			return 0;
		}
		try {
			long si = System.currentTimeMillis();
			InputStream is = context.getAssets().open(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int byteCount;
			while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 //将读取的输入流写入到输出流
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();//刷新缓冲区
			is.close();
			fos.close();
			Log.i(TAG, "模型拷贝成功: "+ (System.currentTimeMillis() - si) +"ms   assets/" + fileName + " -> " + newPath);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// A partial file is removed, so the next call copies it again.
			file.delete();
			Log.e(TAG, "模型拷贝失败(估计文件名错误): " + newPath);
			return -2;
		}
	}

	/**
	 *
	 * @param dat 		图像数据
	 * @param w   		图像宽度
	 * @param h   		图像高度
	 * @param fnumber   当前进入的帧数(与上一次的帧数比较得到跳帧数)
	 * @return   		识别的结果类
	 */
	public String onGestureDetect(lxNumber dat, final int w, final int h, final int fnumber)
	{
		if(dat != null && w > 0 && h > 0){
			// For example, if the last call had frame 10 and this one has 13, fn is 3, which is
			// logged as skipped frames.
			int fn = fnumber-GestureFrameNum;
			GestureFrameNum = fnumber;
			List<lxBox> ls = null;
			long si = System.currentTimeMillis();
			// A plain lxNumber matches neither branch, so ls stays null and the result is "无".
			if(dat instanceof lxIntArray){
				ls = Detect(dat.getInts(), w, h);
				Log.d(TAG, "lxIntArray: "+(ls == null));
			}else if(dat instanceof lxByteArray){
				ls = Detect(dat.getBytes(), w, h);
				Log.d(TAG, "lxByteArray: "+(ls == null));
			}
			long si2 = System.currentTimeMillis();
			Log.e(TAG, String.format(Locale.ENGLISH,
					"手势检测结果:%2d个  手势:%-5s  分:%f  时间:%4dms  跳帧:%d",
					ls != null ? ls.size() : 0,
					(ls != null && ls.size() > 0) ? ls.get(0).getClasName() : "无",
					(ls != null && ls.size() > 0) ? ls.get(0).score : 0.f,
					si2-si,fn));
			// Only a top score above 0.996 gives a label. With a score of 0.997 the class name is
			// returned, while exactly 0.996 gives "无".
			return (ls == null || ls.size() < 1 ||ls.get(0).score <= 0.996) ? lxBox.classNamestrs[0] : ls.get(0).getClasName();
		}
		return lxBox.classNamestrs[0];
	}

	/**
	 * 手势库本地数据类
	 */
	public static class lxBox
	{
		/**
		 * Box position and size as reported by the native detector.
		 */
		public float x, y, w, h;
		public float score;
		public int classname;
		public static final String[] classNamestrs = { "无", "OK", "掌", "YES" };
		public lxBox(float x, float y, float w, float h, float score, int classname)
		{
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.score = score;
			this.classname = classname;
		}
		public String getClasName()
		{
			// Out-of-range indices fall back to index 0, so -1 or 4 both give "无".
			return classNamestrs[(classname < 0 || classname >= classNamestrs.length) ? 0 : classname];
		}

		@Override
		public String toString()
		{
			return String.format(Locale.ENGLISH, "[%4.1f, %4.1f, %4.1f, %4.1f]", x, y, w, h);
		}
	}


	/**
	 * Any earlier worker is stopped first, so at most one worker is tracked.
	 */
	private void startMThread()
	{
		stopMThread();
		if(mThread == null){
			mThread = new MyThread();
			mThread.start();
		}
	}
	/**
	 * Clearing IsRun and interrupting the sleep both end the loop. The reference is dropped
	 * without waiting for the thread to finish.
	 */
	private void stopMThread()
	{
		if(mThread != null){
			mThread.IsRun = false;
			mThread.interrupt();
			mThread = null;
		}
	}
	private MyThread mThread = null;
	private boolean isCreat;
	private class MyThread extends Thread
	{
		public boolean IsRun = true;
		@Override
		public void run()
		{
			while (IsRun){
				try {
					// The loop checks every 10 ms, and an interrupt during sleep breaks out of it.
					Thread.sleep(10);
				}catch (Exception e){
					break;
				}
				if(isCreat){
					// 模型文件, 顺序对应 pbin, pparam, rbin, rparam
					String[] lstrs = {
							"pnet50.bin",
							"pnet50.param",
							"rnet50.bin",
							"rnet50.param"};
					String[] paths=new String[4];
					// With no external files directory, the thread ends and no context is created.
					File file = mCntx.getExternalFilesDir(null);
					if(file == null){
						break;
					}
					for (int i = 0;i < 4;i++){
						paths[i] = file.getAbsolutePath()+"/"+lstrs[i];
						// The copy result is ignored, so the context is created even if a copy
						// fails.
						copyAssetsFile(mCntx,lstrs[i],paths[i]);
					}
					// Checking IsRun under the lock Destroy holds stops a context being created
					// after Destroy.
					synchronized (lxGesture.this) {
						if (IsRun) onCreate(mCntx, paths[0], paths[1], paths[2], paths[3]);
					}
					// After one attempt the thread keeps idling until it is stopped.
					isCreat = false;
				}
			}
		}
	}

	/**
	 * Holds either an int array or a byte array. The subclass tells onGestureDetect which one to
	 * read.
	 */
	public static class lxNumber
	{
		private int[] mInts = null;
		private byte[] mBytes = null;

		public lxNumber(){}

		public lxNumber(int[] is)
		{
			mInts = is;
		}

		public lxNumber(byte[] bis)
		{
			mBytes = bis;
		}

		public byte[] getBytes()
		{
			return mBytes;
		}

		public int[] getInts()
		{
			return mInts;
		}
	}
	/**
	 * Marks an int pixel frame.
	 */
	public static class lxIntArray extends lxNumber
	{
		public lxIntArray(int[] is)
		{
			super(is);
		}
	}
	/**
	 * Marks an I420 byte frame.
	 */
	public static class lxByteArray extends lxNumber
	{
		public lxByteArray(byte[] bis)
		{
			super(bis);
		}
	}
}
