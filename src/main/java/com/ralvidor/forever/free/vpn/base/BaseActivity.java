/*
 * Keeps each screen registered on the default EventBus from onCreate to onDestroy. A ClassEvent is
 * delivered on the main thread; only type SWITCH_LANG goes on to SwitchLang(), and other types are
 * ignored.
 */
package com.ralvidor.forever.free.vpn.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: a language switch posted as ClassEvent SWITCH_LANG reaches SwitchLang().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void SwitchLang();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from holding or calling a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassEvent(ClassEvent event) {
        if (event.eventType == ClassEvent.EventType.SWITCH_LANG) {
            SwitchLang();
        }
    }
}
