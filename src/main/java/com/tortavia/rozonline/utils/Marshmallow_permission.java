/*
 * Asks for the phone-state, storage-write and storage-read permissions from one screen, then hands
 * over to the splash activity. A tap on the accept button runs getPermission, which collects
 * whichever of the three are not yet granted. It then either requests them all at once or, when
 * none are missing, opens the splash and finishes straight away. The system answers in
 * onRequestPermissionsResult under the shared request code: if all three end up granted the splash
 * opens, otherwise the button becomes a retry that runs the same path again.
 */
package com.tortavia.rozonline.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tortavia.rozonline.R;
import com.tortavia.rozonline.activities.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Marshmallow_permission extends AppCompatActivity {
    /**
     * Links the request made in getPermission to its branch in onRequestPermissionsResult; any
     * other request code is passed to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 127;
    private TextView descriptionPermission1, descriptionPermission2, descriptionPermission3;
    private LinearLayout discriptionLayout;
    private ScrollView scrollView;
    private TextViewOutline buttonAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marshmallow_permission);
        initView();
    }

    private void getPermission() {
        ArrayList<String> discriptionList = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();

        // Each check adds the permission to permissionsList only when it is not granted; below API
        // 23 nothing is added, so the else branch below opens the splash directly.
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE)) {
            discriptionList.add("Read Phone state");
        }
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            discriptionList.add("Modify files");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            discriptionList.add("read files");
        }

        // When nothing is missing, no request is made, so the splash opens at once.
        if (permissionsList.size() > 0) {
            requestPermissions(permissionsList.
                            toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            Intent a = new Intent(Marshmallow_permission.this, SplashActivity.class);
            a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(a);
            // Finishing after the start keeps this screen off the back stack, so pressing back
            // from the splash does not return here.
            finish();
        }
    }

    // Adds a missing permission to the list; returns false if it is missing and no rationale should be shown.
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // The return value reflects only the rationale check; a missing permission is
                // added to the list whichever value is returned.
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Marshmallow_permission.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Every permission starts as granted and only the ones in the results overwrite
                // it, so a permission granted before the request still counts. For example, if
                // only phone state was asked for and granted, both storage entries keep their
                // default and the splash opens.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // An empty result array, which the system can deliver when the request is
                // interrupted, fails this test and leads to the retry text. All three keys were
                // put above, so the unboxing get calls never meet null.
                if (grantResults.length > 0 && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    Intent a = new Intent(Marshmallow_permission.this, SplashActivity.class);
                    a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(a);
                    finish();

                } else {
                    // Only the label changes and the click listener stays, so the next tap runs
                    // getPermission again and re-requests whatever is still missing.
                    buttonAccept.setText("Try again");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private void initView() {
        scrollView = findViewById(R.id.s);
        buttonAccept = findViewById(R.id.txt_okay);
        buttonAccept.setOnClickListener(v -> getPermission());
    }
}
