// Stand-in for Minecraft, which cannot be had here: a chat text component.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getContents();
    Style getStyle();
    List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** The plain text of this component and its siblings. */
    default String getString() {
        StringBuilder b = new StringBuilder(getContents());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    /** The text as the game shows it, each part led by the section codes of its style (stand-in output only). */
    default String toLegacyString() {
        StringBuilder b = new StringBuilder(getStyle().codes()).append(getContents());
        for (Component c : getSiblings()) b.append(c.toLegacyString());
        return b.toString();
    }
}
