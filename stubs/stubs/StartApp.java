// The start: runs the app in Robolectric (its host here) from its launcher, with the stand-ins running
// (the fiscal backend and the payment service on 127.0.0.1), follows the screens that the launcher opens and
// prints what the last one holds: its texts and controls. Run it with the README's start command.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.sync.ShadowSystemAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemAccountManager.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FiscalBackend.start();
        PaymentService.start();
        Activity screen = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        for (int hops = 0; hops < 5; hops++) {
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || !screen.isFinishing()) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n=== " + screen.getClass().getSimpleName() + " ("
                + screen.getTitle() + ") ===\n");
        describe(screen.getWindow().getDecorView(), out, "");
        System.out.println(out);
    }

    private static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(indent).append(view.getClass().getSimpleName()).append(id).append(": \"")
                    .append(text.getText()).append('"');
            if (text.getHint() != null && text.getText().length() == 0) {
                out.append(" (hint \"").append(text.getHint()).append("\")");
            }
            out.append('\n');
        } else if (!(view instanceof ViewGroup) || !id.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
