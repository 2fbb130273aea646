/*
 * Turns text carrying § format codes into one chat component: McText.parse splits it into spans,
 * and each span becomes a literal child whose style carries that span's colour and flags.
 */
package com.raldavo.neoforge.client;

import com.raldavo.core.ui.McText;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** 把带 § 格式码的串转成 Component，分段交给 {@link McText#parse} */
final class McComponents {

    private McComponents() {
    }

    static MutableComponent of(String s) {
        MutableComponent out = Component.empty();
        for (McText.Span sp : McText.parse(s)) {
            Style st = Style.EMPTY;
            // A '\0' colour means the span has no colour, and a code that ChatFormatting does not
            // know leaves the span uncoloured instead of failing.
            if (sp.color != '\0') {
                ChatFormatting cf = ChatFormatting.getByCode(sp.color);
                if (cf != null) {
                    st = st.withColor(cf);
                }
            }
            if (sp.bold) {
                st = st.withBold(Boolean.TRUE);
            }
            if (sp.italic) {
                st = st.withItalic(Boolean.TRUE);
            }
            if (sp.underline) {
                st = st.withUnderlined(Boolean.TRUE);
            }
            if (sp.strike) {
                st = st.withStrikethrough(Boolean.TRUE);
            }
            if (sp.obfuscated) {
                st = st.withObfuscated(Boolean.TRUE);
            }
            out.append(Component.literal(sp.text).withStyle(st));
        }
        return out;
    }
}
