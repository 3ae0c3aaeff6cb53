// Stand-in for the JPush (JiGuang push) SDK, which is not served here: the open service class the
// app subclasses (service/JGService.kt). It does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
