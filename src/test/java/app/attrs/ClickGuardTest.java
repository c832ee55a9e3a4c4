/*
 * Checks three UI helpers under Robolectric: ActionClickListener subclasses that share one
 * AtomicBoolean guard, ClickListener's throttling of back-to-back clicks, and SmileyParser turning
 * emoticons into ImageSpans. The listeners record each run by name in runs, which the tests
 * compare with the clicks that should have got through.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The click guards every button rests on, and the chat's emoticons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickGuardTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> runs = new ArrayList<>();

    /**
     * Builds a listener on the given guard that records its name each time its guarded body runs.
     */
    private ActionClickListener guarded(AtomicBoolean guard, final String name) {
        return new ActionClickListener(guard) {
            @Override
            public void onGuardedClick(View view) {
                runs.add(name);
            }
        };
    }

    @Test
    public void sharedGuardLetsOneClickThroughUntilReenabled() {
        AtomicBoolean busy = new AtomicBoolean(false);
        ActionClickListener send = guarded(busy, "send");
        ActionClickListener menu = guarded(busy, "menu");
        View view = new View(RuntimeEnvironment.getApplication());

        // The first click gets through and sets the shared guard, so the second send and the menu
        // click are dropped.
        send.onClick(view);
        send.onClick(view);
        menu.onClick(view);
        assertEquals(List.of("send"), runs);

        // Re-enabling through either listener clears the guard both share, so the menu click now
        // runs.
        send.reenable();
        menu.onClick(view);
        assertEquals(List.of("send", "menu"), runs);
    }

    @Test
    public void throttledClickDropsAnImmediateSecondClick() {
        ClickListener listener = new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                runs.add("click");
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        // Two clicks with no time between them: only the first passes the throttle.
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, runs.size());
    }

    @Test
    public void emoticonsBecomeImageSpans() {
        // In hi :) <3 the smile starts at index 3 and the heart at index 6.
        Spanned text = SmileyParser.insertSmileys("hi :) <3", RuntimeEnvironment.getApplication());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        List<Integer> starts = new ArrayList<>();
        for (ImageSpan span : spans) {
            starts.add(text.getSpanStart(span));
        }
        // Sorted so the check does not depend on the order getSpans returns.
        starts.sort(null);
        assertEquals(List.of(3, 6), starts);
    }
}
