/*
 * Drives the example host end to end through Game. Each test gets a fresh temporary directory and
 * may write a config or a fake dialog program into it before starting the host. It then sends
 * slash commands, clicks on labelled buttons, slider moves, key presses and ticks. The checks
 * cover the printed lines and the progress JSON and config TOML the host writes into that
 * directory. Config written before the Game is constructed is read at start; later edits take
 * effect only after "reload-config". freezeHold ends with direct calls into MetEvents on an
 * in-process server and player.
 */
package com.raldavo.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldavo.core.event.EventType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of jobs.md, each through the example host as a user starts it. */
class JobsTest {
    /**
     * JUnit creates a new empty directory for each test, so progress and config never carry over
     * between tests.
     */
    @TempDir Path dir;

    /**
     * The host keeps one progress file per player, named with the fixed player id.
     */
    private Path progressFile() { return dir.resolve("mineentest/mineentest-" + Game.PLAYER_ID + ".json"); }

    private Path config() { return dir.resolve("config/mineentest-common.toml"); }

    private void writeConfig(String toml) throws IOException {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), toml);
    }

    /** A fake desktop dialog: zenity on the PATH, answering with the path in dialog.txt (none: cancelled). */
    private Map<String, String> desktop() throws IOException {
        // The script prints a version for --version. It exits 1 (a cancelled dialog) when
        // dialog.txt is missing or empty, which the -s test checks, and otherwise prints the
        // file's content as the chosen path.
        Path bin = Files.createDirectories(dir.resolve("bin"));
        Path zenity = bin.resolve("zenity");
        Files.writeString(zenity, "#!/bin/sh\ncase \"$*\" in *--version*) echo 3.44.0; exit 0;; esac\n"
                + "[ -s " + dir.resolve("dialog.txt") + " ] || exit 1\ncat " + dir.resolve("dialog.txt") + "\n");
        assertTrue(zenity.toFile().setExecutable(true));
        // DISPLAY makes a desktop session appear present. The bin folder goes first on PATH so
        // this zenity is found before any other, and the script needs a POSIX shell at /bin/sh.
        return Map.of("DISPLAY", ":0", "PATH", bin + ":" + System.getenv("PATH"));
    }

    /**
     * Writing an empty string makes the next dialog cancel.
     */
    private void dialogAnswers(String path) throws IOException { Files.writeString(dir.resolve("dialog.txt"), path); }

    @Test void modLoads() throws Exception {
        // Only the trade event is given; every other key is left out, and the checks below find
        // defaults written back into the file.
        writeConfig("[events.trade]\nactive = true\n");
        try (Game g = new Game(dir)) {
            String start = g.all();
            assertTrue(start.contains("[mod] payloads to client mineentest:screen mineentest:close mineentest:dialog, to server mineentest:action"), start);
            assertTrue(start.contains("[mod] key key.mineentest.open = G in mineentest:main"), start);
            assertTrue(start.contains("[mod] extension IConfigScreenFactory registered"), start);
            String toml = Files.readString(config());
            // Keys that were absent from the written file appear after start, so the host
            // completes the config with defaults.
            assertTrue(toml.contains("maxSeconds = 1000") && toml.contains("hostileMode = true"), toml);
            String events = g.send("/mineentest", "click 事件自定义", "screen");
            // The reset defaults turn on 8 of 12 events (see eventSettings); trade on top of them
            // gives 9.
            assertTrue(events.contains("已开启 9 / 12") && events.contains("[\u00a7a村民交易]"), events);
        }
    }

    @Test void serverStart() throws Exception {
        try (Game g = new Game(dir)) {
            String log = g.all();
            // Two bundled books with 32 words and 44 meanings, and no line reporting a book load
            // problem.
            assertTrue(log.contains("MineEnTest 已加载 2 本词书 / 32 词 / 44 释义，进度目录 " + dir.resolve("mineentest")), log);
            assertTrue(log.contains("奖励 75 个 / 惩罚 50 个"), log);
            assertFalse(log.contains("词书加载问题"), log);
            // quit lets the host stop normally, so the progress file exists before it is read
            // below.
            g.quit();
        }
        assertTrue(Files.readString(progressFile()).contains(Game.PLAYER_ID));
    }

    @Test void welcomeOnLogin() throws Exception {
        try (Game g = new Game(dir)) {
            // A fresh player's login summary shows zero accuracy, zero errors and zero my-words
            // entries.
            assertTrue(g.all().contains("[chat] \u00a77词书 \u00a7f基础词汇 \u00a77| 正确率 \u00a7f0% \u00a77| 错题 \u00a7f0 \u00a77| 我的词书 \u00a7f0"));
            // Answering with 我不认识 puts the word in the error book, and the next click adds it to
            // my words, so the summary after relog counts 1 and 1.
            g.send("/mineentest", "click 开始背单词", "click 我不认识", "click 加入《我的词书》");
            String relog = g.send("relog");
            assertTrue(relog.contains("错题 \u00a7f1 \u00a77| 我的词书 \u00a7f1"), relog);
            // The multiplayer warning appears only after lan marks the world as shared.
            assertFalse(relog.contains("多人/已对局域网开放"), relog);
            assertTrue(g.send("lan", "relog").contains("[chat] \u00a7e[MineEnTest] 当前世界是多人/已对局域网开放"));
        }
    }

    @Test void menuByCommand() throws Exception {
        try (Game g = new Game(dir)) {
            for (String command : new String[]{"/mineentest", "/cet", "/mineentest gui"}) {
                // esc closes the menu after each alias, so the next command opens it afresh.
                String out = g.send(command, "screen", "esc");
                assertTrue(out.contains("[screen] 背单词\n"), command + "\n" + out);
            }
            String console = g.send("console /mineentest");
            // From the console the command is refused and no screen opens.
            assertTrue(console.contains("[console] error: only a player can run"), console);
            assertFalse(console.contains("[screen] opened"), console);
        }
    }

    @Test void menuByKey() throws Exception {
        try (Game g = new Game(dir)) {
            assertTrue(g.send("key", "screen").contains("[screen] 背单词\n"));
            // With the settings screen open, pressing the key does not switch back to the main
            // menu.
            String again = g.send("click 设置", "key", "screen");
            assertTrue(again.contains("[screen] 设置\n") && !again.contains("[screen] 背单词"), again);
        }
    }

    @Test void quiz() throws Exception {
        try (Game g = new Game(dir)) {
            String question = g.send("/mineentest", "click 开始背单词", "screen");
            // A question screen offers four lettered options plus the 我不认识 button.
            for (String o : new String[]{"A)", "B)", "C)", "D)", "我不认识"}) assertTrue(question.contains(o), question);
            String right = g.answerRight();
            // The right-answer chat line carries a click command with the word's ids;
            // wordActionsFromChat follows it with link.
            assertTrue(right.contains("[chat] \u00a7a回答正确！>> ") && right.contains("(click: /mineentest word 0 "), right);
            assertTrue(right.contains("[actionbar] \u00a7a回答正确！"), right);
            String wrong = g.send("click 我不认识", "click 加入《我的词书》", "screen");
            assertTrue(wrong.contains("[chat] \u00a7c回答错误！正确答案是>> "), wrong);
            assertTrue(wrong.contains("[actionbar] \u00a7e已加入错题本：") && wrong.contains("[actionbar] \u00a7a已加入《我的词书》第 1 位"), wrong);
            // After the wrong answer a new question is on screen, shown by its option D.
            assertTrue(wrong.contains("D)"), "the next question: " + wrong);
            assertTrue(g.send("click 加入错题本").contains("[actionbar] \u00a7e已加入错题本："));
            g.send("/mineentest save");
            String file = Files.readString(progressFile());
            // One right and one wrong answer make answered 2.
            assertTrue(file.contains("\"errors\"") && file.contains("\"myWords\"") && file.contains("\"answered\": 2"), file);
        }
    }

    @Test void masteringAWord() throws Exception {
        try (Game g = new Game(dir)) {
            // word 0 0 0 opens the actions page for book 0, word 0, meaning 0, which is apple.
            g.send("/mineentest word 0 0 0", "click 添加到错题本");
            String out = "";
            // A new error entry needs three right practice answers (the "余 3" seen in
            // errorBookAndMyWords). The third answer removes and masters the word and runs the
            // rewards checked below.
            for (int i = 0; i < 3; i++) {
                g.send("/mineentest", "click 错题本 / 我的词书", "click 练这个");
                out = g.answerRight();
            }
            assertTrue(out.contains("[chat] \u00a7a已掌握并移出错题本：apple"), out);
            assertTrue(out.contains("[chat] \u00a7a\u00a7l恭喜！你又学会了一个新的单词！"), out);
            assertTrue(out.contains("[command] loot spawn ~ ~ ~ loot mineentest:new_word_learned_award"), out);
            assertTrue(out.contains("[command] playsound minecraft:entity.player.levelup player @s ~ ~ ~"), out);
            assertTrue(out.contains("[command] effect give @s minecraft:resistance 1 4 true"), out);
            assertTrue(out.contains("[command] summon minecraft:firework_rocket"), out);
        }
    }

    @Test void minimumInterval() throws Exception {
        try (Game g = new Game(dir)) {
            // Slider position 0.07 sets the minimum gap between questions to 2 s, as the waiting
            // screen reports.
            g.send("/mineentest", "click 设置", "slide 题目间隔 0.07");
            String waiting = g.send("click 返回菜单", "click 开始背单词", "click 我不认识", "screen");
            assertTrue(waiting.contains("[screen] 请稍候") && waiting.contains("最小题目间隔：2 秒"), waiting);
            // After 2.5 s the gap has passed. Only output after the echoed "> screen" line is
            // checked for the waiting title, since earlier output may still contain it.
            String next = g.send("wait 2.5", "screen");
            assertTrue(next.contains("A)") && !next.substring(next.indexOf("> screen")).contains("请稍候"), next);
        }
    }

    @Test void bookFinished() throws Exception {
        try (Game g = new Game(dir)) {
            String out = g.send("/mineentest", "click 开始背单词");
            // The first book has 12 words, so 12 right answers finish it and leave the player
            // frozen on the finished screen.
            for (int i = 0; i < 12; i++) out = g.answerRight();
            assertTrue(out.contains("[freeze] on"), out);
            assertTrue(g.send("screen").contains("[screen] 背完了！"));
            assertTrue(g.send("click 去选择词书", "screen").contains("[screen] 单词书背诵进度"));
        }
    }

    @Test void personalSettings() throws Exception {
        try (Game g = new Game(dir)) {
            // The review-chance slider maps 0.5 to 50 %, and the toggle turns the automatic error
            // book off.
            String set = g.send("/mineentest", "click 设置", "click 自动纠错", "slide 复习概率 0.5", "screen");
            assertTrue(set.contains("[自动纠错  \u00a77[关]]") && set.contains("[复习概率 %：50]"), set);
            assertTrue(g.send("click 重置正确率统计").contains("[chat] \u00a7a已重置正确率统计。"));
            g.send("/mineentest save");
            String file = Files.readString(progressFile());
            assertTrue(file.contains("\"autoErrorBook\": false") && file.contains("\"reviewChance\": 50"), file);
            // Reset asks for confirmation first, and cancelling returns to the settings screen.
            assertTrue(g.send("click 重置我的全部数据", "screen").contains("[screen] 重置全部数据？"));
            assertTrue(g.send("click 取消", "screen").contains("[screen] 设置\n"));
            String reset = g.send("click 重置我的全部数据", "click 确认重置", "click 设置", "screen");
            // A confirmed reset restores the defaults: review chance 30 and automatic error book
            // on.
            assertTrue(reset.contains("已重置你的全部背诵数据") && reset.contains("[复习概率 %：30]") && reset.contains("[自动纠错  \u00a7a[开]]"), reset);
            g.send("/mineentest save");
            assertTrue(Files.readString(progressFile()).contains("\"reviewChance\": 30"));
        }
    }

    @Test void eventSettings() throws Exception {
        try (Game g = new Game(dir)) {
            g.send("/mineentest", "click 事件自定义");
            // The all-off and all-on buttons update the count immediately.
            assertTrue(g.send("click 一键全关", "screen").contains("已开启 0 / 12"));
            String all = g.send("click 一键全开", "screen");
            assertTrue(all.contains("已开启 12 / 12") && all.contains("[\u00a7a村民交易]"), all);
            // No event is left inactive in the file, so the all-on button writes the config
            // straight away.
            assertFalse(Files.readString(config()).contains("active = false"));
            // The reset button restores the defaults, 8 of 12 on.
            assertTrue(g.send("click 一键重置", "screen").contains("已开启 8 / 12"));
            // 直接返回 leaves the event page without saving, so the edited chance is lost and the
            // damage event still shows 50 % when reopened.
            g.send("click 造成伤害", "slide 触发概率 0.2", "click 直接返回");
            assertTrue(g.send("click 造成伤害", "screen").contains("[触发概率 %：50]"));
            // Saved this time, the slider value 0.2 is stored as chance = 20.
            g.send("slide 触发概率 0.2", "click 保存并返回");
            // Slider positions 0 and 0.5 give the prank interval of 20 s and 1010 s checked in the
            // TOML below. The mode toggle turns hostileMode from its default true to false.
            g.send("click 恶作剧", "click 是否开启", "slide 最小间隔 0", "slide 最大间隔 0.5", "click 恶作剧模式", "click 保存并返回");
            g.send("click 恶作剧方块", "type minecraft:dirt", "click 保存并返回");
            String toml = Files.readString(config());
            assertTrue(toml.contains("chance = 20") && toml.contains("minSeconds = 20") && toml.contains("maxSeconds = 1010")
                    && toml.contains("hostileMode = false") && toml.contains("block = \"minecraft:dirt\""), toml);
            assertTrue(g.send("screen").contains("[\u00a7a恶作剧]"));
            // Typing nothing stores an empty block id.
            g.send("click 恶作剧方块", "type", "click 保存并返回");
            assertTrue(Files.readString(config()).contains("block = \"\""));
        }
    }

    @Test void configReload() throws Exception {
        try (Game g = new Game(dir)) {
            g.send("/mineentest", "click 事件自定义");
            // Every inactive event is switched on by editing the file directly; the change shows
            // only after reload-config, when the reopened page counts 12 of 12.
            Files.writeString(config(), Files.readString(config()).replace("active = false", "active = true"));
            String out = g.send("reload-config", "click 返回设置", "click 事件自定义", "screen");
            assertTrue(out.contains("已开启 12 / 12"), out);
        }
    }

    @Test void errorBookAndMyWords() throws Exception {
        try (Game g = new Game(dir)) {
            // Word 7 (big) and then word 0 (apple) go into both the error book and my words.
            for (String w : new String[]{"0 7 0", "0 0 0"}) g.send("/mineentest word " + w, "click 添加到错题本", "click 添加到《我的词书》");
            String book = g.send("/mineentest", "click 错题本 / 我的词书", "screen");
            // The default order lists apple first, although it was added second.
            assertTrue(book.indexOf("[screen] apple") < book.indexOf("[screen] big"), book);
            // Each new entry shows 0 wrong answers and 3 reviews left.
            assertTrue(book.contains("错 0 次 / 余 3") && book.contains("错题本 (2)]"), book);
            String sorted = g.send("click 排序", "click 升序", "screen");
            // After choosing ascending order by wrong count, big comes before apple.
            assertTrue(sorted.contains("[排序：按答错次数]") && sorted.indexOf("[screen] big") < sorted.indexOf("[screen] apple"), sorted);
            // The two clicks remove one entry and mark the other mastered, which leaves the error
            // book empty.
            String removed = g.send("click 移出", "click 已掌握", "screen");
            assertTrue(removed.contains("[actionbar] \u00a7a已移出错题本") && removed.contains("[actionbar] \u00a7a已标记为掌握"), removed);
            assertTrue(removed.contains("错题本是空的，继续保持！") && removed.contains("[\u00a7f\u00a7l错题本 (0)]"), removed);
            String mine = g.send("click 我的词书", "screen");
            assertTrue(mine.contains("[\u00a7f\u00a7l我的词书 (2)]") && mine.contains("[移除]"), mine);
            assertTrue(g.send("click 移除", "screen").contains("我的词书 (1)"));
            assertTrue(g.send("click 清空我的词书", "screen").contains("《我的词书》还是空的"));
            // Practising from the error book asks about big in either direction, so the title is
            // either the word or its meaning.
            String practice = g.send("/mineentest word 0 7 0", "click 添加到错题本", "/mineentest", "click 错题本",
                    "click 错题本 (", "click 练这个", "screen");
            assertTrue(practice.contains("[screen] big\n") || practice.contains("[screen] adj. 大的\n"), practice);
        }
    }

    @Test void bookProgress() throws Exception {
        try (Game g = new Game(dir)) {
            g.send("/mineentest", "click 开始背单词");
            g.answerRight();
            String list = g.send("/mineentest", "click 单词书背诵进度", "screen");
            // The current book is marked as selected and shows 1 of its 12 words learned.
            assertTrue(list.contains("[已选]") && list.contains("[选为当前]") && list.contains("1 / 12 词"), list);
            String carry = g.send("click 选为当前", "screen");
            // Switching books first asks whether to carry over progress, and the player is frozen
            // while it asks.
            assertTrue(carry.contains("[screen] 沿用已有进度？") && carry.contains("[freeze] on"), carry);
            String chosen = g.send("click 沿用已有进度", "screen");
            assertTrue(chosen.contains("[chat] \u00a7a已沿用 1 个词的背诵进度") && chosen.contains("[actionbar] \u00a7a已切换词书：进阶词汇"), chosen);
            // The second book holds the other 20 of the 32 words, so one carried word is 1 / 20 =
            // 5 %.
            assertTrue(chosen.contains("5%") && chosen.contains("bar 5%") && chosen.contains("[freeze] off"), chosen);
            // Selecting the first book again and choosing to restart clears its progress back to 0
            // of 12.
            String restart = g.send("click 选为当前", "click 重新背诵", "screen");
            assertTrue(restart.contains("已重置《基础词汇》的背诵进度，重新开始。") && restart.contains("0 / 12 词"), restart);
            String reset = g.send("click 重置进度", "screen");
            assertTrue(reset.contains("已重置《基础词汇》的背诵进度。"), reset);
        }
    }

    @Test void wordActionsFromChat() throws Exception {
        try (Game g = new Game(dir)) {
            g.send("/mineentest", "click 开始背单词");
            g.answerRight();
            // link follows the click command attached to the last answer's chat line, which opens
            // the actions page for that word.
            String page = g.send("link", "screen");
            assertTrue(page.contains("[screen] 单词操作") && page.contains("\u00a7a不在错题本中"), page);
            String added = g.send("click 添加到错题本", "click 添加到《我的词书》", "screen");
            // Each add or remove click updates the status lines on the same page.
            assertTrue(added.contains("\u00a7c已在错题本中") && added.contains("\u00a7d已在《我的词书》中"), added);
            String removed = g.send("click 从错题本中移出", "click 从《我的词书》中移出", "screen");
            assertTrue(removed.contains("\u00a7a不在错题本中") && removed.contains("\u00a77不在《我的词书》中"), removed);
        }
    }

    @Test void exportProgress() throws Exception {
        // desktop() puts the fake zenity on the host's PATH, so the file dialog is answered from
        // dialog.txt.
        try (Game g = new Game(dir, desktop())) {
            Path target = dir.resolve("out.json");
            dialogAnswers(target.toString());
            String out = g.send("/mineentest", "click 导入 / 导出", "click 导出我的进度到文件", "screen");
            assertTrue(out.contains("已导出当前账号的进度到 " + target), out);
            assertTrue(Files.readString(target).contains("\"uuid\": \"" + Game.PLAYER_ID + "\""));
            dialogAnswers("");
            // An empty dialog answer cancels the export.
            assertTrue(g.send("click 导出我的进度到文件", "screen").contains("已取消导出。"));
        }
    }

    @Test void importProgress() throws Exception {
        Path file = dir.resolve("in.json");
        // The imported player has a different uuid, but import overwrites the current account with
        // it, so 3 right out of 4 gives the 75 % checked below.
        Files.writeString(file, "{\"players\":[{\"uuid\":\"00000000-0000-0000-0000-000000000001\",\"answered\":4,\"correct\":3,"
                + "\"errors\":[{\"b\":0,\"w\":1,\"m\":0}],\"myWords\":[{\"b\":0,\"w\":2,\"m\":0}]}]}", StandardCharsets.UTF_8);
        try (Game g = new Game(dir, desktop())) {
            dialogAnswers(file.toString());
            // After importing, the menu summary shows the imported accuracy, 3 / 4 = 75 %.
            String ok = g.send("/mineentest", "click 导入 / 导出", "click 导入进度文件", "click 选择文件并导入", "click 返回菜单", "screen");
            assertTrue(ok.contains("[chat] \u00a7a导入成功：已覆盖当前账号的进度：错题 1 条，我的词书 1 条"), ok);
            assertTrue(ok.contains("总正确率 \u00a7f75%"), ok);
            // An object with no players array fails with its own message.
            Files.writeString(file, "{}");
            assertTrue(g.send("click 导入 / 导出", "click 导入进度文件", "click 选择文件并导入").contains("\u00a7c导入失败：文件里没有任何玩家进度。"));
            // A file that is not valid JSON fails with the parser's message.
            Files.writeString(file, "{ not json");
            assertTrue(g.send("click 导入进度文件", "click 选择文件并导入").contains("\u00a7c导入失败：无法解析导入文件: Expected ':' at line 1"));
            dialogAnswers("");
            // A cancelled dialog leaves the user on the import/export screen.
            String cancelled = g.send("click 导入进度文件", "click 选择文件并导入", "screen");
            assertTrue(cancelled.contains("[screen] 导入 / 导出背诵进度") && cancelled.contains("已取消导入。"), cancelled);
        }
    }

    @Test void saveAndReloadCommands() throws Exception {
        try (Game g = new Game(dir)) {
            // Saving first makes sure the file exists with zero counts, which the edits below
            // replace.
            assertTrue(g.send("/mineentest save").contains("[chat] \u00a7a背诵进度已保存。"));
            Files.writeString(progressFile(), Files.readString(progressFile()).replace("\"answered\": 0", "\"answered\": 4")
                    .replace("\"correct\": 0", "\"correct\": 1"));
            // reload reads the edited file, so accuracy becomes 1 / 4 = 25 %.
            assertTrue(g.send("/mineentest reload").contains("[chat] \u00a7a已重新读取背诵进度文件。"));
            assertTrue(g.send("/mineentest", "screen").contains("总正确率 \u00a7f25%"));
        }
    }

    /** Every event on at 100%, prank every 20 s, dirt bound as the prank block. */
    private void allEventsOn() throws IOException {
        // Section names are the EventType constants in lower case, matching keys such as
        // events.trade.
        StringBuilder toml = new StringBuilder();
        for (EventType t : EventType.values()) {
            toml.append("[events.").append(t.name().toLowerCase(Locale.ROOT)).append("]\nactive = true\nchance = 100\n");
        }
        // Equal minimum and maximum make the prank interval exactly 20 s.
        writeConfig(toml + "[prank]\nminSeconds = 20\nmaxSeconds = 20\nblock = \"minecraft:dirt\"\n");
    }

    @Test void gameEventsStartAQuiz() throws Exception {
        allEventsOn();
        try (Game g = new Game(dir)) {
            // tick 420 advances 420 ticks, which is 21 s at the game's 20 ticks a second and
            // passes the 20 s prank interval.
            String[] events = {"attack", "sleep", "kill", "villager", "trade", "enchant", "eat", "milk",
                    "mine minecraft:diamond_ore", "mine minecraft:dirt", "jump", "tick 420"};
            for (int i = 0; i < events.length; i++) {
                // esc must not dismiss an event quiz: the player stays frozen and no closed line
                // appears.
                String asked = g.send(events[i], "esc", "screen");
                assertTrue(asked.contains("[freeze] on") && asked.contains("D)") && !asked.contains("[screen] closed"), events[i] + "\n" + asked);
                // Answers alternate between right and wrong. Either way the screen closes and the
                // freeze lifts, and some events then run the effect commands checked below.
                String answered = i % 2 == 0 ? g.answerRight() : g.send("click 我不认识");
                assertTrue(answered.contains("[freeze] off") && answered.contains("[screen] closed"), events[i] + "\n" + answered);
                if (events[i].equals("attack")) assertTrue(answered.contains("[command] effect give @s minecraft:strength 6 0 false  @feet"), answered);
                if (events[i].equals("sleep")) assertTrue(answered.contains("[command] summon minecraft:phantom") && answered.contains("[player] woke up"), answered);
                if (events[i].equals("eat")) assertTrue(answered.contains("[command] effect give @s minecraft:saturation 1 3 false"), answered);
                if (events[i].equals("milk")) assertTrue(answered.contains("[command] effect give @s minecraft:"), answered);
                if (events[i].startsWith("mine minecraft:dirt") || events[i].startsWith("tick")) assertTrue(answered.contains("  @eyes") || answered.contains("  @feet"), answered);
            }
            // Answered with 我不认识, the eat event leaves the food level at 14.
            assertTrue(g.send("eat", "click 我不认识").contains("[player] food level 14"));
            // Once lan has been sent, sleeping and attacking no longer start a quiz.
            String lan = g.send("lan", "sleep", "attack");
            assertFalse(lan.contains("[freeze] on"), lan);
        }
    }

    @Test void freezeHold() throws Exception {
        allEventsOn();
        try (Game g = new Game(dir)) {
            assertTrue(g.send("jump").contains("[freeze] on"));
            // While frozen, ticks advance neither the world nor the local player, and motion stays
            // zero on both sides.
            String held = g.send("tick 3");
            assertTrue(held.contains("[tick] 3 ticks, world frozen, local player ticks skipped 3, motion server (0.0, 0.0, 0.0) client (0.0, 0.0, 0.0)"), held);
            g.send("click 我不认识");
            String after = g.send("tick 1");
            // After the answer, the jump that triggered the quiz goes through, with vertical
            // motion 0.42 on both server and client.
            assertTrue(after.contains("world running, local player ticks skipped 0, motion server (0.0, 0.42, 0.0) client (0.0, 0.42, 0.0)"), after);
        }
        // Freezing is also checked in process: anchorFreeze records the player's position, and the
        // post-tick handler moves a player who has moved back to it.
        MinecraftServer server = new MinecraftServer(true);
        ServerPlayer p = new ServerPlayer(new Level(server, server.tickRateManager()), UUID.randomUUID(), "P", LevelBasedPermissionSet.ALL);
        server.getPlayerList().getPlayers().add(p);
        MetEvents.anchorFreeze(p);
        p.teleportTo(3, 0, 0); // walks while frozen
        MetEvents.onServerTick(new ServerTickEvent.Post(server));
        assertEquals(0, p.getX(), "held at the anchor");
    }

    @Test void logoutAndStop() throws Exception {
        try (Game g = new Game(dir)) {
            g.send("/mineentest", "click 开始背单词", "click 我不认识");
            // Leaving the game writes progress, so the file already shows the first answer.
            assertTrue(g.send("relog").contains("[server] Player left the game"));
            assertTrue(Files.readString(progressFile()).contains("\"answered\": 1"));
            g.send("/mineentest", "click 开始背单词", "click 我不认识");
            // Stopping the host writes the second answer too, which is checked after the Game is
            // closed.
            assertTrue(g.quit().contains("[server] stopped"));
        }
        assertTrue(Files.readString(progressFile()).contains("\"answered\": 2"));
    }

    @Test void theScreenItself() throws Exception {
        try (Game g = new Game(dir)) {
            // Eight error-book entries are more than the screen shows at once, so the list has to
            // scroll.
            for (int w = 0; w < 8; w++) g.send("/mineentest word 0 " + w + " 0", "click 添加到错题本");
            String top = g.send("/mineentest", "click 错题本 / 我的词书", "screen");
            // The top of the list shows the header count, a full bar, the row buttons and apple's
            // row, but not write's.
            assertTrue(top.contains("[screen] 错题本\n") && top.contains("共 8 条错误记录") && top.contains("bar 100%")
                    && top.contains("[移出]  [已掌握]  [练这个]") && top.contains("[screen] apple"), top);
            assertFalse(top.contains("[screen] write"), top);
            // Scrolling by -10 moves the list down: write comes into view and apple leaves it.
            String scrolled = g.send("scroll -10", "screen");
            assertTrue(scrolled.contains("[screen] write") && !scrolled.contains("[screen] apple"), scrolled);
            // One removal brings the count down to 7.
            g.send("click 移出");
            assertTrue(g.send("screen").contains("共 7 条错误记录"));
            String settings = g.send("/mineentest", "click 设置", "click 错题惩罚", "slide 穿插比例 0.25", "screen");
            assertTrue(settings.contains("[错题惩罚  \u00a77[关]]") && settings.contains("[穿插比例 %：25]"), settings);
            String confirm = g.send("/mineentest", "click 开始背单词");
            g.answerRight();
            // The book-switch confirmation freezes the player; esc closes it and lifts the freeze.
            String frozen = g.send("/mineentest", "click 单词书背诵进度", "click 选为当前", "esc");
            assertTrue(frozen.contains("[freeze] on") && frozen.contains("[screen] closed") && frozen.contains("[freeze] off"), confirm + frozen);
        }
    }
}
