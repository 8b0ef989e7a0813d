package com.example.villagerecruits;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays lines through the console host, in-process, as one start of the game on a world folder.
 *
 * <p>Each start gets a class loader of its own, so the game's and the mod's static state begins fresh,
 * as it does when the game is started again.
 */
final class Console
{
    private Console() {}

    /** Starts the game on {@code world}, plays the lines, stops it, and returns everything it printed. */
    static String run(Path world, String... lines) throws Exception
    {
        // Every class path entry becomes a URL, so the new loader finds the same classes the test
        // runs with.
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(Path.of(entry).toUri().toURL());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The parent is the platform loader, not the application loader, so game and mod classes
        // load again here and their static state starts fresh on each call. Closing the loader
        // ends that start.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
             PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8))
        {
            Class<?> main = loader.loadClass("net.minecraft.server.Main");
            // The run method is static, so there is no receiver. Lines are joined with newlines,
            // and the last line has no trailing newline.
            main.getMethod("run", Path.class, Reader.class, PrintStream.class)
                    .invoke(null, world, new StringReader(String.join("\n", lines)), out);
        }
        // The output is written and read as UTF-8, so characters such as § come back unchanged.
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The {@code click X Y} line that hits the middle of the widget labelled {@code label} in a {@code screen} print. */
    static String clickOn(String output, String label)
    {
        Matcher m = Pattern.compile("\\[screen] widget \"" + Pattern.quote(label) + "\" at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)").matcher(output);
        if (!m.find()) throw new AssertionError("no widget \"" + label + "\" in:\n" + output);
        // This aims at the middle of the widget, rounding down for odd sizes. For example, "at
        // 149,40 size 230x20" gives "click 264 50". Only the first matching widget is used.
        return "click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2);
    }

    /** Writes a text file, making its folders. */
    static void write(Path file, String text) throws Exception
    {
        // The file must have a parent folder, since a bare file name has none.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }
}
