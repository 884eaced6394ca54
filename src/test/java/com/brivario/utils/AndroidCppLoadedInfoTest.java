/*
 * Checks that runnables handed to runWhenCppIsLoaded wait for nativeCallSetIsCppLoaded, then run
 * once each in the order given, that later ones run at once, and that clear brings back the
 * waiting state.
 */
package com.brivario.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AndroidCppLoadedInfoTest {
    private final List<String> ran = new ArrayList<>();

    private Runnable note(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    @Test
    public void runnablesWaitForTheCppPartThenRunOnceInOrder() {
        AndroidCppLoadedInfo.clear();
        AndroidCppLoadedInfo.runWhenCppIsLoaded(note("a"));
        AndroidCppLoadedInfo.runWhenCppIsLoaded(note("b"));
        assertEquals(Arrays.asList(), ran);

        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        // A second signal reruns nothing.
        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        // Already loaded, so c runs at once.
        AndroidCppLoadedInfo.runWhenCppIsLoaded(note("c"));
        assertEquals(Arrays.asList("a", "b", "c"), ran);

        // After clearing, d waits again for the next signal.
        AndroidCppLoadedInfo.clear();
        AndroidCppLoadedInfo.runWhenCppIsLoaded(note("d"));
        assertEquals(Arrays.asList("a", "b", "c"), ran);
        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        assertEquals(Arrays.asList("a", "b", "c", "d"), ran);
    }
}
