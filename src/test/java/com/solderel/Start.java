package com.solderel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs SpaceShooterFree as Android would and takes the GL thread's part; the engine
 * stand-in prints each call it receives. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void run()
    {
        App.start();
    }
}
