// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), built on OkHttp.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
