package com.teltevo.talleralpha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltevo.talleralpha.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Robolectric is the Android host here: this starts the app's MainActivity with the input file's
 * keys as the Intent's extras, waits for the task's callback, prints the screen and copies the
 * PDF under target/. Run: mvn -q test -Dtest=Launcher -Dinput=stubs/input/review.json
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        String input = System.getProperty("input");
        String screen = start(JsonParser.parseString(Files.readString(Path.of(input))).getAsJsonObject());
        System.out.println(screen);
        File pdf = writtenPdf(screen);
        if (pdf != null) {
            Path copy = Path.of("target", new File(input).getName().replace(".json", ".pdf")).toAbsolutePath();
            Files.copy(pdf.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("PDF copied to " + copy);
        }
    }

    /**
     * Starts MainActivity with the input's keys as string extras and returns its screen text once
     * the task has called back.
     */
    public static String start(JsonObject input) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (Map.Entry<String, JsonElement> entry : input.entrySet()) {
            JsonElement value = entry.getValue();
            intent.putExtra(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int waited = 0; screen.getText().length() == 0 && waited < 60000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen.getText().toString();
    }

    /**
     * The PDF that the screen names, or null when it names none.
     */
    public static File writtenPdf(String screen) {
        int path = screen.indexOf(File.separatorChar);
        return path < 0 ? null : new File(screen.substring(path));
    }
}
