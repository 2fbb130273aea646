package com.raldavo.core.ui;

import com.raldavo.core.util.Nums;

import java.util.ArrayList;
import java.util.List;

public final class Layout {

    public static final int PAD     = 8;
    public static final int GAP     = 4;
    public static final int ROW_H   = 20;   // widget / row interaction height
    public static final int LINE_H  = 10;   // text line height
    public static final int ENTRY_H = 30;   // list entry height
    public static final int COLUMNS = 3;

    /** Width of a list-row action button. */
    public static final int ACTION_W = 40;
    /** Height of a list-row action button. */
    public static final int ACTION_H = 16;

    // ── geometry ───────────────────────────────────────────

    public static final class Rect {
        public final int x, y, w, h;
        Rect(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
        public int right()                              { return x + w; }
        public int bottom()                             { return y + h; }
        public int centerX()                            { return x + w / 2; }
        public boolean contains(double px, double py)   { return px >= x && px < x + w && py >= y && py < y + h; }
        @Override public String toString()              { return "(" + x + "," + y + " " + w + "x" + h + ")"; }
    }

    /** A resolved widget for rendering / hit-testing. */
    public static final class Slot {
        public final ScreenModel.Widget widget;
        public final Rect rect;
        Slot(ScreenModel.Widget widget, Rect rect) { this.widget = widget; this.rect = rect; }
    }

    /** A resolved list row. */
    public static final class Row {
        /** The model entry this row was built from. */
        public final ScreenModel.Entry entry;
        /** Full row rect. */
        public final Rect rect;
        public final Rect left, mid, right, badge, detail, bar;
        /** Action buttons, one rect per {@link #entry} action. */
        public final List<Rect> actions;
        Row(ScreenModel.Entry entry, Rect rect, Rect left, Rect mid, Rect right, Rect badge,
            Rect detail, Rect bar, List<Rect> actions) {
            this.entry = entry; this.rect = rect;
            this.left = left; this.mid = mid; this.right = right;
            this.badge = badge; this.detail = detail; this.bar = bar;
            this.actions = actions;
        }
    }

    public final ScreenModel model;
    public final int width, height;

    /** Outer content box inside {@link #PAD}. */
    public final Rect content;
    public final Rect title;
    public final Rect subtitle;
    /** The scrolling region: the list viewport in list mode, otherwise the grid viewport. */
    public final Rect scrollArea;
    /** One rect per note line. */
    public final List<Rect> notes;
    /** Grid widgets rendered in the top area. */
    public final List<Slot> widgets;
    /** Grid widgets placed below the list (when list mode is active). */
    public final List<Slot> footer;
    /** The list viewport, or a zero-height rect when there is no list. */
    public final Rect listArea;
    /** Total content height of the list, for scrolling. */
    public int listContentHeight;
    /** Scrollable height of the grid body (zero in list mode). */
    private final int gridContentHeight;
    /** Visible height of the grid body (zero in list mode). */
    private final int gridVisibleHeight;
    /** The resolved list rows, already offset by {@link #scroll}. */
    public final List<Row> rows;

    /** Content height (title → bottom), for sizing the window. */
    public final int contentHeight;
    /** Pixels scrolled into view. */
    public final int scroll;

    public Layout(ScreenModel model, int width, int height) {
        this(model, width, height, 0);
    }

    public Layout(ScreenModel model, int width, int height, int scroll) {
        this(model, width, height, scroll, model.centerVertically);
    }

    /**
     * Recursion depth is at most one, because the measuring pass below always passes center =
     * false.
     */
    private Layout(ScreenModel model, int width, int height, int scroll, boolean center) {
        this.model = model;
        this.width = width;
        this.height = height;

        // A short screen can ask to be vertically centred in its final box.  Measure it once at
        // the top edge, then shift the whole page down by the slack above and below the content.
        int centerShift = 0;
        if (center) {
            // Measure the content height at the top edge with the same scroll. Only its
            // contentHeight is read.
            Layout measured = new Layout(model, width, height, scroll, false);
            // The result is clamped at zero, so content taller than the box is never shifted up.
            // For example, height 200 and contentHeight 100 give (200 - 100) / 2 - 8 = 42.
            centerShift = Math.max(0, (height - measured.contentHeight) / 2 - PAD);
        }

        // ── box ──
        this.content = new Rect(PAD, PAD + centerShift, Math.max(1, width - PAD * 2),
                Math.max(1, height - PAD * 2));

        int cursorY = content.y;

        // ── title / subtitle / notes ──
        boolean hasTitle = !model.title.isEmpty();
        int titleY = cursorY;
        if (hasTitle) cursorY += LINE_H + 2;
        boolean hasSub = !model.subtitle.isEmpty();
        int subtitleY = cursorY;
        if (hasSub) cursorY += LINE_H + 2;

        // notes block
        List<Rect> notesR = new ArrayList<>();
        int notesTop = cursorY;
        int notesH = model.notes.size() * (LINE_H + 1) + (model.notes.isEmpty() ? 0 : 3);
        cursorY += notesH;

        // ── widgets: split top vs footer ──
        List<ScreenModel.Widget> topW = new ArrayList<>();
        List<ScreenModel.Widget> botW = new ArrayList<>();
        for (int i = 0; i < model.widgets.size(); i++) {
            ScreenModel.Widget w = model.widgets.get(i);
            // In list mode everything defaults to the footer unless marked top.
            if (model.list && !w.top) botW.add(w);
            else                      topW.add(w);
        }
        int gridY = cursorY;
        int cols = columns();
        int widgetsH = gridHeight(topW, cols);
        int topHeaderH = gridY - content.y;
        // If less than one ROW_H of space is left below the title, subtitle and notes, the header
        // scrolls with the grid. In that case the scroll range covers the header plus the widgets,
        // measured against the whole content box.
        boolean headerCanScroll = !model.list && Math.max(0, content.bottom() - gridY) < ROW_H;
        this.gridContentHeight = model.list ? 0 : headerCanScroll ? topHeaderH + widgetsH : widgetsH;
        this.gridVisibleHeight = model.list ? 0 : headerCanScroll
                ? content.h
                : Math.max(0, content.bottom() - gridY);
        int bodyScroll = 0;
        if (!model.list) {
            int bodyScrollMax = gridScrollLimit(gridContentHeight, gridVisibleHeight);
            int requestedBodyScroll = clamp(scroll, 0, bodyScrollMax);
            // Scroll positions snap down to whole row steps (ROW_H + GAP = 24). The maximum is
            // kept exact so that the last position still reaches the rounded limit.
            bodyScroll = requestedBodyScroll >= bodyScrollMax
                    ? bodyScrollMax
                    : snapToRowStep(requestedBodyScroll);
        }

        // The header (title, subtitle, notes) moves with the grid body scroll only when it scrolls
        // with the grid; otherwise it stays fixed above the scroll area. In list mode bodyScroll
        // is always 0.
        int headerScroll = headerCanScroll ? bodyScroll : 0;
        this.title = new Rect(content.x, titleY - headerScroll, content.w, LINE_H);
        this.subtitle = new Rect(content.x, subtitleY - headerScroll, content.w, LINE_H);

        // layout notes (scrolled)
        for (int i = 0; i < model.notes.size(); i++) {
            notesR.add(new Rect(content.x, notesTop - headerScroll, content.w, LINE_H));
            notesTop += LINE_H + 1;
        }
        List<Slot> topSlots = new ArrayList<>();
        int gridBottom = layoutGrid(topW, content.x, gridY - bodyScroll, content.w, topSlots, cols);

        List<Slot> foot = new ArrayList<>();
        int footerH = gridHeight(botW, cols);
        // The list starts GAP below the top widgets, or directly at the grid start when there are
        // none.
        int listTop = gridBottom + (topW.isEmpty() ? 0 : GAP);
        // The list viewport is at least one entry tall, even if that pushes the footer past the
        // content box.
        int listHeight = model.list
                ? Math.max(ENTRY_H, content.bottom() - listTop
                        - footerH - (botW.isEmpty() ? 0 : GAP))
                : 0;
        Rect listRect = new Rect(content.x, listTop, content.w, listHeight);
        this.listContentHeight = model.list ? model.entries.size() * ENTRY_H : 0;
        int scrollPx = 0;
        List<Row> rows = new ArrayList<>();
        if (model.list) {
            int viewH = Math.max(0, listHeight);
            int maxScroll = Math.max(0, this.listContentHeight - viewH);
            scrollPx = clamp(scroll, 0, maxScroll);
            // A row is built for every entry, including those scrolled out of view. Hit-testing
            // must therefore filter by listArea.
            int rowY = listTop - scrollPx;
            for (int i = 0; i < model.entries.size(); i++) {
                rows.add(layoutRow(model.entries.get(i), content.x, rowY, content.w));
                rowY += ENTRY_H;
            }
        }
        // The scroll that was actually applied is kept, so callers can read back the clamped and
        // snapped value.
        this.scroll = model.list ? scrollPx : bodyScroll;
        this.scrollArea = model.list
                ? listRect
                : new Rect(content.x, headerCanScroll ? content.y : gridY, content.w,
                        gridVisibleHeight);

        int listBottom = listTop + listHeight;
        int footerTop = listBottom + (botW.isEmpty() ? 0 : GAP);
        int footerBottom = layoutGrid(botW, content.x, footerTop, content.w, foot, cols);

        // total content height (used by the screen to size itself)
        int topBlock = topHeaderH + widgetsH;
        // In list mode the full list height is counted rather than the viewport height, so a
        // window sized from contentHeight can grow to show every entry.
        int bottomBlock = Math.max(footerBottom,
                model.list ? listTop + this.listContentHeight : content.y + topBlock);

        // ── commit ──
        this.notes = notesR;
        this.footer = foot;
        this.listArea = listRect;
        this.widgets = topSlots;
        this.rows = rows;
        this.contentHeight = bottomBlock - content.y;
    }

    // ── scrolling ──────────────────────────────────────────

    /** Total scrollable distance for the page body or list, depending on the mode. */
    public int maxScroll() {
        // In list mode this is the same clamp the constructor applies to the list scroll.
        if (model.list) return Math.max(0, listContentHeight - listArea.h);
        return gridScrollLimit(gridContentHeight, gridVisibleHeight);
    }

    /** Scroll limit for the grid body, rounded up to whole row steps. */
    private int gridScrollLimit(int contentHeight, int visibleHeight) {
        int coreMax = contentHeight - visibleHeight;
        if (coreMax <= 0) return 0;
        // Round up to a whole row step, but keep at least one row height of content visible.
        int minimumVisible = ROW_H;
        // The rounded limit is capped so that at least ROW_H of content stays visible. For
        // example, content 60 and visible 30 give coreMax 30, rounded up to 48, capped at 40.
        return Math.min(roundUpToRowStep(coreMax), Math.max(coreMax, contentHeight - minimumVisible));
    }

    private static int roundUpToRowStep(int value) {
        int step = ROW_H + GAP;
        // Integer ceiling to a multiple of 24, for example 50 becomes 72.
        return (value + step - 1) / step * step;
    }

    private static int snapToRowStep(int value) {
        if (value <= 0) return 0;
        int step = ROW_H + GAP;
        // Integer floor to a multiple of 24, for example 50 becomes 48.
        return value / step * step;
    }

    // ── grid helpers ───────────────────────────────────────

    private int columns() { return Math.max(1, Math.min(6, model.columns)); }

    private static int gridHeight(List<ScreenModel.Widget> ws, int cols) {
        int rows = gridRows(ws, cols);
        return rows * ROW_H + Math.max(0, rows - 1) * GAP;
    }

    /**
     * This must wrap exactly like layoutGrid, or the reserved height will not match the placed
     * slots. With 3 columns, spans 2 and 2 take two rows, because the second widget does not fit
     * beside the first.
     */
    private static int gridRows(List<ScreenModel.Widget> ws, int cols) {
        int col = 0, rows = 0;
        for (int i = 0; i < ws.size(); i++) {
            int span = clamp(ws.get(i).span, 1, cols);
            if (col + span > cols) { rows++; col = 0; }
            col += span;
            if (col >= cols) { rows++; col = 0; }
        }
        if (col > 0) rows++;
        return rows;
    }

    /** Lays widgets out in a grid of {@code cols} columns and returns the bottom y. */
    private static int layoutGrid(List<ScreenModel.Widget> ws, int x, int y0, int w,
                                  List<Slot> out, int cols) {
        if (ws.isEmpty()) return y0;
        // Column width leaves room for GAPs between columns. For example, a width of 300 with 3
        // columns gives (300 - 8) / 3 = 97.
        int colW = (w - GAP * (cols - 1)) / cols;
        int col = 0, y = y0;
        for (int i = 0; i < ws.size(); i++) {
            ScreenModel.Widget wd = ws.get(i);
            int span = clamp(wd.span, 1, cols);
            if (col + span > cols) { y += ROW_H + GAP; col = 0; }
            // A spanning widget also covers the gaps it crosses: span 2 gives 97 * 2 + 4 = 198.
            int cx = x + col * (colW + GAP), cw = colW * span + GAP * (span - 1);
            // labels are thinner; controls are full ROW_H.
            int h = ScreenModel.LABEL.equals(wd.kind) ? LINE_H : ROW_H;
            out.add(new Slot(wd, new Rect(cx, y, cw, h)));
            col += span;
            if (col >= cols) { y += ROW_H + GAP; col = 0; }
        }
        // A partly filled last row adds its height. A full last row already advanced by ROW_H +
        // GAP, so the trailing GAP is removed. This matches gridHeight, and an empty list returns
        // y0.
        if (col > 0) y += ROW_H; else y -= GAP;
        return y;
    }

    // ── row helpers ───────────────────────────────────────

    private static Row layoutRow(ScreenModel.Entry e, int x, int y, int w) {
        Rect rect = new Rect(x, y, w, ENTRY_H);
        int n = e.actions.size();
        int actionsW = n == 0 ? 0 : n * ACTION_W + (n - 1) * GAP;
        // Text keeps at least 40 px, so on narrow widths it can overlap the action buttons.
        int textW = Math.max(40, w - actionsW - (n == 0 ? 0 : GAP));

        // The badge fits its estimated text plus 6 px padding, at least 20 px, but never more than
        // 80 px or half the text area.
        int badgeW = e.badge.isEmpty() ? 0 : Math.min(Math.min(80, textW / 2),
                Math.max(20, estimateWidth(e.badge) + 6));
        int segW = Math.max(40, textW - badgeW);
        int midW = Math.min(34, Math.max(0, segW / 3));
        int rightW = Math.max(20, segW - midW - GAP);
        // Left is sized as 42% of the provisional right width, and right then takes what remains.
        // For segW 200: mid 34, right 162, left 68, right becomes 94.
        int leftW = rightW * 42 / 100;
        rightW = Math.max(20, segW - midW - GAP - leftW);

        int textY = y + LINE_H;
        boolean hasDetail = !e.detail.isEmpty();
        // With a detail line, the main line moves to the top of the row and the detail sits under
        // it. Without one, the main line sits lower in the row.
        if (hasDetail) textY = y + 2;

        Rect left = new Rect(x + 2, textY, leftW, LINE_H);
        Rect mid = new Rect(left.right() + 2, textY, midW, LINE_H);
        Rect right = new Rect(mid.right() + 2, textY, rightW, LINE_H);
        // badge, detail and bar are null when absent, so renderers must null-check them.
        Rect badge = badgeW == 0 ? null
                : new Rect(right.right() + 2, textY, badgeW - 2, LINE_H);
        Rect detail = hasDetail ? new Rect(x + 2, textY + LINE_H + 1, Math.max(20, textW - 4), LINE_H)
                : null;
        Rect bar = e.bar < 0 ? null
                : new Rect(x + 2, y + ENTRY_H - 3, Math.max(20, textW - 4), 2);

        // action buttons — right-aligned, vertically centred in the row.
        List<Rect> acts = new ArrayList<>();
        // Buttons are right-aligned, so the last action ends flush with the row's right edge.
        int ax = x + w - actionsW;
        // Vertical centring: (30 - 16) / 2 = 7 px from the row top.
        int ay = y + (ENTRY_H - ACTION_H) / 2;
        for (int i = 0; i < n; i++) {
            acts.add(new Rect(ax, ay, ACTION_W, ACTION_H));
            ax += ACTION_W + GAP;
        }
        return new Row(e, rect, left, mid, right, badge, detail, bar, acts);
    }

    /** The visible list row under a screen point, or {@code null}. */
    public Row rowAt(double mx, double my) {
        // Checking the viewport first rejects rows that are scrolled out of view but still hold
        // rects.
        if (!listArea.contains(mx, my)) return null;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).rect.contains(mx, my)) return rows.get(i);
        return null;
    }

    /**
     * The action button under a screen point within {@code row}, or {@code -1}. Action index
     * matches {@code row.entry.actions}.
     */
    public static int actionAt(Row row, double mx, double my) {
        for (int i = 0; i < row.actions.size(); i++) {
            if (row.actions.get(i).contains(mx, my)) return i;
        }
        return -1;
    }

    private static int clamp(int v, int lo, int hi) { return Nums.clamp(v, lo, hi); }

    /**
     * Rough pixel width without needing a font instance, using fixed per-glyph advances.
     */
    public static int estimateWidth(String s) {
        if (s == null || s.isEmpty()) return 0;
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The code character after a section sign adds no width. A trailing section sign ends
            // the loop.
            if (c == McText.SECTION) { i++; continue; }
            // rough per-glyph advance in a GUI font; spaces slightly narrower.
            w += c == ' ' ? 4 : (c < 128 ? 6 : 9);
        }
        return w;
    }

    @Override public String toString() {
        return "Layout(" + width + "x" + height + ", " + widgets.size() + " widgets, "
                + footer.size() + " footer, " + rows.size() + " rows, list " + listArea.h + ")";
    }
}
