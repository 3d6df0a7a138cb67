/*
 * Holds a folder name constant and two mutable static fence values.
 */
package com.ixviVan;

public class lxConfig
{
	public static final String FolderName= "SYMA PRO";
	public static int Fence_Height;		// 围栏高度
	public static int Fence_Altitude;
}
