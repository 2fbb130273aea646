/*
 * Describes one screen as plain data with no game or platform types: an id, title and subtitle,
 * note lines, a row of widgets, list entries, paging counts and window flags. The note, widget,
 * button and entry builders append to the public lists and return this, so calls can be chained;
 * Widget and Entry have chained setters of their own. toMap turns the model into insertion-ordered
 * maps and leaves out most fields that still hold their default, and toJson writes that map as
 * text. fromMap and fromJson read it back, filling most missing keys with the field's starting
 * value, so an omitted key and a default value read back the same.
 */
package com.raldavo.core.ui;

import com.raldavo.core.json.Json;
import com.raldavo.core.json.JsonWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一张「屏幕」的渲染描述，不带任何游戏/平台类型：
 * 只承载 屏幕 id、标题、若干小部件、若干列表条目、分页与可用按钮。
 * 可序列化为 JSON（{@link #toJson()}）并由 {@link #fromJson(String)} 还原。
 */
public final class ScreenModel {
    /**
     * Screen id, normally one of the fixed ids below; toMap always writes it, even when it is
     * empty.
     */
    public String screen = "";
    public String title = "";
    public String subtitle = "";
    /** 标题下的提示行（可多条）。 */
    public final List<String> notes = new ArrayList<>();
    /**
     * Inline controls, written in insertion order under "widgets"; the key is left out when the
     * list is empty.
     */
    public final List<Widget> widgets = new ArrayList<>();
    public final List<Entry> entries = new ArrayList<>();
    /** 列表为空时显示的占位文案（空串则不显示）。 */
    public String emptyText = "";
    /** 当前输入框内容。 */
    public String inputText = "";
    /** 输入框占位提示。 */
    public String inputHint = "";
    /**
     * page, pageCount and total are always written, even at their defaults 0, 1 and 0.
     */
    public int page = 0;
    public int pageCount = 1;
    public int total = 0;
    /** true = 竖排明细列表；false = 宽表格列表。 */
    public boolean list = false;
    /** 列数（默认 3）。 */
    public int columns = Layout.COLUMNS;
    /** 是否显示关闭按钮。 */
    public boolean close = true;
    /** 是否允许 Esc 关闭。 */
    public boolean escClose = true;
    /** 是否整表垂直居中。 */
    public boolean centerVertically = false;

    /** 固定屏幕 id。 */
    public static final String QUIZ = "quiz";
    public static final String HUB = "hub";
    public static final String SETTINGS = "settings";
    public static final String ERROR_BOOK = "error_book";
    public static final String MY_WORDS = "my_words";
    public static final String BOOK_PROGRESS = "book_progress";
    public static final String IMPORT_EXPORT = "import_export";
    public static final String WORD_ACTIONS = "word_actions";
    public static final String EVENT_SETTINGS = "event_settings";
    public static final String EVENT_DETAIL = "event_detail";
    public static final String BOOK_FINISHED = "book_finished";
    public static final String BOOK_CONFIRM = "book_confirm";
    public static final String CONFIRM = "confirm";

    /** Widget 种类。 */
    public static final String BUTTON = "button";
    public static final String TOGGLE = "toggle";
    public static final String SLIDER = "slider";
    public static final String LABEL = "label";
    /** 文本输入框。 */
    public static final String INPUT = "input";

    /**
     * Only the id is set here; every other field keeps its initializer, so a model built this way
     * serializes to just screen, page, pageCount, total, list and close.
     */
    public ScreenModel(String screenId) {
        this.screen = screenId;
    }

    /**
     * Null or empty notes are dropped, so callers can pass optional text without checking it
     * first.
     */
    public ScreenModel note(String s) {
        if (s != null && !s.isEmpty())
            notes.add(s);
        return this;
    }

    /**
     * Widgets are kept in call order, and that is the order toMap writes them.
     */
    public ScreenModel widget(Widget w) {
        widgets.add(w);
        return this;
    }

    public ScreenModel button(String id, String label) {
        return widget(Widget.button(id, label));
    }

    public ScreenModel entry(Entry e) {
        entries.add(e);
        return this;
    }

    /**
     * Looks only at entries, so a screen that has widgets but no entries still counts as empty.
     */
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * 行内控件（与平台无关）。{@code kind} 取 {@link #BUTTON}、{@link #TOGGLE}、{@link #SLIDER}、
     * {@link #LABEL} 或 {@link #INPUT}。{@code value} 携带 slider 的当前值、toggle 的当前状态（"1"/"0"）
     * 或输入框内容。{@code enabled=false} 表示禁用。
     */
    public static final class Widget {
        /**
         * fromMap uses the same BUTTON default when the "kind" key is missing.
         */
        public String kind = BUTTON;
        /** 控件 id。 */
        public String id = "";
        /** 显示文字。 */
        public String label = "";
        /** slider：当前值。toggle：当前状态（"1"=开）。input：当前内容。 */
        public String value = "";
        /** slider 的范围（仅 SLIDER 用）。 */
        public int min = 0, max = 100;
        /**
         * Written to JSON only when false.
         */
        public boolean enabled = true;
        /** toggle 当前是否开启。 */
        public boolean on = false;
        /** 悬停提示（空串=无）；输入框用它存占位提示。 */
        public String tooltip = "";
        /** 行内占用的分数宽度（默认 1，最小 1）。 */
        public int span = 1;
        /** 是否独占一行。 */
        public boolean top = false;

        /**
         * Base factory that the other factories build on; it sets kind, id and label and leaves
         * every other field at its initializer.
         */
        public static Widget of(String kind, String id, String label) {
            Widget w = new Widget();
            w.kind = kind;
            w.id = id;
            w.label = label;
            return w;
        }

        public static Widget button(String id, String label) {
            return of(BUTTON, id, label);
        }

        /**
         * Labels get an empty id, so toMap leaves out the id key for them.
         */
        public static Widget label(String text) {
            return of(LABEL, "", text);
        }

        /**
         * Keeps on and value in step: true gives "1" and false gives "0". This matches the value
         * fallback that fromMap uses when "on" is missing.
         */
        public static Widget toggle(String id, String label, boolean on) {
            Widget w = of(TOGGLE, id, label);
            w.on = on;
            w.value = on ? "1" : "0";
            return w;
        }

        /**
         * The value is stored as text, so 5 becomes "5"; min and max are stored exactly as given.
         */
        public static Widget slider(String id, String label, int value, int min, int max) {
            Widget w = of(SLIDER, id, label);
            w.value = String.valueOf(value);
            w.min = min;
            w.max = max;
            return w;
        }

        /** 文本输入框：初始内容放 {@code value}，占位提示放 {@code tooltip}。 */
        public static Widget input(String id, String label, String text, String hint) {
            Widget w = of(INPUT, id, label);
            // Null text and hint become empty strings, so the isEmpty checks in toMap never meet
            // null.
            w.value = text == null ? "" : text;
            w.tooltip = hint == null ? "" : hint;
            return w;
        }

        /**
         * Clamped to at least 1, so span(0) and span(-3) both give 1; toMap writes span only when
         * it is not 1.
         */
        public Widget span(int n) {
            span = Math.max(1, n);
            return this;
        }

        /** 标记该控件独占一行。返回 {@code this} 以便链式调用。 */
        public Widget top() {
            this.top = true;
            return this;
        }

        public Widget tip(String t) {
            // A null tip becomes an empty string, and an empty tooltip is left out of the JSON.
            tooltip = t == null ? "" : t;
            return this;
        }

        public Widget disabled() {
            enabled = false;
            return this;
        }

        /**
         * disabled(true) clears enabled and disabled(false) sets it, so a condition can drive the
         * flag directly.
         */
        public Widget disabled(boolean yes) {
            enabled = !yes;
            return this;
        }

        /**
         * Builds an insertion-ordered map with kind always first. String fields are written only
         * when non-empty, min and max only for sliders, and enabled only when false; the tooltip
         * goes under the key "tip".
         */
        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("kind", kind);
            if (!id.isEmpty()) m.put("id", id);
            if (!label.isEmpty()) m.put("label", label);
            if (!value.isEmpty()) m.put("value", value);
            if (SLIDER.equals(kind)) {
                m.put("min", min);
                m.put("max", max);
            }
            // toggle 总带 on（即使 false），避免解析侧回退到 value 推断。
            if (TOGGLE.equals(kind)) m.put("on", on);
            if (!enabled) m.put("enabled", false);
            if (!tooltip.isEmpty()) m.put("tip", tooltip);
            if (span != 1) m.put("span", span); // 仅非默认才写出。
            if (top) m.put("top", true);
            return m;
        }

        /**
         * Reverses toMap key by key, and absent keys fall back to the field defaults; a map
         * holding only kind "slider" gives min 0 and max 100.
         */
        public static Widget fromMap(Map<String, Object> m) {
            Widget w = new Widget();
            w.kind = Json.str(m, "kind", BUTTON);
            w.id = Json.str(m, "id", "");
            w.label = Json.str(m, "label", "");
            w.value = Json.str(m, "value", "");
            w.min = Json.intOf(m, "min", 0);
            w.max = Json.intOf(m, "max", 100);
            w.enabled = Json.boolOf(m, "enabled", true);
            // 缺少 on 时用 value 当开关态（"1"）。
            w.on = Json.boolOf(m, "on", "1".equals(w.value));
            w.tooltip = Json.str(m, "tip", "");
            w.span = Json.intOf(m, "span", 1);
            w.top = Json.boolOf(m, "top", false);
            return w;
        }
    }

    /**
     * 一行条目：左侧主文 + 中段次文 + 最右文字，可附下方的 {@code detail}，
     * {@code highlight} 表示整行高亮。{@code actions} 是该行内的按钮，{@code bar}≥0 表示百分比条。
     */
    public static final class Entry {
        public String id = "";
        public String left = "";
        public String mid = "";
        public String right = "";
        public String detail = "";
        /** 百分比条；-1 = 不画条。 */
        public int bar = -1;
        /** 小徽标文字（空串=无）。 */
        public String badge = "";
        public boolean highlight = false;
        public final List<Widget> actions = new ArrayList<>();

        public Entry() {}

        public Entry(String id) {
            this.id = id;
        }

        /**
         * Like the other text setters, it turns null into an empty string so the isEmpty checks in
         * toMap never meet null.
         */
        public Entry left(String s) {
            left = s == null ? "" : s;
            return this;
        }

        public Entry mid(String s) {
            mid = s == null ? "" : s;
            return this;
        }

        public Entry right(String s) {
            right = s == null ? "" : s;
            return this;
        }

        public Entry detail(String s) {
            detail = s == null ? "" : s;
            return this;
        }

        /**
         * Stored with no clamp. toMap writes bar only when it is at least 0, so a value such as -5
         * is not written and reads back as -1.
         */
        public Entry bar(int percent) {
            bar = percent;
            return this;
        }

        public Entry badge(String s) {
            badge = s == null ? "" : s;
            return this;
        }

        public Entry highlight(boolean b) {
            highlight = b;
            return this;
        }

        /**
         * Row buttons are ordinary Widgets and serialize through Widget.toMap under "actions".
         */
        public Entry action(Widget w) {
            actions.add(w);
            return this;
        }

        /**
         * Highlight goes under the short key "hl" and only when true; an empty actions list leaves
         * that key out.
         */
        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            if (!id.isEmpty()) m.put("id", id);
            if (!left.isEmpty()) m.put("left", left);
            if (!mid.isEmpty()) m.put("mid", mid);
            if (!right.isEmpty()) m.put("right", right);
            if (!detail.isEmpty()) m.put("detail", detail);
            if (bar >= 0) m.put("bar", bar);
            if (!badge.isEmpty()) m.put("badge", badge);
            if (highlight) m.put("hl", true);
            if (!actions.isEmpty()) {
                List<Object> a = new ArrayList<>(actions.size());
                for (Widget w : actions)
                    a.add(w.toMap());
                m.put("actions", a);
            }
            return m;
        }

        /**
         * A missing "actions" key gives no row buttons; each array item goes through Json.obj and
         * then Widget.fromMap.
         */
        public static Entry fromMap(Map<String, Object> m) {
            Entry e = new Entry(Json.str(m, "id", ""));
            e.left = Json.str(m, "left", "");
            e.mid = Json.str(m, "mid", "");
            e.right = Json.str(m, "right", "");
            e.detail = Json.str(m, "detail", "");
            e.bar = Json.intOf(m, "bar", -1);
            e.badge = Json.str(m, "badge", "");
            e.highlight = Json.boolOf(m, "hl", false);
            for (Object o : Json.arrOrEmpty(m.get("actions")))
                e.actions.add(Widget.fromMap(Json.obj(o)));
            return e;
        }
    }

    // ---------------- JSON 传输 ----------------

    public Map<String, Object> toMap() {
        // Always writes screen, page, pageCount, total, list and close. Other keys appear only
        // when they differ from their default: escClose only when false, and columns only when it
        // is not Layout.COLUMNS. notes is copied into a new list, so the returned map does not
        // share the model's list.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("screen", screen);
        if (!title.isEmpty()) m.put("title", title);
        if (!subtitle.isEmpty()) m.put("subtitle", subtitle);
        if (!notes.isEmpty()) m.put("notes", new ArrayList<>(notes));
        if (!widgets.isEmpty()) {
            List<Object> ws = new ArrayList<>(widgets.size());
            for (Widget w : widgets)
                ws.add(w.toMap());
            m.put("widgets", ws);
        }
        if (!entries.isEmpty()) {
            List<Object> es = new ArrayList<>(entries.size());
            for (Entry e : entries)
                es.add(e.toMap());
            m.put("entries", es);
        }
        if (!emptyText.isEmpty()) m.put("emptyText", emptyText);
        if (!inputText.isEmpty()) m.put("inputText", inputText);
        if (!inputHint.isEmpty()) m.put("inputHint", inputHint);
        m.put("page", page);
        m.put("pageCount", pageCount);
        m.put("total", total);
        m.put("list", list);
        m.put("close", close);
        if (!escClose) m.put("escClose", escClose); // 非默认才写出（默认 true）。
        if (centerVertically) m.put("centerVertically", centerVertically);
        if (columns != Layout.COLUMNS) m.put("columns", columns);
        return m;
    }

    /** 序列化为 JSON 字符串（{@code toMap} 的文本形式）。 */
    public String toJson() {
        return JsonWriter.write(toMap(), false);
    }

    /**
     * Builds a fresh model from a parsed map. Note items become text through String.valueOf, so a
     * numeric note such as 3 is read as "3".
     */
    public static ScreenModel fromMap(Map<String, Object> m) {
        ScreenModel s = new ScreenModel(Json.str(m, "screen", ""));
        s.title = Json.str(m, "title", "");
        s.subtitle = Json.str(m, "subtitle", "");
        for (Object o : Json.arrOrEmpty(m.get("notes")))
            s.notes.add(String.valueOf(o));
        for (Object o : Json.arrOrEmpty(m.get("widgets")))
            s.widgets.add(Widget.fromMap(Json.obj(o)));
        for (Object o : Json.arrOrEmpty(m.get("entries")))
            s.entries.add(Entry.fromMap(Json.obj(o)));
        s.emptyText = Json.str(m, "emptyText", "");
        s.inputText = Json.str(m, "inputText", "");
        s.inputHint = Json.str(m, "inputHint", "");
        s.page = Json.intOf(m, "page", 0);
        s.pageCount = Json.intOf(m, "pageCount", 1);
        s.total = Json.intOf(m, "total", 0);
        s.list = Json.boolOf(m, "list", false);
        s.close = Json.boolOf(m, "close", true);
        s.escClose = Json.boolOf(m, "escClose", true); // 缺省 true。
        s.centerVertically = Json.boolOf(m, "centerVertically", false);
        s.columns = Json.intOf(m, "columns", Layout.COLUMNS);
        return s;
    }

    /** 从 JSON 字符串反序列化（{@code toJson} 的产物）。 */
    public static ScreenModel fromJson(String json) {
        // Parsing and field reading are separate steps, so fromMap can also take maps that never
        // came from text.
        return fromMap(Json.parseObject(json));
    }

    @Override
    public String toString() {
        // Summary for logs that gives only the widget and entry counts, not their contents; a new
        // model prints page 0/1.
        return "ScreenModel(" + screen + ", " + widgets.size() + " widgets, " + entries.size() + " entries, page "
                + page + "/" + pageCount + ")";
    }
}
