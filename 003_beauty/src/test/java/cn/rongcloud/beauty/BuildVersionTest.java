/*
 * Checks that BuildVersion.SDK_VERSION holds the release name 5.1.14.
 */
package cn.rongcloud.beauty;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildVersionTest {
    @Test
    public void sdkVersionIsTheReleaseName() {
        assertEquals("5.1.14", BuildVersion.SDK_VERSION);
    }
}
