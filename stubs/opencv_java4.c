/* Stand-in for libopencv_java4.so (OpenCV's Java bindings), which com.ixviVan.lxGesture loads
 * before liblxGesture.so. No Java native of the app is bound to it: it only has to load. */
