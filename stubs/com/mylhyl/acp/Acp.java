package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Acp permission library: grants at once what is held, otherwise asks the user
 * through AcpActivity and keeps the pending request until it answers.
 */
public class Acp {

    private static Acp sInstance;

    private Context mContext;
    private String[] mPending;
    private AcpListener mListener;

    public static synchronized Acp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Acp();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public synchronized void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        mPending = missing.toArray(new String[0]);
        mListener = listener;
        Intent intent = new Intent(mContext, AcpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    // The permissions AcpActivity asks for; null when nothing is pending.
    synchronized String[] pendingPermissions() {
        return mPending;
    }

    // Hands the user's answer to the waiting listener and clears the request.
    void onResult(List<String> denied) {
        AcpListener listener;
        synchronized (this) {
            listener = mListener;
            mListener = null;
            mPending = null;
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
