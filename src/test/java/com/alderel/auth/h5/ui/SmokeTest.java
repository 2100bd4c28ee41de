package com.alderel.auth.h5.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void version() throws Exception {
        Page page = new Page();
        assertEquals("v3", page.act("version", "{}").getJSONObject("data").getString("version"));
    }
}
