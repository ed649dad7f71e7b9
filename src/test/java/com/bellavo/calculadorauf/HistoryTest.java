/*
 * Fetches July 2015 and checks the history tab's list: one row per day, the first row's text, and
 * the divider drawn under each row. Native graphics mode makes drawing produce real pixels for the
 * divider check.
 */
package com.bellavo.calculadorauf;

import static com.bellavo.calculadorauf.TestSupport.SERVICE;
import static com.bellavo.calculadorauf.TestSupport.date;
import static com.bellavo.calculadorauf.TestSupport.launch;
import static com.bellavo.calculadorauf.TestSupport.shown;
import static com.bellavo.calculadorauf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** History list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
  @Test
  public void listsEachDayOfJuly2015() throws Exception {
    final CurrencyApp app = launch();
    app.fetchValues(2015, 6);
    assertTrue(waitFor(() -> app.getUFValueForDate(date(LocalDate.of(2015, 7, 31))) != null));

    // A two-page adapter makes the history page exist; page 1 is Tab2, which holds the
    // RecyclerView.
    app.pager.setAdapter(new ViewPagerAdapter(app.getSupportFragmentManager(),
        new CharSequence[]{"UF", "Historial"}, 2));
    app.pager.setCurrentItem(1);
    final Tab2 tab = (Tab2) app.pager.getAdapter().instantiateItem(app.pager, 1);
    assertTrue(waitFor(() -> tab.getView() != null
        && ((RecyclerView) tab.getView().findViewById(R.id.rv)).getChildCount() > 0));
    RecyclerView rv = (RecyclerView) tab.getView().findViewById(R.id.rv);

    // July 2015 is fully published, so all 31 days are listed, oldest first.
    assertEquals(31, rv.getAdapter().getItemCount());
    RVAdapter.DayViewHolder first = (RVAdapter.DayViewHolder) rv.findViewHolderForAdapterPosition(0);
    assertEquals("2015-07-01", first.date.getText().toString());
    // The list puts a space after "$".
    assertEquals("$ " + shown(SERVICE.valueOn(LocalDate.of(2015, 7, 1))), first.value.getText().toString());

    // A divider line is drawn below each row.
    Bitmap screen = Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888);
    rv.draw(new Canvas(screen));
    // At the first row's bottom edge, at mid-width, the pixel is the divider's opaque light grey.
    assertEquals(0xffcccccc, screen.getPixel(rv.getWidth() / 2, first.itemView.getBottom()));
  }
}
