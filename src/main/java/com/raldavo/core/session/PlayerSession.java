/*
 * Drives one player's menus and quiz flow. build() turns the current screen ID into a ScreenModel,
 * and handle() parses a widget ID into an Action and sends it to a handler. Most handlers change
 * fields and then call push() to rebuild the screen and send it through the Host. The quiz state
 * (current question, owning event, next-allowed timestamp) and the frozen flag are shared by open,
 * trigger, answer, tick and release, and every change to frozen goes through setFrozen so
 * host.freezeWorld stays in step. Import and export take two steps: a button asks the Host for a
 * path, and the chosen path comes back later as another io action.
 */
package com.raldavo.core.session;

import com.raldavo.core.Action;
import com.raldavo.core.event.EventRewards;
import com.raldavo.core.event.EventSettings;
import com.raldavo.core.event.EventTrigger;
import com.raldavo.core.event.EventType;
import com.raldavo.core.model.Book;
import com.raldavo.core.model.BookInfo;
import com.raldavo.core.model.Meaning;
import com.raldavo.core.model.Pos;
import com.raldavo.core.model.Word;
import com.raldavo.core.progress.ErrorEntry;
import com.raldavo.core.progress.MyWord;
import com.raldavo.core.progress.PlayerProgress;
import com.raldavo.core.progress.ProgressStore;
import com.raldavo.core.quiz.AnswerResult;
import com.raldavo.core.quiz.Question;
import com.raldavo.core.quiz.QuizEngine;
import com.raldavo.core.ui.ScreenModel;
import com.raldavo.core.util.Nums;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

//玩家会话：一个玩家的界面构建、操作路由与答题流程。
//外部交互全部经由 {@link Host}；进度变更通过 {@link SessionManager#touch} 通知
public final class PlayerSession {

    //错题本排序键：wrong=答错次数，review=剩余复习次数，book=所属单词书
    private static final String[][] ERROR_SORTS = {
            {"alpha", "按首字母"}, {"wrong", "按答错次数"},
            {"review", "按剩余复习"}, {"book", "按词书"}};
    //我的词书排序键
    private static final String[][] MINE_SORTS = {
            {"alpha", "按首字母"}, {"length", "按单词长度"}, {"book", "按词书"}};

    /**
     * Shared lookups for books, words, meanings, event settings and the progress store, plus
     * touch() to flag progress changes.
     */
    private final SessionManager manager;
    private final PlayerProgress progress;
    private final Host host;
    /**
     * Built with the same Random as rnd, so question choice, event firing and reward rolls all
     * draw from one source.
     */
    private final QuizEngine engine;
    private final Random rnd;

    /**
     * The question on screen. Null means no question is pending, which open, trigger, tick,
     * waiting and answer all test.
     */
    private Question current;
    private String screen = "hub";
    /**
     * Only "mine" selects the my-word-book tab; any other value shows the error book. The value
     * survives leaving the screen.
     */
    private String tab = "errors";
    /**
     * Each tab keeps its own sort key, but the sortAsc direction is shared by both tabs.
     */
    private String errorSort = "alpha", mineSort = "alpha";
    private boolean sortAsc = true;

    //聊天栏点击单词后暂存的单词（见 stageWord）
    private int pendingBID = -1, pendingWID = -1, pendingMID = -1;

    //最小间隔：最早可出下一题的时间戳
    private long nextQuestionAt = 0L;

    /**
     * When non-null the question is forced: buildQuiz hides the exits and ESC, and answer closes
     * the screen afterwards instead of continuing.
     */
    private EventType eventType; //当前答题所属事件
    /**
     * Holds the last value sent to host.freezeWorld; setFrozen skips the host call when the value
     * is unchanged.
     */
    private boolean frozen; //当前是否已通过 host.freezeWorld 暂停世界

    /**
     * detailType and draft are set together by evt:open and cleared together on save, on back, or
     * when open() goes to another screen.
     */
    private EventType detailType; //事件详情页正在编辑的事件（与草稿）
    private EventSettings draft;

    /**
     * -1 and an empty kind mean no book confirmation is pending; applyBookConfirm reads
     * confirmKind before resetting both.
     */
    private int confirmBook = -1; //二次确认页正在确认的词书 ID
    private String confirmKind = ""; //二次确认页的类型：CONFIRM_CARRY_OVER（沿用已有进度）/ CONFIRM_RESTART（重新背诵）
    private static final String CONFIRM_CARRY_OVER = "carry";
    private static final String CONFIRM_RESTART = "restart";

    /**
     * The pending destructive action for the generic confirm page, either one of the two ACTION_
     * constants or empty. confirmReturn is the screen a cancel goes back to, and empty means hub.
     */
    private String confirmAction = "";
    private static final String ACTION_RESET_ALL = "resetAll";
    private static final String ACTION_IMPORT = "import";
    private String confirmReturn = "";

    /**
     * Package-private constructor. The engine receives the same rnd, so questions and event rolls
     * share one Random.
     */
    PlayerSession(SessionManager manager, PlayerProgress progress, Host host, Random rnd) {
        this.manager = manager;
        this.progress = progress;
        this.host = host;
        this.rnd = rnd;
        this.engine = new QuizEngine(rnd, true);
    }

    /** 该玩家的进度。*/
    public PlayerProgress progress() {
        return progress;
    }

    public String currentScreen() {
        return screen;
    }

    public Question currentQuestion() {
        return current;
    }

    //构建界面

    //按当前界面 ID 构建界面模型
    public ScreenModel build() {
        // Unknown IDs fall through to the hub. The "error_book" ID serves both the error-book tab
        // and the my-word-book tab.
        if ("quiz".equals(screen)) return buildQuiz();
        if ("hub".equals(screen)) return buildHub();
        if ("settings".equals(screen)) return buildSettings();
        if ("event_settings".equals(screen)) return buildEventSettings();
        if ("event_detail".equals(screen)) return buildEventDetail();
        if ("error_book".equals(screen)) return buildWordBook();
        if ("book_progress".equals(screen)) return buildBookProgress();
        if ("import_export".equals(screen)) return buildImportExport();
        if ("word_actions".equals(screen)) return buildWordActions();
        if ("book_finished".equals(screen)) return buildBookFinished();
        if ("book_confirm".equals(screen)) return buildBookConfirm();
        if ("confirm".equals(screen)) return buildConfirm();
        return buildHub();
    }

    /**
     * 打开一个界面。{@code screen} 是 {@link #build()} 识别的 ID。
     * 离开答题会取消事件答题；打开不能保持冻结的界面时解除冻结。
     */
    public void open(String screen) {
        // Unfreezes first, and only when the target screen cannot keep the pause, so moving
        // between quiz, book_finished and book_confirm leaves the world paused.
        if (this.frozen && !holdsFreeze(screen)) setFrozen(false);
        // A plain (non-event) question is kept, so reopening quiz shows the same question again
        // instead of drawing a new one.
        if (this.eventType != null && !"quiz".equals(screen)) { //离开答题则取消其事件
            this.eventType = null;
            this.current = null;
        }
        if (!"event_detail".equals(screen)) {
            this.draft = null;
            this.detailType = null;
        } //离开事件详情丢弃草稿
        if (!"book_confirm".equals(screen)) {
            this.confirmBook = -1;
            this.confirmKind = "";
        } //离开二次确认页丢弃待确认的词书
        // Set before the branch below because nextQuestion's error pages do not set screen, so the
        // session still counts as on quiz.
        this.screen = screen;
        // Draws only when no question is held; when one is held, push simply redraws it.
        if ("quiz".equals(screen) && this.current == null) {
            nextQuestion();
        } else push();
    }

    //解除暂停并清空答题状态
    public void release() {
        // Zeroing nextQuestionAt means the next quiz or event question is not held back by the
        // interval left over from the last one.
        setFrozen(false);
        this.current = null;
        this.eventType = null;
        this.nextQuestionAt = 0L;
        this.confirmBook = -1;
        this.confirmKind = "";
    }

    /**
     * Every redraw goes through here, rebuilding the model from whatever screen is current.
     */
    private void push() {
        host.openScreen(build());
    }

    //可以保持世界冻结的界面：答题 / 词书背完页 / 词书二次确认页
    private static boolean holdsFreeze(String screen) {
        return "quiz".equals(screen) || "book_finished".equals(screen) || "book_confirm".equals(screen);
    }

    //事件触发答题（仅单人）：成功出题后冻结世界
    public boolean trigger(EventType type) {
        // Refuses while a question is shown or during the interval wait, so an event never
        // replaces a question already in progress.
        if (type == null || this.current != null || waiting()) return false;
        if (host.isMultiplayer()) return false; //多人模式不触发事件
        // Nothing is changed before the chance roll passes, so a failed roll leaves the session
        // exactly as it was.
        if (!EventTrigger.shouldFire(type, manager.eventSettings(), rnd)) return false;
        this.eventType = type;
        // Cleared so that nextQuestion skips the waiting page even when a minimum interval is set.
        this.nextQuestionAt = 0L; //事件立即出题
        nextQuestion();
        // nextQuestion leaves current null when no book exists, when the book is finished, or when
        // no question can be built. In those cases the event is dropped and false is returned.
        if (this.current == null) {
            this.eventType = null;
            return false;
        }
        // Freezes only after a question exists on this path.
        setFrozen(true);
        return true;
    }

    //世界是否因该会话暂停
    public boolean frozen() {
        return this.frozen;
    }

    private void setFrozen(boolean value) {
        // Skipping unchanged values keeps host.freezeWorld calls paired: one true, then one false.
        if (this.frozen == value) return;
        this.frozen = value;
        host.freezeWorld(value);
    }

    //出下一题：未到最小间隔时显示等待页；词书背完时显示完成页
    public void nextQuestion() {
        long now = host.now();
        // Applies only when an interval is set. nextQuestionAt is built from seconds times 1000,
        // so it is a host.now() timestamp in milliseconds.
        if (progress.minimumInterval > 0 && now < nextQuestionAt) { //最小间隔未到
            ScreenModel m = new ScreenModel("quiz");
            m.title = "请稍候";
            m.subtitle = "最小题目间隔：" + progress.minimumInterval + " 秒";
            // Rounds the wait up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and
            // exactly 1000 ms left gives 1.
            long left = (nextQuestionAt - now + 999) / 1000;
            m.note("§e下一题还有 §f" + left + " §e秒");
            m.button("quiz:refresh", "立即刷新");
            m.button("open:hub", "返回菜单");
            // The waiting page counts as the quiz screen, so tick will issue the question once the
            // time has passed.
            this.screen = "quiz";
            host.openScreen(m);
            return;
        }
        // bookOrFirst lets a selectedBook that no longer exists still yield a book when any is
        // loaded; null means no books are loaded at all.
        Book book = manager.books().bookOrFirst(progress.selectedBook);
        if (book == null) {
            ScreenModel m = new ScreenModel("quiz");
            m.title = "没有可用的单词书";
            m.note("§c未找到任何单词书数据。");
            m.button("open:hub", "返回菜单");
            host.openScreen(m);
            return;
        }
        // My-word entries are resolved against all books so the engine can mix them into the
        // current book's questions.
        List<QuizEngine.ResolvedWord> mine = QuizEngine.resolveMyWords(progress, manager.books());
        // Checked before drawing: a finished book moves to the completion page and pauses the
        // world instead of showing a question.
        if (QuizEngine.isBookFinished(progress, book)) {
            this.current = null;
            this.screen = "book_finished";
            setFrozen(true); //词书背完：进入完成页并暂停世界
            push();
            return;
        }
        // A null result is reported below as an empty book or missing distractors.
        Question q = engine.next(progress, book, mine, manager.books());
        if (q == null) {
            ScreenModel m = new ScreenModel("quiz");
            m.title = "无法生成题目";
            m.note("§c单词书为空或缺少干扰项。");
            m.button("open:hub", "返回菜单");
            host.openScreen(m);
            return;
        }
        this.current = q;
        this.screen = "quiz";
        // The interval runs from the moment a question is issued: with 5 seconds set and now =
        // 100000, the next draw is allowed from 105000.
        if (progress.minimumInterval > 0)
            nextQuestionAt = now + progress.minimumInterval * 1000L;
        push();
    }

    //答题界面
    private ScreenModel buildQuiz() {
        ScreenModel m = new ScreenModel("quiz");
        Question q = this.current;
        // With no question, only a Start button is offered; it reaches nextQuestion through
        // quiz:next.
        if (q == null) { //尚无题目
            m.title = "准备中…";
            m.button("quiz:next", "开始");
            return m;
        }
        // MEANING_TO_WORD shows a meaning and offers words, so the subtitle tells the player which
        // way round to answer.
        boolean reversed = q.type == QuizEngine.Type.MEANING_TO_WORD;
        m.title = q.title;
        m.subtitle = reversed ? "选择正确的英文单词" : "选择正确的中文释义";
        m.columns = 2;
        String source;
        // The note labels where the question came from: error-book review, the my-word book, or
        // the book named by q.bID.
        if (q.source == QuizEngine.Source.ERROR_BOOK)
            source = "§c错题复习";
        else if (q.source == QuizEngine.Source.MY_WORD_BOOK)
            source = "§d我的词书";
        else source = "§a" + manager.bookName(q.bID);
        m.note(source + " §8| §7词性 " + Pos.display(q.posType, q.pos));

        // Button IDs carry the option index, which answer() receives through intArg(1); -1 from
        // the don't-know button is labelled as counting as wrong.
        for (int i = 0; i < q.options.size(); i++)
            m.button("answer:" + i, "§f" + letter(i) + ") §r" + q.options.get(i));
        m.widget(ScreenModel.Widget.button("answer:-1", "§7我不认识（记为错误）").span(2));

        m.widget(ScreenModel.Widget.button("quiz:adderr", "加入错题本").span(1)
                .tip("把本题的单词加入错题本"));
        m.widget(ScreenModel.Widget.button("quiz:addmine", "加入《我的词书》").span(1)
                .tip("把本题的单词添加到《我的词书》末尾"));
        // During an event question the settings and menu exits are hidden and ESC is disabled, so
        // answering is the way out.
        boolean forced = this.eventType != null;
        if (!forced) {
            m.widget(ScreenModel.Widget.button("open:settings", "设置").span(1));
            m.widget(ScreenModel.Widget.button("open:hub", "菜单").span(1));
        }

        m.close = false;
        m.escClose = !forced; //事件答题中不能用 ESC 关闭
        m.centerVertically = true; //题面居中
        return m;
    }

    private static String letter(int i) {
        // Maps the option index to a letter: index 0 gives A and index 2 gives C, following the
        // order of q.options.
        return String.valueOf((char) ('A' + i));
    }

    //主菜单
    private ScreenModel buildHub() {
        ScreenModel m = new ScreenModel("hub");
        m.title = "背单词";
        Book book = manager.books().bookOrFirst(progress.selectedBook);
        String bookName = book == null ? "（无）" : book.name();
        int words = book == null ? 0 : book.size();
        m.subtitle = "当前词书：" + bookName + "（" + words + " 词）";

        // Mastered words are summed over every loaded book, not only the selected one.
        int mastered = 0;
        for (Book b : manager.books().all()) mastered += progress.masteredCount(b.bID());
        m.note("§7总正确率 §f" + progress.accuracyPercent() + "% §7| 已掌握 §f" + mastered
                + " §7词 | 错题 §f" + progress.errorCount() + " §7| 我的词书 §f" + progress.myWordCount() + " §7词");
        m.note("§7穿插比例 §f" + progress.interleavePercent + "% §8(我的词书 → 当前词书)");

        m.button("quiz:start", "§a开始背单词");
        m.button("open:words", "错题本 / 我的词书");
        m.button("open:books", "单词书背诵进度");
        m.button("open:events", "事件自定义");
        m.button("open:settings", "设置");
        m.button("open:io", "导入 / 导出进度");
        return m;
    }

    /**
     * Slider ranges use the same constants that handleSettings clamps to, so values sent back stay
     * inside the ranges shown.
     */
    private ScreenModel buildSettings() {
        ScreenModel m = new ScreenModel("settings");
        m.title = "设置";
        m.subtitle = "个人设置";

        m.widget(ScreenModel.Widget.toggle("set:autoErrorBook", "自动纠错", progress.autoErrorBook)
                .tip("答错自动进错题本"));
        m.widget(ScreenModel.Widget.slider("set:reviewTimes", "复习次数", progress.reviewTimes,
                PlayerProgress.REVIEW_TIMES_MIN, PlayerProgress.REVIEW_TIMES_MAX)
                .tip("答对几次移出错题本"));
        m.widget(ScreenModel.Widget.slider("set:reviewChance", "复习概率 %", progress.reviewChance, 0, 100)
                .tip("抽到错题的概率"));
        m.widget(ScreenModel.Widget.slider("set:minimumInterval", "题目间隔 秒", progress.minimumInterval,
                PlayerProgress.MIN_INTERVAL_MIN, PlayerProgress.MIN_INTERVAL_MAX)
                .tip("答完一题后至少等几秒才能再答"));

        m.widget(ScreenModel.Widget.slider("set:interleave", "穿插比例 %", progress.interleavePercent, 0, 100)
                .tip("《我的词书》穿插比例"));

        // Award and punish live in the shared event settings rather than in the player's progress,
        // so handleSettings saves them separately.
        m.widget(ScreenModel.Widget.toggle("set:award", "答题奖励", manager.eventSettings().awardEnabled)
                .tip("答对后是否发放对应奖励"));
        m.widget(ScreenModel.Widget.toggle("set:punish", "错题惩罚", manager.eventSettings().punishEnabled)
                .tip("答错后是否发放对应惩罚"));

        m.widget(ScreenModel.Widget.label(""));
        m.note("§7穿插比例 §f0% §7= 完全不使用《我的词书》，§f100% §7= 完全使用《我的词书》。");
        m.note("§7当前《我的词书》有 §f" + progress.myWordCount() + " §7个词。");

        m.button("open:hub", "返回菜单");
        m.button("open:events", "事件自定义");
        m.button("set:resetCounters", "重置正确率统计");
        m.button("set:resetAll", "§c重置我的全部数据");
        return m;
    }

    //事件自定义
    private ScreenModel buildEventSettings() {
        ScreenModel m = new ScreenModel("event_settings");
        m.title = "事件自定义";
        // Counts the active events out of all EventType values.
        m.subtitle = "已开启 " + manager.eventSettings().activeCount() + " / " + EventType.values().length;
        m.note("§7在游戏中，某个特定的行为可能触发单词考试。点进某个事件后可以控制它是否发生，以及它发生的概率。");
        m.note("§7奖励与惩罚跟随事件：答对给奖励，答错受惩罚。它们的总开关在“设置”页面。");
        // Each button carries t.code(), which handleEventSettings maps back with EventType.byCode;
        // the label style depends on whether the event is active.
        for (EventType t : EventType.values()) {
            boolean on = manager.eventSettings().isActive(t);
            String tip = (t.defaultActive ? "默认开启" : "默认关闭")
                    + (t.hasChance ? "，默认概率 " + t.defaultChance + "%" : "")
                    + "。点击进入设置";
            m.widget(ScreenModel.Widget.button("evt:open:" + t.code(),
                    (on ? "§a" : "§7") + t.label).tip(tip));
        }
        m.button("evt:openAll", "§a一键全开");
        m.button("evt:closeAll", "§c一键全关");
        m.button("evt:reset", "§c一键重置");
        m.button("open:settings", "返回设置");
        m.button("open:hub", "返回菜单");
        return m;
    }

    //事件详情：编辑草稿；恶作剧追加最小/最大间隔与恶作剧模式，方块恶作剧追加方块名称
    private ScreenModel buildEventDetail() {
        EventType t = this.detailType;
        // Guards against a detail screen reached without a draft by showing the event list
        // instead.
        if (t == null || this.draft == null) return buildEventSettings(); //兜底
        ScreenModel m = new ScreenModel("event_detail");
        m.title = t.label;
        m.subtitle = "默认" + (t.defaultActive ? "开启" : "关闭")
                + (t.hasChance ? "，默认概率 " + t.defaultChance + "%" : "");
        m.note("§7触发条件：§f" + t.condition);
        m.note("§a奖励：§f" + t.award);
        m.note("§c惩罚：§f" + t.punish);

        // Reads from the draft, not the live settings, so unsaved edits stay visible until save or
        // back.
        m.widget(ScreenModel.Widget.toggle("evt:d:active", "是否开启", draft.isActive(t))
                .tip(t.defaultActive ? "默认开启" : "默认关闭"));
        if (t.hasChance) {
            m.widget(ScreenModel.Widget.slider("evt:d:chance", "触发概率 %", draft.chance(t),
                    EventSettings.PERCENT_MIN, EventSettings.PERCENT_MAX)
                    .tip("默认 " + t.defaultChance + "%"));
        }
        // The prank min and max sliders each have their own floor and ceiling pair, and
        // handleEventSettings clamps to the same pairs.
        if (t == EventType.PRANK) {
            m.widget(ScreenModel.Widget.slider("evt:d:prankMin", "最小间隔 秒",
                    draft.prankMinSeconds, EventSettings.PRANK_MIN_FLOOR, EventSettings.PRANK_MIN_CEIL)
                    .tip("默认 " + EventSettings.DEFAULT_PRANK_MIN_SECONDS));
            m.widget(ScreenModel.Widget.slider("evt:d:prankMax", "最大间隔 秒",
                    draft.prankMaxSeconds, EventSettings.PRANK_MAX_FLOOR, EventSettings.PRANK_MAX_CEIL)
                    .tip("默认 " + EventSettings.DEFAULT_PRANK_MAX_SECONDS));
            m.widget(ScreenModel.Widget.toggle("evt:d:prankMode", "恶作剧模式",
                    draft.prankMayTurnHostile).tip("恶作剧有 50% 概率变成惩罚"));
            m.note("§8每 §f" + draft.prankMinSeconds + "§8–§f" + draft.prankMaxSeconds + "§8 秒随机触发一次。");
        }
        if (t == EventType.PRANK_BLOCK) {
            // A null block name shows as an empty field; clearing the field stores null again.
            m.widget(ScreenModel.Widget.input("evt:d:prankBlock", "方块名称",
                    draft.prankBlock == null ? "" : draft.prankBlock,
                    "如 crafting_table / dirt / cobblestone"));
            m.note("§8按下 F3+H 打开高级显示框，显示的 minecraft:____ 就是方块的英文名称。");
        }

        m.button("evt:save", "§a保存并返回");
        m.button("evt:back", "直接返回");
        return m;
    }

    //错题本 / 我的词书：标签切换 + 排序按钮 + 滚动列表 + 条目操作
    private ScreenModel buildWordBook() {
        ScreenModel m = new ScreenModel("error_book");
        // Any tab value other than "mine" shows the error book.
        boolean mine = "mine".equals(this.tab);
        m.title = mine ? "我的词书" : "错题本";
        m.subtitle = mine ? "共 " + progress.myWordCount() + " 词（穿插用）"
                : "共 " + progress.errorCount() + " 条错误记录";

        m.widget(ScreenModel.Widget.button("tab:errors",
                (mine ? "§7" : "§f§l") + "错题本 (" + progress.errorCount() + ")").top());
        m.widget(ScreenModel.Widget.button("tab:mine",
                (mine ? "§f§l" : "§7") + "我的词书 (" + progress.myWordCount() + ")").top());

        // Sort keys come from the table for the active tab, and sortLabel shows a key raw if that
        // table lacks it.
        String[][] keys = mine ? MINE_SORTS : ERROR_SORTS;
        String currentKey = mine ? mineSort : errorSort;
        m.widget(ScreenModel.Widget.button("sort:key",
                "排序：" + sortLabel(keys, currentKey)).top().tip("点一下换下一种排序方式"));
        m.widget(ScreenModel.Widget.button("sort:dir",
                this.sortAsc ? "升序 ↑" : "降序 ↓").top().tip("切换升序 / 降序"));

        if (mine) {
            m.note("§7《我的词书》中的单词会按上面的“穿插比例”混入背诵。");
        } else {
            m.note("§7答错次数与剩余复习次数如下；复习次数归零后自动移出并记为已掌握。");
        }
        m.note("§8列表较长时用鼠标滚轮上下翻看。");

        // errorRows receives errorSort so that each row's num holds remaining reviews when sorting
        // by review, and the wrong count otherwise.
        List<Row> rows = mine ? myWordRows() : errorRows(this.errorSort);
        sortRows(rows, currentKey, sortAsc);

        // Shown as one scrolling list: total is the full row count and there is a single page at
        // index 0, which is why handlePage only redraws.
        m.list = true;
        m.total = rows.size();
        m.pageCount = 1;
        m.page = 0;
        for (int i = 0; i < rows.size(); i++) m.entry(rows.get(i).entry);
        m.emptyText = mine ? "《我的词书》还是空的。在聊天栏点击单词即可加入。"
                : "错题本是空的，继续保持！";

        // The clear buttons act at once, without passing through the confirm page.
        if (mine) m.widget(ScreenModel.Widget.button("mine:clear", "§c清空我的词书"));
        else m.widget(ScreenModel.Widget.button("errors:clear", "§c清空错题本"));
        m.button("open:hub", "返回菜单");
        return m;
    }

    //列表行：条目 + 排序键
    private static final class Row {
        /**
         * Only entry is displayed; the remaining fields are sort keys read by sortRows.
         */
        final ScreenModel.Entry entry;
        final String alpha; //小写单词
        final int length; //单词长度
        final int book; //所属词书
        /**
         * Rows on the book progress page put the book ID here.
         */
        final long num; //错题：答错次数或剩余复习次数；我的词书：插入位置

        Row(ScreenModel.Entry entry, String alpha, int length, int book, long num) {
            this.entry = entry;
            this.alpha = alpha;
            this.length = length;
            this.book = book;
            this.num = num;
        }
    }

    /**
     * Ties on length, book, wrong or review are broken by lower-case text; sorted by length, "cat"
     * and "Dog" (3 letters each) come out as cat, then Dog.
     */
    private static void sortRows(List<Row> rows, String sort, boolean asc) {
        Comparator<Row> c;
        if (sort.equals("length")) c = Comparator.comparingInt((Row r) -> r.length).thenComparing(r -> r.alpha);
        else if (sort.equals("book")) c = Comparator.comparingInt((Row r) -> r.book).thenComparing(r -> r.alpha);
        else if (sort.equals("wrong") || sort.equals("review"))
            c = Comparator.<Row>comparingLong(r -> r.num).thenComparing(r -> r.alpha);
        else if (sort.equals("alpha")) c = Comparator.comparing(r -> r.alpha);
        else c = Comparator.comparingLong(r -> r.num); //其它键按 num 排序
        // reversed() also flips the tie-break, so descending by length lists words of equal length
        // from Z to A.
        if (!asc) c = c.reversed();
        rows.sort(c);
    }

    //排序以点击轮换代替下拉
    private static String sortLabel(String[][] keys, String key) {
        // A linear search over the few pairs; a key that is not found is displayed as it stands.
        for (String[] pair : keys) {
            if (pair[0].equals(key)) return pair[1];
        }
        return key;
    }

    private static String nextSort(String[][] keys, String current) {
        // Cycles to the following key and wraps around, so in MINE_SORTS book goes back to alpha.
        // A key missing from the table restarts at the first key.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i][0].equals(current)) return keys[(i + 1) % keys.length][0];
        }
        return keys[0][0];
    }

    private List<Row> errorRows(String sort) {
        List<Row> rows = new ArrayList<>();
        // Iterates progress.errors() in stored order; ordering happens later in sortRows.
        for (ErrorEntry e : progress.errors()) {
            Word w = manager.word(e.bID, e.wID);
            if (w == null) continue; //词书更新后可能失效
            Meaning mean = manager.meaning(e.bID, e.wID, e.mID);
            // The entry ID and all three button IDs embed the same book/word/meaning triple, which
            // the handlers read back as arguments 2 to 4.
            ScreenModel.Entry en = new ScreenModel.Entry(Action.triple(e.bID, e.wID, e.mID));
            en.left(w.text);
            en.mid(mean == null ? "—" : Pos.display(mean.type, mean.pos));
            en.right(meaningForRow(mean));
            en.badge("错 " + e.wrong + " 次 / 余 " + e.review);
            // The bar shows remaining reviews as a percentage of reviewTimes; see barFor.
            en.bar(barFor(e.review));
            en.action(ScreenModel.Widget.button("err:remove:" + Action.triple(e.bID, e.wID, e.mID), "移出"));
            en.action(ScreenModel.Widget.button("err:master:" + Action.triple(e.bID, e.wID, e.mID), "已掌握"));
            en.action(ScreenModel.Widget.button("quiz:practice:" + Action.triple(e.bID, e.wID, e.mID), "练这个"));
            // Only the review key stores remaining reviews. The wrong, alpha and book keys all
            // store the wrong count, which alpha and book never read.
            long num = sort.equals("review") ? e.review : e.wrong;
            rows.add(new Row(en, w.text.toLowerCase(), w.text.length(), e.bID, num));
        }
        return rows;
    }

    //我的词书：词、词性、释义、来源词书 + 移除按钮
    private List<Row> myWordRows() {
        List<Row> rows = new ArrayList<>();
        List<MyWord> list = progress.myWords();
        // num keeps the stored list position i, even for rows that follow skipped entries whose
        // word no longer resolves.
        for (int i = 0; i < list.size(); i++) {
            MyWord mw = list.get(i);
            Word w = manager.word(mw.bID, mw.wID);
            if (w == null) continue;
            Meaning mean = manager.meaning(mw.bID, mw.wID, mw.mID);
            ScreenModel.Entry en = new ScreenModel.Entry(Action.triple(mw.bID, mw.wID, mw.mID));
            en.left(w.text);
            en.mid(mean == null ? "—" : Pos.display(mean.type, mean.pos));
            en.right(meaningForRow(mean));
            en.badge("§8" + manager.bookName(mw.bID));
            en.action(ScreenModel.Widget.button("my:remove:" + Action.triple(mw.bID, mw.wID, mw.mID), "移除"));
            rows.add(new Row(en, w.text.toLowerCase(), w.text.length(), mw.bID, i));
        }
        return rows;
    }

    //进度条读数 = 剩余复习次数 / 复习次数
    private int barFor(int review) {
        // max is at least 1, so a reviewTimes of 0 cannot divide by zero. With reviewTimes 3, a
        // review of 2 gives round(66.7) = 67, a review of 5 is capped to 3 and gives 100, and a
        // negative review gives 0.
        int max = Math.max(1, progress.reviewTimes);
        int v = Math.max(0, Math.min(review, max));
        return (int) Math.round(v * 100.0 / max);
    }

    //行右侧释义：优先用去掉词性的文本，为空时回退原文
    private static String meaningForRow(Meaning mean) {
        if (mean == null) return "§c（释义缺失）";
        // A null meaning yields a placeholder, so the row still renders when a meaning has gone
        // missing.
        String text = mean.textWithoutPos();
        return text.isEmpty() ? mean.text : text;
    }

    //单词书进度
    private ScreenModel buildBookProgress() {
        ScreenModel m = new ScreenModel("book_progress");
        m.title = "单词书背诵进度";
        // The totals span every loaded book, not only the selected one.
        int allMastered = 0, allWords = 0;
        for (Book b : manager.books().all()) {
            allMastered += progress.masteredCount(b.bID());
            allWords += b.size();
        }
        m.subtitle = "总计 已掌握 " + allMastered + " / " + allWords + " 词";
        m.note("§8列表较长时用鼠标滚轮上下翻看。");
        m.list = true; //用滚轮滚动而非翻页

        List<Row> rows = new ArrayList<>();
        for (Book b : manager.books().all()) {
            BookInfo info = b.info();
            int mastered = progress.masteredCount(b.bID());
            int errors = progress.errorCountIn(b.bID());
            // A book with no words shows 0% instead of dividing by zero; 45 mastered out of 120
            // gives round(37.5) = 38.
            int pct = info.wordCount == 0 ? 0 : (int) Math.round(mastered * 100.0 / info.wordCount);

            // Rows appear in books().all() order; sortRows is not applied on this page.
            ScreenModel.Entry en = new ScreenModel.Entry("book:" + b.bID());
            en.left((b.bID() == progress.selectedBook ? "§a▶ §r" : "§7") + info.name);
            en.mid(pct + "%");
            en.right(mastered + " / " + info.wordCount + " 词");
            en.detail("§8释义 " + info.meaningCount + " 条 · 错题 " + errors + " 条");
            en.bar(pct);
            en.highlight(b.bID() == progress.selectedBook);
            boolean selected = b.bID() == progress.selectedBook;
            // The button is disabled for the selected book, and selectBook still handles that case
            // by returning to the list.
            en.action(ScreenModel.Widget.button("book:select:" + b.bID(),
                    selected ? "已选" : "选为当前").disabled(selected));
            en.action(ScreenModel.Widget.button("book:reset:" + b.bID(), "重置进度"));

            rows.add(new Row(en, info.name.toLowerCase(), info.name.length(), b.bID(), b.bID()));
        }
        m.total = rows.size();
        m.pageCount = 1;
        m.page = 0;
        for (int i = 0; i < rows.size(); i++) m.entry(rows.get(i).entry);

        m.emptyText = "没有加载到任何单词书。";
        m.button("open:hub", "返回菜单");
        return m;
    }

    //选择词书：未背过且覆盖全部已学单词时询问是否沿用进度；背过则询问是否重新背诵
    private void selectBook(int b) {
        // An unknown book ID is ignored without a redraw.
        Book book = manager.books().book(b);
        if (book == null) return;
        if (b == this.progress.selectedBook) {
            this.screen = "book_progress";
            push();
            return;
        } //已是当前词书：回到列表
        // A book counts as tried once any of its words have been seen or mastered, and tried books
        // go to the restart confirmation.
        boolean trialed = progress.seenCount(b) > 0 || progress.masteredCount(b) > 0;
        if (!trialed) {
            // Carry-over is offered only when at least one word is mastered somewhere and this
            // book holds every such word, compared by trimmed lower-case text. With apple and run
            // mastered, a book containing both offers carry-over, while a book lacking run is
            // selected directly.
            Set<String> learnt = learntWordTexts();
            if (!learnt.isEmpty() && covers(book, learnt)) {
                openBookConfirm(b, CONFIRM_CARRY_OVER);
                return;
            }
            applySelection(b);
            return;
        }
        openBookConfirm(b, CONFIRM_RESTART);
    }

    //打开词书二次确认页
    private void openBookConfirm(int b, String kind) {
        // Freezes while confirming; open() keeps this pause because book_confirm is one of the
        // screens that can hold the freeze.
        this.confirmBook = b;
        this.confirmKind = kind;
        this.screen = "book_confirm";
        setFrozen(true); //确认期间暂停世界
        push();
    }

    //生效选择：保存并回到词书进度页
    private void applySelection(int b) {
        setFrozen(false); //选了新词书，解除背完页的暂停
        // Stored on progress and flagged through touch; the next nextQuestion picks up the choice
        // through bookOrFirst.
        this.progress.selectedBook = b;
        this.manager.touch();
        this.host.actionBar("§a已切换词书：" + manager.bookName(b));
        this.screen = "book_progress";
        push();
    }

    //处理词书二次确认的结果
    private void applyBookConfirm(int b, boolean agree) {
        // kind is read before the fields are cleared, so every path below leaves no confirmation
        // pending.
        String kind = this.confirmKind;
        this.confirmBook = -1;
        this.confirmKind = "";
        // Unfreezes only when called from the confirm page; applySelection also unfreezes on the
        // paths that reach it.
        if ("book_confirm".equals(this.screen)) setFrozen(false);
        Book book = manager.books().book(b);
        if (book == null) {
            this.screen = "book_progress";
            push();
            return;
        }
        if (CONFIRM_RESTART.equals(kind)) {
            // Declining a restart goes back to the list with the old book still selected.
            if (!agree) { //拒绝：回到列表，不改变进度
                this.screen = "book_progress";
                push();
                return;
            }
            // A restart clears the mastered, error and seen records of this book only; other books
            // are untouched.
            progress.clearMastered(b); //重置该书的背诵进度
            progress.clearErrorsIn(b);
            progress.clearSeen(b);
            this.manager.touch();
            this.host.chat("§a已重置《" + manager.bookName(b) + "》的背诵进度，重新开始。");
        } else if (CONFIRM_CARRY_OVER.equals(kind) && agree) {
            // Only an agreed carry-over copies progress. A declined one skips this step but still
            // selects the book below, which then starts from scratch.
            int carried = carryOver(book);
            this.manager.touch();
            this.host.chat("§a已沿用 " + carried + " 个词的背诵进度，这些词不会再出现。");
        }
        applySelection(b);
    }

    //沿用进度：新词书中与已掌握单词同名的词记为已掌握 + 已见
    private int carryOver(Book book) {
        // Each word of the new book whose normalized text matches a mastered word is marked
        // mastered and seen. Duplicate entries with the same text are each marked and counted.
        Set<String> learnt = learntWordTexts();
        int n = 0;
        for (Word w : book.words()) {
            if (learnt.contains(key(w.text))) {
                progress.markMastered(book.bID(), w.id);
                progress.markSeen(book.bID(), w.id);
                n++;
            }
        }
        return n;
    }

    //所有词书中已掌握单词的规范化文本
    private Set<String> learntWordTexts() {
        Set<String> out = new HashSet<>();
        // Mastered sets for books that are no longer loaded, and word IDs no longer found in their
        // book, are skipped.
        for (Map.Entry<Integer, Set<Integer>> e : progress.masteredMap().entrySet()) {
            Book b = manager.books().book(e.getKey());
            if (b == null) continue;
            for (Integer wID : e.getValue()) {
                Word w = b.word(wID);
                if (w != null) out.add(key(w.text));
            }
        }
        return out;
    }

    //词书是否包含全部给定单词
    private static boolean covers(Book book, Set<String> texts) {
        // Builds the book's text set once, then returns false at the first learnt text it lacks.
        // An empty texts set returns true, which is why selectBook checks isEmpty first.
        Set<String> inBook = new HashSet<>();
        for (Word w : book.words()) inBook.add(key(w.text));
        for (String t : texts) {
            if (!inBook.contains(t)) return false;
        }
        return true;
    }

    private static String key(String text) {
        // Null becomes an empty string, and text is trimmed and lower-cased with Locale.ROOT, so "
        // Apple " and "apple" match whatever the system locale is.
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    //词书背完页
    private ScreenModel buildBookFinished() {
        // Reached with the world frozen. book:done only returns to the list; the freeze lasts
        // until applySelection or a screen switch that releases it.
        ScreenModel m = new ScreenModel("book_finished");
        Book book = manager.books().bookOrFirst(progress.selectedBook);
        m.title = "背完了！";
        m.subtitle = book == null ? "这本词书已经全部背完。"
                : "《" + book.name() + "》全部 " + book.size() + " 个单词都已背过，错题本也清空了。";
        m.note("§a恭喜！你把这本词书完整地背完了。");
        m.note("§7世界仍然是暂停的，选一本新的词书就可以继续。");
        m.button("book:done", "去选择词书");
        m.button("open:hub", "返回菜单");
        return m;
    }

    //词书二次确认页
    private ScreenModel buildBookConfirm() {
        ScreenModel m = new ScreenModel("book_confirm");
        int b = this.confirmBook;
        // A negative confirmBook skips the lookup. The buttons still embed b, and applyBookConfirm
        // sends a missing book back to the list.
        Book book = b < 0 ? null : manager.books().book(b);
        m.subtitle = book == null ? "这本词书" : "《" + book.name() + "》";
        if (CONFIRM_RESTART.equals(this.confirmKind)) {
            m.title = "重新背诵？";
            m.note("§7你已经背过这本词书，是否§c重新背诵§7？");
            m.note("§7「重新背诵」会清空这本书的已掌握、错题与已背记录，从头开始。");
            // Button IDs end in 1 to agree and 0 to decline, and handleBook passes intArg(3) != 0.
            m.button("book:confirm:" + b + ":1", "§c重新背诵");
            m.button("book:confirm:" + b + ":0", "不，返回词书列表");
        } else {
            m.title = "沿用已有进度？";
            m.note("§7这本词书已经覆盖了你学过的全部单词。");
            m.note("§7「沿用已有进度」会把这些词标记为已掌握，它们不会再出现。");
            m.button("book:confirm:" + b + ":1", "§a沿用已有进度");
            m.button("book:confirm:" + b + ":0", "不，从头开始背");
        }
        // Leaving through open:books unfreezes via handleOpen without applying either choice.
        m.button("open:books", "返回词书列表");
        return m;
    }

    //破坏性操作确认
    private void openConfirm(String action, String cameFrom) {
        // Records the action and the screen to return to on cancel; nothing changes until
        // confirm:yes arrives.
        this.confirmAction = action;
        this.confirmReturn = cameFrom;
        this.screen = "confirm";
        push();
    }

    private ScreenModel buildConfirm() {
        ScreenModel m = new ScreenModel("confirm");
        m.centerVertically = true;
        // Any other confirmAction, including empty, shows a page whose only button cancels.
        if (ACTION_RESET_ALL.equals(this.confirmAction)) {
            m.title = "重置全部数据？";
            m.note("§c这会清空你的全部背诵进度§7，且§c无法撤销§7。");
            m.note("§7包括：已掌握记录、错题本、《我的词书》、正确率统计。");
            m.note("§7你选择的词书与各项设置会恢复为默认值。");
            m.button("confirm:yes", "§c确认重置");
            m.button("confirm:no", "取消");
        } else if (ACTION_IMPORT.equals(this.confirmAction)) {
            m.title = "确认导入？";
            m.note("§c导入会覆盖当前登录账号的背诵进度§7（其它账号不受影响）。");
            m.note("§7可以导入任何账号导出的文件——进度会记在当前登录的账号上。");
            m.note("§7选好文件后才会真正导入，中间还可以取消。");
            m.button("confirm:yes", "§a选择文件并导入");
            m.button("confirm:no", "取消");
        } else {
            m.title = "确认";
            m.note("§7没有待确认的操作。");
            m.button("confirm:no", "返回");
        }
        return m;
    }

    //导入 / 导出进度
    private ScreenModel buildImportExport() {
        ScreenModel m = new ScreenModel("import_export");
        m.title = "导入 / 导出背诵进度";
        m.subtitle = "进度自动保存在实例目录，切换存档不会丢失";
        m.note("§7导出：选择一个保存位置，只导出§f当前登录账号§7的进度。");
        m.note("§c导入会覆盖当前账号的进度§7（其它账号的记录不受影响）。");
        m.note("§7可以导入任何账号导出的文件——进度会记在当前登录的账号上。");
        m.note("§7同一个实例里，每个账号各有一份进度文件。");
        m.note("§8自动保存位置：" + manager.store().directory().getAbsolutePath());
        m.note("§8当前实例共记录 §f" + manager.store().playerCount() + " §8位玩家。");
        m.button("io:import", "导入进度文件…");
        m.button("io:export", "导出我的进度到文件…");
        m.button("open:hub", "返回菜单");
        // The message from the last import or export attempt comes last, so its result shows here
        // after the host's file dialog returns.
        if (!manager.lastMessage().isEmpty()) m.note(manager.lastMessage());
        return m;
    }

    //单词操作界面
    private ScreenModel buildWordActions() {
        ScreenModel m = new ScreenModel("word_actions");
        m.title = "单词操作";
        // Uses the IDs stored by stageWord; if the word cannot be resolved, only a back button is
        // offered.
        Word w = manager.word(pendingBID, pendingWID);
        Meaning mean = manager.meaning(pendingBID, pendingWID, pendingMID);
        if (w == null) {
            m.note("§c这个词已经找不到了（数据可能已更新）。");
            m.button("open:hub", "返回菜单");
            return m;
        }
        m.subtitle = w.text;
        m.note("§7词性：§f" + (mean == null ? "—" : Pos.labelZhFull(mean.type, mean.pos)));
        m.note("§7释义：§f" + (mean == null ? "—" : mean.text));
        m.note("§7来源词书：§f" + manager.bookName(pendingBID));

        // Membership decides the buttons: entries already present get remove actions, and absent
        // ones get add actions.
        boolean inErrors = progress.findError(pendingBID, pendingWID, pendingMID) != null;
        boolean inMine = progress.hasMyWord(pendingBID, pendingWID, pendingMID);
        m.note(inErrors ? "§c已在错题本中" : "§a不在错题本中");
        m.note(inMine ? "§d已在《我的词书》中" : "§7不在《我的词书》中");

        String trip = Action.triple(pendingBID, pendingWID, pendingMID);
        if (inErrors) m.button("err:remove:" + trip, "§c从错题本中移出");
        else m.button("err:add:" + trip, "添加到错题本");

        // The insert slot is the current list size, so adding from here appends at the end.
        if (inMine) m.button("my:remove:" + trip, "§c从《我的词书》中移出");
        else m.button("my:insert:" + progress.myWordCount() + ":" + trip, "添加到《我的词书》");

        m.button("open:hub", "返回菜单");
        return m;
    }

    //按控件 ID 路由界面操作
    public void handle(String widgetId) {
        // The first segment picks the handler. Unrecognized commands fall through and do nothing,
        // not even a redraw.
        Action a = Action.parse(widgetId);
        String cmd = a.cmd();

        if (cmd.equals("open")) {
            handleOpen(a);
            return;
        }
        if (cmd.equals("close")) {
            handleClose();
            return;
        }
        if (cmd.equals("page")) {
            handlePage();
            return;
        }
        if (cmd.equals("tab")) {
            handleTab(a);
            return;
        }
        if (cmd.equals("confirm")) {
            handleConfirm(a);
            return;
        }
        if (cmd.equals("sort")) {
            handleSort(a);
            return;
        }

        if (cmd.equals("quiz")) {
            handleQuiz(a);
            return;
        }
        if (cmd.equals("answer")) {
            handleAnswer(a);
            return;
        }
        if (cmd.equals("set")) {
            handleSettings(a);
            return;
        }
        if (cmd.equals("evt")) {
            handleEventSettings(a);
            return;
        }
        if (cmd.equals("err")) {
            handleErrorBook(a);
            return;
        }
        // errors and mine accept only their clear sub-action; other sub-actions are ignored.
        if (cmd.equals("errors") && a.is("errors", "clear")) {
            handleErrorsClear();
            return;
        }

        if (cmd.equals("my")) {
            handleMyWords(a);
            return;
        }
        if (cmd.equals("mine") && a.is("mine", "clear")) {
            handleMineClear();
            return;
        }
        if (cmd.equals("book")) {
            handleBook(a);
            return;
        }
        if (cmd.equals("io")) {
            handleImportExport(a);
            return;
        }
    }

    private void handleOpen(Action a) {
        // Switches the screen directly. This skips open()'s clearing of event question, draft and
        // book confirmation state. None of these screens can hold the freeze, so it is released.
        setFrozen(false);
        String what = a.sub();
        if (what.equals("hub")) {
            this.screen = "hub";
            push();
        } else if (what.equals("settings")) {
            this.screen = "settings";
            push();
        } else if (what.equals("events")) {
            this.screen = "event_settings";
            push();
        } else if (what.equals("books")) {
            this.screen = "book_progress";
            push();
        } else if (what.equals("io")) {
            this.screen = "import_export";
            push();
        } else if (what.equals("words")) {
            this.screen = "error_book";
            push();
        }
    }

    /**
     * Clears any pending destructive confirmation first; release() then unfreezes and drops the
     * question before the host closes the screen.
     */
    private void handleClose() {
        this.confirmAction = "";
        this.confirmReturn = "";
        release();
        host.closeScreen();
    }

    private void handlePage() {
        push();
    } //列表不分页，仅刷新

    private void handleTab(Action a) {
        this.tab = a.sub();
        push();
    }

    /**
     * The action is read and cleared first, so a repeated yes only redraws.
     */
    private void handleConfirm(Action a) {
        String sub = a.sub();
        final String action = this.confirmAction;
        this.confirmAction = "";
        if (!"yes".equals(sub)) { //取消：回到来源页
            // confirmReturn is cleared only on cancel; a yes leaves it for the next openConfirm to
            // overwrite.
            this.screen = this.confirmReturn.isEmpty() ? "hub" : this.confirmReturn;
            this.confirmReturn = "";
            push();
            return;
        }
        if (ACTION_RESET_ALL.equals(action)) {
            resetAll();
            return;
        }
        // Sets the screen but does not push, because the host's file dialog comes next; its result
        // arrives later as io:importPath, and an empty path counts as cancelled.
        if (ACTION_IMPORT.equals(action)) {
            this.screen = "import_export";
            host.askForImportPath();
            return;
        }
        push();
    }

    /**
     * Changing the key affects only the active tab, while the direction toggle affects both tabs.
     */
    private void handleSort(Action a) {
        String sub = a.sub();
        boolean mine = "mine".equals(this.tab);
        if (sub.equals("key")) {
            if (mine) this.mineSort = nextSort(MINE_SORTS, this.mineSort);
            else this.errorSort = nextSort(ERROR_SORTS, this.errorSort);
        } else if (sub.equals("dir")) {
            this.sortAsc = !this.sortAsc;
        }
        push();
    }

    private void handleQuiz(Action a) {
        String sub = a.sub();
        if (sub.equals("start") || sub.equals("next") || sub.equals("refresh")) {
            nextQuestion();
            return;
        }
        // practice needs a full triple in arguments 2 to 4.
        if (sub.equals("practice") && a.hasTriple()) {
            practice(a.intArg(2), a.intArg(3), a.intArg(4));
            return;
        }
        // Both buttons add the current question's word without answering it; with no question they
        // do nothing.
        if (sub.equals("adderr") || sub.equals("addmine")) {
            Question q = this.current;
            if (q == null) return;
            if (sub.equals("adderr")) {
                manager.addError(this.progress, q.bID, q.wID, q.mID);
                this.host.actionBar("§e已加入错题本：" + q.word);
            } else {
                // Appends at the end. A negative index means the word was already present, and
                // nothing is flagged.
                int at = progress.addMyWord(progress.myWordCount(), new MyWord(q.bID, q.wID, q.mID));
                if (at < 0) this.host.actionBar("§e这个词已经在《我的词书》里了");
                else {
                    manager.touch();
                    host.actionBar("§a已加入《我的词书》第 " + (at + 1) + " 位");
                }
            }
            push();
            return;
        }
    }

    private void handleAnswer(Action a) {
        // Passes the option index, or -1 from the don't-know button, on to answer().
        answer(a.intArg(1));
    }

    private void handleSettings(Action a) {
        String key = a.sub();
        // Slider values are clamped to the same ranges the widgets show, and toggles treat any
        // non-zero value as on.
        if (key.equals("autoErrorBook")) progress.autoErrorBook = a.intArg(2) != 0;
        else if (key.equals("reviewTimes")) progress.reviewTimes = clamp(a.intArg(2),
                PlayerProgress.REVIEW_TIMES_MIN, PlayerProgress.REVIEW_TIMES_MAX);
        else if (key.equals("reviewChance")) progress.reviewChance = clamp(a.intArg(2), 0, 100);
        else if (key.equals("minimumInterval")) progress.minimumInterval = clamp(a.intArg(2),
                PlayerProgress.MIN_INTERVAL_MIN, PlayerProgress.MIN_INTERVAL_MAX);
        else if (key.equals("interleave")) progress.interleavePercent = clamp(a.intArg(2), 0, 100);
        else if (key.equals("award")) {
            manager.eventSettings().awardEnabled = a.intArg(2) != 0;
            // These go to the shared event settings, so they are saved separately from the player
            // progress touched below.
            manager.saveEventSettings();
        } else if (key.equals("punish")) {
            manager.eventSettings().punishEnabled = a.intArg(2) != 0;
            manager.saveEventSettings();
        } else if (key.equals("resetCounters")) {
            this.progress.resetCounters();
            this.host.chat("§a已重置正确率统计。");
        } else if (key.equals("resetAll")) {
            // Returns before touch: nothing changes until yes on the confirm page calls resetAll.
            openConfirm(ACTION_RESET_ALL, "settings");
            return;
        }
        // Every other branch, including an unknown key, flags progress as changed and redraws.
        manager.touch();
        push();
    }

    //事件自定义：详情页修改草稿，保存时写回，返回时丢弃
    private void handleEventSettings(Action a) {
        String key = a.sub();
        if (key.equals("open")) {
            // The draft is a copy, so slider and toggle edits do not reach the live settings until
            // save copies it back.
            EventType t = EventType.byCode(a.intArg(2));
            if (t == null) return;
            this.detailType = t;
            this.draft = manager.eventSettings().copy();
            this.screen = "event_detail";
            push();
            return;
        }
        if (key.equals("save")) {
            // Copies and saves only when a draft exists; without one, save just returns to the
            // list.
            if (this.draft != null) {
                manager.eventSettings().copyFrom(this.draft);
                manager.saveEventSettings();
                this.host.actionBar("§a已保存事件设置");
            }
            this.draft = null;
            this.detailType = null;
            this.screen = "event_settings";
            push();
            return;
        }
        if (key.equals("back")) {
            this.draft = null;
            this.detailType = null;
            this.screen = "event_settings";
            this.host.actionBar("§7已放弃修改");
            push();
            return;
        }
        // The bulk actions change and save the live settings directly, bypassing any open draft.
        if (key.equals("openAll")) {
            manager.eventSettings().enableAll();
            manager.saveEventSettings();
            host.actionBar("§a已开启所有事件");
        } else if (key.equals("closeAll")) {
            manager.eventSettings().disableAll();
            manager.saveEventSettings();
            host.actionBar("§7已关闭所有事件");
        } else if (key.equals("reset")) {
            manager.eventSettings().resetToDefaults();
            manager.saveEventSettings();
            host.actionBar("§a已重置事件设置");
        } else if (key.equals("d")) { //修改草稿字段，不存盘
            // Needs an open detail screen; without one the edit is dropped silently.
            EventType t = this.detailType;
            if (t == null || this.draft == null) return;
            // field is the third segment and its value is argument 3; the block name takes all
            // remaining text from argument 3 on.
            String field = a.sub2();
            if (field.equals("active")) draft.setActive(t, a.intArg(3) != 0);
            else if (field.equals("chance")) draft.setChance(t, a.intArg(3));
            else if (field.equals("prankMin")) draft.prankMinSeconds = clamp(a.intArg(3),
                    EventSettings.PRANK_MIN_FLOOR, EventSettings.PRANK_MIN_CEIL);
            else if (field.equals("prankMax")) draft.prankMaxSeconds = clamp(a.intArg(3),
                    EventSettings.PRANK_MAX_FLOOR, EventSettings.PRANK_MAX_CEIL);
            else if (field.equals("prankMode")) draft.prankMayTurnHostile = a.intArg(3) != 0;
            else if (field.equals("prankBlock")) {
                String text = a.rest(3).trim();
                draft.prankBlock = text.isEmpty() ? null : text;
            } else return;
            // Draft edits redraw without touch or save; an unknown field returns without
            // redrawing.
            push();
            return;
        }
        // The bulk changes and unknown keys reach this shared tail.
        manager.touch();
        push();
    }

    //错题本操作
    private void handleErrorBook(Action a) {
        String sub = a.sub();
        // All three sub-actions need the triple. remove flags and reports only when something was
        // removed, but it always redraws.
        if (!a.hasTriple()) return;
        int b = a.intArg(2), w = a.intArg(3), mid = a.intArg(4);
        if (sub.equals("remove")) {
            if (progress.removeError(b, w, mid)) {
                manager.touch();
                host.actionBar("§a已移出错题本");
            }
            push();
            return;
        }
        if (sub.equals("master")) {
            //标为已掌握：移出错题本并记入已掌握
            this.progress.removeError(b, w, mid);
            // The result of removeError is ignored, so the word is marked mastered even when no
            // error entry existed.
            this.progress.markMastered(b, w);
            this.manager.touch();
            this.host.actionBar("§a已标记为掌握");
            push();
            return;
        }
        if (sub.equals("add")) { //单词操作界面：加入错题本
            // Goes through manager.addError, like the quiz's add button; the message falls back to
            // ? when the word no longer resolves.
            this.manager.addError(this.progress, b, w, mid);
            Word word = this.manager.word(b, w);
            this.host.actionBar("§e已加入错题本：" + (word == null ? "?" : word.text));
            push();
            return;
        }
    }

    //清空错题本
    private void handleErrorsClear() {
        // The count is taken before clearing so the chat message can report how many entries were
        // removed.
        int n = progress.errorCount();
        progress.clearErrors();
        manager.touch();
        host.chat("§a已清空错题本（" + n + " 条）。");
        push();
    }

    //我的词书
    private void handleMyWords(Action a) {
        String sub = a.sub();
        if (sub.equals("insert")) { //插入到指定位置
            // The slot comes first, then the triple; any negative value drops the request without
            // a redraw.
            int slot = a.intArg(2), b = a.intArg(3), w = a.intArg(4), mid = a.intArg(5);
            if (slot < 0 || b < 0 || w < 0 || mid < 0) return;
            int at = progress.addMyWord(slot, new MyWord(b, w, mid));
            if (at < 0) this.host.actionBar("§e这个词已经在《我的词书》里了");
            else {
                manager.touch();
                // at is zero-based and shown one-based, so an insert at index 0 reads as position
                // 1.
                host.actionBar("§a已加入《我的词书》第 " + (at + 1) + " 位");
            }
            push();
            return;
        }
        if (!a.hasTriple()) return;
        int b = a.intArg(2), w = a.intArg(3), mid = a.intArg(4);
        if (sub.equals("remove")) {
            if (progress.removeMyWord(b, w, mid)) {
                manager.touch();
                host.actionBar("§a已从《我的词书》移除");
            }
            push();
            return;
        }
    }

    private void handleMineClear() {
        int n = progress.myWordCount();
        progress.clearMyWords();
        manager.touch();
        host.chat("§a已清空《我的词书》（" + n + " 条）。");
        push();
    }

    //词书进度
    private void handleBook(Action a) {
        String sub = a.sub();
        // b is argument 2 for every sub-action, and done ignores it.
        int b = a.intArg(2);
        if (sub.equals("select") && b >= 0) {
            selectBook(b);
            return;
        }
        if (sub.equals("reset") && b >= 0) {
            // A reset from the list clears the book's progress at once, with no confirm page,
            // unlike selecting a book that was already tried.
            progress.clearMastered(b);
            progress.clearErrorsIn(b);
            progress.clearSeen(b);
            manager.touch();
            host.chat("§a已重置《" + manager.bookName(b) + "》的背诵进度。");
            push();
            return;
        }
        if (sub.equals("confirm") && b >= 0) {
            // Argument 3 is the agree flag from the confirm buttons.
            applyBookConfirm(b, a.intArg(3) != 0);
            return;
        }
        if (sub.equals("done")) {
            // Changes only the screen, so a freeze from the finished page stays until a book is
            // selected or a screen that releases it is opened.
            this.screen = "book_progress";
            push();
            return;
        }
    }

    //导入 / 导出进度
    //由 Host 弹出文件选择（{@link Host#askForImportPath}），选好后以 {@code importPath / exportPath} 回调，再读写文件
    private void handleImportExport(Action a) {
        String sub = a.sub();
        if (sub.equals("import")) {
            openConfirm(ACTION_IMPORT, "import_export"); //导入会覆盖当前账号，先确认再选文件
            return;
        }
        if (sub.equals("export")) {
            host.askForExportPath(exportFileName()); //带上默认文件名
            return;
        }
        // importPath and exportPath are callbacks from the host's dialogs. The path is the rest of
        // the ID from argument 2, trimmed, and empty means the player cancelled.
        if (sub.equals("importPath")) {
            String path = a.rest(2).trim();
            if (path.isEmpty()) { //玩家取消文件选择
                manager.setLastMessage("§7已取消导入。");
                push();
                return;
            }
            doImportFile(new File(path));
            return;
        }
        if (sub.equals("exportPath")) {
            String path = a.rest(2).trim();
            if (path.isEmpty()) { //玩家取消文件选择
                manager.setLastMessage("§7已取消导出。");
                push();
                return;
            }
            doExportFile(new File(path));
            return;
        }
    }

    //默认导出文件名：玩家名（无名时用 ID 前 8 位），非字母数字、_、- 的字符替换为 _
    private String exportFileName() {
        // A blank name falls back to the first 8 characters of playerId's string form.
        String who = progress.playerName == null || progress.playerName.trim().isEmpty()
                ? progress.playerId.toString().substring(0, 8)
                : progress.playerName.trim();
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < who.length(); i++) {
            char c = who.charAt(i);
            // Each disallowed character becomes one underscore: "ab c!" gives "ab_c_", so the file
            // is mineentest-ab_c_.json. Character.isLetterOrDigit also keeps non-Latin letters and
            // digits.
            safe.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' ? c : '_');
        }
        return "mineentest-" + safe + ".json";
    }

    //读取文件并覆盖当前账号的进度
    private void doImportFile(File f) {
        // Each failure writes to lastMessage for the import page and to chat, then redraws without
        // touching progress.
        if (!f.isFile()) {
            this.manager.setLastMessage("§c导入失败：找不到文件 " + f.getAbsolutePath());
            this.host.chat("§c导入失败：找不到文件 " + f.getAbsolutePath());
            push();
            return;
        }
        String text;
        try {
            text = ProgressStore.readFile(f);
        } catch (IOException e) {
            manager.setLastMessage("§c导入失败：读取文件出错（" + e.getMessage() + "）");
            host.chat("§c导入失败：读取文件出错（" + e.getMessage() + "）");
            push();
            return;
        }
        // importReplacing receives the current playerId; on success its record is loaded into this
        // player's progress below.
        ProgressStore.ImportResult r = manager.store().importReplacing(text, progress.playerId);
        if (!r.ok) {
            this.manager.setLastMessage("§c导入失败：" + r.message);
            this.host.chat("§c导入失败：" + r.message);
        } else {
            // copyFrom updates the object this session holds, put registers it with the store, and
            // save is called straight after touch.
            this.progress.copyFrom(r.record);
            this.manager.store().put(this.progress);
            this.manager.touch();
            this.manager.store().save();
            this.manager.setLastMessage("§a导入成功：" + r.message);
            this.host.chat("§a导入成功：" + r.message);
        }
        push();
    }

    //导出当前账号的进度到文件
    private void doExportFile(File f) {
        // Export reads from the store, not the live object; null means the store has no record for
        // this player.
        String json = manager.store().exportPlayer(this.progress.playerId);
        if (json == null) {
            this.manager.setLastMessage("§c导出失败：找不到当前账号的进度。");
            push();
            return;
        }
        try {
            // On success the full path goes to lastMessage and the file name to the action bar;
            // only a failure is also posted to chat.
            ProgressStore.writeText(f, json);
            manager.setLastMessage("§a已导出当前账号的进度到 " + f.getAbsolutePath()
                    + "（" + json.length() + " 字符）。");
            host.actionBar("§a已导出到 " + f.getName());
        } catch (IOException e) {
            manager.setLastMessage("§c导出失败：写入文件出错（" + e.getMessage() + "）");
            host.chat("§c导出失败：写入文件出错（" + e.getMessage() + "）");
        }
        push();
    }

    //全部重置
    private void resetAll() {
        // Clears every record first, then restores the settings. The interval and interleave go to
        // 0, which per the settings note turns off the my-word book mix.
        progress.clearErrors();
        progress.clearMyWords();
        progress.clearAllMastered();
        progress.clearAllSeen();
        progress.resetCounters();
        progress.selectedBook = PlayerProgress.DEFAULT_BOOK;
        progress.autoErrorBook = true;
        progress.reviewTimes = PlayerProgress.DEFAULT_REVIEW_TIMES;
        progress.reviewChance = PlayerProgress.DEFAULT_REVIEW_CHANCE;
        progress.minimumInterval = 0;
        progress.interleavePercent = 0;
        manager.touch();
        host.chat("§a已重置你的全部背诵数据。");
        this.screen = "hub";
        push();
    }

    //练习指定单词
    private void practice(int bID, int wID, int mID) {
        // Builds a question for one chosen word in any book, skipping both the finished-book check
        // and the interval wait.
        Book book = manager.books().book(bID);
        Word w = book == null ? null : book.word(wID);
        if (w == null) {
            host.actionBar("§c这个词找不到了");
            return;
        }
        this.current = manager.buildSpecific(bID, w, mID);
        if (this.current == null) {
            host.actionBar("§c无法为该词生成题目（缺少同词性干扰项）");
            return;
        }
        this.screen = "quiz";
        this.nextQuestionAt = 0L; //练习指定单词不受最小间隔限制
        push();
    }

    //作答：反馈结果并发放事件奖惩；事件答题结束后关闭界面，否则出下一题（词书背完则进入完成页）
    private void answer(int choice) {
        // An answer that arrives with no question just draws a new one.
        if (this.current == null) {
            nextQuestion();
            return;
        }

        // Kept in a local because eventType is cleared before the final close-or-continue
        // decision.
        EventType event = this.eventType;
        // engine.answer records the result in progress and reports correctness, any error-book
        // addition and any mastery; touch then flags the change.
        AnswerResult r = engine.answer(this.progress, this.current, choice, manager.books());
        manager.touch();

        // A choice of -1 is shown as the don't-know label instead of as an option.
        String picked = choice < 0 ? "（我不认识）" : this.current.option(choice);
        String hint = "（点击这里进行操作）";
        StringBuilder msg = new StringBuilder();
        if (r.correct) {
            msg.append("回答正确！>> ");
        } else {
            msg.append("回答错误！正确答案是>> ");
        }
        msg.append(this.current.word).append("：").append(this.current.meaning);
        if (!r.correct && !picked.isEmpty()) {
            msg.append("（你选了 ").append(picked).append("）");
        }
        //点击这条消息可打开单词操作界面
        msg.append(hint);
        // The triple lets the host tie a click on the hint to this word, which leads to the word
        // actions screen.
        this.host.chatWord(msg.toString(), hint, r.correct,
                this.current.bID, this.current.wID, this.current.mID);
        this.host.actionBar(r.correct ? "§a回答正确！" : "§c回答错误。");
        if (r.addedToErrorBook) this.host.actionBar("§e已加入错题本：" + this.current.word);
        if (r.mastered) {
            this.host.chat("§a已掌握并移出错题本：" + this.current.word);
            this.host.applyEffects(EventRewards.learnedANewWord(this.current.word, this.current.meaning));
        }

        // Rewards and punishments apply only to event questions, each behind its own shared
        // switch.
        if (event != null) {
            if (r.correct) {
                if (manager.eventSettings().awardEnabled)
                    host.applyEffects(EventRewards.award(event, manager.eventSettings(), this.rnd));
            } else {
                if (manager.eventSettings().punishEnabled)
                    host.applyEffects(EventRewards.punish(event, manager.eventSettings(), this.rnd));
            }
        }

        // Cleared before the branches below, so every path leaves no question or event behind.
        this.current = null;
        this.eventType = null;
        setFrozen(false);
        // An event question ends here: release also zeroes the interval timer, and the screen is
        // closed instead of continuing.
        if (event != null) {
            //事件答题结束：释放并关闭界面
            release();
            this.host.closeScreen();
            return;
        }
        // Checked again here, so finishing the book with this answer shows the completion page and
        // freezes the world again.
        Book selected = manager.books().bookOrFirst(progress.selectedBook);
        if (selected != null && QuizEngine.isBookFinished(progress, selected)) {
            this.screen = "book_finished";
            setFrozen(true);
            push();
            return;
        }
        // Otherwise nextQuestion shows the next question or the interval waiting page.
        nextQuestion();
    }

    /** 时钟滴答：最小间隔到点自动出下一题。 */
    public void tick() {
        // Fires only on the quiz screen, with no question and a set timer. nextQuestionAt is
        // zeroed first so this fires once per wait.
        if ("quiz".equals(screen) && current == null && nextQuestionAt > 0L
                && host.now() >= nextQuestionAt) {
            nextQuestionAt = 0L;
            nextQuestion();
        }
    }

    /** 是否处于最小间隔等待期（当前没有题目）。 */
    public boolean waiting() {
        // Stays true after a question is cleared until tick, release, trigger or practice zeroes
        // the timer; trigger uses it to skip events during the wait.
        return this.current == null && nextQuestionAt > 0L;
    }

    //聊天栏点击单词时记下单词，之后的单词操作都针对它
    public void stageWord(int bID, int wID, int mID) {
        // Only stores the IDs; buildWordActions resolves them when the word actions screen is
        // built.
        this.pendingBID = bID;
        this.pendingWID = wID;
        this.pendingMID = mID;
    }

    private static int clamp(int v, int lo, int hi) {
        return Nums.clamp(v, lo, hi);
    }
}
