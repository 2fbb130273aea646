// Stand-in for Minecraft, which cannot be had here: a codec that writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    /** A codec for a value that has no fields: nothing is written and {@code value} is read. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            @Override public void encode(B buf, V v) {}
            @Override public V decode(B buf) { return value; }
        };
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                  Function<T1, C> factory) {
        return new StreamCodec<>() {
            @Override public void encode(B buf, C v) { c1.encode(buf, g1.apply(v)); }
            @Override public C decode(B buf) { return factory.apply(c1.decode(buf)); }
        };
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                      StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                      BiFunction<T1, T2, C> factory) {
        return new StreamCodec<>() {
            @Override public void encode(B buf, C v) { c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); }
            @Override public C decode(B buf) {
                T1 a = c1.decode(buf);
                return factory.apply(a, c2.decode(buf));
            }
        };
    }
}
