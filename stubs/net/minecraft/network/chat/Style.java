// Stand-in for Minecraft, which cannot be had here: the style of a chat text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * No equals is defined here, so two styles with the same settings are not equal, unlike
 * Minecraft's Style, which compares its fields.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null);

    private final ChatFormatting color;
    private final boolean bold, italic, underlined, strikethrough, obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                  boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated;
        this.clickEvent = clickEvent; this.hoverEvent = hoverEvent;
    }

    public Style withColor(ChatFormatting c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    /**
     * Passing null throws here when it is unboxed to boolean; in Minecraft's Style a null flag
     * means unset and is inherited from the parent.
     */
    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    public Style withItalic(Boolean b) { return new Style(color, bold, b, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b, strikethrough, obfuscated, clickEvent, hoverEvent); }
    public Style withStrikethrough(Boolean b) { return new Style(color, bold, italic, underlined, b, obfuscated, clickEvent, hoverEvent); }
    public Style withObfuscated(Boolean b) { return new Style(color, bold, italic, underlined, strikethrough, b, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e); }

    public ChatFormatting getColor() { return color; }
    public ClickEvent getClickEvent() { return clickEvent; }

    /** The section codes that select this style. */
    String codes() {
        return (color == null ? "" : color.toString()) + (obfuscated ? "\u00a7k" : "") + (bold ? "\u00a7l" : "")
                + (strikethrough ? "\u00a7m" : "") + (underlined ? "\u00a7n" : "") + (italic ? "\u00a7o" : "");
    }
}
