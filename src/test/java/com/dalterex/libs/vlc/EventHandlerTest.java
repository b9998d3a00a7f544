/*
 * Checks that the EventHandler singleton passes each callback, even one made on another thread, to
 * the registered Handlers through their loopers. It also checks that a removed Handler gets
 * nothing further.
 */
package com.dalterex.libs.vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {

    private static Handler recorder(List<Message> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the Looper recycles msg after handleMessage returns,
                // which would clear the fields the test reads later.
                Message copy = new Message();
                copy.copyFrom(msg);
                got.add(copy);
            }
        };
    }

    @Test
    public void everyRegisteredHandlerGetsEachEventOnceAndARemovedOneNoMore() throws Exception {
        List<Message> a = new ArrayList<>();
        List<Message> b = new ArrayList<>();
        Handler ha = recorder(a);
        Handler hb = recorder(b);
        // This Handler's looper has quit, so messages sent to it can't be delivered; the test
        // checks that this does not stop delivery to the other handlers.
        HandlerThread quit = new HandlerThread("quit");
        quit.start();
        Handler dead = new Handler(quit.getLooper());
        quit.quit();
        EventHandler events = EventHandler.getInstance();
        events.addHandler(ha);
        events.addHandler(hb);
        // ha is added twice, yet it receives only one message per event, so adding a Handler again
        // does not register it twice.
        events.addHandler(ha);
        events.addHandler(dead);

        Bundle data = new Bundle();
        data.putInt("cache_value", 100);
        // The callback is made from another thread; join waits for it, and idling the main looper
        // then delivers the posted messages.
        Thread decoder = new Thread(() -> events.callback(EventHandler.MediaPlayerBuffering, data));
        decoder.start();
        decoder.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.size());
        assertEquals(1, b.size());
        assertEquals(EventHandler.MediaPlayerBuffering, b.get(0).what);
        // The Bundle arrives as obj, as the same instance, not a copy.
        assertSame(data, b.get(0).obj);

        events.removeHandler(hb);
        events.callback(EventHandler.MediaPlayerEndReached, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.size());
        assertEquals(EventHandler.MediaPlayerEndReached, a.get(1).what);
        assertEquals(1, b.size());
        // EventHandler is a singleton shared by every test, so every Handler added here is removed
        // again.
        events.removeHandler(ha);
        events.removeHandler(dead);
    }
}
