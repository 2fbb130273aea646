/*
 * Checks how Layout places ScreenModel widgets, notes and list rows, including how it clamps the
 * requested scroll offset. Also checks how McText splits text on section-sign style codes and
 * shortens it to a width. A layout is built from a model plus a screen width, height and optional
 * scroll offset, and the tests read the rectangles it produces.
 */
package com.raldavo.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Screen layout and section-code text. */
class UiTest {
    @Test void gridWrapsWidgetsThatDoNotFit() {
        ScreenModel m = new ScreenModel("t");
        m.widget(ScreenModel.Widget.button("a", "A").span(2));
        m.widget(ScreenModel.Widget.button("b", "B").span(2));
        m.widget(ScreenModel.Widget.button("c", "C"));
        // At width 316 the grid has exactly three columns: b wraps because 2 + 2 exceeds the row,
        // while c fits beside it because 2 + 1 does not.
        Layout l = new Layout(m, 316, 200);
        assertEquals(3, l.widgets.size());
        Layout.Rect a = l.widgets.get(0).rect, b = l.widgets.get(1).rect, c = l.widgets.get(2).rect;
        assertEquals(a.y + Layout.ROW_H + Layout.GAP, b.y, "span 2 + span 2 take two rows");
        // A span-2 widget covers two column widths plus the gap between them.
        assertEquals(2 * 97 + Layout.GAP, a.w);
        assertEquals(b.y, c.y, "the third fits beside the second");
        assertEquals(b.right() + Layout.GAP, c.x);
    }

    @Test void aHeaderThatFitsStaysAboveTheScrolledGrid() {
        ScreenModel m = new ScreenModel("t");
        m.title = "T";
        m.subtitle = "S";
        m.note("n");
        for (int i = 0; i < 9; i++) m.button("b" + i, "B" + i);
        // The fourth argument requests a scroll offset. Nine buttons overflow a 100-pixel height,
        // so the requested 24 is kept.
        Layout roomy = new Layout(m, 316, 100, 24);
        assertEquals(24, roomy.scroll);
        // Comparing with the unscrolled layout shows the note ignores the offset, and the bound
        // check shows it ends before the scroll area starts.
        assertEquals(new Layout(m, 316, 100).notes.get(0).y, roomy.notes.get(0).y, "a fixed header stays put");
        assertTrue(roomy.notes.get(0).bottom() <= roomy.scrollArea.y);
    }

    @Test void listScrollStopsAtTheLastRow() {
        ScreenModel m = new ScreenModel("t");
        m.list = true;
        for (int i = 0; i < 10; i++) m.entry(new ScreenModel.Entry("e" + i).left("row " + i));
        // A request far past the end is clamped to maxScroll.
        Layout l = new Layout(m, 300, 200, 10_000);
        // Ten rows of ENTRY_H each, minus the visible list height, is the farthest the list can
        // move.
        int max = 10 * Layout.ENTRY_H - l.listArea.h;
        assertEquals(max, l.maxScroll());
        assertEquals(max, l.scroll);
        Layout.Row last = l.rows.get(9);
        assertEquals(l.listArea.bottom(), last.rect.bottom());
        assertSame(last, l.rowAt(last.rect.x + 1, last.rect.y + 1));
        // rowAt returns null for a row scrolled above the list area, even though that row is still
        // in rows.
        assertEquals(null, l.rowAt(l.rows.get(0).rect.x + 1, l.rows.get(0).rect.y + 1), "scrolled out of view");
        // A negative request is clamped to 0.
        assertEquals(0, new Layout(m, 300, 200, -5).scroll);
    }

    @Test void parseSplitsOnStyleChanges() {
        // §l adds bold and keeps the current colour. §z is not a known code, so it is removed
        // without starting a span. §r resets the colour to '\0'. A section sign with nothing after
        // it stays as text.
        List<McText.Span> spans = McText.parse("§aHi §lBold§zX§rplain§");
        assertEquals(3, spans.size());
        assertEquals("Hi ", spans.get(0).text);
        assertEquals('a', spans.get(0).color);
        assertTrue(spans.get(1).bold && spans.get(1).color == 'a');
        assertEquals("BoldX", spans.get(1).text, "an unknown code is dropped");
        assertEquals("plain§", spans.get(2).text, "a trailing section sign stays");
        assertEquals('\0', spans.get(2).color);
    }

    @Test void ellipsizeFitsTheWidth() {
        java.util.function.ToIntFunction<String> px = s -> s.length() * 6;
        // The visible "hello" is 5 × 6 = 30 px and fits, so the string comes back unchanged with
        // its code. Measured raw, its seven characters would be 42 px, so codes are not counted.
        assertEquals("§ahello", McText.ellipsize("§ahello", px, 30));
        // At 24 px only four glyphs fit, three letters and the ellipsis (4 × 6 = 24), and the
        // colour code is not kept.
        assertEquals("hel…", McText.ellipsize("§ahello", px, 24));
        // When only one glyph fits, the result is the ellipsis alone; with zero width it is empty.
        assertEquals("…", McText.ellipsize("hello", px, 6));
        assertEquals("", McText.ellipsize("hello", px, 0));
    }
}
