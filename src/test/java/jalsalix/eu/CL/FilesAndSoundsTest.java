/*
 * Drives clj's file and playback entry points under Robolectric and checks both the files dir and
 * what reaches clc.stored. Each test starts a fresh MainActivity, whose onCreate makes Collection
 * and Praylist, then empties the stored list so that only the test's own calls count. The file
 * test copies a bundled asset, makes numbered Praylist copies and deletes one of them. The sound
 * test walks a fake player through starting, pausing, seeking and reaching its end.
 */
package jalsalix.eu.CL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesAndSoundsTest {
    File files;

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        files = App.thisContext.getFilesDir();
        // stored is static and setup's remakeFilesDir may already have handed files to it, so
        // without the clear the expected lists would carry those entries.
        clc.stored.clear();
    }

    /**
     * Passes the name as chars from offset 0; the action code picks the job, as the assertions
     * below show.
     */
    static int file(String name, int actionCode) {
        return clj.jFileCommand(name.toCharArray(), 0, actionCode);
    }

    @Test
    public void copiesAndDeletesFiles() {
        file("fonts/JALSALIX.ttf", 1);
        assertTrue(new File(files, "Collection/JALSALIX.ttf").length() > 0);
        // Copying with code 1 also hands the new path on with code 1, the Collection code of
        // storePath.
        assertEquals(List.of("1:Collection/JALSALIX.ttf"), clc.stored);
        file("fonts/JALSALIX.ttf", 2);
        file("fonts/JALSALIX.ttf", 2);
        // Two copies with code 2 get consecutive four-digit names, so praylistHigh ends at 2, the
        // largest NNNN seen.
        assertTrue(new File(files, "Praylist/0001.rab").isFile());
        assertTrue(new File(files, "Praylist/0002.rab").isFile());
        assertEquals(2, MainActivity.praylistHigh);

        clc.stored.clear();
        // After a delete with code 10, what is left is handed on again: Collection first, then
        // Praylist, the same order remakeFilesDir uses.
        file("Praylist/0001.rab", 10);
        assertFalse(new File(files, "Praylist/0001.rab").exists());
        assertEquals(List.of("1:Collection/JALSALIX.ttf", "2:Praylist/0002.rab"), clc.stored);

        clc.stored.clear();
        file("Praylist/0001.rab", 10);              // gone already: nothing to hand on
        assertTrue(clc.stored.isEmpty());
    }

    static int play(String name, int actionCode) {
        return clj.jPlayFile(name.toCharArray(), 0, actionCode);
    }

    @Test
    public void playsSounds() throws Exception {
        // Every source reports a 100000 ms duration and prepares with no delay, which makes the
        // positions below exact.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        clj.playFlg = 0;                            // clj's player outlives a test
        new File(files, "sounds").mkdir();
        // a.mp3 sits under sounds in the files dir before it is asked for as =/a.mp3; it may stay
        // empty because the provider above answers its duration.
        new File(files, "sounds/a.mp3").createNewFile();

        assertEquals(444, play("=/a.mp3", 0));
        assertEquals(3, play("", 2));               // toggle: pause, then start
        assertEquals(2, play("", 2));
        // Codes 4 and 5 each answer their own code on the first call and 0 on the second.
        assertEquals(4, play("", 4));
        assertEquals(0, play("", 4));
        assertEquals(5, play("", 5));
        assertEquals(0, play("", 5));
        assertEquals(100000, play("", 7));
        // After 10 s of playback the position is 10000; a forward step of a 25th moves it by
        // 100000 / 25 = 4000 to 14000, and the back step returns it to 10000.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(10000, play("", 6));
        play("", 8);                                // by a 25th of the duration
        // idle runs what the main looper has queued before the position is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(14000, play("", 6));
        play("", 9);
        shadowOf(getMainLooper()).idle();
        assertEquals(10000, play("", 6));

        File b = new File(files, "b.mp3");
        b.createNewFile();
        // b.mp3 lies outside sounds and is played by its absolute path with code 1.
        assertEquals(555, play(b.getPath(), 1));
        // Idling 101 s runs past the 100 s duration, so completion fires and the engine gets code
        // 10 with an empty path.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals(List.of("10:"), clc.stored);   // the end reaches the engine
        // Code 20 deletes the file that was played.
        play(b.getPath(), 20);
        assertFalse(b.exists());
    }
}
