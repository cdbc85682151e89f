package com.calvalio.themonsteronefree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as a phone would and plays the words of -Dplay, printing the screen
 * after each (mvn test -Dtest=Play -Dplay="New_Game Ready up map"; see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        Phone phone = new Phone().start();
        System.out.println("== start\n" + phone.screen());
        for (String word : System.getProperty("play", "").trim().split("\\s+")) {
            if (!word.isEmpty()) {
                phone.play(word);
                System.out.println("== " + word + "\n" + phone.screen());
            }
        }
    }
}
