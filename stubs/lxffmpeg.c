/* Stand-in for liblxffmpeg.so, the FFmpeg build that com.ixviVan.lgPro loads (before liblgPro.so)
 * for the real SDK's decoding and recording. No Java native of the app is bound to it, and the
 * liblgPro stand-in needs no codec: it only has to load. */
