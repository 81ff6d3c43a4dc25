/*
 * Drives RTListAdapter through a subclass whose background load takes a scripted Callable from a
 * queue, so each test decides what every refresh returns and when it returns. Each refresh records
 * its thread in loaders and reports started, ended or failed through the listener into events.
 * refreshUntil polls those events while idling the main looper, so results posted to the main
 * thread get delivered. The tests check that rows load off the UI thread, that row views and
 * holders are reused, that a failed load keeps the previous rows, and that a slow older load
 * finishing late does not overwrite newer rows.
 */
package eu.branebex.labs.android.robotools.ui.lists;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RTListAdapterTest {

    private final List<String> events = new ArrayList<String>();
    /**
     * Each refresh blocks in take until a test adds its Callable, so Callables are consumed one
     * per refresh, in order.
     */
    private final BlockingQueue<Callable<Collection<String>>> loads = new LinkedBlockingQueue<Callable<Collection<String>>>();
    /**
     * Synchronized because loader threads add to it while the test thread reads it; index n is the
     * thread of the (n+1)-th refresh.
     */
    private final List<Thread> loaders = Collections.synchronizedList(new ArrayList<Thread>());

    private final RTListAdapter<String> adapter = new RTListAdapter<String>(RuntimeEnvironment.getApplication()) {
        // Runs on the loader thread: it records that thread, then blocks until the next scripted
        // result and either returns it or rethrows its exception.
        protected Collection<String> loadDataInBackgroundThread() throws Exception {
            loaders.add(Thread.currentThread());
            return loads.take().call();
        }

        // The holder writes position:item into the row, so a test can tell which position a reused
        // view was last bound to.
        protected RTListHolder<String> createListHolder(int position) {
            return new RTListHolder<String>() {
                TextView text;
                public void inflateControlsFromView(View view) { text = (TextView) view; }
                public void set(String item, int position, RTListAdapter<String> a) { text.setText(position + ":" + item); }
            };
        }

        protected int getListItemLayoutResource(int position) { return 0; }

        // Rows are plain TextViews made in code, matching the cast in inflateControlsFromView.
        protected View createListItemView(int position) { return new TextView(ctx); }
    };

    {
        // Listener events are recorded in order as strings; a failure carries its exception
        // message, for example failed:offline.
        adapter.setListAdapterEventListeners(new RTListAdapter.RTListAdapterEventListener() {
            public void onDataRefreshStarted() { events.add("started"); }
            public void onDataRefreshEnded() { events.add("ended"); }
            public void onDataRefreshFailed(Throwable e) { events.add("failed:" + e.getMessage()); }
        });
    }

    private static Callable<Collection<String>> rows(final String... rows) {
        return new Callable<Collection<String>>() {
            public Collection<String> call() { return Arrays.asList(rows); }
        };
    }

    /**
     * Polls up to 1000 times at 10 ms (about 10 s), idling the main looper each time so posted
     * callbacks run, then fails if the event never arrived.
     */
    private void refreshUntil(String event) throws Exception {
        adapter.refresh();
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.contains(event));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void refreshLoadsOffTheUiThreadThenShowsRows() throws Exception {
        loads.add(rows("a", "b"));
        refreshUntil("ended");
        assertEquals(Arrays.asList("started", "ended"), events);
        // The load must have run on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), loaders.get(0));
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, null);
        assertEquals("1:b", text(row));
        Object holder = row.getTag();
        assertTrue(holder instanceof RTListHolder);
        // Passing the row back as convertView must return the same view with the same holder tag,
        // rebound to position 0.
        assertSame(row, adapter.getView(0, row, null));
        assertSame(holder, row.getTag());
        assertEquals("0:a", text(row));
    }

    @Test
    public void failedOrSupersededRefreshKeepsTheLatestRows() throws Exception {
        loads.add(rows("a"));
        refreshUntil("ended");
        // The second refresh throws; the listener gets its message, and the one row from the first
        // load stays.
        loads.add(new Callable<Collection<String>>() {
            public Collection<String> call() throws Exception { throw new IOException("offline"); }
        });
        refreshUntil("failed:offline");
        assertEquals(1, adapter.getCount());

        // The third load blocks on the latch and then returns two rows, so it finishes only after
        // a newer refresh.
        final CountDownLatch release = new CountDownLatch(1);
        loads.add(new Callable<Collection<String>>() {
            public Collection<String> call() throws Exception {
                release.await(10, TimeUnit.SECONDS);
                return Arrays.asList("old", "old");
            }
        });
        adapter.refresh();
        // Waits until the loader thread has taken the blocking Callable, so the fourth refresh's
        // empty result is next in the queue.
        for (int i = 0; i < 1000 && !loads.isEmpty(); i++) {
            Thread.sleep(10);
        }
        loads.add(rows());
        // Clearing first means the final check sees only the events of the fourth refresh and of
        // the late third one.
        events.clear();
        refreshUntil("ended");
        assertEquals(0, adapter.getCount());
        release.countDown();
        // loaders.get(2) is the thread of the third refresh; after it ends, idling delivers
        // anything it posted, and the count and events must stay as the fourth refresh left them.
        loaders.get(2).join(10000);
        ShadowLooper.idleMainLooper();
        assertEquals(0, adapter.getCount());
        assertEquals(Arrays.asList("started", "ended"), events);
    }
}
