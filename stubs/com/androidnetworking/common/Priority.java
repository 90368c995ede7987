// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), built on OkHttp.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
