/*
 * Hosts a screen described by the server: each ScreenModel becomes a Layout, from which real
 * widgets are created or reused for buttons, toggles, sliders and inputs, while labels, headers,
 * list rows, bars and row actions are painted in render. User input goes back as string actions
 * through MetNetwork, and list-row clicks are dispatched by hand because those rows are not
 * widgets. New models, scrolling and resizing all rebuild the layout and resync widgets keyed by
 * kind and id. Leaving the screen reports "close" unless the server closed it.
 */
package com.raldavo.neoforge.client;

import com.raldavo.core.ui.Layout;
import com.raldavo.core.ui.McText;
import com.raldavo.core.ui.ScreenModel;
import com.raldavo.neoforge.MetNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * 通用界面宿主：按 {@link Layout} 摆上现成控件（按钮 / 滑块 / 文本框），
 * 自绘列表行、进度条、正文，mouseClicked 里分流列表行按钮的点击。
 * 用户自己关屏时向服务端发 {@code close}。
 */
public final class MetScreen extends Screen {

    /* 配色 */
    private static final int ROW_BG = 0x40_00_00_00;
    /**
     * Colours are ARGB; the low-alpha row colours let what is behind the screen show through.
     */
    private static final int ROW_BG_HOVER = 0x50_FF_FF_FF;
    private static final int ROW_BG_HIGHLIGHT = 0x30_FF_D2_4A;
    private static final int BAR_BG = 0xFF_10_10_10;
    private static final int BAR_FG = 0xFF_55_FF_55;
    private static final int ACTION_BG = 0xFF_3A_3A_3A;
    private static final int ACTION_BG_HOVER = 0xFF_5A_5A_5A;
    private static final int SEPARATOR = 0x30_FF_FF_FF;

    /** 输入框文字长度上限 */
    private static final int MAX_INPUT = 1 << 20;

    /**
     * These three change together: every rebuild makes a new Layout from the current model, the
     * screen size and this scroll offset.
     */
    private ScreenModel model;
    private Layout layout;
    private int scroll;

    /** kind:id → 当前控件实例（用于增量同步；按钮与开关同为 Button，按种类分开） */
    private final Map<String, AbstractWidget> live = new LinkedHashMap<>();

    /** 防止 setValue → responder → 发包 的回环：reentrancy 守卫位 */
    private boolean settingInput;

    /** 已不需要再向服务端发 close 的标记 */
    private boolean closing;

    public MetScreen(ScreenModel model) {
        super(Component.empty());
        this.model = model;
    }

    @Override
    protected void init() {
        // Clearing live leaves syncWidgets nothing to reuse, so every control is built fresh on
        // each init.
        live.clear();
        layout = new Layout(model, width, height, scroll);
        syncWidgets();
    }

    /**
     * 服务端推送新模型：同一 screen 保留滚动位置，否则滚动清零；控件按 id 复用。
     */
    public void update(ScreenModel next) {
        if (next == null) {
            return;
        }
        // Comparing the screen field decides whether scroll survives: a model for the same screen
        // keeps the offset, any other starts at the top.
        boolean sameScreen = model != null && model.screen.equals(next.screen);
        model = next;
        if (!sameScreen) {
            scroll = 0;
        }
        // Before init has run there is no layout or size, so only the model is stored and init
        // builds from it later.
        if (layout != null) {
            layout = new Layout(model, width, height, scroll);
            syncWidgets();
        }
    }

    /**
     * 主动关屏，这条路径不会再发 "close" 回服。
     */
    public void requestClose() {
        // Setting closing first keeps removed from sending "close" back for a close the server
        // asked for.
        closing = true;
        onClose();
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    /**
     * 模型 escClose=false 时 Esc 不关屏。
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return model == null || model.escClose;
    }

    @Override
    public void removed() {
        /*
         * 关屏时通知服务端；已标记 closing 或连接已不在时不发。
         */
        if (!closing && minecraft != null && minecraft.getConnection() != null) {
            // Marking closing here keeps a second removed call from sending "close" again.
            closing = true;
            MetNetwork.sendAction("close");
        }
        super.removed();
    }

    /**
     * 增量同步：按 id 复用已有控件，缺的新建，新模型里没有的移除。
     */
    private void syncWidgets() {
        // The old map is copied so entries can be taken out as they are matched; whatever remains
        // afterwards has no slot in the new layout.
        Map<String, AbstractWidget> previous = new LinkedHashMap<>(live);
        live.clear();
        // Footer slots are synced after the main widgets under the same kind-and-id keys, so
        // footer controls are reused the same way.
        List<Layout.Slot> slots = new ArrayList<>(layout.widgets);
        slots.addAll(layout.footer);
        for (Layout.Slot slot : slots) {
            ScreenModel.Widget w = slot.widget;
            Layout.Rect r = slot.rect;
            if (ScreenModel.LABEL.equals(w.kind)) {
                continue; /* label 在 render 里就地绘制（避免白白造一个 widget） */
            }
            // Because the key joins kind and id, a toggle and a button sharing an id get separate
            // entries and never take over each other's widget.
            AbstractWidget old = previous.remove(w.kind + ":" + w.id);
            AbstractWidget widget = adoptOrCreate(old, w, r);
            // An old widget that was not reused must leave the screen. One of another kind under
            // the same id is not matched at all and leaves with the stale ones below.
            if (old != null && old != widget) {
                removeWidget(old);
            }
            if (widget != null) {
                // Visibility is recomputed on each sync because scrolling moves the rects; a
                // hidden widget stays on the screen and shows again once it fits.
                widget.visible = isReachable(r);
                live.put(w.kind + ":" + w.id, widget);
            }
        }
        /* 剩下不在新模型里的旧控件丢掉 */
        for (AbstractWidget stale : previous.values()) {
            removeWidget(stale);
        }
    }

    /** 非列表模式下只有完全落在滚动区内的控件可见；列表模式一律可见 */
    private boolean isReachable(Layout.Rect r) {
        // In non-list mode a control only partly inside the scroll area is hidden, since native
        // widgets are drawn by super.render without the scissor used for labels.
        if (layout == null || model.list) {
            return true;
        }
        Layout.Rect view = layout.scrollArea;
        return r.y >= view.y && r.bottom() <= view.bottom();
    }

    /** 旧控件 + 新描述 → 同类型则改位置复用，否则新建；返回最终占位的 widget */
    private AbstractWidget adoptOrCreate(AbstractWidget existing, ScreenModel.Widget w, Layout.Rect r) {
        if (ScreenModel.INPUT.equals(w.kind)) {
            // Only an existing EditBox is reused; anything else leaves box null and a new box is
            // made.
            EditBox box = existing instanceof EditBox e ? e : null;
            if (box == null) {
                box = new EditBox(font, r.x, r.y, r.w, r.h, McComponents.of(w.label));
                box.setMaxLength(MAX_INPUT);
                final EditBox self = box;
                // Each change the user makes sends "id:text"; while settingInput is set the text
                // is being written from the model or trimmed, and is not echoed to the server.
                box.setResponder(text -> {
                    if (!settingInput) {
                        MetNetwork.sendAction(w.id + ":" + text);
                    }
                    // Text over MAX_INPUT, 1048576 characters, is cut back, with the guard raised
                    // so the trimmed text is not sent as a second action.
                    if (self.getValue().length() > MAX_INPUT) {
                        settingInput = true;
                        self.setValue(self.getValue().substring(0, MAX_INPUT));
                        settingInput = false;
                    }
                });
                addRenderableWidget(box);
            } else {
                move(box, r);
            }
            if (!w.tooltip.isEmpty()) {
                box.setHint(McComponents.of(w.tooltip));
            }
            // The text is written only when it differs, so an unchanged model leaves what is being
            // typed alone; the finally clears the guard even if setValue throws.
            if (!box.getValue().equals(w.value)) {
                settingInput = true;
                try {
                    box.setValue(w.value == null ? "" : w.value);
                } finally {
                    settingInput = false;
                }
            }
            return box;
        }
        if (ScreenModel.SLIDER.equals(w.kind)) {
            MetSlider slider = existing instanceof MetSlider s ? s : null;
            if (slider == null) {
                slider = new MetSlider(r.x, r.y, r.w, r.h, w, this);
                addRenderableWidget(slider);
            } else {
                move(slider, r);
                // rebind points the reused slider at the new id, range, label and owner after it
                // has been moved.
                slider.rebind(w, this);
            }
            slider.setTooltip(w.tooltip.isEmpty() ? null : Tooltip.create(McComponents.of(w.tooltip)));
            // silentSet moves the knob to the model's value without calling applyValue, so the
            // server's own value is not sent back.
            slider.silentSet(fraction(w));
            return slider;
        }
        if (ScreenModel.TOGGLE.equals(w.kind)) {
            Button button = existing instanceof Button b ? b : null;
            if (button == null) {
                // The press handler keeps the description from creation time, so isOn reads the
                // current state by id; the action asks for the opposite state, 0 when on and 1
                // when off.
                button = Button.builder(toggleLabel(w), btn -> MetNetwork.sendAction(w.id + ":" + (isOn(w) ? 0 : 1)))
                        .bounds(r.x, r.y, r.w, r.h).build();
                addRenderableWidget(button);
            } else {
                move(button, r);
                button.setMessage(toggleLabel(w));
            }
            button.active = w.enabled;
            button.setTooltip(w.tooltip.isEmpty() ? null : Tooltip.create(McComponents.of(w.tooltip)));
            return button;
        }
        /* button 默认 */
        Button button = existing instanceof Button b ? b : null;
        // Any kind not matched above becomes a plain button whose press sends only its id.
        if (button == null) {
            button = Button.builder(McComponents.of(w.label), btn -> MetNetwork.sendAction(w.id))
                    .bounds(r.x, r.y, r.w, r.h).build();
            addRenderableWidget(button);
        } else {
            move(button, r);
            button.setMessage(McComponents.of(w.label));
        }
        button.active = w.enabled;
        button.setTooltip(w.tooltip.isEmpty() ? null : Tooltip.create(McComponents.of(w.tooltip)));
        return button;
    }

    /**
     * Reused widgets are moved and resized to the new rect, so scrolling and relayout create no
     * new objects.
     */
    private static void move(AbstractWidget widget, Layout.Rect r) {
        widget.setX(r.x);
        widget.setY(r.y);
        widget.setWidth(r.w);
        widget.setHeight(r.h);
    }

    private static Component toggleLabel(ScreenModel.Widget w) {
        // The suffix is added before parsing, so its own § colour applies after the label text.
        return McComponents.of(w.label + (w.on ? "  §a[开]" : "  §7[关]"));
    }

    /** 复用的 toggle 按钮按当前模型读取开关状态 */
    private boolean isOn(ScreenModel.Widget w) {
        // Main and footer slots are both searched; with no layout, or no slot with this id, the
        // value captured at creation is used.
        if (layout != null) {
            List<Layout.Slot> slots = new ArrayList<>(layout.widgets);
            slots.addAll(layout.footer);
            for (Layout.Slot slot : slots) {
                if (Objects.equals(w.id, slot.widget.id)) {
                    return slot.widget.on;
                }
            }
        }
        return w.on;
    }

    /** value 字串映射到 [0,1]——解析失败时按 min 计 */
    private static double fraction(ScreenModel.Widget w) {
        // For min 5, max 15 and value "8" the span is 10 and the result 0.3; "20" clamps to 1.0,
        // and a zero or negative span gives 0.
        int span = w.max - w.min;
        if (span <= 0) {
            return 0;
        }
        int value = parse(w.value, w.min);
        return Mth.clamp((double) (value - w.min) / span, 0.0, 1.0);
    }

    private static int parse(String s, int fallback) {
        // Null input and non-numeric text both land in the catch, since trim on null throws
        // NullPointerException, so every unreadable value yields the fallback.
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** 滑块数值变化时调用——把当前 value 上报 */
    void onSlider(String id, int value) {
        MetNetwork.sendAction(id + ":" + value);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first and the custom layers after, so rows, headers and labels paint
        // over any native widget in the same place.
        super.render(g, mouseX, mouseY, partialTick); /* 控件 + tooltip */
        Layout l = layout;
        if (l == null) {
            return;
        }
        /* 自绘层：列表行、标题、标签、空列表提示 */
        drawRows(g, l, mouseX, mouseY);
        drawHeader(g, l);
        drawLabels(g, l);
        drawEmptyText(g, l);
    }

    /** 标题 / 副标题 / notes */
    private void drawHeader(GuiGraphics g, Layout l) {
        if (model.title != null && !model.title.isEmpty()) {
            g.drawCenteredString(font, McComponents.of(model.title), l.title.centerX(), l.title.y, 0xFF_FF_FF_FF);
        }
        if (model.subtitle != null && !model.subtitle.isEmpty()) {
            g.drawCenteredString(font, McComponents.of(model.subtitle), l.subtitle.centerX(), l.subtitle.y, 0xFF_A0_A0_A0);
        }
        // Notes are drawn only up to the shorter of the laid-out rects and the model's notes.
        for (int i = 0; i < l.notes.size() && i < model.notes.size(); i++) {
            Layout.Rect r = l.notes.get(i);
            g.drawString(font, McComponents.of(model.notes.get(i)), r.x, r.y, 0xFF_80_80_80);
        }
    }

    /** 控件自己的文字由控件绘制；这里只画 "label" 种 widget */
    private void drawLabels(GuiGraphics g, Layout l) {
        boolean clip = !model.list;
        if (clip) {
            // In non-list mode labels are clipped to the scroll area, and labels wholly outside it
            // are skipped.
            g.enableScissor(l.scrollArea.x, l.scrollArea.y, l.scrollArea.right(), l.scrollArea.bottom());
        }
        for (Layout.Slot slot : l.widgets) {
            if (!ScreenModel.LABEL.equals(slot.widget.kind)) {
                continue;
            }
            Layout.Rect r = slot.rect;
            if (clip && (r.bottom() <= l.scrollArea.y || r.y >= l.scrollArea.bottom())) {
                continue;
            }
            g.drawString(font, McComponents.of(slot.widget.label), r.x, r.y, 0xFF_E0_E0_E0);
        }
        if (clip) {
            g.disableScissor();
        }
    }

    private void drawEmptyText(GuiGraphics g, Layout l) {
        // The placeholder shows only when the model supplies text and the layout has no rows.
        if (model.emptyText == null || model.emptyText.isEmpty() || !l.rows.isEmpty()) {
            return;
        }
        g.drawCenteredString(font, McComponents.of(model.emptyText), l.listArea.centerX(), l.listArea.y + 12, 0xFF_80_80_80);
    }

    private void drawRows(GuiGraphics g, Layout l, int mouseX, int mouseY) {
        if (!model.list) {
            return;
        }
        g.enableScissor(l.listArea.x, l.listArea.y, l.listArea.right(), l.listArea.bottom());
        for (int i = 0; i < l.rows.size(); i++) {
            Layout.Row row = l.rows.get(i);
            // Rows wholly outside the list area are skipped; partly visible ones are drawn and cut
            // off by the scissor.
            if (row.rect.bottom() < l.listArea.y || row.rect.y > l.listArea.bottom()) {
                continue; /* 视口外完全跳过 */
            }
            boolean hovered = row.rect.contains(mouseX, mouseY);
            int bg = hovered ? ROW_BG_HOVER
                    : (row.entry.highlight ? ROW_BG_HIGHLIGHT : ROW_BG);
            // The background stops one pixel short of the row bottom, and that last pixel line
            // gets the separator colour.
            g.fill(row.rect.x, row.rect.y, row.rect.right(), row.rect.bottom() - 1, bg);
            g.fill(row.rect.x, row.rect.bottom() - 1, row.rect.right(), row.rect.bottom(), SEPARATOR);
            /* 文本列（逐列裁切防爆屏）。基线颜色白 / 橙 / 蓝，§码 优先 */
            cell(g, row.left, row.entry.left, 0xFF_FF_FF_FF);
            cell(g, row.mid, row.entry.mid, 0xFF_FF_C0_80);
            cell(g, row.right, row.entry.right, 0xFF_9A_DF_FF);
            if (row.badge != null) {
                cell(g, row.badge, row.entry.badge, 0xFF_A0_A0_A0);
            }
            if (row.detail != null) {
                cell(g, row.detail, row.entry.detail, 0xFF_80_80_80);
            }
            /* 进度条 */
            drawBar(g, row);
            /* 操作条：按钮自绘（无原生 widget，点击在 mouseClicked 里分流） */
            drawActions(g, row, mouseX, mouseY);
        }
        g.disableScissor();
    }

    private void cell(GuiGraphics g, Layout.Rect r, String text, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Text is shortened to the cell width as measured by the font; if nothing fits, the empty
        // result draws nothing.
        String shown = McText.ellipsize(text, font::width, r.w);
        if (shown.isEmpty()) {
            return;
        }
        g.drawString(font, McComponents.of(shown), r.x, r.y, color);
    }

    private void drawBar(GuiGraphics g, Layout.Row row) {
        if (row.bar == null) {
            return;
        }
        g.fill(row.bar.x, row.bar.y, row.bar.right(), row.bar.bottom(), BAR_BG);
        // The bar value is a percentage clamped to 0–100: a 60-pixel bar at 45 fills 60 * 45 / 100
        // = 27 pixels, the integer division rounding down.
        int filled = row.bar.w * Mth.clamp(row.entry.bar, 0, 100) / 100;
        if (filled > 0) {
            g.fill(row.bar.x, row.bar.y, row.bar.x + filled, row.bar.bottom(), BAR_FG);
        }
    }

    private void drawActions(GuiGraphics g, Layout.Row row, int mouseX, int mouseY) {
        List<ScreenModel.Widget> actions = row.entry.actions;
        for (int i = 0; i < row.actions.size() && i < actions.size(); i++) {
            Layout.Rect r = row.actions.get(i);
            ScreenModel.Widget w = actions.get(i);
            boolean hovered = r.contains(mouseX, mouseY);
            g.fill(r.x, r.y, r.right(), r.bottom(), hovered ? ACTION_BG_HOVER : ACTION_BG);
            // Two pixels are left as padding, and the label sits four pixels below the action's
            // top.
            String label = McText.ellipsize(w.label, font::width, r.w - 2);
            if (!label.isEmpty()) {
                g.drawCenteredString(font, McComponents.of(label), r.centerX(), r.y + 4, 0xFF_FF_FF_FF);
            }
        }
    }

    /**
     * 列表行的按钮先自派发——点中就发包（自绘行不在 renderables 里），
     * 没点中行时落回原生分发，让 widgets/footer 的实体控件正常工作。
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        // Only left clicks in list mode are dispatched here, because rows are painted and never
        // registered as widgets.
        if (event.button() == 0 && layout != null && model.list) {
            Layout.Row row = layout.rowAt(mouseX, mouseY);
            if (row != null) {
                int index = Layout.actionAt(row, mouseX, mouseY);
                // An index outside the entry's actions, or a disabled action, sends nothing.
                if (index >= 0 && index < row.entry.actions.size()) {
                    ScreenModel.Widget action = row.entry.actions.get(index);
                    if (action.enabled) {
                        MetNetwork.sendAction(action.id);
                        return true;
                    }
                }
                return true; /* 点中了行但没点中按钮 / 按钮禁用：吞掉，免得穿透到下面的原生控件 */
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /* 鼠标在滚动区内且可滚动时滚屏，否则交给原生处理 */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 15 pixels, scrolling up lowering the offset: from scroll 10, one
        // notch up gives clamp(-5) = 0, and at the bottom the value stays at maxScroll.
        if (layout != null && layout.scrollArea.contains(mouseX, mouseY)) {
            int max = layout.maxScroll();
            if (max > 0) {
                int step = 15;
                scroll = Mth.clamp(scroll - (int) Math.round(scrollY * step), 0, max);
                // Rebuilding the layout with the new offset and resyncing makes widget positions
                // and visibility follow the scroll.
                layout = new Layout(model, width, height, scroll);
                syncWidgets();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false; /* 不暂停单机游戏 */
    }

    /** 把 server 推过来的 slider 包成 MC 风格 widget；数值变化 → MetScreen.onSlider 发包 */
    private static final class MetSlider extends AbstractSliderButton {

        /**
         * These are filled by rebind; label stays null until then, which updateMessage turns into
         * an empty message.
         */
        private String id = "";
        private String label;
        private int min;
        private int max;
        private MetScreen owner;

        MetSlider(int x, int y, int w, int h, ScreenModel.Widget widget, MetScreen owner) {
            super(x, y, w, h, Component.empty(), fraction(widget));
            rebind(widget, owner);
        }

        /** 旧 slider 重新指向新 widget 时调用 */
        void rebind(ScreenModel.Widget widget, MetScreen owner) {
            this.id = widget.id;
            this.label = widget.label;
            this.min = widget.min;
            this.max = widget.max;
            this.owner = owner;
            this.active = widget.enabled;
            updateMessage();
        }

        /** 服务端回写 value 时静默同步，不触发 applyValue（避免回环） */
        void silentSet(double frac) {
            double next = Mth.clamp(frac, 0.0, 1.0);
            // Writing value directly skips the setter path that calls applyValue; the message is
            // refreshed only when the position really changed.
            if (next != this.value) {
                this.value = next;
                updateMessage();
            }
        }

        int current() {
            // Maps the knob back into the range and rounds: min 0, max 20 and position 0.53 give
            // 10.6, which rounds to 11.
            return (int) Math.round(min + value * (max - min));
        }

        @Override
        protected void updateMessage() {
            if (label == null) {
                setMessage(Component.empty());
                return;
            }
            // Without an owner font the text is not shortened; with one it is fitted to the width
            // minus eight pixels, never below eight.
            Font f = owner != null ? owner.font : null;
            if (f == null) {
                setMessage(McComponents.of(label + "：" + current()));
                return;
            }
            String text = McText.ellipsize(label + "：" + current(), f::width, Math.max(8, getWidth() - 8));
            setMessage(McComponents.of(text));
        }

        @Override
        protected void applyValue() {
            // Reports the current rounded value through the owner as an "id:value" action.
            if (owner != null) {
                owner.onSlider(id, current());
            }
        }
    }
}
