package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Acp permission library: the transparent screen that shows the system
 * permission dialog for the pending request.
 */
public class AcpActivity extends Activity {

    private static final int REQUEST_CODE = 0x41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = Acp.getInstance(this).pendingPermissions();
        if (permissions == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A pending permission counts as granted only when the answer lists it as granted; an
        // interrupted request (empty arrays) denies them all.
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        List<String> denied = new ArrayList<>();
        String[] pending = Acp.getInstance(this).pendingPermissions();
        if (pending != null) {
            for (String permission : pending) {
                if (!granted.contains(permission)) {
                    denied.add(permission);
                }
            }
        }
        finish();
        Acp.getInstance(this).onResult(denied);
    }
}
