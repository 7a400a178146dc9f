package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions): requestEach gives one Permission
 * per name with its current grant state. It shows no request dialog; the run grants (or denies) the
 * permissions as a user would.
 */
public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> list = new ArrayList<>();
        for (String name : permissions) {
            list.add(new Permission(name, activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED));
        }
        return Observable.fromIterable(list);
    }
}
