// Stand-in for Minecraft, which cannot be had here: the stock stream codecs.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public void encode(RegistryFriendlyByteBuf buf, String s) { buf.writeUtf(s); }
        @Override public String decode(RegistryFriendlyByteBuf buf) { return buf.readUtf(); }
    };
}
