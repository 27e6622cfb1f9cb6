package com.taldania.finance.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.dao.GpsRecord;
import com.taldania.finance.dao.GpsStatusRecord;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what the device holds for the asked do_type and uploads it: 1 SMS inbox, 3 address book,
 * 5 and 8 location (8 is the application form's check, answered with -2147483577 once the
 * location is uploaded), 7 device data.
 */
public class DeviceService extends Service {

    private static final String[] SMS_COLUMNS = {"address", "body", "date", "type"};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        int type = intent == null ? 0 : intent.getIntExtra("do_type", 0);
        try {
            if (type == 1 && granted(Manifest.permission.READ_SMS)) {
                upload(ApiUrls.getInstance().getUploadSmsUrl(),
                        readRows(Uri.parse("content://sms/inbox"), SMS_COLUMNS), startId, false);
            } else if (type == 3 && granted(Manifest.permission.READ_CONTACTS)) {
                upload(ApiUrls.getInstance().getUploadContactsUrl(), readRows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}), startId, false);
            } else if ((type == 5 || type == 8) && granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                uploadLocation(type, startId);
            } else if (type == 7) {
                JSONObject device = new JSONObject();
                device.put("brand", Build.BRAND);
                device.put("model", Build.MODEL);
                device.put("release", Build.VERSION.RELEASE);
                device.put("sdk", Build.VERSION.SDK_INT);
                upload(ApiUrls.getInstance().getUploadDeviceInfoUrl(), device.toString(), startId, false);
            } else {
                stopSelf(startId);
            }
        } catch (JSONException e) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private String readRows(Uri uri, String[] columns) throws JSONException {
        JSONArray rows = new JSONArray();
        Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < columns.length; i++) {
                        row.put(columns[i], cursor.getString(i));
                    }
                    rows.put(row);
                }
            } finally {
                cursor.close();
            }
        }
        return rows.toString();
    }

    /**
     * The last known fix; without one, the first fix of an enabled provider (the form's location
     * check gives up after 15 s on its own).
     */
    @SuppressLint("MissingPermission")
    private void uploadLocation(final int type, final int startId) throws JSONException {
        final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            uploadLocation(location, type, startId);
            return;
        }
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            stopSelf(startId);
            return;
        }
        manager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                manager.removeUpdates(this);
                try {
                    uploadLocation(fix, type, startId);
                } catch (JSONException e) {
                    stopSelf(startId);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    private void uploadLocation(Location location, int type, int startId) throws JSONException {
        GpsRecord record = new GpsRecord();
        record.latitude = String.valueOf(location.getLatitude());
        record.longitude = String.valueOf(location.getLongitude());
        record.locationtime = String.valueOf(location.getTime());
        record.type = String.valueOf(type);
        record.save();
        JSONObject json = new JSONObject();
        json.put("latitude", record.latitude);
        json.put("longitude", record.longitude);
        json.put("locationtime", record.locationtime);
        upload(ApiUrls.getInstance().getUploadLocationUrl(), json.toString(), startId, type == 8);
    }

    /**
     * A location reply carries the area code of the place (GPS_AD_CODE, read by the area pickers);
     * for the form's check (formCheck) the account is then marked as located and -2147483577 sent.
     */
    private void upload(String url, String data, final int startId, final boolean formCheck) {
        DynaRequest r = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object owner, ResponseEvent e, DynaCommonResult result) {
                if (!ResponseEvent.isFinish(e)) {
                    return;
                }
                if (ResponseEvent.SUCCESS == e && result.retcode == 200) {
                    ResultItem item = (ResultItem) result.data.get("data");
                    if (item != null && item.getString("areacode") != null) {
                        ConfigStore.put("GPS_AD_CODE", item.getString("areacode"));
                    }
                    if (formCheck) {
                        GpsStatusRecord.setUpload(UserContext.getUser().getAccountId());
                        MessageBus.getInstance().broadcastEmpty(-2147483577);
                    }
                }
                stopSelf(startId);
            }
        });
        r.setUrl(url);
        r.addParam("data", data);
        r.send();
    }
}
