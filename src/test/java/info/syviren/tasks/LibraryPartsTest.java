/*
 * Unit checks of small helper classes, each exercised directly without any screen: parceling
 * ExtendableSavedState, the arithmetic of Interpolators, ChildrenAlphaProperty on a view group,
 * TimeoutRunnable on done and pending futures, the PurchaseInfo builder, and fixed resource ids
 * compared with their resource names.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.LinearLayout;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import app.anim.ChildrenAlphaProperty;
import app.anim.Interpolators;
import app.billing.PurchaseInfo;
import app.billing.TimeoutRunnable;
import app.res.ids.ViewIds;
import app.resources.DrawableIds;
import savedstate.ExtendableSavedState;

/** Job 23: the library parts that stay in the build. */
public class LibraryPartsTest extends AppTestSupport {

    @Test
    public void extendableSavedStateSurvivesParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle a = new Bundle();
        a.putInt("n", 7);
        Bundle b = new Bundle();
        b.putString("s", "hola");
        state.states.put("a", a);
        state.states.put("b", b);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before it is read back, or createFromParcel
        // would start past the written data.
        parcel.setDataPosition(0);
        ExtendableSavedState back = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, back.states.size());
        assertEquals(7, back.states.get("a").getInt("n"));
        assertEquals("hola", back.states.get("b").getString("s"));
    }

    @Test
    public void interpolatorsLerpAndMapRange() {
        // 10 + (20 - 10) * 0.25 = 12.5.
        assertEquals(12.5f, Interpolators.lerp(10, 20, 0.25f), 1e-6);
        // The value 5 sits halfway through 0..10, so it maps to 150 in 100..200; -3 and 13 fall
        // outside and are clamped to 100 and 200.
        assertEquals(150f, Interpolators.mapRange(100, 200, 0, 10, 5), 1e-6);
        assertEquals(100f, Interpolators.mapRange(100, 200, 0, 10, -3), 1e-6);
        assertEquals(200f, Interpolators.mapRange(100, 200, 0, 10, 13), 1e-6);
    }

    @Test
    public void childrenAlphaPropertySetsChildrenAndReadsBack() {
        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        View first = new View(group.getContext());
        View second = new View(group.getContext());
        group.addView(first);
        group.addView(second);
        // Before any set, the property reads 1.
        assertEquals(1f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0);
        // Setting 0.4 is applied to each child, and the property then reads 0.4 back.
        ChildrenAlphaProperty.CHILDREN_ALPHA.set(group, 0.4f);
        assertEquals(0.4f, first.getAlpha(), 0);
        assertEquals(0.4f, second.getAlpha(), 0);
        assertEquals(0.4f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0);
    }

    @Test
    public void timeoutRunnableCancelsOnlyALateFuture() {
        AtomicInteger actions = new AtomicInteger();
        // Never run, so not done when the timeout runs: it is cancelled and the action runs once.
        FutureTask<Void> late = new FutureTask<>(() -> null);
        new TimeoutRunnable(late, actions::incrementAndGet).run();
        assertTrue(late.isCancelled());
        assertEquals(1, actions.get());

        FutureTask<Void> done = new FutureTask<>(() -> null);
        done.run();
        // Already finished, so the timeout neither cancels it nor runs the action, and the count
        // stays at 1.
        new TimeoutRunnable(done, actions::incrementAndGet).run();
        assertFalse(done.isCancelled());
        assertEquals(1, actions.get());
    }

    @Test
    public void purchaseInfoNeedsToken() {
        // Building without a purchase token throws IllegalArgumentException; with a token, the
        // token is kept.
        assertThrows(IllegalArgumentException.class, () -> PurchaseInfo.builder().build());
        assertEquals("t1", PurchaseInfo.builder().setPurchaseToken("t1").build().getPurchaseToken());
    }

    @Test
    public void fixedIdsNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(R.drawable.ic_launcher, DrawableIds.DRAWABLE_ICON);
        // The fixed id must both equal the generated R value and name the ic_launcher resource.
        assertEquals("ic_launcher", res.getResourceEntryName(DrawableIds.DRAWABLE_ICON));
        assertEquals("popup_answer|popup_answer_bg|popup_answer_header",
                res.getResourceEntryName(ViewIds.popupAnswer) + "|" + res.getResourceEntryName(ViewIds.popupAnswerBg)
                        + "|" + res.getResourceEntryName(ViewIds.popupAnswerHeader));
    }
}
