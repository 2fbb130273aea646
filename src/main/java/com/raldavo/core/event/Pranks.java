/*
 * Parses a prank command table into named sections and looks up the command lines for a given side
 * and index. load reads RESOURCE_PATH through BookLoader.Source and yields an empty table on
 * IOException, while parse keeps the sections in file order in a LinkedHashMap. key maps the side
 * "award" to the prefix A and any other side, null included, to P, and commands and count use that
 * same rule. commandsFor reads an Effect's id as the side and its i1 as the index.
 */
package com.raldavo.core.event;

import com.raldavo.core.model.BookLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 恶作剧指令表：按小节名（A+序号=奖励，P+序号=惩罚）存放各条目的指令行。
 */
public final class Pranks {

    /** 指令表的类路径资源路径。 */
    public static final String RESOURCE_PATH = "assets/mineentest/event/pranks.txt";

    /** key = 小节名（如 "A4"），value = 该小节的指令行。 */
    private final Map<String, List<String>> sections;

    private Pranks(Map<String, List<String>> sections) {
        this.sections = sections;
    }

    /** 空表。 */
    public static Pranks empty() {
        return new Pranks(Collections.emptyMap());
    }

    /** 解析全文：空行与 # 开头的行跳过；[名称] 开始新小节；小节内其余行为该小节的指令，首个小节之前的行忽略。 */
    public static Pranks parse(String text) {
        if (text == null || text.isEmpty()) return empty();
        Map<String, List<String>> sections = new LinkedHashMap<>();
        String section = null; // null=尚未遇到首个小节
        // The pattern splits on CRLF, CR or LF, and the -1 limit keeps trailing empty pieces,
        // which the blank-line check then skips.
        for (String rawLine : text.split("\r\n|\r|\n", -1)) {
            String line = rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The length check stops "[]" from naming an empty section, so that line falls through
            // and is treated as an ordinary line.
            if (line.startsWith("[") && line.endsWith("]") && line.length() > 2) {
                section = line.substring(1, line.length() - 1);
                // A repeated header reuses the existing list, so two [A1] blocks merge their lines
                // in file order.
                if (!sections.containsKey(section)) sections.put(section, new ArrayList<>(4));
                continue;
            }
            if (section == null) continue;
            sections.get(section).add(line);
        }
        return new Pranks(sections);
    }

    /** 经 {@link BookLoader.Source#read} 读取并解析；读取失败返回空表。 */
    public static Pranks load(BookLoader.Source source) {
        try {
            return parse(source.read(RESOURCE_PATH));
        } catch (IOException e) {
            return empty();
        }
    }

    /** 取 side、index 对应小节的指令行；不存在时返回空列表。 */
    public List<String> commands(String side, int index) {
        List<String> found = sections.get(key(side, index));
        return found == null ? Collections.emptyList() : found;
    }

    /** 某侧的小节数（award 统计 A 开头的小节，其余统计 P 开头的小节）。 */
    public int count(String side) {
        int n = 0;
        // Only the name prefix is checked, so sections A1 and A3 count as 2 even though A2 is
        // absent.
        String prefix = "award".equals(side) ? "A" : "P";
        for (String k : sections.keySet()) {
            if (k.startsWith(prefix)) n++;
        }
        return n;
    }

    /** 表是否为空。 */
    public boolean isEmpty() {
        return sections.isEmpty();
    }

    /** 组装小节名：award 为 "A"+序号，其余为 "P"+序号。 */
    public static String key(String side, int index) {
        String prefix = "award".equals(side) ? "A" : "P";
        return prefix + index;
    }

    /** 取 PRANK 类效果对应的指令行；其他效果返回空列表。 */
    public List<String> commandsFor(Effect effect) {
        if (effect == null || effect.kind != Effect.Kind.PRANK) return Collections.emptyList();
        return commands(effect.id, effect.i1); // id = 侧，i1 = 序号
    }

}
