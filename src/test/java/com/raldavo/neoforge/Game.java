/*
 * Runs the ExampleHost program in a child JVM on the test class path and talks to it through its
 * standard input and output. A daemon thread appends every output line to out. send writes
 * commands followed by a "tick 0" marker, blocks until the reply to that marker appears, and
 * returns only the lines since the previous call by advancing mark. The constructor makes one
 * empty send so that start-up output is consumed before the first test command; all() still
 * returns it. rightOption reads a printed question and finds its right answer in the books loaded
 * from the same class path.
 */
package com.raldavo.neoforge;

import com.raldavo.core.model.Book;
import com.raldavo.core.model.BookLoader;
import com.raldavo.core.model.Meaning;
import com.raldavo.core.model.Word;
import com.raldavo.core.session.BookRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The example host started as a user starts it, in its own JVM, driven line by line. */
final class Game implements AutoCloseable {
    /**
     * Tests build the progress file name from this fixed id and look for it in saved and exported
     * files.
     */
    static final String PLAYER_ID = "3f2a9c4e-7b1d-4e8a-9c55-0d6e2b7a1f43";
    /**
     * The books are loaded in the test JVM from the same class path that is handed to the child
     * process.
     */
    private static final BookRegistry BOOKS = BookRegistry.load(BookLoader.classpath(Game.class.getClassLoader()));
    /**
     * Matches a printed option such as "[§fA) text]". Group 1 is the letter and group 2 is the
     * option text, which runs up to the next ']'.
     */
    private static final Pattern OPTION = Pattern.compile("\\[\u00a7f([A-D])\\) ([^\\]]*)]");

    final Path dir;
    private final Process process;
    private final Writer in;
    private final List<String> out = new ArrayList<>();
    /**
     * Index into out of the first line that send or quit has not yet returned.
     */
    private int mark;

    Game(Path dir) throws IOException { this(dir, Map.of()); }

    Game(Path dir, Map<String, String> env) throws IOException {
        this.dir = dir;
        // Under Maven Surefire the test class path is published in this property; otherwise the
        // JVM's own class path is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Standard error is merged into the output, so host errors appear in out and in failure
        // messages.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, "ExampleHost", dir.toString()).redirectErrorStream(true);
        pb.environment().putAll(env);
        process = pb.start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // Each line is added while holding the lock on out, and waiting senders are woken.
                // The loop ends when the host closes its output.
                for (String line; (line = r.readLine()) != null; ) synchronized (out) { out.add(line); out.notifyAll(); }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        // Because it is a daemon thread, it cannot keep the test JVM alive if the host hangs.
        reader.setDaemon(true);
        reader.start();
        // Consumes start-up output up to the first tick marker, so later sends return only their
        // own lines.
        send();
    }

    /** Sends the lines and returns what came back once they are done. */
    String send(String... lines) throws IOException {
        // The wait below relies on the host handling lines in order: the "[tick] 0 ticks" reply to
        // the trailing marker means every command before it is done.
        for (String l : lines) in.write(l + "\n");
        in.write("tick 0\n");
        in.flush();
        long end = System.currentTimeMillis() + 30_000;
        synchronized (out) {
            // Only lines after mark are searched, so a marker from an earlier batch cannot end the
            // wait.
            while (out.subList(mark, out.size()).stream().noneMatch(l -> l.startsWith("[tick] 0 ticks"))) {
                // Fails after 30 seconds, or as soon as the host has died, and includes all output
                // in the message.
                if (System.currentTimeMillis() > end || !process.isAlive()) throw new AssertionError("no answer:\n" + String.join("\n", out));
                // The timed wait wakes at least every 200 ms to recheck the deadline, even if no
                // line arrives.
                try { out.wait(200); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            String result = String.join("\n", out.subList(mark, out.size()));
            mark = out.size();
            return result;
        }
    }

    /** Ends the input; returns what came back until the host exited. */
    String quit() throws IOException, InterruptedException {
        // Closing standard input signals end of input to the host.
        in.close();
        if (!process.waitFor(30, TimeUnit.SECONDS)) throw new AssertionError("the host did not stop");
        // Gives the reader thread time to append the last lines the host wrote before it exited.
        Thread.sleep(100);
        synchronized (out) { return String.join("\n", out.subList(mark, out.size())); }
    }

    /** Everything printed so far. */
    String all() { synchronized (out) { return String.join("\n", out); } }

    /** Clicks the right option of the question on screen. */
    String answerRight() throws IOException { return send("click " + rightOption(send("screen")) + ")"); }

    /** The letter of the right option of the question in a printed screen. */
    static String rightOption(String screen) {
        // The question text follows the first "[screen] " line; substring(9) removes that prefix.
        String title = screen.lines().filter(l -> l.startsWith("[screen] ")).findFirst().orElseThrow().substring(9);
        Matcher m = OPTION.matcher(screen);
        while (m.find()) {
            for (Book b : BOOKS.all()) {
                for (Word w : b.words()) {
                    for (Meaning mean : w.meanings()) {
                        // An option is right when it pairs with the title as word and meaning in
                        // either direction, so both question types resolve. The first such option
                        // in screen order is returned.
                        if (w.text.equals(title) && mean.text.equals(m.group(2))
                                || mean.text.equals(title) && w.text.equals(m.group(2))) return m.group(1);
                    }
                }
            }
        }
        throw new AssertionError("no right option on\n" + screen);
    }

    @Override public void close() throws InterruptedException {
        // Ends a host that is still running when quit was not called; waitFor then blocks until
        // the process is gone.
        process.destroy();
        process.waitFor();
    }
}
