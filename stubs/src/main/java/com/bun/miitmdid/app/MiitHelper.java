package com.bun.miitmdid.app;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the MSA device-id SDK's helper (com.bun.miitmdid.app.MiitHelper): gives the device's OAID,
 * here an id derived from the device's ANDROID_ID (the same device always gets the same id). A device
 * without an ANDROID_ID has no OAID and is not answered, as the SDK does not answer where it is unsupported.
 */
public class MiitHelper {

    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId) || updater == null) {
            return;
        }
        String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        updater.OnIdsAvalid(oaid);
    }

    /** Told the device's ids once known. */
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
